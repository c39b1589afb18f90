// Stand-in for the update checker (served by no registry here). The real one asks the app store
// for a newer version; no store is reachable here, so this one finds none and offers nothing.
package com.rampo.updatechecker;

import android.app.Activity;
import android.util.Log;

public class UpdateChecker {
    private static final String TAG = "UpdateChecker";

    public UpdateChecker(Activity activity) {
    }

    public static void start() {
        Log.i(TAG, "no app store reachable: no newer version offered");
    }
}
