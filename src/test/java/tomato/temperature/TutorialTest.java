/*
 * Walks through the six-page tutorial reached from a first splash start. It checks the
 * page-indicator dots, a middle page's title and image, and the disable check box shown only on
 * the last page. The start button opens the main screen. The disable choice is then shown to take
 * effect: the next splash start goes directly to the main screen.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.SplashScreen;
import tomato.temperature.tutorial.TutorialActivity;

public class TutorialTest extends AppTest {

    private static int dot(TutorialActivity tutorial, int id) {
        // Returns the resource id the indicator image was created from, so dot_on and dot_off can
        // be told apart.
        return shadowOf(((ImageView) tutorial.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tutorialLeadsToTheMainScreenAndIsSkippedNextTime() {
        SplashScreen splash = start(SplashScreen.class);
        idleFor(1000);
        // The tutorial is started with the intent the splash produced, as in a real launch.
        TutorialActivity tutorial = start(TutorialActivity.class, nextStarted(splash));
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(R.drawable.dot_on, dot(tutorial, R.id.Imageindex1));
        assertEquals(View.GONE, tutorial.findViewById(R.id.check_layout).getVisibility());

        pager.setCurrentItem(4);
        idle();
        assertEquals(R.drawable.dot_on, dot(tutorial, R.id.Imageindex5));
        assertEquals(R.drawable.dot_off, dot(tutorial, R.id.Imageindex1));
        // The pager's fifth child is taken as the fifth page; its title is the searching text and
        // its image is a bitmap.
        View page = pager.getChildAt(4);
        assertEquals(tutorial.getString(R.string.searching),
                ((TextView) page.findViewById(R.id.tutorial_title_view)).getText().toString());
        assertTrue(((ImageView) page.findViewById(R.id.tutorial_image_view)).getDrawable() instanceof BitmapDrawable);

        pager.setCurrentItem(5);
        idle();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.check_layout).getVisibility());
        // Ticking the check box stores 1 at once, before the start button is pressed.
        tutorial.findViewById(R.id.tutorial_disable_check).performClick();
        assertEquals(1, TemperaturePreference.get().getTutorialDisable());
        tutorial.findViewById(R.id.tutorial_start_button).performClick();
        Intent main = nextStarted(tutorial);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());

        // On the next start the stored 1 makes the splash skip the tutorial and start the main
        // screen.
        SplashScreen again = start(SplashScreen.class);
        idleFor(1000);
        Intent next = nextStarted(again);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
