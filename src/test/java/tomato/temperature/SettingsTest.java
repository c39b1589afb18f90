/*
 * Checks the settings screen end to end. The Celsius/Fahrenheit switch, three number pickers and
 * the sound switch are changed, then read back after a simulated process restart and on a reopened
 * screen. The main screen must show the Fahrenheit unit afterwards. It also covers the seven-tap
 * unlock of the tuning controls, which values the threshold box accepts, and the mail intent of
 * the question row.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alronor.temperandroid.partrontemperlib.sharedpref.BaseSharedPrefModel;

import org.junit.Test;

import java.lang.reflect.Field;

import tomato.temperature.Common.PTDCommon;
import tomato.temperature.sharedpref.TemperaturePreference;

public class SettingsTest extends AppTest {

    /** A new process starts with empty preference caches; the stored file stays. */
    private static void restartProcess() throws Exception {
        // The app's preference object is a library BaseSharedPrefModel, since field.set on it
        // would otherwise fail. Nulling its two cache fields makes the next read come from the
        // stored file, as after a fresh process start.
        for (String name : new String[]{"values", "committedValues"}) {
            Field field = BaseSharedPrefModel.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(TemperaturePreference.get(), null);
        }
    }

    private static void pick(SettingActivity settings, int id, int value) {
        NumberPicker picker = (NumberPicker) settings.findViewById(id);
        int old = picker.getValue();
        // NumberPicker.setValue does not notify its listener, so the test calls the listener
        // itself with the old and new values, as a user scroll would.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void settingsChangeThePagesAndSurviveARestart() throws Exception {
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.setting_temp_image_view).performClick();
        assertEquals("|   ˚F", ((TextView) settings.findViewById(R.id.setting_temp_text_view)).getText().toString());
        pick(settings, R.id.m00Picker, 24);
        pick(settings, R.id.m11Picker, 5);
        pick(settings, R.id.objectMAVR, 7);
        settings.findViewById(R.id.sw_switch).performClick();

        restartProcess();
        // Picker positions are not stored as is: position 24 of m00 reads back as 0.5 and position
        // 5 of m11 as 50, while objectMAVR keeps 7.
        assertEquals(0.5, TemperaturePreference.get().get_m_00(), 1e-9);
        assertEquals(50, TemperaturePreference.get().get_m_11());
        assertEquals(7, TemperaturePreference.get().getObjectMAVR());
        assertEquals(1, TemperaturePreference.get().get_SOUND_SEL());
        SettingActivity reopened = start(SettingActivity.class);
        // The reopened picker shows position 24 again, so the stored 0.5 is mapped back to the
        // same position.
        assertEquals(24, ((NumberPicker) reopened.findViewById(R.id.m00Picker)).getValue());
        assertEquals("|   ˚F", ((TextView) reopened.findViewById(R.id.setting_temp_text_view)).getText().toString());

        MainActivity main = startMain();
        ImageView unit = (ImageView) main.findViewById(R.id.body_unit_image);
        assertEquals(R.drawable.unit_f, shadowOf(unit.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void versionTappedSevenTimesShowsTheTuningControls() {
        SettingActivity settings = start(SettingActivity.class);
        View threshold = settings.findViewById(R.id.ThresholdInputBox);
        // Six taps on the version row keep the threshold box invisible; the seventh shows it and
        // sets the static KFDA flag.
        for (int i = 0; i < 6; i++) {
            settings.findViewById(R.id.setting_ver).performClick();
        }
        assertEquals(View.INVISIBLE, threshold.getVisibility());
        settings.findViewById(R.id.setting_ver).performClick();
        assertEquals(View.VISIBLE, threshold.getVisibility());
        assertTrue(PTDCommon.KFDA);

        // The PTD200 check box sets a static force flag directly on click.
        settings.findViewById(R.id.PTD200_Fcheck).performClick();
        assertTrue(PTDCommon.PTD200_FORCE);
    }

    @Test
    public void thresholdTakesOnlyPositiveNumbers() {
        SettingActivity settings = start(SettingActivity.class);
        EditText box = (EditText) settings.findViewById(R.id.ThresholdInputBox);
        // Empty, non-numeric, zero and negative input are each ignored, and the threshold stays at
        // 2000, the value this fresh test starts with; only the positive 5500 is stored.
        for (String ignored : new String[]{"", "abc", "0", "-40"}) {
            box.setText(ignored);
            settings.findViewById(R.id.Thresholdbutton).performClick();
            assertEquals(2000, TemperaturePreference.get().get_THRESHOLD());
        }
        box.setText("5500");
        settings.findViewById(R.id.Thresholdbutton).performClick();
        assertEquals(5500, TemperaturePreference.get().get_THRESHOLD());
    }

    @Test
    public void questionOpensAMailToTheAddress() {
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.setting_question_relative_layout).performClick();
        Intent mail = nextStarted(settings);
        // The question row starts a SENDTO intent whose data is "mailto:" followed by the address
        // string resource.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + settings.getString(R.string.email_address), mail.getDataString());
    }
}
