/*
 * Follows the splash screen on a first start and with the tutorial turned off. A first start
 * stores four users and then opens the tutorial. A second start adds no further users. With the
 * tutorial disabled, the splash goes straight to a main screen that holds the start buttons of
 * both pages.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.SplashScreen;
import tomato.temperature.tutorial.TutorialActivity;

public class StartTest extends AppTest {

    @Test
    public void firstStartSavesFourUsersAndOpensTheTutorial() {
        SplashScreen splash = start(SplashScreen.class);
        assertEquals(4, UserData.listAll(UserData.class).size());
        // The splash waits before moving on, so the scheduler is advanced one second before the
        // next started intent is read.
        idleFor(1000);
        assertEquals(TutorialActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Starting the splash again must not add users: the count stays at 4.
        start(SplashScreen.class);
        assertEquals(4, UserData.listAll(UserData.class).size());
    }

    @Test
    public void withTheTutorialDisabledTheStartReachesBothPages() {
        // Setting the tutorial-disable preference to 1 before the splash makes it skip the
        // tutorial.
        TemperaturePreference.get().setTutorialDisable(1);
        SplashScreen splash = start(SplashScreen.class);
        idleFor(1000);
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = startMain(next);
        assertNotNull(main.findViewById(R.id.start_btn_image_view));
        assertNotNull(main.findViewById(R.id.surface_start_button));
    }
}
