/*
 * Lets the user pick a surface material from a horizontal row of eight items and start or stop a
 * surface temperature measurement, showing each reading as text and on a circular gauge. A row
 * click sets ems_value and selectItemIndex; the EMS row instead opens a wheel dialog whose pick
 * sets ems_value, and the Ambient row switches the display to the ambient reading. The start
 * button hands selectItemIndex to MainActivity and asks it to start readings, which then arrive
 * through mBleInfoInterface and pass through a chain of mTemperLib calls that uses ems_value.
 * Measurement state lives in static PTDCommon flags and in MainActivity.viewPager, shared beyond
 * this instance. onAttach must run before onCreateView, because the view setup reads context and
 * mMainActivity.
 */
package tomato.temperature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alronor.temperandroid.partrontemperlib.temperature.TemperLib;
import com.wangjie.androidbucket.log.Logger;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tomato.temperature.Common.PTDCommon;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.TempReadThread;
import tomato.temperature.temperature.Utils;
import tomato.temperature.util.PTDLog;

public class TemperatureMainSurfaceFragment extends TemperatureBaseFragment {

    private String TAG = TemperatureMainSurfaceFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    TextView valueTextView;
    /**
     * Last value shown, already passed through roundUp2; the countdown ticks read it to move the
     * gauge, so they always show the newest reading.
     */
    private float tempValue;

    /**
     * Receives text only when PTDCommon.KFDA is on, where it shows PTDCommon.PRate.
     */
    private TextView valueSurfaceView;

    /**
     * Static, so it is shared by every instance. It is 1, the value the Normal case sets, whenever
     * the view is built, matching the item that starts selected.
     */
    private static double ems_value = 1;
    /**
     * Updated only on the KFDA path and copied into a local before the background thread reads it,
     * so a later reading cannot change what that thread sends.
     */
    private float final_targettemp_sm2;

    /**
     * Row index 0..7 of the current choice, handed to mMainActivity.setObject each time a
     * measurement starts.
     */
    private int selectItemIndex;

    private LinearLayout object_object_textView,object_textView;
    private ImageView object_unit_image;
    private RelativeLayout object_gauge_bg;

    RecyclerView surfaceItemRecyclerView;
    TemperatureRecyclerViewAdapter temperatureRecyclerViewAdapter;

    /**
     * addList copies these references into the adapter's own list, so setSelected on these objects
     * changes what the adapter draws once notifyDataSetChanged runs.
     */
    List<SurfaceItem> itemList = new ArrayList<>();

    public Button surfaceStartButton;
    private static Toast mToast;
    public AnimationDrawable measureAnimation;

    /**
     * Static wheel position kept across dialogs and instances; it starts at 3, is set to
     * selectedIndex - 1 after each pick and is handed to setSeletion the next time the dialog
     * opens.
     */
    private static int currentItem = 3;
    private Vibrator vibrator;
    CircularSeekBar seekBar;
    /**
     * Reset to 0 when a measurement starts, then set to (int) tempValue + 20 on each timer tick.
     */
    private int progressValue;
    /**
     * A new timer is made for every accepted reading and replaces the reference to the previous
     * one.
     */
    CountDownTimer countDownTimer;
    /**
     * Application context from onAttach; the adapter uses it for colors and the vibrator lookup
     * uses it here.
     */
    private Context context;
    private MainActivity mMainActivity;
    /**
     * While true, readings show the ambient value ambTempC instead of the result of the mTemperLib
     * chain.
     */
    private boolean ambient_on = false;

    TemperLib mTemperLib = new TemperLib();
    Utils mUtils = new Utils();

    /**
     * The two strings go into the arguments Bundle, which the framework keeps when it re-creates
     * the fragment, and onCreate copies them back into mParam1 and mParam2.
     */
    public static TemperatureMainSurfaceFragment newInstance(String param1, String param2) {
        TemperatureMainSurfaceFragment fragment = new TemperatureMainSurfaceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TemperatureMainSurfaceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_surface, container, false);

        valueTextView = (TextView) view.findViewById(R.id.value_text_view);
        valueSurfaceView = (TextView) view.findViewById(R.id.surface_debug);
        surfaceItemRecyclerView = (RecyclerView) view.findViewById(R.id.surface_item_recycler_view);

        object_textView = (LinearLayout) view.findViewById(R.id.object_textView);
        object_object_textView = (LinearLayout) view.findViewById(R.id.object_object_textView);
        object_unit_image = (ImageView) view.findViewById(R.id.object_unit_image);
        object_gauge_bg = (RelativeLayout) view.findViewById(R.id.object_gauge_bg);

        surfaceItemRecyclerView.setHasFixedSize(true);
        // A span count of 1 with HORIZONTAL orientation lays the items out as a single row that
        // scrolls sideways.
        surfaceItemRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
        // The adapter field outlives the view, so a rebuilt view reuses the same adapter; when it
        // is first made, context must already be set by onAttach.
        if(temperatureRecyclerViewAdapter == null) {
            temperatureRecyclerViewAdapter = new TemperatureRecyclerViewAdapter<SurfaceItem>(context, 0);
        }
        surfaceItemRecyclerView.setAdapter(temperatureRecyclerViewAdapter);


        // The click switch below selects rows by fixed index 0..7, so reordering or inserting
        // items means updating those indices too. A view built again starts from a fresh row.
        itemList.clear();
        temperatureRecyclerViewAdapter.clearList();
        itemList.add(new SurfaceItem(R.drawable.meterial_met, R.drawable.meterial_met_on, R.string.metal, false));
        itemList.add(new SurfaceItem(R.drawable.meterial_pla, R.drawable.meterial_pla_on, R.string.plastic, false));
        itemList.add(new SurfaceItem(R.drawable.meterial_woo, R.drawable.meterial_woo_on, R.string.wood, false));
        itemList.add(new SurfaceItem(R.drawable.meterial_nom, R.drawable.meterial_nom_on, R.string.normal, true));
        itemList.add(new SurfaceItem(R.drawable.meterial_wat, R.drawable.meterial_wat_on, R.string.water, false));
        itemList.add(new SurfaceItem(R.drawable.meterial_win, R.drawable.meterial_win_on, R.string.glass, false));
        itemList.add(new SurfaceItem(R.drawable.meterial_ems, R.drawable.meterial_ems_on, R.string.ems, false));
        itemList.add(new SurfaceItem(R.drawable.meterial_tem, R.drawable.meterial_tem_on, R.string.ambient, false));

        // Matches the fourth item, the only one constructed with selected true; a rebuilt view
        // discards any earlier pick.
        selectItemIndex = 3;
        ems_value = 1.0;

        /* Start/Stop button vibrator */
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        temperatureRecyclerViewAdapter.addList(itemList);
        temperatureRecyclerViewAdapter.notifyDataSetChanged();

        temperatureRecyclerViewAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing every flag first leaves at most one row selected after the switch; the
                // default branch leaves none selected.
                for(int i=0; i<itemList.size(); i++)
                    itemList.get(i).setSelected(false);

                // The tag is the SurfaceItem that onBindViewHolder attached to the clicked row's
                // root layout.
                SurfaceItem surfaceItem = (SurfaceItem) v.getTag();

                if (surfaceItem.getResId() != R.drawable.ambient_on) {
                    ambient_on = false;
                }

                // Matched on the unselected drawable id; each case marks its row by fixed index
                // and sets selectItemIndex, and most also set ems_value, e.g. Wood sets row 2 and
                // 0.93, Glass sets row 5 and 0.85.
                switch (surfaceItem.getResId()) {
                    case R.drawable.meterial_met:
                        PTDLog.d(PTDLog.TAG, "[Surface]Metal");
                        itemList.get(0).setSelected(true);
                        ems_value = 0.32;
                        selectItemIndex = 0;
                        break;
                    case R.drawable.meterial_pla:
                        PTDLog.d(PTDLog.TAG, "[Surface]Plastic");
                        itemList.get(1).setSelected(true);
                        ems_value = 0.91;
                        selectItemIndex = 1;
                        break;
                    case R.drawable.meterial_woo:
                        PTDLog.d(PTDLog.TAG, "[Surface]Wood");
                        itemList.get(2).setSelected(true);
                        ems_value = 0.93;
                        selectItemIndex = 2;
                        break;
                    case R.drawable.meterial_nom:
                        PTDLog.d(PTDLog.TAG, "[Surface]Normal");
                        itemList.get(3).setSelected(true);
                        ems_value = 1.0;
                        selectItemIndex = 3;
                        break;
                    case R.drawable.meterial_wat:
                        PTDLog.d(PTDLog.TAG, "[Surface]Water");
                        itemList.get(4).setSelected(true);
                        ems_value = 0.93;
                        selectItemIndex = 4;
                        break;
                    case R.drawable.meterial_win:
                        PTDLog.d(PTDLog.TAG, "[Surface]Glass");
                        itemList.get(5).setSelected(true);
                        ems_value = 0.85;
                        selectItemIndex = 5;
                        break;
                    case R.drawable.meterial_ems:
                        PTDLog.d(PTDLog.TAG, "[Surface]EMS");
                        itemList.get(6).setSelected(true);
                        // ems_value stays as it was here; the wheel callback in showpopup sets it
                        // when the user picks, so until then the previous value applies.
                        showpopup();//여기다 팝업창을 띄움
                        selectItemIndex = 6;
                        break;
                    case R.drawable.meterial_tem:
                        PTDLog.d(PTDLog.TAG, "[Surface]Ambient");
                        // Ambient also leaves ems_value unchanged; the display path switches to
                        // ambTempC through ambient_on.
                        mMainActivity.dongle_wait_Am_progress();
                        itemList.get(7).setSelected(true);
                        ambient_on = true;
                        selectItemIndex = 7;
                        break;
                    default:
                        PTDLog.d(PTDLog.TAG, "[Surface]NONE");
                        break;
                }
                // Rebinding every row redraws the icons and text colors from the new selected
                // flags.
                temperatureRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        surfaceStartButton = (Button)view.findViewById(R.id.surface_start_button);

        seekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
        // Starting gauge position before any reading arrives.
        seekBar.setProgress(220);
        // Returning true consumes every touch, so the user cannot drag the gauge; only incoming
        // readings move it.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        surfaceStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_object_measure();
            }
        });

        return view;
    }

    /***** MEASURE START *****/
    public void start_object_measure() {
        // A shared static flag makes the button a toggle: a click while any measurement is marked
        // running stops it instead.
        if (!PTDCommon.surfaceMeasureStatus) {

            progressValue =0;

            mMainActivity.setObject(selectItemIndex);

            // The reading callback handles values only while TempReadThread.smconfig equals -80,
            // the same value passed here. If this call returns false nothing below runs, so the
            // flags stay off and the button stays idle.
            if (mMainActivity.startGettingTemperature(-80, false)) {
                // Paired with setPagingEnabled(true) in stopSurfaceMeasure. Every path that ends a
                // measurement must restore paging.
                MainActivity.viewPager.setPagingEnabled(false);
                PTDCommon.displayTemperatureStatus = true;
                PTDCommon.surfaceMeasureStatus = true;
                // From the button click this already runs on the UI thread, in which case
                // runOnUiThread runs the Runnable at once.
                mMainActivity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        surfaceStartButton.setSelected(true);
                    }
                });
                // The animation background must be set first, since the next lines cast
                // getBackground() to AnimationDrawable and start it.
                surfaceStartButton.setBackgroundResource(R.drawable.btn_obj_ani);
                object_object_textView.setVisibility(View.VISIBLE);
                object_textView.setVisibility(View.INVISIBLE);

                PTDCommon.timerwork = 1;
                measureAnimation = (AnimationDrawable) surfaceStartButton.getBackground();
                measureAnimation.start();
                vibrator.vibrate(80);
            }
        } else {
            stopSurfaceMeasure();
        }
    }

    /***** MEASURE STOP *****/
    private void stopSurfaceMeasure() {
        // Clearing displayTemperatureStatus makes the reading callback ignore later readings, in
        // range or not.
        PTDCommon.displayTemperatureStatus = false;
        PTDCommon.surfaceMeasureStatus = false;
        mMainActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                surfaceStartButton.setSelected(false);
            }
        });
        PTDCommon.timerwork = 0;
        MainActivity.viewPager.setPagingEnabled(true);
        // Restores the idle background; measureAnimation still points at the earlier animation
        // drawable, which is stopped below.
        surfaceStartButton.setBackgroundResource(R.drawable.measure_btn_start);
        // surfaceMeasureStatus is a shared static, so stop can run before any start succeeded in
        // this instance, leaving measureAnimation null.
        if(measureAnimation != null) {
            measureAnimation.stop();
        }
        vibrator.vibrate(50);
    }

    @Override
    public void onResume() {
        super.onResume();
        PTDLog.d(PTDLog.TAG, "[Surface]onResume");

        // A stored unit of 0 picks the C image and gauge background; any other value picks the F
        // pair.
        if(TemperaturePreference.get().getTempUnit() == 0) {
            object_unit_image.setImageResource(R.drawable.unit_c);
            object_gauge_bg.setBackgroundResource(R.drawable.gauge_bg_on);
        }else {
            object_unit_image.setImageResource(R.drawable.unit_f);
            object_gauge_bg.setBackgroundResource(R.drawable.gauge_bg_f);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        PTDLog.d(PTDLog.TAG, "[Surface]onPause");
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mMainActivity = (MainActivity)activity;
        // The application context is kept rather than the activity, so it stays valid after the
        // fragment detaches.
        context = activity.getApplicationContext();

        mMainActivity.setIBleInfoInterfaceCb(mBleInfoInterface);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pairs with the registration in onAttach, using the same callback object.
        mMainActivity.unsetIBleInfoInterfaceCb(mBleInfoInterface);

    }

    private IBleInfoInterface mBleInfoInterface = new IBleInfoInterface() {
        @Override
        public void getTemperature(float tempC, float ambTempC, float avrambslope, float human_tempC) {
            // Accepts a reading only when smconfig is -80, display status is on and tempC lies
            // strictly between -10 and 198; e.g. 198.0 itself falls to the out-of-range branch.
            if (TempReadThread.smconfig == -80 && PTDCommon.displayTemperatureStatus && (!((tempC <= -10.0) || (tempC >= 198.0)))) {
                // Chain: tempC goes through P_get_sTmeas, then P_get_sTs with ems_value and
                // ambTempC, then P_get_finalTargetTemp, so the chosen material changes the result.
                float sTmeas_output_sm1 = (float)mTemperLib.P_get_sTmeas(tempC);//사용
                float sTs_output_sm1 = (float)mTemperLib.P_get_sTs(ems_value, sTmeas_output_sm1, ambTempC);//사용
                float final_targettemp_sm1 = (float)mTemperLib.P_get_finalTargetTemp(sTs_output_sm1);//사용

                if (PTDCommon.KFDA) {
                    // A second chain on human_tempC uses a fixed 1.0 instead of ems_value. Its
                    // result is kept in a field; the background thread below sends a copy.
                    float sTmeas_output_sm2 = (float)mTemperLib.P_get_sTmeas(human_tempC);
                    float sTs_output_sm2 = (float)mTemperLib.P_get_sTs(1.0, sTmeas_output_sm2, ambTempC);
                    final_targettemp_sm2 = (float)mTemperLib.P_get_finalTargetTemp(sTs_output_sm2);
                }

                // The rounded value goes into a field, so the timer ticks below read it.
                if (!ambient_on) {
                    tempValue = mUtils.roundUp2(final_targettemp_sm1, 1);//이거사용
                } else {
                    tempValue = mUtils.roundUp2(ambTempC, 1);//이거사용
                }

                valueTextView.setText(mUtils.rtnTempUnitvalue(tempValue, false));

                if (PTDCommon.KFDA) {
                    valueSurfaceView.setText("PRate : " + PTDCommon.PRate);

                    // The anonymous Runnable needs an effectively final local;
                    // final_targettemp_sm1 and ambTempC already qualify, but the field would not.
                    final float sent_sm2 = final_targettemp_sm2;
                    // Each KFDA reading starts its own thread that builds the address from string
                    // resources and the readings, opens it and closes it at once; any exception is
                    // only printed.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                String domain = getResources().getString(R.string.sendlog_cloud_addr);
                                String address = domain + getResources().getString(R.string.sendlog_cloud_date, final_targettemp_sm1, sent_sm2, ambTempC, PTDCommon.PRate, PTDCommon.THRESH, Build.MODEL, mUtils.getAppVersion(getContext()),mUtils.getFirmwareVer(), Build.VERSION.RELEASE);
                                URL url = new URL(address);
                                Log.d(PTDLog.TAG, url.toString());
                                url.openStream().close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                // Ticks every 100 ms for one second, each tick setting the gauge to (int)
                // tempValue + 20; e.g. a tempValue of 36.7 gives 56.
                countDownTimer = new CountDownTimer(1000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        progressValue = (int) tempValue + 20;
                        seekBar.setProgress(progressValue);
                    }
                    @Override
                    public void onFinish() {

                    }
                }.start();

            } else if (((tempC <= -10.0) || (tempC >= 198.0)) && PTDCommon.displayTemperatureStatus) {
                valueTextView.setText(R.string.temp_oob);
            }
        }
    };

    /**
     * Builds a new untitled dialog with a transparent window background on each call, shows
     * sixteen material names on a wheel and sets ems_value from the picked index.
     */
    public void showpopup() {

        final Dialog mSDialog = new Dialog(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.wheel_view, null);
        mSDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSDialog.setContentView(dialogView);
        mSDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final String MATERIALS[] = new String[] {  getResources().getString(R.string.asbestos), getResources().getString(R.string.asphalt), getResources().getString(R.string.basalt), getResources().getString(R.string.ceramic),
                getResources().getString(R.string.clay), getResources().getString(R.string.concrete), getResources().getString(R.string.cloth), getResources().getString(R.string.gravel),
                getResources().getString(R.string.ice), getResources().getString(R.string.limestone), getResources().getString(R.string.paint), getResources().getString(R.string.paper),
                getResources().getString(R.string.rubber), getResources().getString(R.string.sand),  getResources().getString(R.string.snow), getResources().getString(R.string.soil)};

        WheelView wv = (WheelView) dialogView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(1);
        wv.setItems(Arrays.asList(MATERIALS));
        wv.setSeletion(currentItem);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Logger.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);

                // The switch adds 1 to selectedIndex; cases 2 to 17 set a value and any other
                // index leaves ems_value as it was. E.g. selectedIndex 2 reaches case 3 and sets
                // 0.95, and selectedIndex 9 reaches case 10 and sets 0.98.
                switch(selectedIndex+1){
                    case 2:
                        ems_value = 0.95;
                        break;
                    case 3:
                        ems_value = 0.95;
                        break;
                    case 4:
                        ems_value = 0.70;
                        break;
                    case 5:
                        ems_value = 0.95;
                        break;
                    case 6:
                        ems_value = 0.95;
                        break;
                    case 7:
                        ems_value = 0.95;
                        break;
                    case 8:
                        ems_value = 0.95;
                        break;
                    case 9:
                        ems_value = 0.95;
                        break;
                    case 10:
                        ems_value = 0.98;
                        break;
                    case 11:
                        ems_value = 0.98;
                        break;
                    case 12:
                        ems_value = 0.98;
                        break;
                    case 13:
                        ems_value = 0.95;
                        break;
                    case 14:
                        ems_value = 0.95;
                        break;
                    case 15:
                        ems_value = 0.90;
                        break;
                    case 16:
                        ems_value = 0.90;
                        break;
                    case 17:
                        ems_value = 0.95;
                        break;
                }
                currentItem = selectedIndex-1;
            }
        });

        mSDialog.show();

        // Closing keeps whatever ems_value the wheel last set; nothing here restores the value
        // from before the dialog opened.
        mSDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSDialog.dismiss();
            }
        });
    }

}
