/*
 * Drives the main screen through its controls: the drawer and its five rows, the bottom bar, the
 * rotation button, the page indicator, the back key and the storage-permission answer. Each
 * control is checked by the intent it starts, the dialog or toast it shows, or the state it
 * leaves. Intents are read back in start order, so each click's target is checked right after that
 * click. Rotation is also read back from a freshly started main screen to show that it is
 * persisted.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tomato.temperature.sharedpref.TemperaturePreference;

public class MainScreenTest extends AppTest {

    /**
     * Reads the class of the next activity the screen started, for clicks that open another screen
     * by explicit component.
     */
    private static String startedClass(MainActivity main) {
        return nextStarted(main).getComponent().getClassName();
    }

    /** Lets an animation run out and draws a frame, in which views finish their scrolling. */
    private static void settle(MainActivity main) {
        // Waiting one second lets the drawer animation finish; drawing the decor view into an
        // offscreen bitmap then runs a draw pass, which is where views like DrawerLayout call
        // computeScroll and settle their position. Without it, isDrawerOpen could still report the
        // mid-animation state.
        idleFor(1000);
        View decor = main.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    @Test
    public void drawerAndBottomBarOpenTheirScreens() {
        MainActivity main = startMain();
        // MainActivity keeps a static reference to its running instance, and it must be the one
        // just started.
        assertSame(main, MainActivity.getInstance());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer_layout);
        main.findViewById(R.id.main_menu_btn_image_view).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first drawer row only closes the drawer; it starts no activity, so no intent is read
        // for it.
        main.findViewById(R.id.menu_bar_1_relative_layout).performClick();
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        main.findViewById(R.id.menu_bar_2_relative_layout).performClick();
        assertEquals(TemperatureUserRecordActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.menu_bar_3_relative_layout).performClick();
        // The third row starts a view intent whose data is the redirect URL string resource rather
        // than an explicit class.
        assertEquals(Uri.parse(main.getString(R.string.redirect_url)), nextStarted(main).getData());
        main.findViewById(R.id.menu_bar_4_relative_layout).performClick();
        assertEquals(NMapViewerSearchActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.menu_bar_5_relative_layout).performClick();
        assertEquals(SettingActivity.class.getName(), startedClass(main));

        // The bottom bar repeats two drawer targets (records and hospital search); its send button
        // opens a dialog instead, recognised by its gallery button.
        main.findViewById(R.id.toolbtm_chart_button).performClick();
        assertEquals(TemperatureUserRecordActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.toolbtm_hosp_button).performClick();
        assertEquals(NMapViewerSearchActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.toolbtm_send_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.gallary) != null);
    }

    @Test
    public void rotationIsKeptAfterARestart() {
        MainActivity main = startMain();
        main.findViewById(R.id.toolbtm_rotation_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, main.getRequestedOrientation());
        assertEquals(1, TemperaturePreference.get().get_SCREEN_POSITION());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, startMain().getRequestedOrientation());
    }

    @Test
    public void pageIndicatorFlipsPagesAndTitle() {
        MainActivity main = startMain();
        TextView title = (TextView) main.findViewById(R.id.toolbar_title_text_view);
        // The indicator toggles between the two pages: the first tap shows the surface title, the
        // second returns to the body title.
        main.findViewById(R.id.toobar_page_indi).performClick();
        assertEquals(main.getString(R.string.surface), title.getText().toString());
        main.findViewById(R.id.toobar_page_indi).performClick();
        assertEquals(main.getString(R.string.body), title.getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        MainActivity main = startMain();
        // The first back press only shows the close toast. Thread.sleep waits 2.3 s of real time,
        // more than the two-second window, so the next press again counts as a first press. The
        // press right after it falls inside the window and finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.etc_close_application), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2300);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedPermissionShowsTheExitPopup() {
        // Uses the plain start so the permission request made by the activity can be answered by
        // hand below.
        MainActivity main = start(MainActivity.class);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Only the first requested permission is denied; the rest of the array stays 0, which is
        // PERMISSION_GRANTED, so a single denial is enough to show the popup.
        int[] answers = new int[asked.length];
        answers[0] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(MainActivity.StoragePermissionsCode, asked, answers);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup's positive button finishes the activity once the main looper has run.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}
