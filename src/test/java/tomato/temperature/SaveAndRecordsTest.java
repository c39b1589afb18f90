/*
 * Covers what happens to a measured body value after the send dialog. It can be saved to one of
 * the four default users, after which that user's chart opens. It can be saved as a screenshot in
 * the gallery or shared as one. Without a value it is refused. The records list opens a chart only
 * for users that have readings. measured() runs the splash once so the default users exist, then
 * feeds a steady 36.4 so a value is shown. Every later step depends on that shared starting state.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import tomato.temperature.chart.GraphicalView;
import tomato.temperature.connect.ConnectState;
import tomato.temperature.temperature.SplashScreen;

/** Send dialog, saving a value to a user, the records list and the chart screen. */
public class SaveAndRecordsTest extends AppTest {

    /** The first start's four users, and the main screen with a measured 36.4. */
    private MainActivity measured() {
        // The splash's first start creates the four users that the save dialog and the records
        // list rely on.
        start(SplashScreen.class);
        MainActivity main = startMain();
        bodyRound(main, 36.4f, 36.4f, 36.4f, 36.4f, 36.4f, 36.4f);
        return main;
    }

    /**
     * Opens the send dialog and returns it; each option in it is reached by id from this dialog.
     */
    private static Dialog sendDialog(MainActivity main) {
        main.findViewById(R.id.toolbtm_send_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void savedValueOpensTheChartOfThatUser() {
        MainActivity main = measured();
        sendDialog(main).findViewById(R.id.phone).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        // The second user button carries the generic user label, which shows the buttons are
        // labelled from the stored users.
        assertEquals(main.getString(R.string.user_string), ((TextView) users.findViewById(R.id.user_btn_2)).getText().toString());
        users.findViewById(R.id.user_btn_2).performClick();

        List<Temperature> saved = Temperature.listAll(Temperature.class);
        assertEquals(1, saved.size());
        // Button 2 maps to the second stored user (list index 1), and the saved reading is linked
        // by that user's database id, not by the button position.
        assertEquals(UserData.listAll(UserData.class).get(1).getId().longValue(), saved.get(0).userId);
        Intent chartIntent = nextStarted(main);
        assertEquals(TemperatureChart.class.getName(), chartIntent.getComponent().getClassName());

        // The intent the save produced is replayed into a real chart activity, so the chart is
        // checked with exactly the extras the save put in.
        TemperatureChart chart = start(TemperatureChart.class, chartIntent);
        // The chart shows the saved 36.4 with the Celsius suffix, since no unit was changed in
        // this test.
        assertEquals("36.4˚C", ((TextView) chart.findViewById(R.id.temperature_text_view)).getText().toString());
        assertTrue(((android.view.ViewGroup) chart.findViewById(R.id.chart_container)).getChildAt(0) instanceof GraphicalView);
        chart.findViewById(R.id.alarm_btn_image_view).performClick();
        assertEquals(AlarmSettingActivity2.class.getName(), nextStarted(chart).getComponent().getClassName());
        chart.findViewById(R.id.tip_image_view).performClick();
        assertEquals(Uri.parse(chart.getString(R.string.redirect_url)), nextStarted(chart).getData());
    }

    @Test
    public void galleryAndShareUseAScreenshot() {
        MainActivity main = measured();
        sendDialog(main).findViewById(R.id.gallary).performClick();
        // Exactly one file is expected in the public Pictures directory, so this relies on the
        // directory being empty at the start of the test; the gallery option writes one non-empty
        // PNG.
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".png") && pictures[0].length() > 0);

        // The second share option starts a chooser that wraps an image/png send intent whose
        // stream URI points at a PNG screenshot.
        sendDialog(main).findViewById(R.id.kakao).performClick();
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".png"));
    }

    @Test
    public void withoutValueNothingIsSaved() {
        MainActivity main = measured();
        // A disconnect clears the measured value, so the save list is not even offered and a
        // no-value toast appears instead.
        main.onCapsuleConnectState(ConnectState.DISCONNECT);
        idle();
        sendDialog(main).findViewById(R.id.phone).performClick();
        assertEquals(main.getString(R.string.no_value_body_temperature), ShadowToast.getTextOfLatestToast());

        // a save list opened with a value, the value then reset by an unplug
        bodyRound(main, 36.4f, 36.4f, 36.4f, 36.4f, 36.4f, 36.4f);
        sendDialog(main).findViewById(R.id.phone).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        // The disconnect comes after the user list is already open. The value is checked again
        // when a user is picked, so the warning toast appears and nothing is stored, as the zero
        // count confirms.
        main.onCapsuleConnectState(ConnectState.DISCONNECT);
        idle();
        users.findViewById(R.id.user_btn_1).performClick();
        assertEquals(main.getString(R.string.chart_no_select_body_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Temperature.listAll(Temperature.class).size());
    }

    @Test
    public void recordsOpenTheChartOnlyForUsersWithReadings() {
        start(SplashScreen.class);
        List<UserData> users = UserData.listAll(UserData.class);
        // Only the third stored user gets a reading, so the list positions with and without
        // readings can be told apart.
        new Temperature(users.get(2).getId(), System.currentTimeMillis(), 37.2f).save();
        TemperatureUserRecordActivity records = start(TemperatureUserRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.userlistview);
        assertEquals(4, list.getAdapter().getCount());

        // Position 0 has no readings and only shows the warning toast; position 2 starts the
        // chart.
        shadowOf(list).performItemClick(0);
        assertEquals(records.getString(R.string.chart_no_select_body_warning), ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(2);
        Intent chartIntent = nextStarted(records);
        // The chart intent carries the list position (2) as "seluser", not the user's database id.
        assertEquals(2, chartIntent.getIntExtra("seluser", -1));
        TemperatureChart chart = start(TemperatureChart.class, chartIntent);
        assertNotNull(chart.findViewById(R.id.chart_container));
        assertEquals("37.2˚C", ((TextView) chart.findViewById(R.id.temperature_text_view)).getText().toString());
    }
}
