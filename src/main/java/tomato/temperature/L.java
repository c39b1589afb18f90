package tomato.temperature;

import android.util.Log;

/**
 * Short log calls under one tag.
 */
public class L {
    private static final String TAG = "Temperature";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Logs the caller's stack, to show where a call came from.
     */
    public static void printStackTrace() {
        Log.d(TAG, Log.getStackTraceString(new Throwable()));
    }
}
