/*
 * Keeps static handles to the running application so code without a Context can reach it; onCreate
 * stores a weak reference and the application context. getCurrentApplication() returns null before
 * that or after the reference is cleared.
 */
package tomato.temperature;

import android.content.Context;

import java.lang.ref.WeakReference;

public class TemperatureApplication extends com.alronor.temperandroid.partrontemperlib.TemperatureApplication {
    private static Context context;
    protected static WeakReference<TemperatureApplication> instance;

    @Override
    public void onCreate() {
        super.onCreate();
        setCurrentApplication(this);
        context = getApplicationContext();
    }

    public static TemperatureApplication getCurrentApplication() {
        return instance != null ? instance.get() : null;
    }

    public static void setCurrentApplication(Context context) {
        // The cast throws ClassCastException if the application context is not this class.
        instance = new WeakReference<>((TemperatureApplication) context.getApplicationContext());
    }


    /**
     * Refreshes the weak reference, then returns the application context directly rather than
     * reading the reference back.
     */
    public static TemperatureApplication getCurrentApplication(Context mContext) {
        setCurrentApplication(mContext);
        return (TemperatureApplication) mContext.getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
