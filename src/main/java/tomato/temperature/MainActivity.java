/*
 * Runs the main thermometer screen: a two-page pager with body measurement on page 0 and surface
 * measurement on page 1, a side drawer, and a bottom toolbar that opens other screens. A
 * headset-plug receiver watches the dongle in the audio jack and posts messages to
 * mRefreshHandler, which starts, stops or restarts the TempReadThread on the main thread. That
 * thread reports connection changes through onCapsuleConnectState, which updates mConnectState and
 * the power icon. Values passed to returnIBleInforInterfaceCb go to the registered
 * IBleInfoInterface whose list index equals the current page. Much state is shared through static
 * PTDCommon flags, static views and the static instance returned by getInstance.
 */
package tomato.temperature;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rampo.updatechecker.UpdateChecker;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import tomato.temperature.Common.CustomViewPager;
import tomato.temperature.Common.PTDCommon;
import tomato.temperature.connect.ConnectState;
import tomato.temperature.connect.StateCallback;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.SplashScreen;
import tomato.temperature.temperature.TempReadThread;
import tomato.temperature.temperature.Utils;
import tomato.temperature.util.PTDLog;

/**
 * Implements StateCallback so the TempReadThread it starts can report connection changes straight
 * back to this activity.
 */
public class MainActivity extends AppCompatActivity implements StateCallback{

	/**
	 * Static, so static code can reach the pager. Its current item serves as the page index for
	 * callback routing, the dialogs and the page toggle.
	 */
	static CustomViewPager viewPager;
	Toolbar toolbar;
	DrawerLayout menuDrawerLayout;
	ImageView mainMenuBtnImageView;
	RelativeLayout optionMenuCloseBtnImageView;
	TextView titleTextView;
    private ImageView toolTop_current_page;
	RelativeLayout
        menuBar1RelativeLayout,
        menuBar2RelativeLayout,
        menuBar3RelativeLayout,
        menuBar4RelativeLayout,
        menuBar5RelativeLayout;
	LinearLayout bottomToolbarLayout,bottomToolbar_locate;
	/**
	 * Built by startTempThread only when null and cleared by stopTempThread. A non-null value
	 * therefore means a thread was started and not yet stopped through this activity.
	 */
	TempReadThread mTempReadThread;
	private IntentFilter filter;
	private DongleIntentReceiver myReceiver;
    private LinearLayout toobar_page_indi;

    private AudioManager  audio;
	/**
	 * Music-stream volume captured in each onResume. stopTempThread restores it after briefly
	 * muting the stream.
	 */
	private int currentVolume;
    /**
     * Tracks whether the headset receiver is registered, so resume and pause never register or
     * unregister it twice in a row.
     */
    private boolean isRegReceiver = false;

	PagerAdapter pagerAdapter;
	private TemperatureMainSurfaceFragment mTemperatureMainSurfaceFragment;
	private TemperatureMainBodyFragment mTemperatureMainBodyFragment;

	private Utils mUtils = new Utils();

	/**
	 * 0 means the next back press only shows a warning. 1 means a press before closeTimer resets
	 * it finishes the activity.
	 */
	private int backCount = 0;
	/**
	 * Length of the back-press window in milliseconds. For example, 2000 ms after the first press,
	 * closeTimer sets backCount back to 0.
	 */
	private static final int SHORT_DELAY = 2000;
	private Timer autoUpdate;

	/**
	 * Starts as DISCONNECT, so startGettingTemperature refuses to measure until the read thread
	 * reports SUCCESS.
	 */
	private ConnectState mConnectState = ConnectState.DISCONNECT;

    private ImageView toolbtm_rotation_button;
    private ImageView toolbtm_chart_button;
    private ImageView toolbtm_hosp_button;
    private ImageView toolbtm_send_button;
    /**
     * Static, like viewPager. checkConnect skips its icon update while this is still null.
     */
    private static ImageView toolbtm_pwr_button;

    public static final String TAG = "MainActivity";

	/**
	 * Request code compared in onRequestPermissionsResult. The array below lists the four
	 * permissions requested together in onCreate and checked again before the receiver is
	 * registered or unregistered.
	 */
	public static final int StoragePermissionsCode = 0;
	public static final String[] StoragePermissions = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.MODIFY_AUDIO_SETTINGS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};


	/**
	 * Forwarded as the "batteryValue" extra to the chart, hospital and settings screens.
	 */
	public String batteryValue;

    /**
     * Static and shared by every instance. Entries are matched to pages by position, so the
     * callback added first serves page 0 and the second serves page 1.
     */
    private static ArrayList<IBleInfoInterface> mIBleInfoInterface  = new ArrayList<>();

	private int mTargetObject;
	
	/**
	 * Starts true. onResume sets it true and onPause sets it false.
	 */
	public  static boolean sound_flag = true;

    public View rootView;

    /**
     * Set in onCreate and returned by getInstance. Nothing in this class clears it, so it keeps
     * the most recently created instance.
     */
    private static MainActivity mInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mInstance = this;
        L.e("savedInstanceState : " + savedInstanceState);

        // A restored instance is not rebuilt. It relaunches SplashScreen and finishes, so none of
        // the views, the receiver or the AudioManager below are set up in that case.
        if(savedInstanceState!=null){
            Intent i = new Intent(this, SplashScreen.class);
            startActivity(i);
            finish();
        }else{
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_main);
            rootView = this.findViewById(android.R.id.content).getRootView();
            // Asks for all four permissions at once. The answer arrives in
            // onRequestPermissionsResult, which shows a closing popup if any permission was
            // denied.
            mUtils.requestPermissions(this, StoragePermissions, StoragePermissionsCode);
            new UpdateChecker(this);
            UpdateChecker.start();

            // A stored position of 1 means reverse portrait. This is the same value
            // setScreenRotation writes when it flips the screen, so the choice survives restarts.
            if (TemperaturePreference.get().get_SCREEN_POSITION() == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }

            // Handler on the main thread, used by checkConnect and the dongle dialogs to post UI
            // work.
            if (mHandler == null) {
                mHandler = new Handler();
            }

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            viewPager = (CustomViewPager) findViewById(R.id.main_view_pager);
            menuDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
            mainMenuBtnImageView = (ImageView) findViewById(R.id.main_menu_btn_image_view);
            optionMenuCloseBtnImageView = (RelativeLayout) findViewById(R.id.option_menu_close_btn_image_view);
            toolbtm_rotation_button = (ImageView) findViewById(R.id.toolbtm_rotation_button);
            toolbtm_chart_button = (ImageView) findViewById(R.id.toolbtm_chart_button);
            toolbtm_hosp_button = (ImageView) findViewById(R.id.toolbtm_hosp_button);
            toolbtm_send_button = (ImageView) findViewById(R.id.toolbtm_send_button);
            toolbtm_pwr_button = (ImageView) findViewById(R.id.toolbtm_pwr_button);
            toolTop_current_page = (ImageView) findViewById(R.id.toolTop_current_page);
            titleTextView = (TextView) findViewById(R.id.toolbar_title_text_view);
            menuBar1RelativeLayout = (RelativeLayout) findViewById(R.id.menu_bar_1_relative_layout);
            menuBar2RelativeLayout = (RelativeLayout) findViewById(R.id.menu_bar_2_relative_layout);
            menuBar3RelativeLayout = (RelativeLayout) findViewById(R.id.menu_bar_3_relative_layout);
            menuBar4RelativeLayout = (RelativeLayout) findViewById(R.id.menu_bar_4_relative_layout);
            menuBar5RelativeLayout = (RelativeLayout) findViewById(R.id.menu_bar_5_relative_layout);
            bottomToolbarLayout = (LinearLayout) findViewById(R.id.toolbtm_layout);
            bottomToolbar_locate = (LinearLayout) findViewById(R.id.toolbtm_layout_locate);
            toobar_page_indi = (LinearLayout) findViewById(R.id.toobar_page_indi);

            // getOffscreenPageLimit receives the full page count, so both pages stay instantiated
            // while swiping. The fragment fields set in getItem keep pointing at pages that are
            // kept alive.
            if (pagerAdapter == null) {
                pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
                viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Returning to the body page cancels any surface measurement shown on
                        // screen. The surface button is reset, its animation stopped and both
                        // PTDCommon status flags cleared before the body config is sent to the
                        // read thread.
                        if (position == 0) {
                            PTDLog.d(PTDLog.TAG, "[MainActivity]BODY");
                            toolTop_current_page.setImageResource(R.drawable.selector_toolbar_next_btn);
                            titleTextView.setText(getResources().getString(R.string.body));
                            if (mTemperatureMainSurfaceFragment != null) {
                                if (mTemperatureMainSurfaceFragment.surfaceStartButton != null) {
                                    mTemperatureMainSurfaceFragment.surfaceStartButton.setSelected(false);
                                    mTemperatureMainSurfaceFragment.surfaceStartButton.setBackgroundResource(R.drawable.measure_btn_start);
                                }
                                if (mTemperatureMainSurfaceFragment.measureAnimation != null) {
                                    mTemperatureMainSurfaceFragment.measureAnimation.stop();
                                }
                            }

                            PTDCommon.displayTemperatureStatus = false;
                            PTDCommon.surfaceMeasureStatus = false;
                            // body measurement config
                            TempReadThread.set_smconfig(-79);
                        } else {
                            // The surface branch only swaps the icon and title and sends the
                            // surface config. It leaves the body fragment untouched.
                            PTDLog.d(PTDLog.TAG, "[MainActivity]SURFACE");
                            toolTop_current_page.setImageResource(R.drawable.selector_toolbar_back_btn);
                            titleTextView.setText(getResources().getString(R.string.surface));
                            // surface (object) measurement config
                            TempReadThread.set_smconfig(-80);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
            menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // Every button and drawer row shares one listener, which switches on the view id.
            mainMenuBtnImageView.setOnClickListener(onClickListener);
            optionMenuCloseBtnImageView.setOnClickListener(onClickListener);
            toolbtm_rotation_button.setOnClickListener(onClickListener);
            toolbtm_chart_button.setOnClickListener(onClickListener);
            toolbtm_hosp_button.setOnClickListener(onClickListener);
            toolbtm_send_button.setOnClickListener(onClickListener);

            menuBar1RelativeLayout.setOnClickListener(onClickListener);
            menuBar2RelativeLayout.setOnClickListener(onClickListener);
            menuBar3RelativeLayout.setOnClickListener(onClickListener);
            menuBar4RelativeLayout.setOnClickListener(onClickListener);
            menuBar5RelativeLayout.setOnClickListener(onClickListener);
            toobar_page_indi.setOnClickListener(onClickListener);

            // For a Russian locale, the hospital entries in the drawer and toolbar and the locate
            // area are hidden. The bar's weight sum is lowered to 0.8 to match the remaining
            // buttons.
            if (Locale.getDefault().getLanguage().equals("ru")) {
                menuBar4RelativeLayout.setVisibility(View.GONE);
                toolbtm_hosp_button.setVisibility(View.GONE);
                bottomToolbar_locate.setVisibility(View.GONE);
                bottomToolbarLayout.setWeightSum(0.8f);
            }

            toolbtm_pwr_button.setOnClickListener(onClickListener);

            // The receiver is only created here. It is registered in onResume and listens solely
            // for headset plug changes.
            myReceiver = new DongleIntentReceiver();
            filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Prepares the sound later played by playSound2 in startTempThread and stopped in
            // stopTempThread.
            Utils.setplaySound2(getApplicationContext());
        }

	}
    
    /**
     * Returns the instance last stored by onCreate, or null if no instance has been created yet.
     */
    public static MainActivity getInstance() {
    	return mInstance;
    }


	@Override
	protected void onResume() {
		super.onResume();
        Log.i("POWERON", "" + PTDCommon.Poweron);
		// Snapshot of the music volume that stopTempThread restores after muting.
		currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		if(myReceiver!=null) {
			// Registration needs both a receiver, which a restored instance lacks, and all four
			// permissions. Otherwise plug events are not received while resumed.
			if (!isRegReceiver && mUtils.hasStoragePermission(this, StoragePermissions)) {
				registerReceiver(myReceiver, filter);
                isRegReceiver = true;
			}
		}

		sound_flag = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so other code can tell the screen is no longer in the foreground.
		sound_flag = false;
		if(myReceiver!=null) {
			// Unregisters under the same permission check used for registering, and only if
			// registered.
			if (isRegReceiver && mUtils.hasStoragePermission(this, StoragePermissions)) {
				unregisterReceiver(myReceiver);
				isRegReceiver = false;
			}
		}

		// stop the temperature read thread
		mRefreshHandler.sendEmptyMessageDelayed(PTDCommon.PTD_REC_STOP, 0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared PTDCommon flags, so a later instance does not inherit firmware or
		// measurement state from this one.
		PTDCommon.firmware_version = 0;
		PTDCommon.displayTemperatureStatus = false;
		PTDCommon.surfaceMeasureStatus = false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Toggles between stored position 0, portrait, and 1, reverse portrait, and saves the new
	 * value. For example, a stored 0 becomes reverse portrait and 1 is written, which onCreate
	 * then re-applies on the next launch.
	 */
	public void setScreenRotation() {
		if (TemperaturePreference.get().get_SCREEN_POSITION() == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			TemperaturePreference.get().set_SCREEN_POSITION(1);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			TemperaturePreference.get().set_SCREEN_POSITION(0);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		// Shared by the two cases that open R.string.redirect_url. Each case overwrites it before
		// use.
		public String url;

		@Override
		public void onClick(View view) {

			// While the self-timer countdown runs, timerwork is nonzero and every click routed
			// here is ignored. The drawer, toolbar and page toggle are locked until it is reset.
			if(PTDCommon.timerwork == 0 ) {

                switch (view.getId()) {
                    case R.id.main_menu_btn_image_view:
                        PTDLog.d(PTDLog.TAG, "[MainActivity]main_menu_btn_image_view");
                        menuDrawerLayout.openDrawer(Gravity.LEFT);
                        break;
                    case R.id.option_menu_close_btn_image_view:
                        PTDLog.d(PTDLog.TAG, "[MainActivity]option_menu_close_btn_image_view");
                        menuDrawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case R.id.toolbtm_rotation_button:
                        setScreenRotation();
                        break;
                    // The toolbar chart button and drawer row 2 open the same record screen.
                    case R.id.toolbtm_chart_button:
                    case R.id.menu_bar_2_relative_layout:
                        PTDLog.d(PTDLog.TAG, "[MainActivity]menu_bar_2_relative_layout");
                        Intent chartIntent = new Intent(getApplicationContext(), TemperatureUserRecordActivity.class);
                        chartIntent.putExtra("batteryValue", batteryValue);
                        startActivity(chartIntent);
                        break;
                    case R.id.toolbtm_hosp_button:
                    case R.id.menu_bar_4_relative_layout:
                        PTDLog.d(PTDLog.TAG, "[MainActivity]menu_bar_4_relative_layout");
                        Intent hospitalIntent = new Intent(getApplicationContext(), NMapViewerSearchActivity.class);
                        hospitalIntent.putExtra("batteryValue", batteryValue);
                        startActivity(hospitalIntent);
                        break;
                    case R.id.toolbtm_send_button:
                        // Calls the body fragment directly. This relies on getItem having created
                        // it already.
                        mTemperatureMainBodyFragment.showSendDiag();
                        break;
                    case R.id.toobar_page_indi:
                        // Flips between page 0 and page 1. That triggers onPageSelected, which
                        // sends the matching measurement config.
                        if (viewPager.getCurrentItem() == 0) {
                            viewPager.setCurrentItem(1);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                        break;
                    case R.id.tip_image_view:
                        PTDLog.d(PTDLog.TAG, "[MainActivity]tip_image_view");
                        url = getResources().getString(R.string.redirect_url);
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                        break;
                    // Drawer row 1 only closes the drawer.
                    case R.id.menu_bar_1_relative_layout:
                        PTDLog.d(PTDLog.TAG, "[MainActivity]menu_bar_1_relative_layout");
                        menuDrawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    // Drawer row 3 opens the same redirect URL in an external viewer.
                    case R.id.menu_bar_3_relative_layout:
                        PTDLog.d(PTDLog.TAG, "[MainActivity]menu_bar_3_relative_layout");
                        url = getResources().getString(R.string.redirect_url);
                        Intent tipIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(tipIntent);
                        break;
                    case R.id.menu_bar_5_relative_layout:
                        PTDLog.d(PTDLog.TAG, "[MainActivity]menu_bar_5_relative_layout");
                        Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
                        settingIntent.putExtra("batteryValue", batteryValue);
                        startActivity(settingIntent);
                        break;
                }
            }
		}
	};

	@Override
	public void onCapsuleConnectState(ConnectState type) {
		if (type == ConnectState.SUCCESS) {
			mConnectState = ConnectState.SUCCESS;
			checkConnect(mConnectState);
		} else if (type == ConnectState.DISCONNECT) {
			mConnectState = ConnectState.DISCONNECT;
			checkConnect(mConnectState);
			// On disconnect, the body value shows the click prompt and the object temperature is
			// blanked before the fragment resets.
			setMainBodyStateChageText(getResources().getString(R.string.etc_click_script));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mTemperatureMainBodyFragment != null) {
						mTemperatureMainBodyFragment.reset();
					}
				}
			});
		}
	}

    /**
     * Runs on the UI thread and does nothing until the body fragment exists.
     */
    private void setMainBodyStateChageText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTemperatureMainBodyFragment != null) {
                    mTemperatureMainBodyFragment.valueTextView.setText(text);
                    mTemperatureMainBodyFragment.object_temp.setText(null);
                }
            }
        });
    }

	/**
	 * Creates a thread only when none is held, so a repeated start does not launch a second
	 * reader. The 500 ms sleep blocks the calling thread, which is the main thread when reached
	 * through mRefreshHandler. After it, sound 0 plays and a VOLUME_UP message is queued after
	 * PTDCommon.VOLUME_UP_INTERVAL ms.
	 */
	public void startTempThread() {
		try {
			Log.d("sdsd","[MainActivity]startTempThread : "+PTDCommon.TEMPREADTHREAD_STATUS);
			if(mTempReadThread==null){
				mTempReadThread = new TempReadThread(getApplicationContext());
				mTempReadThread.setStateCallback(this);
				mTempReadThread.start();
			}
			Thread.sleep(500);
			mUtils.playSound2(0);
			// raise the volume
			mRefreshHandler.sendEmptyMessageDelayed(PTDCommon.VOLUME_UP, PTDCommon.VOLUME_UP_INTERVAL);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mutes the music stream, stops the sound, waits 500 ms, then restores the volume captured in
	 * onResume. It interrupts the thread only if it is alive, but always drops the reference, so
	 * the next start builds a fresh thread.
	 */
	public void stopTempThread() {
		try {
			PTDLog.d(PTDLog.TAG, "[MainActivity]stopTempThread : "+PTDCommon.TEMPREADTHREAD_STATUS);

			audio.setStreamVolume(AudioManager.STREAM_MUSIC,0, 0);
			mUtils.stopSound2();
			Thread.sleep(500);
			audio.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume, 0);
			if(mTempReadThread!=null) {
				if (mTempReadThread.isAlive()) {
					mTempReadThread.interrupt();
				}
				mTempReadThread = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in a field initializer, so it binds to the thread constructing the activity, the
	 * main thread, and every message below runs there. Returning false lets Handler's own
	 * handleMessage run too; it does nothing by default.
	 */
	Handler mRefreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			L.e("msg.what : " + msg.what);
			switch (msg.what) {
				case PTDCommon.PTD_REC_START: {
					L.e("PTD_REC_START");
					startTempThread();
				}
				break;
				case PTDCommon.PTD_REC_STOP: {
					L.e("PTD_REC_STOP");
					stopTempThread();
				}
				break;
				// restart the read thread if it is stopped or in an unknown state
				case PTDCommon.PTD_REC_RESTART: {
					// A running thread is left alone. In the stopped or unknown state, the old
					// reference is cleared first so startTempThread builds a new thread.
					if(PTDCommon.TEMPREADTHREAD_STATUS == PTDCommon.TEMPREADTHREAD_STOP || PTDCommon.TEMPREADTHREAD_STATUS == PTDCommon.TEMPREADTHREAD_UNKNOWN ){
						stopTempThread();
						startTempThread();
					}
				}
				break;
				case PTDCommon.VOLUME_UP: {
					PTDLog.d(PTDLog.TAG, "VOLUME_UP");
					// Raises the volume to maximum.
					mUtils.setVolumeMax();
				}
				break;
				// self-timer countdown tick
				case PTDCommon.SELF_TIMER_MSG: {
					Log.i("DEVLOG", "Handler");
					// Each tick decrements selfTimerCNT, shows it, and re-sends itself until it
					// reaches 0, then starts the body measurement. For example, a count of 3 shows
					// 2, 1, 0, and the measurement starts on the third tick. If the fragment is
					// missing or timerwork is not 1, the chain stops without measuring.
					if (mTemperatureMainBodyFragment != null && PTDCommon.timerwork == 1) {
						L.e("cnt : " + PTDCommon.selfTimerCNT);
						mTemperatureMainBodyFragment.valueTextView.setText(String.valueOf(--PTDCommon.selfTimerCNT));
						if (PTDCommon.selfTimerCNT > 0) {
							Log.i("DEVLOG", "CNT1");
							L.e("cnt re send");
							mRefreshHandler.sendEmptyMessageDelayed(PTDCommon.SELF_TIMER_MSG, PTDCommon.SELF_TIMER_MSG_INTERVAL);
						} else {
							Log.i("DEVLOG", "CNT2");
							mTemperatureMainBodyFragment.start_body_measure();
						}
					}
				}
				break;
				default:
					break;
			}
			return false;
		}
	});


	/**
	 * Skipped when the power button was never bound, for instance on a restored instance.
	 * Otherwise the icon and mConnectState are updated on the main thread through mHandler.
	 */
	private void checkConnect(final ConnectState state) {
		if (toolbtm_pwr_button != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (state == ConnectState.SUCCESS) {
						toolbtm_pwr_button.setImageResource(R.drawable.under_power_on);
						mConnectState = ConnectState.SUCCESS;
					} else if (state == ConnectState.DISCONNECT) {
						toolbtm_pwr_button.setImageResource(R.drawable.under_power_off);
						mConnectState = ConnectState.DISCONNECT;
					}
				}
			});
		}
	}

    /**
     * Reflects the last state applied by onCapsuleConnectState or checkConnect.
     */
    public ConnectState getConnectState() {
        return mConnectState;
    }


   /**
    * Returns true only when connected and recording is not in use elsewhere. Then the given config
    * is sent to the read thread. When disconnected, a no-device popup shows for 3500 ms. When
    * recording is in use, a popup shows that does not close the app.
    */
   public boolean startGettingTemperature(int smconfig, boolean vibrate) {
       L.d("ConnectionStatus : " + mConnectState);
       boolean result = false;
       if(mConnectState == ConnectState.DISCONNECT) {
           L.d("not ConnectionStatus");
               dongle_init_progress(getResources().getString(R.string.etc_NoDevice),3500);
               PTDLog.e(PTDLog.TAG,"[MainActivity]init RETURN FALSE");
       } else if (PTDCommon.RECORING_USED_BY) {
           show_exit_popup(PTDCommon.EXIT_POPUP_USEDRECORD,false);
           PTDLog.e(PTDLog.TAG,"[MainActivity]init RETURN FALSE");
       } else {
           try {
               TempReadThread.set_smconfig(smconfig);
           } catch (NullPointerException e) {
               e.printStackTrace();
           }
           result = true;
       }
        return result;
    }

    /**
     * Stores the target object.
     */
    public void setObject(int object) {
        mTargetObject = object;
    }
	
	
	/**
	 * Appends the callback, so registration order decides which page it serves. Adding the same
	 * callback twice gives it two positions.
	 */
	public void setIBleInfoInterfaceCb(IBleInfoInterface callback) {
		if (mIBleInfoInterface != null) {
			mIBleInfoInterface.add(callback);
		}
	}
	
	/**
	 * Removes the first matching entry. Any later callbacks shift down one index, which changes
	 * the page each of them serves.
	 */
	public void unsetIBleInfoInterfaceCb(IBleInfoInterface callback) {
		if (mIBleInfoInterface != null) {
			mIBleInfoInterface.remove(callback);
		}
	}

	/**
	 * Uses the current page as the list index. For example, on page 1 with only one callback
	 * registered, get(1) throws IndexOutOfBoundsException, which is caught, and the reading is
	 * dropped.
	 */
	public void returnIBleInforInterfaceCb(float object, float ambient, float avrambslope, float human) {
        int currentPage = viewPager.getCurrentItem();

        try {
            if (mIBleInfoInterface.get(currentPage) != null) {
                mIBleInfoInterface.get(currentPage).getTemperature(object, ambient, avrambslope, human);

            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Set to false on every volume key press and release.
	 */
	private boolean _handledDownButton;
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		L.d("[MainActivity]onKeyDown : " + keyCode);
		
		boolean handled = true;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				_handledDownButton = false;
				event.startTracking();
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				_handledDownButton = false;
				event.startTracking();
				break;

			default:
				handled =  super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		PTDLog.d(PTDLog.TAG,"[MainActivity]onKeyUp : " + keyCode);
		
		boolean handled = true;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (!_handledDownButton) {
					viewPager.setCurrentItem(1);
					if(mTemperatureMainSurfaceFragment!=null) {
						mTemperatureMainSurfaceFragment.start_object_measure();
					}
					L.d("[MainActivity]VOLUME_UP");
				}
				_handledDownButton = false;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (!_handledDownButton) {
					L.d("[MainActivity]VOLUME_DOWN");
					viewPager.setCurrentItem(0);
					if(mTemperatureMainBodyFragment!=null) {
						mTemperatureMainBodyFragment.start_body_measure();
					}
				}
				_handledDownButton = false;
				break;

			default:
				handled =  super.onKeyUp(keyCode, event);
		}
		
		return handled;
		
	}

	@Override
	public void onBackPressed() {
		PTDLog.d(PTDLog.TAG, "[MainActivity]onBackPressed");
		if (menuDrawerLayout != null && menuDrawerLayout.isDrawerOpen(Gravity.START)) {
			menuDrawerLayout.closeDrawer(Gravity.LEFT);

		} else {
			if (backCount == 0) {
				alertMsg(getResources().getString(R.string.etc_close_application));
				backCount = 1;
				closeTimer();
			} else {
				backCount = 0;
				super.finish();
			}
		}
	}
	
	/**
	 * The task runs on the Timer's own thread after SHORT_DELAY ms and cancels the timer on that
	 * first run, so the repeat period never takes effect. Each first press creates a new Timer.
	 */
	private void closeTimer() {
		autoUpdate = new Timer();
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				backCount = 0;
				autoUpdate.cancel();
			}
		}, SHORT_DELAY, SHORT_DELAY);
	}
	
	/**
	 * Short toast centred on screen.
	 */
	private void alertMsg(String msg) {
		Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

    /**
     * Lazily created on the main thread in onCreate or in the dialog methods, and reused for
     * delayed posts.
     */
    private Handler mHandler;

    /**
     * Shows the dongle popup with the given text and animation, and dismisses it after time ms.
     * The dialog stays cancelable. Nothing is shown when the activity is finishing. The background
     * cast only works because the drawable resource is an AnimationDrawable.
     */
    void dongle_init_progress(String text,final int time){

        if (mHandler == null) {
            mHandler = new Handler();
        }

        PTDLog.d(PTDLog.TAG,"[MainActivity]dongle_init_progress");
		if(!isFinishing()){
			final Dialog mSDialog = new Dialog(this);
			View dialogView = View.inflate(this,R.layout.dongle_popup, null);
			mSDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSDialog.setContentView(dialogView);


			mSDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView dongle_text = (TextView) dialogView.findViewById(R.id.dongle_text);
			dongle_text.setText(text);
			ImageView dongle_image = (ImageView) dialogView.findViewById(R.id.dongle_image);
			dongle_image.setBackgroundResource(R.drawable.dongle_request);

			AnimationDrawable dongleAnimation = (AnimationDrawable) dongle_image.getBackground();
			dongleAnimation.start();

			mSDialog.show();

			// Dismissal is posted on mHandler after the delay. The isShowing check skips a dialog
			// already dismissed by the user, and any exception from dismissing is caught.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (mSDialog != null && mSDialog.isShowing()) {
									mSDialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, time);
				}
			});
		}
    }

	/**
	 * Shows a non-cancelable popup for time ms, with content chosen by page. On page 0, the thermo
	 * layout and no-device comment are used; on other pages, the plain layout and the init-device
	 * text. The receiver calls it with 6000 when the dongle is plugged in.
	 */
	public void dongle_wait_progress(final long time){

		String text;
		final Dialog dialog;

		int src=0;

		if(!isFinishing()){
			dialog = new Dialog(this);
			View dialogView;

            if(viewPager.getCurrentItem() == 0){
                dialogView = View.inflate(this, R.layout.dongle_popup_thermo, null);
                text = getResources().getString(R.string.etc_NoDevice_comment);
                src = R.drawable.dongle_request_thermo;
            } else {
                dialogView = View.inflate(this, R.layout.dongle_popup, null);
                text = getResources().getString(R.string.etc_InitDevice);
                src = R.drawable.dongle_open;
            }

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(false);

			TextView dongle_text = (TextView) dialogView.findViewById(R.id.dongle_text);

			dongle_text.setText(text);

			ImageView dongle_image = (ImageView) dialogView.findViewById(R.id.dongle_image);
			dongle_image.setBackgroundResource(src);

			AnimationDrawable dongleAnimation = (AnimationDrawable) dongle_image.getBackground();
			dongleAnimation.start();
			dialog.show();
			if (mHandler == null) {
				mHandler = new Handler();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, time);
				}
			});

		}
	}

    /**
     * Shows the ambient-measurement popup with the close animation for a fixed 3000 ms. Unlike
     * dongle_wait_progress, it can be cancelled.
     */
    void dongle_wait_Am_progress(){
        PTDLog.d(PTDLog.TAG,"[MainActivity]dongle_wait_Am_progress");
		if(!isFinishing()){
			final Dialog mSDialog = new Dialog(this);
			View dialogView = View.inflate(this,R.layout.dongle_popup, null);
			mSDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSDialog.setContentView(dialogView);
			mSDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView dongle_text = (TextView) dialogView.findViewById(R.id.dongle_text);
			dongle_text.setText(R.string.etc_ambientPopup);
			ImageView dongle_image = (ImageView) dialogView.findViewById(R.id.dongle_image);
			dongle_image.setBackgroundResource(R.drawable.dongle_close);
			AnimationDrawable dongleAnimation = (AnimationDrawable) dongle_image.getBackground();
			dongleAnimation.start();
			mSDialog.show();
			if (mHandler == null) {
				mHandler = new Handler();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (mSDialog != null && mSDialog.isShowing()) {
									mSDialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 3000);
				}
			});
		}
    }

    /**
     * Schedules only the first tick; mRefreshHandler re-sends the rest. The caller must already
     * have set timerwork to 1 and a positive selfTimerCNT, or the first tick does nothing.
     */
    public void onSelfTimerStart() {
        L.e("onSelfTimerStart");
        PTDLog.d(PTDLog.TAG,"onSelfTimerStart");
        // first self-timer tick
        mRefreshHandler.sendEmptyMessageDelayed(PTDCommon.SELF_TIMER_MSG, PTDCommon.SELF_TIMER_MSG_INTERVAL);
    }

    /**
     * popMsg picks the title and message, and unknown codes fall back to fixed strings. The is
     * flag matters only for EXIT_POPUP_PERMIT, where OK also finishes the activity.
     */
    public void show_exit_popup(final int popMsg, final boolean is) {

		String title;
		String msg;

		switch (popMsg) {
			case PTDCommon.EXIT_POPUP_PERMIT:
				title = getResources().getString(R.string.etc_close_title_permission);
				msg = getResources().getString(R.string.etc_close_permission);
				break;
			case PTDCommon.EXIT_POPUP_USEDRECORD:
				title = getResources().getString(R.string.etc_close_title_record);
				msg = getResources().getString(R.string.etc_close_record);
				break;
			default:
				title = "Thermo";
				msg = "Hello~!!";
				break;
		}
		if(!isFinishing()){
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(title)
                    .setCancelable(false)
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (dialog != null) {
                                dialog.cancel();

                                if (popMsg == PTDCommon.EXIT_POPUP_PERMIT && is) {
                                    MainActivity.this.finish();
                                }
                            }
                        }
                    }).show();
        }
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean isPermission = true;
		if (requestCode == StoragePermissionsCode) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					isPermission = false;
				}
			}
		}
		if (isPermission == false) {
			show_exit_popup(PTDCommon.EXIT_POPUP_PERMIT,true);
		}
	}

	/**
	 * Pages come from the MainFragmentTab enum in declaration order, so the enum decides which
	 * index is body and which is surface.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Sized to the tab count. Entries are replaced each time getItem runs for that position.
		 */
		private SparseArray<TemperatureBaseFragment> childFragments = new SparseArray<TemperatureBaseFragment>(MainFragmentTab.values().length);

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position indexes the enum values directly, so a position past the tab count throws.
			MainFragmentTab tab = MainFragmentTab.values()[position];
			childFragments.put(position, tab.newFragmentInstance());
            TemperatureBaseFragment fragment = childFragments.get(position);
            if (fragment instanceof TemperatureMainBodyFragment) {
                mTemperatureMainBodyFragment = (TemperatureMainBodyFragment) fragment;
            } else {
                mTemperatureMainSurfaceFragment = (TemperatureMainSurfaceFragment) fragment;
            }

            return fragment;
		}

		@Override
		public int getCount() {
			return MainFragmentTab.values().length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have no titles.
			return null;
		}
	}

	/**
	 * Treats headset plug broadcasts as dongle insertion and removal in the audio jack.
	 */
	private class DongleIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// If the "state" extra is absent, -1 is used, which falls to the default branch
				// and only logs.
				int state = intent.getIntExtra("state", -1);
				L.e("[MainActivity]DongleIntentReceiver : " + state);
				
				switch (state) {

					// Unplug stops the read thread, restores both pages' start buttons, and
					// cancels a pending self-timer tick. It also clears the measurement flags,
					// re-enables paging and shows the power-off icon.
					case 0: {
						PTDCommon.ConnectionStatus = false;
						PTDLog.d(PTDLog.TAG, "[MainActivity]Headset is unplugged and currentVolume : " + currentVolume);
						PTDCommon.firmware_version = 0;

						// stop the temperature read thread
						mRefreshHandler.sendEmptyMessageDelayed(PTDCommon.PTD_REC_STOP, 0);

                        if (mTemperatureMainBodyFragment != null) {
                            if(mTemperatureMainBodyFragment.body_textView != null)
                                mTemperatureMainBodyFragment.body_textView.setVisibility(View.VISIBLE);
                            if(mTemperatureMainBodyFragment.body_object_textView != null)
                                mTemperatureMainBodyFragment.body_object_textView.setVisibility(View.INVISIBLE);
                            if (mTemperatureMainBodyFragment.startBtnImageView != null) {
                                PTDCommon.bodyBTNAnimationStatus = true;
                                mTemperatureMainBodyFragment.startBtnImageView.setEnabled(true);
                                mTemperatureMainBodyFragment.startBtnImageView.setSelected(true);
                            }
                        }

                        if (mTemperatureMainSurfaceFragment != null) {
                            if (mTemperatureMainSurfaceFragment.surfaceStartButton != null) {
                                mTemperatureMainSurfaceFragment.surfaceStartButton.setSelected(false);
                                mTemperatureMainSurfaceFragment.surfaceStartButton.setBackgroundResource(R.drawable.measure_btn_start);
                            }
                            if (mTemperatureMainSurfaceFragment.measureAnimation != null) {
                                mTemperatureMainSurfaceFragment.measureAnimation.stop();
                            }
						}
						
						// cancel a pending self-timer tick
						if(mRefreshHandler.hasMessages(PTDCommon.SELF_TIMER_MSG)) {
							PTDLog.e(PTDLog.TAG, "STOP SELF_TIMER_MSG");
							mRefreshHandler.removeMessages(PTDCommon.SELF_TIMER_MSG);
						}
						
						// mConnectState is still the previous value here, because checkConnect
						// below applies DISCONNECT through a posted runnable. timerwork is cleared
						// only if the dongle had been connected.
						if(mConnectState == ConnectState.SUCCESS){
							PTDCommon.timerwork = 0;
						}
						
						PTDCommon.surfaceMeasureStatus = false;
						PTDCommon.displayTemperatureStatus = false;
						viewPager.setPagingEnabled(true);
						checkConnect(ConnectState.DISCONNECT);
					}
					break;
					// Plug shows the wait popup for 6 s, then queues a restart after 300 ms. That
					// restart acts only if the thread is stopped or in an unknown state.
					case 1: {
						PTDLog.d(PTDLog.TAG, "[MainActivity]Headset is plugged and currentVolume : " + currentVolume);
						PTDCommon.ConnectionStatus = true;
						dongle_wait_progress(6000);
						// restart the read thread if needed
						mRefreshHandler.sendEmptyMessageDelayed(PTDCommon.PTD_REC_RESTART, 300);
					}
					break;
					default:
						PTDLog.d(PTDLog.TAG, "I have no idea what the headset state is");
				}
				
			}
		}
	}
	
	/**
	 * Returns true unless PackageManager throws NameNotFoundException for the package name.
	 */
	boolean isAppInstalled(String strAppPackage){

		boolean result = true;
		
		PackageManager packageManager = getPackageManager();


		try {
			packageManager.getPackageInfo(strAppPackage, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}
		
		return result;
	}


}
