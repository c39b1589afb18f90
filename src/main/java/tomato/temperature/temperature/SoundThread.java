/*
 * Runs a loop that calls Utils.playSound and then Utils.playwrite until the thread is interrupted,
 * and calls Utils.stopSound however run ends.
 */
package tomato.temperature.temperature;

import android.util.Log;

import tomato.temperature.L;

/**
 * Sound alarm thread
 */
public class SoundThread extends Thread {
    private static final String TAG = "TONYMOLY";

    public SoundThread() {
        super();
        Log.i(TAG, "SoundThread");
    }

    @Override
    public void run() {

        final Thread current_thread = Thread.currentThread();

        try {
            L.printStackTrace();
            Thread.sleep(1);
            while (!current_thread.isInterrupted()) {
                Utils.playSound();
                Utils.playwrite();
            }
        } catch(InterruptedException e) {
            return;
        } finally {
            // This runs on every way out of run, including the early return from the catch block,
            // so stopSound always follows the loop.
            Utils.stopSound();
        }
    }
}
