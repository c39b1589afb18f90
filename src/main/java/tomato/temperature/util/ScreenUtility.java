/*
 * Gives screen measurements using the application context: a dp-to-pixel conversion based on
 * display metrics that are cached on first use, the default display's size with a fixed fallback,
 * and a landscape check.
 */
package tomato.temperature.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import tomato.temperature.TemperatureApplication;

public class ScreenUtility {

    /**
     * Filled on the first getDisplayMetrics call and returned from then on, so later calls get the
     * values read at that time.
     */
    static DisplayMetrics displaymetrics = null;

    /**
     * Rounds the scaled value; for example, 16 dp at a density of 2.0 gives 32 px.
     */
    public static int getPixelFromDP(float a_iDP) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, a_iDP,
                ScreenUtility.getDisplayMetrics()));
    }

    public static DisplayMetrics getDisplayMetrics() {
        if (displaymetrics == null) {
            displaymetrics = new DisplayMetrics();

            WindowManager wm = (WindowManager) TemperatureApplication.getAppContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displaymetrics);
        }
        return displaymetrics;
    }

    public static Point getDisplaySize() {
        Point pointScreenSize = null;

        try {
            WindowManager wm = (WindowManager) TemperatureApplication.getAppContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            pointScreenSize = new Point();
            display.getSize(pointScreenSize);
        } catch (Exception e) {
            pointScreenSize = null;
        }

        // Falls back when the lookup threw or reported a width under 100 px, using 800x480 in
        // landscape and 480x800 otherwise.
        if (pointScreenSize == null || pointScreenSize.x < 100) {
            if (ScreenUtility.isLandScape(TemperatureApplication.getAppContext())) {
                pointScreenSize = new Point(800, 480);
            } else {
                pointScreenSize = new Point(480, 800);
            }
        }

        return pointScreenSize;

    }

    /**
     * True only for landscape; portrait and undefined orientations both return false.
     */
    public static boolean isLandScape(Context a_context) {
        return (a_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

}
