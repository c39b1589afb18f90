// Stand-in for the androidbucket logger (served by no registry here): logs through android.util.Log.
package com.wangjie.androidbucket.log;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
