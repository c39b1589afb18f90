/*
 * Shows the splash layout and, on a launch where the stored app-start flag is still 0, saves four
 * UserData entries built from the same string resource and then sets the flag. After a delay it
 * opens the main screen if the tutorial has been disabled, and the tutorial otherwise. In either
 * case it then closes itself.
 */
package tomato.temperature.temperature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import tomato.temperature.MainActivity;
import tomato.temperature.R;
import tomato.temperature.UserData;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.tutorial.TutorialActivity;

public class SplashScreen extends Activity {
    /**
     * Delay in milliseconds before the splash screen moves on.
     */
    private static int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The flag is set to 1 right after the four saves, so this block is skipped on later
        // launches while the stored value stays 1.
        if( TemperaturePreference.get().getKeyAppStart() == 0 ) {
            new UserData(this.getResources().getString( R.string.user_string )).save();
            new UserData(this.getResources().getString( R.string.user_string )).save();
            new UserData(this.getResources().getString( R.string.user_string )).save();
            new UserData(this.getResources().getString( R.string.user_string )).save();
            TemperaturePreference.get().setKeyAppStart(1);
        }
        // After the one-second delay, goes to the main screen once the tutorial has been disabled,
        // otherwise to the tutorial; not if the user has left the splash screen with Back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                Intent i;
                if( TemperaturePreference.get().getTutorialDisable() > 0 ) {
                    i = new Intent(SplashScreen.this, MainActivity.class);
                } else {
                    i = new Intent(SplashScreen.this, TutorialActivity.class);
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not land here.
                startActivity(i);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
