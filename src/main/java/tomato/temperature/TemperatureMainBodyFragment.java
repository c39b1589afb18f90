/*
 * Runs the body-temperature screen: it takes readings from the host MainActivity, averages them
 * into one value, and lets the user share it or save it for a chosen user. onAttach registers
 * mBleInfoInterface with the activity. The start button either starts the activity's self-timer or
 * calls start_body_measure(), which arms the measurement and posts a RETRY_MSG timeout to
 * mRefreshHandler. The listener converts each reading, drops out-of-range ones, buffers five,
 * averages the middle three and shows the result on the UI thread, cancelling the timeout. If no
 * result is shown in time, the timeout calls reset(). The parts share the static tempValue and
 * mBlecount and the PTDCommon flags displayTemperatureStatus and timerwork.
 */
package tomato.temperature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alronor.temperandroid.partrontemperlib.temperature.TemperLib;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tomato.temperature.Common.PTDCommon;
import tomato.temperature.animation.FadeInAnimation;
import tomato.temperature.connect.ConnectState;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.TempReadThread;
import tomato.temperature.temperature.Utils;
import tomato.temperature.util.PTDLog;
import tomato.temperature.util.ScreenUtility;

public class TemperatureMainBodyFragment extends TemperatureBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so every instance shares it. While readings are buffered it holds the latest single
     * converted reading; after five it holds the averaged result. reset() sets it back to 0. The
     * save dialog reads 0 as "no measurement", and the send dialog refuses any value of 32 or
     * below.
     */
    public static float tempValue;
    /**
     * Average of the middle three raw human readings. It is only computed when PTDCommon.KFDA is
     * set.
     */
    public static float debugTempValue;
    /**
     * Set in onAttach from the host, which must be a MainActivity because of the cast there. It is
     * static, so the handler and the listener reach the last attached activity.
     */
    private static MainActivity mMainActivity;
    private String TAG = "TemperatureMainBodyFragment";
    ImageView body_mark;
    LinearLayout body_object_textView;
    LinearLayout body_textView;
    ImageView startBtnImageView;
    TextView valueTextView, debugTextView, object_temp;
    List<UserData> userDatas;
    Button btn, btn2;
    /**
     * Filled by showSaveDiag with the dialog's twenty user buttons at indices 0 to 19, so the loop
     * over its length relies on PTDCommon.MAX_USER_NUM being exactly 20.
     */
    TextView[] userBtnArray = new TextView[PTDCommon.MAX_USER_NUM];
    /**
     * The five converted readings of one batch, in arrival order until they are sorted for the
     * trimmed mean.
     */
    private double[] accum_data = new double[5];
    /**
     * The raw human value of each buffered reading, kept in parallel with accum_data only under
     * KFDA.
     */
    private double[] debug_accum_data = new double[5];
    /**
     * Static and shared by all instances. start_body_measure() sets it back to 0, so a batch cut
     * off by a timeout or an out-of-range reading is dropped when the next measurement starts.
     */
    private static int mBlecount = 0;
    private String mParam1;
    private String mParam2;
    private Context context;
    private Dialog mDialog;
    Utils mUtils = new Utils();
    TemperLib mAlronor = new TemperLib();
    private static Toast mToast;
    ImageView tempCoverImageView, tempImageView;
    private ImageView markingImageView;
    private ImageView body_unit_image;
    private double final_targettemp_hum;
    private double sTmeas_output_hum;
    private double sTs_output_hum;
    private int old_getTempUnit;
    /**
     * True from a successful start_body_measure() until the result is shown or reset() runs. While
     * it is set, start_body_measure() refuses to start again.
     */
    private boolean measure_body_temper = false;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Maps the clicked button to a zero-based user index, so user_btn_1 gives 0 and
            // user_btn_20 gives 19. An id that is not matched leaves the index at 0.
            int selectUserNum = 0;
            switch (view.getId()) {
                case R.id.user_btn_1:
                    selectUserNum = 0;
                    break;
                case R.id.user_btn_2:
                    selectUserNum = 1;
                    break;
                case R.id.user_btn_3:
                    selectUserNum = 2;
                    break;
                case R.id.user_btn_4:
                    selectUserNum = 3;
                    break;
                case R.id.user_btn_5:
                    selectUserNum = 4;
                    break;
                case R.id.user_btn_6:
                    selectUserNum = 5;
                    break;
                case R.id.user_btn_7:
                    selectUserNum = 6;
                    break;
                case R.id.user_btn_8:
                    selectUserNum = 7;
                    break;
                case R.id.user_btn_9:
                    selectUserNum = 8;
                    break;
                case R.id.user_btn_10:
                    selectUserNum = 9;
                    break;
                case R.id.user_btn_11:
                    selectUserNum = 10;
                    break;
                case R.id.user_btn_12:
                    selectUserNum = 11;
                    break;
                case R.id.user_btn_13:
                    selectUserNum = 12;
                    break;
                case R.id.user_btn_14:
                    selectUserNum = 13;
                    break;
                case R.id.user_btn_15:
                    selectUserNum = 14;
                    break;
                case R.id.user_btn_16:
                    selectUserNum = 15;
                    break;
                case R.id.user_btn_17:
                    selectUserNum = 16;
                    break;
                case R.id.user_btn_18:
                    selectUserNum = 17;
                    break;
                case R.id.user_btn_19:
                    selectUserNum = 18;
                    break;
                case R.id.user_btn_20:
                    selectUserNum = 19;
                    break;
            }
            // 저장된 기록도 측정값도 없으면 저장하지 않음
            boolean findUserId = false;
            // The index selects a row from a fresh listAll. Its id is then looked for among every
            // stored Temperature to see whether this user already has history.
            List<UserData> userData = UserData.listAll(UserData.class);
            long userId = userData.get(selectUserNum).getId();
            List<Temperature> allTemp = Temperature.listAll(Temperature.class);

            for (int i = 0; i < allTemp.size(); i++) {
                if (userId == allTemp.get(i).userId) {
                    findUserId = true;
                }
            }
            // A warning is shown only when the user has no stored record and no measurement is
            // held (tempValue is 0). If either exists, the code goes on to save and open the
            // chart.
            if (!findUserId && tempValue == 0) {
                Toast.makeText(getActivity(), R.string.chart_no_select_body_warning, Toast.LENGTH_SHORT).show();
                userData.clear();
                allTemp.clear();
            } else {
                userData.clear();
                allTemp.clear();
                PTDLog.d(PTDLog.TAG,"[Body]Temperature SAVE : " + tempValue);
                // The record is keyed by the id from userDatas, the list loaded when showSaveDiag
                // opened the dialog. It stores the current time and the static tempValue.
                new Temperature(userDatas.get(selectUserNum).getId(), System.currentTimeMillis(), tempValue).save();
                // Under KFDA, twenty extra records are saved. Each value is 11 × random + 32, so
                // it lies in [32, 43), and anything above 42 is clamped to 42. For example, random
                // 0.5 gives 37.5, and 0.95 gives 42.45, which becomes 42. Each value passes
                // through rtnTempUnitvalue and is parsed back to a float.
                if(PTDCommon.KFDA){
                    float tempTemp = 0;
                    int min =32;
                    for(int i =0; i< 20; i++){
                        double random = Math.random();
                        float randomValue = (float) (10 * random + min + random);
                        if(randomValue > 42)
                            randomValue =42;
                        tempTemp = Float.valueOf(mUtils.rtnTempUnitvalue(randomValue,false));
                        new Temperature(userDatas.get(selectUserNum).getId(), System.currentTimeMillis(), tempTemp).save();
                    }
                }
                // mDialog is the dialog built by showSaveDiag. These buttons only get this
                // listener there, so it is always set here.
                mDialog.dismiss();
                // The chart opens with the activity's battery value and the same zero-based user
                // index under "seluser".
                Intent intent = new Intent(getActivity(), TemperatureChart.class);
                intent.putExtra("batteryValue", mMainActivity.batteryValue);
                intent.putExtra("seluser", selectUserNum);
                startActivity(intent);
            }
        }
    };
    /**
     * 핸들러
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages arriving after the activity is gone or finishing are ignored. Any exception
            // while handling one is printed, not thrown.
            try {
                L.e("msg.what : " + msg.what);
                L.e("액티비티 상태 : "+mMainActivity+" , " +mMainActivity.isFinishing());
                if (mMainActivity == null || mMainActivity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    // Posted by start_body_measure() with a delay and removed once a result is
                    // displayed. It therefore only runs when no value was shown in time: it shows
                    // the retry text, vibrates and calls reset() to re-enable the button and clear
                    // the value.
                    case PTDCommon.RETRY_MSG:

                        valueTextView.setText(getActivity().getResources().getString(R.string.Retry));

                        ((Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80);
                        reset();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    LinearLayout debugview;
    // 측정 정보를 받기 위한 리스너
    private IBleInfoInterface mBleInfoInterface = new IBleInfoInterface() {
        // Called by MainActivity for each reading. The display work after averaging is posted with
        // runOnUiThread.
        @Override
        public void getTemperature(float object, float ambient, float avrambslope, float human) {


            // Both sums start at 0 on every call. They are only filled on the call that completes
            // a batch.
            float temp_result = 0, debug_temp_result = 0;

            // Only readings taken under the same -79 configuration that start_body_measure()
            // passes to startGettingTemperature are used.
            if (TempReadThread.smconfig == -79) {

                // displayTemperatureStatus is set by start_body_measure() and cleared when a
                // result is shown, when a reading is out of range or when the average is too low.
                // Readings arriving while it is clear are ignored.
                if (PTDCommon.displayTemperatureStatus) {
                    PTDCommon.bodyBTNAnimationStatus = false;
                    startBtnImageView.setEnabled(false);
                    startBtnImageView.setSelected(false);

                    // Firmware versions 0 and 1 feed the object reading into the conversion; any
                    // other version feeds the human reading.
                    if (PTDCommon.firmware_version == 1 || PTDCommon.firmware_version == 0) {
                        final_targettemp_hum = object;
                    } else {
                        final_targettemp_hum = human;
                    }

                    // TemperLib conversion chain, in which each output feeds the next call. The
                    // ambient reading enters at the second step, and the last step gives the
                    // converted value in tempValue.
                    sTmeas_output_hum = mAlronor.P_get_sTmeas(final_targettemp_hum);
                    sTs_output_hum = mAlronor.P_get_sTs(1.0, sTmeas_output_hum, ambient);
                    final_targettemp_hum = mAlronor.P_get_finalTargetTemp(sTs_output_hum);
                    tempValue = (float) mAlronor.P_FT_Algorithm(final_targettemp_hum);

                    // Outside the open range 32 to 42 the measurement ends without a value.
                    // Clearing displayTemperatureStatus drops all later readings, and the button
                    // stays disabled until the pending timeout message runs reset(). Readings
                    // already buffered are dropped when the next measurement starts. KFDA skips
                    // this check.
                    if ((tempValue <= 32.0F || tempValue >= 42.0F) && !PTDCommon.KFDA) {
                        PTDCommon.displayTemperatureStatus = false; // 측정 안되는 경우 실패 표시를 위한 부분
                        L.e("[Body]RETURN_03 : Temperature Range OVER");
                        return;
                    }


                    // The first five accepted readings fill indices 0 to 4 and return without
                    // showing anything. The next accepted call finds the count at 5, sorts the
                    // batch and resets the count. That call's own reading only triggers the
                    // average and is not stored.
                    if (mBlecount < 5) {
                        if (PTDCommon.KFDA)
                            debug_accum_data[mBlecount] = human;
                        accum_data[mBlecount] = tempValue;
                        mBlecount++;
                        return;
                    } else {
                        if (PTDCommon.KFDA)
                            Arrays.sort(debug_accum_data);
                        Arrays.sort(accum_data);
                        mBlecount = 0;
                    }

                    // 최솟값과 최댓값을 뺀 가운데 3개의 평균
                    for (int index = 1; index < 4; index++) {
                        temp_result += accum_data[index];
                    }
                    L.e("PTDCommon.KFDA : " + PTDCommon.KFDA);
                    // Under KFDA, the raw average is shown in the debug view. Otherwise the debug
                    // text is cleared and the view is hidden.
                    if (PTDCommon.KFDA ) {
                        for (int index = 1; index < 4; index++) {
                            debug_temp_result += debug_accum_data[index];
                        }
                        debugTempValue = debug_temp_result / 3.0F;
                        L.e("debugTempValue : " + debugTempValue);
                        debugview.setVisibility(View.VISIBLE);
                        debugTextView.setText(String.format("Value : %1$s (비조정값)", mUtils.roundUp2(debugTempValue, 1)));
                    }else{
                        debugTextView.setText(null);
                        debugview.setVisibility(View.GONE);
                    }

                    // tempValue now holds the trimmed mean and no longer the last single reading.
                    tempValue = temp_result / 3.0F;
                    PTDCommon.bodyBTNAnimationStatus = true;
                    mMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            L.e("tempValue : " + tempValue + " debugTempValue : " + debugTempValue);
                            // 38.1 or more shows the high mark, and 34.7 or less the low mark.
                            // Anything in between shows the normal mark.
                            if (tempValue >= 38.1) {
                                body_mark.setImageResource(R.drawable.mark_h);
                            } else if (tempValue <= 34.7) {
                                body_mark.setImageResource(R.drawable.mark_c);
                                // On a low average without KFDA, the runnable stops here. The
                                // value is not shown, the timeout is not removed, and the button
                                // stays disabled until RETRY_MSG runs reset().
                                PTDCommon.displayTemperatureStatus = false;
                                if (!PTDCommon.KFDA) {
                                    return;
                                }
                            } else body_mark.setImageResource(R.drawable.mark_a);


                            // Removes the pending timeout so reset() does not clear the value that
                            // is about to be shown.
                            mRefreshHandler.removeMessages(PTDCommon.RETRY_MSG);
                            valueTextView.setText(null);
                            body_textView.setVisibility(View.INVISIBLE);
                            body_object_textView.setVisibility(View.VISIBLE);
                            body_mark.setVisibility(View.VISIBLE);
                            tempCoverImageView.setVisibility(View.VISIBLE);
                            // Under KFDA, a raw average of 25 or below is shown instead of the
                            // adjusted one.
                            if (PTDCommon.KFDA && debugTempValue <= 25) {
                                object_temp.setText(mUtils.rtnTempUnitvalue(debugTempValue, false));
                            } else {
                                object_temp.setText(mUtils.rtnTempUnitvalue(tempValue, false));
                            }

                            // The dp offset from getTempCoverImageHeight becomes a pixel Y for the
                            // mark. The cover image is then raised by 73.5% of its own height
                            // above that point, so a lower temperature places both further down.
                            int markY = ScreenUtility.getPixelFromDP((float) getTempCoverImageHeight(tempValue));
                            tempCoverImageView.setY(markY - (int) (tempCoverImageView.getHeight() * 0.735d));
                            body_mark.setY(markY);
                            new FadeInAnimation(tempCoverImageView).animate();
                            new FadeInAnimation(object_temp).animate();
                            tempCoverImageView.requestLayout();
                            // Ends the measurement: later readings are ignored, the button and
                            // paging are enabled again, and start_body_measure() may run again.
                            PTDCommon.displayTemperatureStatus = false; // 표시 완료
                            startBtnImageView.setEnabled(true);
                            startBtnImageView.setSelected(true);
                            ((Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80);
                            MainActivity.viewPager.setPagingEnabled(true);
                            measure_body_temper = false;
                            // When the activity was started with a "send" extra, it returns the
                            // value as "reply" with one decimal and a decimal point, as in "36.4",
                            // and finishes.
                            if (mMainActivity.getIntent().hasExtra("send")) {

                                Intent i = mMainActivity.getIntent();

                                String temp = String.format(Locale.US, "%.1f", tempValue);
                                i.putExtra("reply", temp);
                                mMainActivity.setResult(Activity.RESULT_OK, i);

                                mMainActivity.finish();

                            }
                        }
                    });
                }
            }
        }
    };

    public TemperatureMainBodyFragment() {
        // Required empty public constructor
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


        View view = inflater.inflate(R.layout.fragment_main_body, container, false);

        body_object_textView = (LinearLayout) view.findViewById(R.id.body_object_textView);
        body_textView = (LinearLayout) view.findViewById(R.id.body_textView);
        valueTextView = (TextView) view.findViewById(R.id.value_text_view);
        debugTextView= (TextView) view.findViewById(R.id.debug_value);
        object_temp = (TextView) view.findViewById(R.id.object_temp);
        startBtnImageView = (ImageView) view.findViewById(R.id.start_btn_image_view);
        tempCoverImageView = (ImageView) view.findViewById(R.id.temp_cover_image_view);
        body_mark = (ImageView) view.findViewById(R.id.body_mark);
        markingImageView = (ImageView) view.findViewById(R.id.making_image_view);

        tempImageView = (ImageView) view.findViewById(R.id.temp_image_view);
        body_unit_image = (ImageView) view.findViewById(R.id.body_unit_image);
        debugview = (LinearLayout)view.findViewById(R.id.debug_view);

        PTDCommon.bodyBTNAnimationStatus = true;

        // When connected, a click while no timer runs sets timerwork to 1, shows a 3 countdown and
        // hands over to the activity's self-timer. Clicks while timerwork is 1 do nothing. When
        // not connected, the click goes straight to start_body_measure().
        startBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.d("[Body]onClick : " + mMainActivity.getConnectState());
                if (mMainActivity.getConnectState() == ConnectState.SUCCESS) {
                    if (PTDCommon.timerwork == 0) {
                        PTDCommon.timerwork = 1;
                        MainActivity.viewPager.setPagingEnabled(false);
                        startBtnImageView.setEnabled(false);
                        body_textView.setVisibility(View.VISIBLE);
                        body_object_textView.setVisibility(View.INVISIBLE);
                        valueTextView.setVisibility(View.VISIBLE);
                        PTDCommon.selfTimerCNT = 3;
                        valueTextView.setText(String.valueOf(PTDCommon.selfTimerCNT));
                        mMainActivity.onSelfTimerStart();
                    }
                } else {
                    start_body_measure();
                }
            }
        });
        return view;
    }

    /**
     * Temperature 측정 관련 작업 핸들링
     */
    public void start_body_measure() {


        L.d("연결상태 : " + mMainActivity.getConnectState());


        // A measurement already in progress is not restarted. timerwork is still cleared so a
        // later click can begin again.
        if (measure_body_temper) {
            PTDCommon.timerwork = 0;
            return;
        }


        // The first startGettingTemperature call with false decides whether measuring can start at
        // all. When it returns false, only timerwork is cleared and no state changes.
        if (!mMainActivity.startGettingTemperature(-79, false)) {
            PTDCommon.timerwork = 0;
            return;
        }
        ((Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80);

        body_textView.setVisibility(View.VISIBLE);
        body_object_textView.setVisibility(View.INVISIBLE);
        // Setting displayTemperatureStatus and zeroing mBlecount here drops readings left from an
        // earlier batch cut off by timeout or range. The next result is then built from five fresh
        // readings.
        PTDCommon.displayTemperatureStatus = true; // 표시가 되지 않은 상태로 만듬
        mBlecount = 0;
        valueTextView.setText(R.string.calc_value_body_temperature);
        measure_body_temper = true;
        // The timeout is posted before readings are requested. It can only be cancelled by a
        // displayed result.
        mRefreshHandler.sendEmptyMessageDelayed(PTDCommon.RETRY_MSG, PTDCommon.RETRY_MSG_INTERVAL);
        MainActivity.viewPager.setPagingEnabled(false);
        // Readings are requested with true only after all the state above is ready for the
        // listener.
        mMainActivity.startGettingTemperature(-79, true);
        // Every path out of this method clears timerwork, which lets the start button start a
        // countdown again.
        PTDCommon.timerwork = 0;
    }

    /**
     * 보내기 화면 쉐어 Dialog
     */
    public void showSendDiag() {
        PTDLog.d(PTDLog.TAG,"[Body]showSendDiag");
        L.e("[Body]showSendDiag");
        // Builds a new dialog each time. Clicks outside it do not close it, so the close button or
        // an option closes it.
        final Dialog mSDialog = new Dialog(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.dialog_save_send, null);
        mSDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSDialog.setContentView(dialogView);
        mSDialog.setCanceledOnTouchOutside(false);
        mSDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSDialog.show();

        mSDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSDialog.dismiss();
            }
        });
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values of 32 or below, including the 0 set by reset(), count as no measurement.
                // In that case the dialog stays open and nothing is shared or saved.
                if (tempValue <= 32.0F) {
                    Toast.makeText(getActivity(), R.string.no_value_body_temperature, Toast.LENGTH_SHORT).show();
                    return;
                }

                switch (v.getId()) {
                    // Takes a screenshot of the activity's root view and does nothing further with
                    // the file here.
                    case R.id.gallary:
                        try {
                            mUtils.screenshot(context, mMainActivity.rootView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Takes the same screenshot and passes the file to sendPictureImage. Any
                    // failure is only printed.
                    case R.id.kakao:
                        try {
                            File screen = mUtils.screenshot(context, mMainActivity.rootView);
                            sendPictureImage(screen);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Saving to a user is only offered while the pager shows page 0. Other pages
                    // get a not-supported toast.
                    case R.id.phone:
                        if (MainActivity.viewPager.getCurrentItem() == 0) {
                            showSaveDiag();
                        } else {
                            Toast.makeText(getActivity(), R.string.etc_notsupport, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Reached after every option, so the dialog closes even when a screenshot fails.
                mSDialog.dismiss();
            }
        };

        mSDialog.findViewById(R.id.gallary).setOnClickListener(mClickListener);
        mSDialog.findViewById(R.id.kakao).setOnClickListener(mClickListener);
        mSDialog.findViewById(R.id.phone).setOnClickListener(mClickListener);
    }

    /**
     * 공유하기 기능
     */
    public void sendPictureImage(File imgName) {
        PTDLog.d(PTDLog.TAG, "[Body]sendPictureImage : " + imgName.getPath());
        // Shares the image through a plain file Uri built from the File.
        Uri dataUri = Uri.fromFile(imgName);
        // 해당 파일을 사진파일로 지정
        Intent intentSend = new Intent(android.content.Intent.ACTION_SEND);
        // NEW_TASK is added so the chooser can start a separate task.
        intentSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentSend.putExtra(Intent.EXTRA_STREAM, dataUri);

        // The MIME type is looked up from the extension found in the text built from the path and
        // the name.
        MimeTypeMap type = MimeTypeMap.getSingleton(); //파일 확장자
        intentSend.setType(type.getMimeTypeFromExtension(android.webkit.MimeTypeMap
                .getFileExtensionFromUrl(imgName.getPath()+ imgName.getName())));

        // Shows the system chooser with no title.
        startActivity(Intent.createChooser(intentSend, null));
    }

    /**
     * Temperature 사용자
     */
    private void showSaveDiag() {
        L.e("[Body]showSaveDiag");
        PTDLog.d(PTDLog.TAG, "[Body]showSaveDiag");
        // Stored in the field mDialog so the user-button listener can dismiss it after saving.
        mDialog = new Dialog(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.dialog_save_user, null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();

        // Also kept in userDatas, which the button listener and the edit button read later.
        userDatas = UserData.listAll(UserData.class);

        userBtnArray[0] = (TextView) mDialog.findViewById(R.id.user_btn_1);
        userBtnArray[1] = (TextView) mDialog.findViewById(R.id.user_btn_2);
        userBtnArray[2] = (TextView) mDialog.findViewById(R.id.user_btn_3);
        userBtnArray[3] = (TextView) mDialog.findViewById(R.id.user_btn_4);
        userBtnArray[4] = (TextView) mDialog.findViewById(R.id.user_btn_5);
        userBtnArray[5] = (TextView) mDialog.findViewById(R.id.user_btn_6);
        userBtnArray[6] = (TextView) mDialog.findViewById(R.id.user_btn_7);
        userBtnArray[7] = (TextView) mDialog.findViewById(R.id.user_btn_8);
        userBtnArray[8] = (TextView) mDialog.findViewById(R.id.user_btn_9);
        userBtnArray[9] = (TextView) mDialog.findViewById(R.id.user_btn_10);
        userBtnArray[10] = (TextView) mDialog.findViewById(R.id.user_btn_11);
        userBtnArray[11] = (TextView) mDialog.findViewById(R.id.user_btn_12);
        userBtnArray[12] = (TextView) mDialog.findViewById(R.id.user_btn_13);
        userBtnArray[13] = (TextView) mDialog.findViewById(R.id.user_btn_14);
        userBtnArray[14] = (TextView) mDialog.findViewById(R.id.user_btn_15);
        userBtnArray[15] = (TextView) mDialog.findViewById(R.id.user_btn_16);
        userBtnArray[16] = (TextView) mDialog.findViewById(R.id.user_btn_17);
        userBtnArray[17] = (TextView) mDialog.findViewById(R.id.user_btn_18);
        userBtnArray[18] = (TextView) mDialog.findViewById(R.id.user_btn_19);
        userBtnArray[19] = (TextView) mDialog.findViewById(R.id.user_btn_20);

        // Every button gets the shared listener and starts hidden. The next loop shows only as
        // many buttons as there are users, each labelled with that user's title.
        for (int i = 0; i < userBtnArray.length; i++) {
            userBtnArray[i].setOnClickListener(onClickListener);
            userBtnArray[i].setVisibility(View.GONE);
        }

        PTDLog.i(PTDLog.TAG, "[Body]userDatas Length: " + userDatas.size());
        // With more than four users the dialog's vertical scroll bar is enabled.
        if (userDatas.size() > 4) {
            dialogView.setVerticalScrollBarEnabled(true);
        } else {
            dialogView.setVerticalScrollBarEnabled(false);
        }
        /** 사용자 수에 맞게 버튼 설정 **/
        for (int i = 0; i < userDatas.size(); i++) {
            userBtnArray[i].setVisibility(View.VISIBLE);
            userBtnArray[i].setText(userDatas.get(i).title);
        }

        mDialog.findViewById(R.id.save_dialog_close_btn_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.findViewById(R.id.user_edit_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                Intent i = new Intent(getActivity(), SettingUserEditActivity.class);
                // With no users at all, the edit screen is told so through ZERO_FLAG and is passed
                // the current tempValue as ZERO_DATA.
                if (userDatas.size() <1) {
                    i.putExtra("ZERO_FLAG", true);
                    i.putExtra("ZERO_DATA", tempValue);
                }
                startActivity(i);
            }
        });

    }

    /**
     * 측정 완료된 값, 도형 위치 지정 값
     *
     * @param value 측정 완료된 값
     */
    private double getTempCoverImageHeight(float value) {
        PTDLog.d(PTDLog.TAG, "[Body]getTempCoverImageHeight : " + value);
        // Returns a dp offset for the result mark. Values from 30 to 42 map linearly as 18 × (42 −
        // value) + 26. For example, 36.5 gives 18 × 5.5 + 26 = 125, 42 gives 26 and 30 gives 242.
        // Values outside that range return 10. Because the else branch only sees values of 42 or
        // less, diffValue is never negative.
        double height = 10;
        int maxTemp = 42;
        int minTemp = 30;
        float diffValue;

        if (value > maxTemp || value < minTemp) {
            PTDLog.i(PTDLog.TAG, "[Body]Body OVER Temperature : " + value);
        } else {
            diffValue = maxTemp - value;
            if (diffValue < 0) {
                height = 10;
            } else {
                height = 18f * diffValue + 26;
            }
        }
        return height;
    }

    /**
     * 측정 취소 or 재측정 버튼
     */
    public void reset() {
        // Used by the timeout handler and as the cancel or re-measure path. It re-enables the
        // button and paging, clears both values to 0 and ends the measurement flag, but it leaves
        // displayTemperatureStatus and mBlecount to the next start_body_measure().
        PTDCommon.bodyBTNAnimationStatus = true;
        startBtnImageView.setEnabled(true);
        startBtnImageView.setSelected(true);
        tempValue = 0;
        debugTempValue = 0;
        MainActivity.viewPager.setPagingEnabled(true);
        measure_body_temper = false;
        L.i("reset");
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d("[Body]onResume");
        //체온부위별 온도 단위 이미지 변경
        if (TemperaturePreference.get().getTempUnit() == 0) {
            // A preference value of 0 selects the Celsius unit and scale images; any other value
            // selects the Fahrenheit ones.
            body_unit_image.setImageResource(R.drawable.unit_c);
            markingImageView.setImageResource(R.drawable.marking);
        } else {
            body_unit_image.setImageResource(R.drawable.unit_f);
            markingImageView.setImageResource(R.drawable.marking_f);
        }

        // Each resume shows the prompt text and hides the result area, but it keeps tempValue, so
        // an earlier result can still be shared or saved.
        valueTextView.setText(R.string.etc_click_script);
        //숫자 틀 제거

        body_textView.setVisibility(View.VISIBLE);
        body_object_textView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        PTDLog.d(PTDLog.TAG, "[Body]onPause");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity. Registering the listener here is what makes readings
        // reach this fragment.
        mMainActivity = (MainActivity) activity;
        context = activity.getApplicationContext();

        // MainActivity에 측정 리스너 등록
        mMainActivity.setIBleInfoInterfaceCb(mBleInfoInterface);
    }

    @Override
    public void onDetach() {
        super.onDetach();


        // Unregisters the same listener instance that onAttach registered.
        mMainActivity.unsetIBleInfoInterfaceCb(mBleInfoInterface);
    }


}
