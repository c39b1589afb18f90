/*
 * The screen keeps all alarm state in TemperaturePreference (picked time, duration in seconds,
 * start time, set and repeat flags) and reads it back on each use instead of holding copies. The
 * set button acts on three states in order: while a tone plays it stops it, while an alarm is set
 * it cancels it, and otherwise it sets a new one. A fired alarm arrives as an intent carrying
 * EXTRA_RING, in onCreate when the screen is new or in onNewIntent when it is already on top, and
 * both paths call ring before refreshing. updateUI shows the countdown and reposts itself each
 * second while an alarm is set.
 */
package tomato.temperature;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.SoundThread;

/**
 * Measurement reminder. The pickers give the time from now; setting stores it and schedules an
 * alarm that reopens this screen to ring. The tone plays until stopped; with repeat on, ringing
 * schedules the next alarm. Cancel removes the scheduled alarm and the stored set flag.
 */
public class AlarmSettingActivity2 extends AppCompatActivity {
    public static final String EXTRA_RING = "ring";

    private NumberPicker hourPicker;
    private NumberPicker minPicker;
    private NumberPicker secPicker;
    private CheckBox repeatCheck;
    private TextView leftTextView;
    private Button setButton;
    private SoundThread soundThread;
    private final Handler handler = new Handler();

    /**
     * One countdown refresh; updateUI posts it again one second later while an alarm is set, which
     * gives the ticking display.
     */
    private final Runnable leftTimeUpdater = new Runnable() {
        @Override
        public void run() {
            updateUI();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_alarm_setting);

        TemperaturePreference pref = TemperaturePreference.get();
        // Ranges match a clock face, 0-23 hours and 0-59 minutes and seconds, and each picker
        // opens on the last stored value.
        hourPicker = initPicker(R.id.alarm_hour_picker, 23, pref.getAlarmHour());
        minPicker = initPicker(R.id.alarm_min_picker, 59, pref.getAlarmMin());
        secPicker = initPicker(R.id.alarm_sec_picker, 59, pref.getAlarmSec());
        leftTextView = (TextView) findViewById(R.id.alarm_left_text);

        repeatCheck = (CheckBox) findViewById(R.id.alarm_repeat_check);
        // The repeat flag is kept as 1 or 0 and is written as soon as the box changes, not when
        // the alarm is set.
        repeatCheck.setChecked(pref.getisAlarmRpt() == 1);
        repeatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TemperaturePreference.get().setisAlarmRpt(isChecked ? 1 : 0);
            }
        });

        setButton = (Button) findViewById(R.id.alarm_set_button);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ringing check comes first, so while the tone plays the button only stops it
                // and leaves an alarm that repeat has already rescheduled in place.
                if (soundThread != null) {
                    stopRinging();
                } else if (TemperaturePreference.get().getisAlarmSet() == 1) {
                    cancelAlarm();
                } else {
                    setAlarm();
                }
            }
        });

        findViewById(R.id.main_menu_btn_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Ring runs before updateUI so the first display already shows the ringing state.
        if (getIntent().getBooleanExtra(EXTRA_RING, false)) {
            ring();
        }
        updateUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Taken when the alarm fires with this screen on top, since FLAG_ACTIVITY_SINGLE_TOP
        // delivers the intent here instead of creating a new activity.
        if (intent.getBooleanExtra(EXTRA_RING, false)) {
            ring();
            updateUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending refresh stops the countdown from touching views after destruction.
        handler.removeCallbacks(leftTimeUpdater);
        if (soundThread != null) {
            stopRinging();
        }
    }

    private NumberPicker initPicker(int id, int max, int value) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    /** Stores the chosen time and schedules the alarm; a zero duration sets nothing. */
    private void setAlarm() {
        // Example: 1 h, 2 min and 5 s give 3600 + 120 + 5 = 3725 seconds.
        int duration = hourPicker.getValue() * 3600 + minPicker.getValue() * 60 + secPicker.getValue();
        if (duration == 0) {
            return;
        }
        TemperaturePreference pref = TemperaturePreference.get();
        pref.setAlarmHour(hourPicker.getValue());
        pref.setAlarmMin(minPicker.getValue());
        pref.setAlarmSec(secPicker.getValue());
        pref.setAlarmDuration(duration);
        // Schedule stores the start time that updateUI counts down from, so it runs before the set
        // flag turns the countdown on.
        schedule(System.currentTimeMillis());
        pref.setisAlarmSet(1);
        updateUI();
    }

    /**
     * AlarmManager finds the alarm by a matching PendingIntent, and ringIntent rebuilds the same
     * one each time.
     */
    private void cancelAlarm() {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(ringIntent());
        TemperaturePreference.get().setisAlarmSet(0);
        updateUI();
    }

    /** Stores startTime and schedules the ring one duration after it. */
    private void schedule(long startTime) {
        TemperaturePreference.get().setAlarmStartTime(startTime);
        // The duration is in seconds; the 1000L factor turns it into milliseconds in long
        // arithmetic, so 3725 s rings 3,725,000 ms after the start.
        long ringAt = startTime + TemperaturePreference.get().getAlarmDuration() * 1000L;
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, ringAt, ringIntent());
    }

    private PendingIntent ringIntent() {
        Intent intent = new Intent(this, AlarmSettingActivity2.class);
        intent.putExtra(EXTRA_RING, true);
        // FLAG_ACTIVITY_NEW_TASK lets the alarm start the activity from outside one, and
        // FLAG_ACTIVITY_SINGLE_TOP routes it to onNewIntent if the screen is on top. Request code
        // 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so a new
        // schedule replaces the old alarm and cancel reaches it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void ring() {
        // A repeat ring while the tone still plays starts no second thread.
        if (soundThread == null) {
            soundThread = new SoundThread();
            soundThread.start();
        }
        // With repeat on, the next alarm counts from now, so rings come one duration apart;
        // otherwise the set flag is cleared and the screen returns to the unset state once the
        // tone stops.
        if (TemperaturePreference.get().getisAlarmRpt() == 1) {
            schedule(System.currentTimeMillis());
        } else {
            TemperaturePreference.get().setisAlarmSet(0);
        }
    }

    private void stopRinging() {
        // The tone thread is interrupted and the field cleared, which is what takes updateUI and
        // the button out of the ringing state.
        soundThread.interrupt();
        soundThread = null;
        updateUI();
    }

    private void updateUI() {
        // Cleared first so each call leaves at most one refresh pending.
        handler.removeCallbacks(leftTimeUpdater);
        TemperaturePreference pref = TemperaturePreference.get();
        if (soundThread != null) {
            leftTextView.setText(R.string.alarm_ringing);
            setButton.setText(R.string.alarm_stop);
        } else if (pref.getisAlarmSet() == 1) {
            // The remaining milliseconds are held at 0 and cut to whole seconds; 3725 s left shows
            // 1, 2 and 5 through /3600, /60 % 60 and % 60.
            long left = Math.max(0, pref.getAlarmStartTime() + pref.getAlarmDuration() * 1000L - System.currentTimeMillis()) / 1000;
            leftTextView.setText(getString(R.string.alarm_left, left / 3600, left / 60 % 60, left % 60));
            setButton.setText(R.string.alarm_cancel);
            handler.postDelayed(leftTimeUpdater, 1000);
        } else {
            leftTextView.setText(null);
            setButton.setText(R.string.alarm_set);
        }
    }
}
