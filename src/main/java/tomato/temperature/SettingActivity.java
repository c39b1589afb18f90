/*
 * Settings screen that loads stored values from the TemperaturePreference singleton into its
 * widgets in onCreate and writes each change straight back. Three shared listeners do the writing:
 * one for taps, one for switch and checkbox changes, and one for number pickers. A group of tuning
 * controls (the MAVR, m_00 and m_11 pickers, the threshold box and the force checkbox) is shown or
 * hidden by showComponent according to the static PTDCommon.KFDA flag. A run of taps on the
 * version text turns that flag on. Other rows open email, the user edit screen and the alarm
 * screen, and an icon switches the temperature unit.
 */
package tomato.temperature;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import tomato.temperature.Common.PTDCommon;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.Utils;
import tomato.temperature.util.PTDLog;

public class SettingActivity extends AppCompatActivity {

	private String TAG = "SettingActivity";

	LinearLayout backBtnImageView;

	RelativeLayout settingQuestionRelativeLayout;
	RelativeLayout settingEditRelativeLayout;
	RelativeLayout settingAlarmRelativeLayout;

	TextView settingTempTextView;

	ImageView settingTempImageView;

	private TextView objectMAVRText;
	private TextView ambientMAVRText;
	private NumberPicker objectMAVR;
	private NumberPicker ambientMAVR;
	private TextView m_00Text; //m_00
	private TextView m_11Text; //m_11
	private NumberPicker m_00Picker; //m_00
	private NumberPicker m_11Picker; //m_11

	private EditText ThresholdInputBox;
	private Button Thresholdbutton;
	private TextView ThresholdText;

	private TextView settingVersion;
	/**
	 * Counts taps on the version text; it starts at zero for each new instance of the screen and
	 * only ever increases.
	 */
	private int count;

	private TextView pTD200_fText;

	private CheckBox pTD200_Fcheck;

	private Switch sw_switch;
	private TextView switchHelpscrip;

	Utils mUtils =new Utils();

	/**
	 * Passed on as the batteryValue extra to the edit and alarm screens.
	 */
	String batteryValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_setting);
		if (TemperaturePreference.get().get_SCREEN_POSITION() == 1 )
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

		PTDLog.d(PTDLog.TAG,"[Setting]onCreate");

		settingQuestionRelativeLayout = (RelativeLayout) findViewById(R.id.setting_question_relative_layout);
		settingEditRelativeLayout = (RelativeLayout) findViewById(R.id.setting_edit_relative_layout);
		settingAlarmRelativeLayout = (RelativeLayout) findViewById(R.id.setting_alram_relative_layout);
		objectMAVRText = (TextView)findViewById(R.id.objectMAVRText);
		ambientMAVRText = (TextView)findViewById(R.id.ambientMAVRText);
		objectMAVR = (NumberPicker)findViewById(R.id.objectMAVR);
		ambientMAVR = (NumberPicker)findViewById(R.id.ambientMAVR);
		m_00Text = (TextView)findViewById(R.id.m00Text);
		m_11Text = (TextView)findViewById(R.id.m11Text);
		m_00Picker = (NumberPicker)findViewById(R.id.m00Picker);
		m_11Picker = (NumberPicker)findViewById(R.id.m11Picker);
		ThresholdText = (TextView)findViewById(R.id.Threshold);
		Thresholdbutton = (Button)findViewById(R.id.Thresholdbutton);
		ThresholdInputBox = (EditText)findViewById(R.id.ThresholdInputBox);
		settingVersion = (TextView) findViewById(R.id.setting_ver);
		sw_switch = (Switch) findViewById(R.id.sw_switch);
		switchHelpscrip = (TextView) findViewById(R.id.switchHelpscrip);
		pTD200_Fcheck = (CheckBox) findViewById(R.id.PTD200_Fcheck);
		pTD200_fText = (TextView)findViewById(R.id.PTD200_fText);

		// Hides or shows the tuning controls from the static flag, which keeps any earlier unlock
		// for as long as the process lives.
		if ( ! PTDCommon.KFDA )
			showComponent(false);
		else
			showComponent(true);

		// Pickers hold indexes, not values: the MAVR pickers take 3 to 20 directly, while m_00
		// uses 0 to 49 and m_11 uses 0 to 10, each index matched to the labels set next.
		objectMAVR.setMaxValue(20);
		ambientMAVR.setMaxValue(20);
		objectMAVR.setMinValue(3);
		ambientMAVR.setMinValue(3);
		m_00Picker.setMaxValue( 49 );
		m_11Picker.setMaxValue( 10 );
		m_00Picker.setMinValue( 0 );
		m_11Picker.setMinValue( 0 );

		// Fifty labels for indexes 0 to 49; index i stands for (i + 1) * 0.02, so index 0 shows
		// 0.02 and index 49 shows 1.
		m_00Picker.setDisplayedValues(new String[]{"0.02", "0.04", "0.06", "0.08", "0.1", "0.12", "0.14", "0.16", "0.18", "0.2", "0.22", "0.24", "0.26", "0.28", "0.3", "0.32", "0.34", "0.36", "0.38", "0.4", "0.42", "0.44", "0.46", "0.48", "0.5", "0.52", "0.54", "0.56", "0.58", "0.6", "0.62", "0.64", "0.66", "0.68", "0.7", "0.72", "0.74", "0.76", "0.78", "0.8", "0.82", "0.84", "0.86", "0.88", "0.9", "0.92", "0.94", "0.96", "0.98", "1"});
		m_11Picker.setDisplayedValues(new String[]{"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"});

		// Inverts the label rule to turn the stored double into an index: a stored 0.5 gives 0.5 *
		// 50 - 1 = 24, labelled 0.5; Math.round absorbs floating error such as 23.9999 so it does
		// not drop to 23.
		int tempval = (int)Math.round( TemperaturePreference.get().get_m_00() * 50 - 1 );
		Log.d(TAG, "m00Picker newVal : " + tempval + " m00Picker newVal : " + TemperaturePreference.get().get_m_00() );
		m_00Picker.setValue( tempval );

		// Integer division truncates. For example, a stored 35 gives index 3, shown as "30".
		tempval = TemperaturePreference.get().get_m_11()/10 ;
		m_11Picker.setValue( tempval );

		objectMAVR.setValue(TemperaturePreference.get().getObjectMAVR());
		ambientMAVR.setValue(TemperaturePreference.get().getAmbientMAVR());

		// Set before the listener is attached, so loading the stored sound choice neither writes
		// it back nor shows the restart toast.
		sw_switch.setChecked(TemperaturePreference.get().get_SOUND_SEL() == 1);

		settingQuestionRelativeLayout.setOnClickListener(onClickListener);

		settingEditRelativeLayout.setOnClickListener(onClickListener);

		settingAlarmRelativeLayout.setOnClickListener(onClickListener);

		Thresholdbutton.setOnClickListener(onClickListener);

		sw_switch.setOnCheckedChangeListener(onCheckListener);
		pTD200_Fcheck.setOnCheckedChangeListener(onCheckListener);

		// If this changes the box's state, the already attached listener runs and writes the same
		// value back to the flag, so there is no net change.
		if ( PTDCommon.PTD200_FORCE )	{
			pTD200_Fcheck.setChecked(true);
		} else {
			pTD200_Fcheck.setChecked(false);
		}


		// Repeats the visibility decision made above with the same flag value.
		if ( PTDCommon.KFDA )
			showComponent(true);
		else
			showComponent(false);

		// Combines the firmware and app versions with the device model and Android release from
		// Build into one multiline label.
		settingVersion.setText("Firmware Ver : "+Utils.getFirmwareVer() +"\nApp Ver : "+Utils.getAppVersion(this)
				+ "\nDevice : " + Build.MODEL + "\nAndroid Ver : " + Build.VERSION.RELEASE);
		// Shows the stored threshold so the user edits from the current value.
		ThresholdInputBox.setText( String.valueOf( TemperaturePreference.get().get_THRESHOLD() ));

		settingVersion.setOnClickListener(onClickListener);

		// Attached only after the pickers hold their stored values; from here on each scroll
		// writes its new value at once.
		objectMAVR.setOnValueChangedListener(onValueChangeListener);
		ambientMAVR.setOnValueChangedListener(onValueChangeListener);
		m_00Picker.setOnValueChangedListener(onValueChangeListener);
		m_11Picker.setOnValueChangedListener(onValueChangeListener);

		settingTempTextView = (TextView) findViewById(R.id.setting_temp_text_view);
		settingTempImageView = (ImageView) findViewById(R.id.setting_temp_image_view);
		settingTempImageView.setOnClickListener(onClickListener);

		// 0 = Celsius, 1 = Fahrenheit
		if (TemperaturePreference.get().getTempUnit() == 0) {
			settingTempImageView.setImageResource(R.drawable.btn_switch_c);
			settingTempTextView.setText("|   ˚C");
		} else {
			settingTempImageView.setImageResource(R.drawable.btn_switch_f);
			settingTempTextView.setText("|   ˚F");
		}


		backBtnImageView = (LinearLayout) findViewById(R.id.main_menu_btn_image_view);

		backBtnImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	/**
	 * Stores the sound choice as 1 or 0 and shows a toast asking for a restart; the checkbox only
	 * sets a static flag.
	 */
	CompoundButton.OnCheckedChangeListener onCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()) {
				case R.id.sw_switch:
					if(isChecked) {
						PTDLog.d(PTDLog.TAG,"[Setting]SOUND SET TO MP3");
						TemperaturePreference.get().set_SOUND_SEL(1);
					} else {
						PTDLog.d(PTDLog.TAG,"[Setting]SOUND SET TO TONE");
						TemperaturePreference.get().set_SOUND_SEL(0);
					}
					Toast.makeText( SettingActivity.this, "[SKC] 프로그램을 재시작하세요", Toast.LENGTH_SHORT).show();
					break;
				case R.id.PTD200_Fcheck:
					if(isChecked) {
						// Only the in-memory static flag changes and nothing is written to
						// preferences, so a new process starts from the flag's initial value.
						PTDCommon.PTD200_FORCE = true;
					} else {
						PTDCommon.PTD200_FORCE = false;
					}
					break;
			}
		}
	};

	/**
	 * Dispatches taps by view id for the question, edit, alarm, unit, version and threshold views.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.setting_question_relative_layout:
					PTDLog.d(PTDLog.TAG,"[Setting]QUESTION");
					String to = getResources().getString(R.string.email_address);
					// ACTION_SENDTO with a mailto: URI limits the choice to email apps, with the
					// address from resources filled in as recipient.
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
					startActivity(i);
					break;

				case R.id.setting_edit_relative_layout:
					PTDLog.d(PTDLog.TAG,"[Setting]EDIT");
					Intent intent = new Intent(getApplicationContext(), SettingUserEditActivity.class);
					intent.putExtra("batteryValue", batteryValue);
					startActivity(intent);
					break;

				case R.id.setting_alram_relative_layout:
					PTDLog.d(PTDLog.TAG,"[Setting]Alarm");
					Intent intent2 = new Intent(getApplicationContext(), AlarmSettingActivity2.class);
					intent2.putExtra("batteryValue", batteryValue);
					startActivity(intent2);
					break;

				case R.id.setting_temp_image_view:
					PTDLog.d(PTDLog.TAG,"[Setting]Temp UNIT");
					// Decides from the stored unit rather than the icon, so the icon, the label
					// and the stored value flip together.
					if (TemperaturePreference.get().getTempUnit() == 0) {
						settingTempImageView.setImageResource(R.drawable.btn_switch_f);
						settingTempTextView.setText("|   ˚F");
						TemperaturePreference.get().setKeyTempUnit(1);
					} else {
						settingTempImageView.setImageResource(R.drawable.btn_switch_c);
						settingTempTextView.setText("|   ˚C");
						TemperaturePreference.get().setKeyTempUnit(0);
					}
					break;
				case R.id.setting_ver:
					// tapping the version text more than six times reveals the hidden tuning controls
					count++;
					// While still locked, this stops until the seventh tap: seven taps make count
					// 7, and 7 > 6 lets it through. Once the flag is true, every tap goes on and
					// shows the controls again.
					if ( !(count>6) && (!PTDCommon.KFDA) ) {
						break;
					}
					// Setting the static flag keeps the controls visible on later openings of this
					// screen in the same process.
					PTDCommon.KFDA = true;
					showComponent(true);
					break;
				case R.id.Thresholdbutton:
					int temp;
					try {
						// Integer.valueOf throws NumberFormatException for empty, non-numeric or
						// out-of-int-range text, and the tap is then ignored with no message.
						temp = Integer.valueOf(ThresholdInputBox.getText().toString());
					} catch (NumberFormatException e) {
						break;
					}
					// Zero and negative values are dropped silently; only a positive threshold is
					// stored and confirmed with a toast.
					if (temp > 0) {
						TemperaturePreference.get().set_THRESHOLD( temp );
						Toast.makeText( SettingActivity.this, "Threshold Set to " + temp, Toast.LENGTH_SHORT).show();
					}
					break;

			}
		}
	};

	/**
	 * Toggles the thirteen tuning widgets together, using INVISIBLE rather than GONE so hidden
	 * controls keep their space and the layout does not shift when they appear.
	 */
	void showComponent(boolean display)
	{
		if (!display) {
			objectMAVRText.setVisibility(View.INVISIBLE);
			ambientMAVRText.setVisibility(View.INVISIBLE);
			objectMAVR.setVisibility(View.INVISIBLE);
			ambientMAVR.setVisibility(View.INVISIBLE);
			m_00Text.setVisibility(View.INVISIBLE);
			m_11Text.setVisibility(View.INVISIBLE);
			m_00Picker.setVisibility(View.INVISIBLE);
			m_11Picker.setVisibility(View.INVISIBLE);
			ThresholdText.setVisibility(View.INVISIBLE);
			Thresholdbutton.setVisibility(View.INVISIBLE);
			ThresholdInputBox.setVisibility(View.INVISIBLE);
			pTD200_Fcheck.setVisibility(View.INVISIBLE);
			pTD200_fText.setVisibility(View.INVISIBLE);
		} else {
			objectMAVRText.setVisibility(View.VISIBLE);
			ambientMAVRText.setVisibility(View.VISIBLE);
			objectMAVR.setVisibility(View.VISIBLE);
			ambientMAVR.setVisibility(View.VISIBLE);
			m_00Text.setVisibility(View.VISIBLE);
			m_11Text.setVisibility(View.VISIBLE);
			m_00Picker.setVisibility(View.VISIBLE);
			m_11Picker.setVisibility(View.VISIBLE);
			ThresholdText.setVisibility(View.VISIBLE);
			Thresholdbutton.setVisibility(View.VISIBLE);
			ThresholdInputBox.setVisibility(View.VISIBLE);
			pTD200_Fcheck.setVisibility(View.VISIBLE);
			pTD200_fText.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Writes each picker's value to preferences on every change, turning indexes back into stored
	 * values.
	 */
	NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			switch ( picker.getId() ) {
				case R.id.m00Picker:
					// Index to value: index 24 gives (24 + 1) / 50.0 = 0.5, matching the label at
					// that index; the .0 forces double division.
					final double d00 =( newVal + 1) / 50.0;
					TemperaturePreference.get().set_m_00( d00 );
					Log.d(TAG, "m00Picker newVal : " + newVal + " m00Picker get_m_00 : " + TemperaturePreference.get().get_m_00() );
					break;

				case R.id.m11Picker:
					// Index to value in steps of ten, so index 3 stores 30, over a range of 0 to
					// 100.
					final int i11 = (newVal)*10;
					TemperaturePreference.get().set_m_11( i11 );
					break;

				case R.id.objectMAVR:
					// The MAVR pickers store their value unchanged, within 3 to 20.
					TemperaturePreference.get().setObjectMAVR(newVal);
					break;
				case R.id.ambientMAVR:
					TemperaturePreference.get().setAmbientMAVR(newVal);
					break;
			}
		}
	};
	/**
	 * action_settings is consumed with no action; other items fall to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
