/*
 * Drives AlarmSettingActivity2 through its pickers and set button. It checks the alarm that
 * Robolectric's AlarmManager records, the alarm flag and start time kept in TemperaturePreference,
 * and the bytes written to any AudioTrack while the alarm rings. An alarm going off is played by
 * starting the activity again with the intent saved in the scheduled PendingIntent.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

import tomato.temperature.sharedpref.TemperaturePreference;

public class AlarmTest extends AppTest {

    /**
     * The shadow lists the alarms the activity scheduled, so the tests can read their trigger time
     * and PendingIntent.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Also presses the set button, so each call commits the duration. Pressing the same button
     * again on a set alarm cancels it, as the cancel test shows.
     */
    private static void setSeconds(AlarmSettingActivity2 alarm, int seconds) {
        ((NumberPicker) alarm.findViewById(R.id.alarm_sec_picker)).setValue(seconds);
        alarm.findViewById(R.id.alarm_set_button).performClick();
    }

    @Test
    public void alarmRingsUntilStopped() throws Exception {
        AlarmSettingActivity2 alarm = start(AlarmSettingActivity2.class);
        // Taken before setting, so the stored start time must be this or later.
        long before = System.currentTimeMillis();
        setSeconds(alarm, 5);
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms().getNextScheduledAlarm();
        long start = TemperaturePreference.get().getAlarmStartTime();
        assertTrue(start >= before);
        // The trigger is the stored start plus the five picked seconds. For example, a start of
        // 1000 ms gives a trigger of 6000.
        assertEquals(start + 5000, scheduled.triggerAtTime);
        assertEquals(1, TemperaturePreference.get().getisAlarmSet());

        AtomicInteger toneBytes = new AtomicInteger();
        // The listener counts the bytes written to any AudioTrack, so a count above zero means the
        // tone has started.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audio, format) -> toneBytes.addAndGet(audio.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            // The saved intent is what AlarmManager would deliver, and starting the activity with
            // it makes the activity ring.
            Intent fired = shadowOf(scheduled.operation).getSavedIntent();
            AlarmSettingActivity2 ringing = start(AlarmSettingActivity2.class, fired);
            waitUntil(() -> toneBytes.get() > 0, 5000);
            // While ringing, the set button reads as the stop label.
            assertEquals(ringing.getString(R.string.alarm_stop),
                    ((android.widget.Button) ringing.findViewById(R.id.alarm_set_button)).getText().toString());
            ringing.findViewById(R.id.alarm_set_button).performClick();
            // Gives writes already under way 100 ms to finish. The count must then stay the same
            // over the next 200 ms, which shows the tone really stopped.
            Thread.sleep(100);
            int written = toneBytes.get();
            Thread.sleep(200);
            assertEquals(written, toneBytes.get());
        } finally {
            // The listener is registered statically, so it is removed in finally to keep a failed
            // assertion from leaving it counting in later tests.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        // Stopping the ring clears the set flag.
        assertEquals(0, TemperaturePreference.get().getisAlarmSet());
    }

    @Test
    public void cancelRemovesTheAlarmAndReopeningShowsTheStoredTime() {
        AlarmSettingActivity2 alarm = start(AlarmSettingActivity2.class);
        ((NumberPicker) alarm.findViewById(R.id.alarm_min_picker)).setValue(2);
        // Sets the duration to 2 minutes 30 seconds.
        setSeconds(alarm, 30);
        // A second press cancels: nothing is scheduled and the flag drops to 0.
        alarm.findViewById(R.id.alarm_set_button).performClick();
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(0, TemperaturePreference.get().getisAlarmSet());

        // A fresh activity shows 2:30, so the duration stays stored after the cancel.
        AlarmSettingActivity2 reopened = start(AlarmSettingActivity2.class);
        assertEquals(2, ((NumberPicker) reopened.findViewById(R.id.alarm_min_picker)).getValue());
        assertEquals(30, ((NumberPicker) reopened.findViewById(R.id.alarm_sec_picker)).getValue());
    }

    @Test
    public void zeroDurationSetsNothingAndRepeatSchedulesTheNext() throws Exception {
        AlarmSettingActivity2 alarm = start(AlarmSettingActivity2.class);
        // A zero duration schedules nothing.
        setSeconds(alarm, 0);
        assertNull(alarms().getNextScheduledAlarm());

        ((CheckBox) alarm.findViewById(R.id.alarm_repeat_check)).setChecked(true);
        setSeconds(alarm, 10);
        ShadowAlarmManager.ScheduledAlarm first = alarms().getNextScheduledAlarm();
        // Lets the clock move past the first start, so a next trigger counted from the ring time
        // is strictly later than the first.
        Thread.sleep(20);
        AlarmSettingActivity2 ringing = start(AlarmSettingActivity2.class, shadowOf(first.operation).getSavedIntent());
        assertTrue(alarms().getNextScheduledAlarm().triggerAtTime > first.triggerAtTime);
        assertEquals(1, TemperaturePreference.get().getisAlarmSet());
        // Stops the ring so no tone keeps being written after the test.
        ringing.findViewById(R.id.alarm_set_button).performClick();
    }
}
