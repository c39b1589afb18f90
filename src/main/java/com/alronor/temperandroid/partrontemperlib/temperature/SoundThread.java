/*
 * Plays a sound repeatedly on its own thread until interrupted. The constructor raises the volume
 * on the creating thread, run loops on Utils.playSound, and stopSound runs on exit.
 */
package com.alronor.temperandroid.partrontemperlib.temperature;

import android.util.Log;

import tomato.temperature.temperature.Utils;

public class SoundThread extends Thread {

	public SoundThread() {
		Utils.setVolumeMax();
		Log.i("TONYMOLY", "SoundThread");

	}

	@Override
	public void run() {
		try {
			Thread.sleep(1);

			while (!Thread.currentThread().isInterrupted()) {
				Log.i("TONYMOLY", "playSound");

				Utils.playSound();
			}
		} catch (InterruptedException e) {
			Log.d("TONYMOLY", "SoundThread InterruptedException");
		} finally {
			Utils.stopSound();
			Log.d("TONYMOLY", "SoundThread complete, thread exit");
		}
	}
}
