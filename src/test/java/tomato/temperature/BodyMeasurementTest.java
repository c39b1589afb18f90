/*
 * Runs whole body measurements through MainActivity. The Dongle helper queues the frames the
 * microphone will hear and sends plug and unplug broadcasts. The read thread runs apart from the
 * main looper, so each step advances the looper clock and then waits in real time on the connect
 * state, the read-thread status or the shown temperature. The cases cover a current dongle across
 * a pause and resume, a failing microphone, a firmware 1 dongle that sends coefficients first, the
 * start with no device, and the reply to a caller that passed "send".
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tomato.temperature.Common.PTDCommon;
import tomato.temperature.connect.ConnectState;
import tomato.temperature.host.Dongle;

public class BodyMeasurementTest extends AppTest {

    /**
     * The resource id the power icon's drawable was created from tells on from off.
     */
    private static int powerIcon(MainActivity main) {
        ImageView power = (ImageView) main.findViewById(R.id.toolbtm_pwr_button);
        return shadowOf(power.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pluggedDongleGivesTheAveragedBodyTemperature() throws Exception {
        // The frames are queued before the plug, so the read thread hears them as soon as it
        // starts.
        Dongle.playing(Dongle.currentFrame(34.0, 36.5, 25.0, 3));
        MainActivity main = startMain();
        Dongle.plug(app);
        // Advances the looper clock one second, so delayed work posted on the plug runs before the
        // real-time wait.
        idleFor(1000);
        waitUntil(() -> main.getConnectState() == ConnectState.SUCCESS, 10000);
        assertEquals(R.drawable.under_power_on, powerIcon(main));

        // The start button runs a countdown: "3" at once, "2" after 700 ms, and the calculating
        // text by about 2.2 s.
        main.findViewById(R.id.start_btn_image_view).performClick();
        assertEquals("3", text(main, R.id.value_text_view));
        idleFor(700);
        assertEquals("2", text(main, R.id.value_text_view));
        idleFor(1500);
        assertEquals(main.getString(R.string.calc_value_body_temperature), text(main, R.id.value_text_view));

        // The result comes from the read thread, so this waits up to 15 s of real time.
        waitUntil(() -> text(main, R.id.object_temp).length() > 0, 15000);
        // 36.5 plus the steady-ambient correction m_00 (0.1)
        assertEquals("36.6", text(main, R.id.object_temp));
        assertEquals(View.VISIBLE, main.findViewById(R.id.body_mark).getVisibility());

        // away (to Settings, say) and back with the dongle still in: the sticky plug state restarts the read
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Pausing the screen stops the read thread.
        waitUntil(() -> PTDCommon.TEMPREADTHREAD_STATUS == PTDCommon.TEMPREADTHREAD_STOP, 5000);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idleFor(1000);
        waitUntil(() -> main.getConnectState() == ConnectState.SUCCESS, 10000);
        assertEquals(R.drawable.under_power_on, powerIcon(main));
        main.findViewById(R.id.start_btn_image_view).performClick();
        // Lets the countdown run out as in the first round.
        idleFor(2200);
        waitUntil(() -> text(main, R.id.object_temp).length() > 0, 15000);
        assertEquals("36.6", text(main, R.id.object_temp));

        // Unplugging stops the thread, turns the power icon off and shows the prompt to start
        // again.
        Dongle.unplug(app);
        idle();
        waitUntil(() -> PTDCommon.TEMPREADTHREAD_STATUS == PTDCommon.TEMPREADTHREAD_STOP, 5000);
        assertEquals(R.drawable.under_power_off, powerIcon(main));
        assertEquals(main.getString(R.string.etc_click_script), text(main, R.id.value_text_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.body_textView).getVisibility());
    }

    @Test
    public void readThreadRecoversFromAFailingMicrophone() throws Exception {
        // Every microphone read now returns an error code.
        microphoneReads(() -> AudioRecord.ERROR_INVALID_OPERATION);
        MainActivity main = startMain();
        Dongle.plug(app);
        idleFor(1000);
        waitUntil(() -> PTDCommon.TEMPREADTHREAD_STATUS == PTDCommon.TEMPREADTHREAD_START, 5000);
        // reads keep failing: the unplug still stops the thread
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        waitUntil(() -> PTDCommon.TEMPREADTHREAD_STATUS == PTDCommon.TEMPREADTHREAD_STOP, 5000);

        // the microphone is lost: the thread ends by itself, and the next plug starts a new one
        microphoneReads(() -> {
            throw new IllegalStateException("microphone lost");
        });
        // The status is reset so the next wait sees this new thread end, not the earlier stop.
        PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_UNKNOWN;
        Dongle.plug(app);
        idleFor(1000);
        // A read that throws ends the thread by itself.
        waitUntil(() -> PTDCommon.TEMPREADTHREAD_STATUS == PTDCommon.TEMPREADTHREAD_STOP, 5000);
        // With frames queued again, a new plug must still connect, which shows the thread recovers
        // after the loss.
        Dongle.playing(Dongle.currentFrame(34.0, 36.5, 25.0, 3));
        Dongle.plug(app);
        idleFor(1000);
        waitUntil(() -> main.getConnectState() == ConnectState.SUCCESS, 10000);
    }

    @Test
    public void olderDongleCalibratesThenMeasures() throws Exception {
        int[] coefficients = {20000, 100, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        double kelvin = 273.15;
        // The object reading is built as 10 × (T⁴ − Tamb⁴) / 10⁶ in kelvin, for 36.5 against an
        // ambient of 25. That works out to about 12915.
        int objectAdc = (int) Math.round(10 * (Math.pow(36.5 + kelvin, 4) - Math.pow(25 + kelvin, 4)) / 1e6);
        // Two coefficient frames come first, then one measurement frame.
        Dongle.playing(Dongle.coefficientFrame(1, coefficients), Dongle.coefficientFrame(2, coefficients),
                Dongle.measureFrame(objectAdc, 20000, 1));
        MainActivity main = startMain();
        Dongle.plug(app);
        idleFor(1000);
        waitUntil(() -> main.getConnectState() == ConnectState.SUCCESS, 15000);
        // The coefficient exchange marks the dongle as firmware 1.
        assertEquals(1, PTDCommon.firmware_version);

        // The volume-down key starts a round without touching the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitUntil(() -> text(main, R.id.object_temp).length() > 0, 20000);
        // The older dongle must give the same 36.6 as the current one.
        assertEquals("36.6", text(main, R.id.object_temp));
    }

    @Test
    public void withoutDeviceTheStartShowsTheNoDevicePopup() {
        // No dongle is plugged, so the start button must not begin a measurement.
        MainActivity main = startMain();
        main.findViewById(R.id.start_btn_image_view).performClick();
        TextView popupText = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dongle_text);
        assertEquals(main.getString(R.string.etc_NoDevice), popupText.getText().toString());
        // The popup appears, but no measurement is running.
        assertFalse(PTDCommon.displayTemperatureStatus);
    }

    @Test
    public void startedBySendCallerRepliesWithTheValue() {
        // The "send" extra asks the screen to return its result to the caller.
        MainActivity main = startMain(new Intent(app, MainActivity.class).putExtra("send", true));
        bodyRound(main, 36.4f, 36.4f, 36.4f, 36.4f, 36.4f, 36.4f);
        // After the round the activity finishes with RESULT_OK and the value in the "reply" extra.
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals("36.4", shadowOf(main).getResultIntent().getStringExtra("reply"));
    }
}
