/*
 * Checks surface measurement on the second main page. A material is chosen from a horizontal row,
 * measuring is started and stopped with the start button, and readings are pushed into the
 * screen's callback or come from a fake dongle. The displayed value must match the emissivity of
 * the chosen surface. connectedWithoutDongle prepares a connected screen on the surface page with
 * surface 3 chosen. With that material the readings are shown unchanged, which gives the later
 * assertions a neutral baseline. The main field is shared by the helpers, so each test must assign
 * it before calling them.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tomato.temperature.Common.PTDCommon;
import tomato.temperature.connect.ConnectState;
import tomato.temperature.host.Dongle;
import tomato.temperature.host.LogServer;

public class SurfaceMeasurementTest extends AppTest {
    /**
     * The screen under test; toSurfacePage, tapSurface and shown all read it.
     */
    private MainActivity main;

    private void toSurfacePage() {
        main.findViewById(R.id.toobar_page_indi).performClick();
        idle();
        assertEquals(main.getString(R.string.surface), ((TextView) main.findViewById(R.id.toolbar_title_text_view)).getText().toString());
    }

    /** Taps the n-th surface of the row (0 Metal ... 6 EMS, 7 Ambient). */
    private void tapSurface(int index) {
        RecyclerView row = (RecyclerView) main.findViewById(R.id.surface_item_recycler_view);
        // Scrolling first and idling lets the RecyclerView bind the item, because
        // findViewHolderForAdapterPosition returns null for a position that has no bound view.
        row.scrollToPosition(index);
        idle();
        row.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    private String shown() {
        // The value text is looked up inside the object result view from the root, since several
        // result views may share the value_text_view id.
        return ((TextView) main.findViewById(R.id.surface_item_recycler_view).getRootView()
                .findViewById(R.id.object_object_textView).findViewById(R.id.value_text_view)).getText().toString();
    }

    private void connectedWithoutDongle() {
        main = startMain();
        // The connection is faked through the callback, so readings are then fed in by hand rather
        // than from the dongle.
        main.onCapsuleConnectState(ConnectState.SUCCESS);
        idle();
        toSurfacePage();
        tapSurface(3);
    }

    @Test
    public void surfaceOfAChosenMaterialIsMeasured() throws Exception {
        // The fake dongle plays a frame with object 30.0 and ambient 25.0; plugging it in lets the
        // real read path connect.
        Dongle.playing(Dongle.currentFrame(30.0, 36.5, 25.0, 3));
        main = startMain();
        Dongle.plug(app);
        idleFor(1000);
        waitUntil(() -> main.getConnectState() == ConnectState.SUCCESS, 10000);
        toSurfacePage();

        tapSurface(6);
        Dialog wheel = ShadowDialog.getLatestDialog();
        // The wheel's first child is its row container; its rows are the materials after the blank
        // offset row.
        ViewGroup rows = (ViewGroup) ((ViewGroup) wheel.findViewById(R.id.wheel_view_wv)).getChildAt(0);
        // the wheel's first row is the blank offset row: row 3 is the third material, basalt (0.70)
        assertEquals(main.getString(R.string.basalt), ((TextView) rows.getChildAt(3)).getText().toString());
        rows.getChildAt(3).performClick();
        wheel.findViewById(R.id.close).performClick();

        main.findViewById(R.id.surface_start_button).performClick();
        waitUntil(() -> shown().length() > 0, 10000);
        // 32.1 is the measured 30.0 at ambient 25.0 corrected for basalt's emissivity of 0.70, so
        // a lower emissivity raises the shown surface value.
        assertEquals("32.1", shown());
        idleFor(200);
        assertEquals(52, ((CircularSeekBar) main.findViewById(R.id.circularSeekBar)).getProgress());
    }

    @Test
    public void eachSurfaceSetsItsEmissivity() {
        connectedWithoutDongle();
        main.findViewById(R.id.surface_start_button).performClick();
        // The callback arguments are object, ambient, an unused 0 and the body value. With surface
        // 3 chosen, 30.0 is shown as is. Metal (index 0) corrects it to 39.9, in line with the
        // 39.872 of the maths test. Ambient (index 7) shows the 25.0 ambient argument.
        main.returnIBleInforInterfaceCb(30f, 25f, 0f, 36f);
        assertEquals("30.0", shown());
        tapSurface(0);
        main.returnIBleInforInterfaceCb(30f, 25f, 0f, 36f);
        assertEquals("39.9", shown());
        tapSurface(7);
        main.returnIBleInforInterfaceCb(30f, 25f, 0f, 36f);
        assertEquals("25.0", shown());

        // after leaving the app, a new main screen shows Normal chosen and measures with it
        tapSurface(0);
        main.findViewById(R.id.surface_start_button).performClick();
        // The main screen is closed and a new one started; the new one measures with the material
        // shown as selected, and its 30.0 shows that this is the unchanged value, not metal's.
        close(main);
        main = startMain();
        main.onCapsuleConnectState(ConnectState.SUCCESS);
        idle();
        toSurfacePage();
        main.findViewById(R.id.surface_start_button).performClick();
        main.returnIBleInforInterfaceCb(30f, 25f, 0f, 36f);
        assertEquals("30.0", shown());
    }

    @Test
    public void readingsOutOfRangeShowTheRangeText() {
        connectedWithoutDongle();
        main.findViewById(R.id.surface_start_button).performClick();
        // 198 is shown as the out-of-range text. -9.9 is still shown as a number, while -10 is out
        // of range, so the lower limit excludes -10 itself.
        main.returnIBleInforInterfaceCb(198f, 25f, 0f, 36f);
        assertEquals(main.getString(R.string.temp_oob), shown());
        main.returnIBleInforInterfaceCb(-9.9f, 25f, 0f, 36f);
        assertEquals("-9.9", shown());
        main.returnIBleInforInterfaceCb(-10f, 25f, 0f, 36f);
        assertEquals(main.getString(R.string.temp_oob), shown());
    }

    @Test
    public void startAgainStopsAndLaterReadingsAreIgnored() {
        connectedWithoutDongle();
        main.findViewById(R.id.surface_start_button).performClick();
        assertTrue(PTDCommon.surfaceMeasureStatus);
        // A second press of the start button clears the static measuring flag, and a reading that
        // arrives afterwards leaves the value text empty.
        main.findViewById(R.id.surface_start_button).performClick();
        assertFalse(PTDCommon.surfaceMeasureStatus);
        main.returnIBleInforInterfaceCb(30f, 25f, 0f, 36f);
        assertEquals("", shown());
    }

    @Test
    public void volumeUpSwitchesToTheSurfaceAndStarts() {
        main = startMain();
        main.onCapsuleConnectState(ConnectState.SUCCESS);
        idle();
        // A full volume-up press (down, then up) on the body page moves the static pager to item
        // 1, the surface page, and starts measuring.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertTrue(PTDCommon.surfaceMeasureStatus);
    }

    @Test
    public void testModeSendsEachReadingToTheLogServer() throws Exception {
        connectedWithoutDongle();
        // In test mode each reading is also sent over HTTP. The local server listens on the port
        // of the configured log address, and the received request path carries the object, body
        // and ambient values with two decimals.
        PTDCommon.KFDA = true;
        int port = Uri.parse(main.getString(R.string.sendlog_cloud_addr)).getPort();
        try (LogServer server = new LogServer(port)) {
            main.findViewById(R.id.surface_start_button).performClick();
            main.returnIBleInforInterfaceCb(30f, 25f, 0f, 36f);
            waitUntil(() -> !server.received().isEmpty(), 5000);
            // The first received path is used as the failure message, so a mismatch shows what was
            // actually sent.
            assertTrue(server.received().get(0), server.received().get(0).startsWith("/log?obj=30.00&human=36.00&amb=25.00"));
        }
    }
}
