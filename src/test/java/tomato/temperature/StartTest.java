package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.SplashScreen;
import tomato.temperature.tutorial.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartSavesFourUsersAndOpensTheTutorial() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(4, UserData.listAll(UserData.class).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(4, UserData.listAll(UserData.class).size());
    }

    @Test
    public void withTheTutorialDisabledTheStartReachesBothPages() {
        TemperaturePreference.get().setTutorialDisable(1);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.start_btn_image_view));
        assertNotNull(main.findViewById(R.id.surface_start_button));
    }
}
