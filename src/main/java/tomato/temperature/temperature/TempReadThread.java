/*
 * Reads temperature packets from a sensor attached through the microphone input. A background
 * thread records 16-bit mono PCM and looks for a pulse pattern whose level swings past a
 * per-device amplitude threshold. It decodes each pulse period into a bit and packs the bits four
 * to a byte. Each packet goes to a Handler tied to the thread that built this object, which
 * dispatches on the second value: types 1 and 2 produce calibration coefficients, type 3 turns raw
 * ADC values into temperatures with them, and type 4 carries finished temperatures. Coefficients
 * and the ready flags, counters, threshold and firmware version in PTDCommon are shared, and
 * clearConfig resets the calibration.
 */
package tomato.temperature.temperature;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alronor.temperandroid.partrontemperlib.temperature.TemperLib;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import tomato.temperature.Common.PTDCommon;
import tomato.temperature.L;
import tomato.temperature.MainActivity;
import tomato.temperature.connect.ConnectState;
import tomato.temperature.connect.StateCallback;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.util.PTDLog;

/**
 * Owns one AudioRecord for the life of run and releases it when run ends, so a new instance is
 * needed for each listening session.
 */
public class TempReadThread extends Thread
{

    /**
     * Two calibration rows of 14 values each. Row 0 is filled from type-1 packets and row 1 from
     * type-2 packets, and a type-3 measurement reads row coefficients_cnt-1. The field is static,
     * so the rows outlive the thread until clearConfig zeroes them.
     */
    public static int[][] coefficients_TP = new int[2][14];
    /**
     * The only what value that run posts and that handleMessage processes.
     */
    final int MSG_CARDINFO = 1;
    /*Rataionale message ID Constant*/
	
	public static int smconfig = 0;
	/**
	 * Picks the coefficient row for type-3 packets: 2 selects row 1 and 1 selects row 0. Only
	 * set_smconfig changes it.
	 */
	public static int coefficients_cnt = 2;
	/**
	 * When true, each type-3 reading is also written through mUtils.writeLog as one
	 * comma-separated line of 15 fields.
	 */
	public static boolean UseRealTimeLog = false;

    /////////////////////////////////////////////////////
    private static final String TAG = "RECORD";
    /////////////////sample rate list////////////////////
    private static int[] mSampleRates = new int[]{8000, 11025, 22050, 44100};

    //여기에서 실질적으로 데이터 수신을 진행한다 ======================================================
    AudioRecord mAudioRecorder = null;
    /**
     * The sample rate, channel mask and encoding are set in run before findAudioRecord, which
     * builds the recorder from these fields.
     */
    int mFrequency;
    int mChannel;
    int mSampBit;
    /**
     * Allocated by findAudioRecord with minBuffSize elements; run fills only the first 512 while
     * probing and the whole buffer once a signal starts.
     */
    short[] record_buffer;
    private Context mContext;
    /**
     * Scratch input for P_Coeff_calc_2: one 34-value row per calibration packet type, filled by
     * P_make_data.
     */
    int[][] mtp_data = new int[2][68 / 2];
    Utils mUtils = new Utils();
    /**
     * Receives every computed reading through returnIBleInforInterfaceCb, on both the type-3 and
     * the type-4 path.
     */
    MainActivity mMainActivity = new MainActivity();
    TemperLib mTemperLib = new TemperLib();
    private double sTmeas_output_sm1;
    private double sTs_output_sm1;
    private double final_targettemp_sm1;
    private double sTmeas_output_sm2;
    private double sTs_output_sm2;
    private double final_targettemp_sm2;
    /**
     * Filled by P_make_raw_data. Index 0 goes to the object conversion together with index 1, and
     * index 1 alone gives the ambient value.
     */
    private double[] raw_adc = new double[2];
    /**
     * Window settings loaded from preferences in the constructor. They are passed to the ambient
     * and object moving-average calls of TemperLib.
     */
    private static int ambientMAVR = 0;
    private static int objectMAVR = 0;
    private double ambient_temp;
    private double object_temp;
    double human_temp;
    /**
     * The correction added to a reading is correctionIntercept + avrambslope * correctionSlope,
     * loaded from preferences in the constructor. It is used only while iscorrection_aply is true.
     */
    private static Double correctionIntercept;
    private static int correctionSlope;
    private static boolean iscorrection_aply = false;
    /**
     * The averaged ambient slope from the last measurement. It is passed to the callback and feeds
     * the correction term.
     */
    public double avrambslope;
    private double finaldegree;
    private double finalhuman;
    /**
     * Counts consecutive measurements whose slope passes the P_slope_abs test. Once it exceeds 34,
     * the correction is switched off.
     */
    private int correction_apy_count = 0;

    //StateCallback
    private StateCallback mStateCallback;

    /*TempReadThread constructor*/
    public TempReadThread(Context context)
    {
        // Only -80 and -79 are recognised by set_smconfig, so passing 0 leaves smconfig and
        // coefficients_cnt as they were.
        set_smconfig(0);

        mContext = context;
        // Each new thread switches the correction back on until the ambient slope settles again.
        iscorrection_aply = true;
        objectMAVR = TemperaturePreference.get().getObjectMAVR();
        ambientMAVR = TemperaturePreference.get().getAmbientMAVR();
        correctionIntercept = TemperaturePreference.get().get_m_00();
        correctionSlope = TemperaturePreference.get().get_m_11();
        // Must run before run starts, because testBitValue compares every sample against
        // PTDCommon.THRESH.
        setThreshold();
        // Clearing both ready flags makes the next type-1 and type-2 packets recompute the
        // coefficients instead of being skipped.
        PTDCommon.RECORING_USED_BY = false;
        PTDCommon.MTP1_READY = false;
        PTDCommon.MTP2_READY = false;

	    //recode analysis count
        PTDCommon.Success_Count = 1;
        PTDCommon.Total_Count = 1;
    }

    /**
     * The callback gets SUCCESS after each type-3 reading and after each corrected type-4 reading.
     * It gets DISCONNECT once when run ends with a recorder, after which run clears it.
     */
    public void setStateCallback(StateCallback stateCallback)
    {
        mStateCallback = stateCallback;
    }

    public void unStateCallback()
    {
        mStateCallback = null;
    }

    //핸들러 정의
    Handler myHandler = new Handler()
    {
        // kept between messages, also written to the realtime log
        public double correction;

        // Runs on the thread whose Looper this Handler was bound to, not on the recording thread.
        // Packets with any other what value, a null body, three or fewer values, or a first value
        // other than 9 are passed over.
        @Override
        public void handleMessage(Message msg)
        {
            // 받은 메시지 처리
            switch (msg.what)
            {
                case MSG_CARDINFO:
                    // run always sends a fresh copy of the decoded packet, so later reads cannot
                    // overwrite it here.
                    byte[] msg_buf = (byte[]) msg.obj;
                    if (msg_buf == null)
                    {
                        PTDLog.d(TAG, "null message");
                        break;
                    }
                    if ((msg_buf != null) && (msg_buf.length > 3))
                    {
                        // parsePcm puts its start marker bit at the top of value 0, so a valid
                        // packet begins with the bits 1,0,0,1, which read as 9.
                        if (msg_buf[0] == 9)
                        {
                            // Value 1 selects the handling: 1 and 2 are calibration, 3 is raw
                            // measurement, 4 is finished values, and anything else is ignored.
                            switch (msg_buf[1])
                            {
                                case 1:
                                    // Once firmware_version is 3, types 1 to 3 are ignored and
                                    // only type 4 produces readings.
                                    if (PTDCommon.firmware_version == 3)
                                        break;
                                    // Coefficients already computed are kept, and stopSound2 is
                                    // called, unless PTD200_FORCE is set; in that case every
                                    // type-1 packet recomputes them.
                                    if ((PTDCommon.MTP1_READY == true) && (PTDCommon.PTD200_FORCE == false))
                                    {
                                        mUtils.stopSound2();
                                        break;
                                    }
                                    try
                                    {
                                        // If the packet is too short, the array exception skips
                                        // the flag update, so MTP1_READY stays false and the next
                                        // type-1 packet tries again.
                                        TemperLib.P_make_data(msg_buf, mtp_data[0]);
                                        TemperLib.P_Coeff_calc_2(mtp_data[0], coefficients_TP[0]);

                                        PTDCommon.MTP1_READY = true;
                                    }
                                    catch(ArrayIndexOutOfBoundsException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    PTDLog.d(TAG,"MTP1 : Coeff_calc_2 is " + PTDCommon.MTP1_READY );
                                    break;
                                case 2:
                                    if (PTDCommon.firmware_version == 3)
                                        break;
                                    // Same handling as type 1, but writing mtp_data[1], row 1 of
                                    // coefficients_TP and MTP2_READY.
                                    if ((PTDCommon.MTP2_READY==true) && (PTDCommon.PTD200_FORCE == false))
                                    {
                                        mUtils.stopSound2();
                                        break;
                                    }
                                    try
                                    {
                                        TemperLib.P_make_data(msg_buf, mtp_data[1]);

                                        TemperLib.P_Coeff_calc_2(mtp_data[1], coefficients_TP[1]);
                                        PTDCommon.MTP2_READY = true;
                                    }
                                    catch(ArrayIndexOutOfBoundsException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    PTDLog.d(TAG,"MTP2 : Coeff_calc_2 is " + PTDCommon.MTP2_READY );
                                    break;

                                case 3:
                                    //measure
                                    if (PTDCommon.firmware_version == 3)
                                        break;
                                    try
                                    {

                                        // Both rows must be ready, even though only row
                                        // coefficients_cnt-1 is used below.
                                        if((PTDCommon.MTP1_READY && PTDCommon.MTP2_READY))
                                        {
                                        TemperLib.P_make_raw_data(msg_buf,raw_adc);

                                        // The object temperature needs both raw values and the
                                        // chosen coefficient row. The ambient temperature needs
                                        // only raw_adc[1].
                                        object_temp = TemperLib.P_ApplyTPCoefficientsToRawData(coefficients_TP[coefficients_cnt-1],raw_adc[0],raw_adc[1]);
                                        ambient_temp = TemperLib.P_GetCorrectedTemp_TP(coefficients_TP[coefficients_cnt-1],raw_adc[1]);

                                        // The ambient value is smoothed with the ambientMAVR
                                        // window. A slope is derived from the smoothed degree and
                                        // averaged again into avrambslope, which drives the
                                        // correction decision.
                                        float finalambdeg = mTemperLib.P_MAVR_AmbDegree((float)ambient_temp,ambientMAVR);
                                        double ambslopedegree = mTemperLib.P_MAVRGetSlopeByDegree(finalambdeg);
                                        avrambslope = mTemperLib.P_MAVR_slope((float)ambslopedegree);

                                        finaldegree = mTemperLib.P_MAVR_Degree((float)object_temp,objectMAVR);

                                        // Each reading for which P_slope_abs(0.002f, avrambslope)
                                        // is true counts as stable; any other reading resets the
                                        // count. At the 35th stable reading in a row the
                                        // correction turns off, and only the constructor turns it
                                        // back on. After that, this condition is false, so the
                                        // count falls back to 0.
                                        if(mTemperLib.P_slope_abs(0.002f, (float)avrambslope) && iscorrection_aply)
                                        {
                                            correction_apy_count++;
                                            if(correction_apy_count>34)
                                                iscorrection_aply = false;
                                        }
                                        else
                                            correction_apy_count = 0;

                                        if(iscorrection_aply)
                                        {
                                            // Worked example: with intercept 0.5, slope 100 and
                                            // avrambslope 0.01, the correction is 0.5 + 1.0 = 1.5,
                                            // added to the smoothed object degree.
                                            correction = correctionIntercept+(avrambslope*correctionSlope);
                                            finaldegree = (finaldegree+correction);

	                                        //fetch firmware_version
                                            PTDCommon.firmware_version = msg_buf[23]<<4|msg_buf[22];
                                        }

                                        // Rounded to two places by roundUp2. The type-3 path has
                                        // no body temperature and reports 0 for it.
                                        float tempobject_temp = mUtils.roundUp2(finaldegree,2);
                                        float tempambient_temp = mUtils.roundUp2(finalambdeg,2);

                                        mMainActivity.returnIBleInforInterfaceCb(tempobject_temp,tempambient_temp,(float)avrambslope,0);

                                            //콜백 추가 아래
                                            if (mStateCallback != null)
                                        {
                                            mStateCallback.onCapsuleConnectState(ConnectState.SUCCESS);
                                        }

                                        PTDLog.d("RAW","raw_adc : "+raw_adc[0]+" raw_adc[1] : "+raw_adc[1]);
                                        PTDLog.d("RAW","coefficients_TP RAW : "+coefficients_cnt+" firmware_version : "+PTDCommon.firmware_version);
                                        PTDLog.d("RAW","object_temp : "+object_temp+" ambient_temp : "+ambient_temp);
                                        PTDLog.d("RAW","tempobject_temp : "+tempobject_temp+" tempambient_temp : "+tempambient_temp+" avrambslope : "+avrambslope);
                                        PTDLog.d("RAW","correction_apy_count : "+correction_apy_count+" correction_aply : "+iscorrection_aply);
                                        // The CSV line gives time, row count, both raw values,
                                        // both unrounded temperatures, both rounded ones, slope,
                                        // stable count, correction flag, correction, intercept,
                                        // slope factor and firmware version.
                                        if(UseRealTimeLog) {
                                            String inTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
                                            mUtils.writeLog(String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s", inTime, coefficients_cnt, raw_adc[0], raw_adc[1], object_temp, ambient_temp, tempobject_temp, tempambient_temp, avrambslope, correction_apy_count, iscorrection_aply, correction, correctionIntercept, correctionSlope, PTDCommon.firmware_version));
                                        }
                                        // Counts only completed readings; the type-3 path never
                                        // updates PRate.
                                        PTDCommon.Success_Count++;
                                        }
                                        else{
                                            // Measurement packets that arrive before both
                                            // calibration packets are logged and dropped.
                                            PTDLog.d(TAG,"MTP1_READY is not Ready!! "+PTDCommon.MTP1_READY);
                                            PTDLog.d(TAG,"MTP2_READY is not Ready!! "+PTDCommon.MTP2_READY);
                                        }
                                    }
                                    catch(ArrayIndexOutOfBoundsException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;

                                // Type 4 needs no calibration. Marking both flags ready means
                                // later type-1 and type-2 packets just call stopSound2 unless
                                // PTD200_FORCE is set.
                                case 4:
                                    try {
                                        PTDCommon.MTP1_READY = true;
                                        PTDCommon.MTP2_READY = true;
                                        // Each value is four 4-bit values, most significant at the
                                        // highest index. For example, values 4,0,9,0 at positions
                                        // 4 to 7 give 0x904 = 2308, which reads as 23.08 once
                                        // divided by 100.
                                        object_temp = ((msg_buf[7] << 4 | msg_buf[6]) << 4 | msg_buf[5]) << 4 | msg_buf[4]; //object
                                        human_temp = ((msg_buf[11] << 4 | msg_buf[10]) << 4 | msg_buf[9]) << 4 | msg_buf[8]; //human
                                        ambient_temp = ((msg_buf[15] << 4 | msg_buf[14]) << 4 | msg_buf[13]) << 4 | msg_buf[12]; //ambi

                                        // The ambient value goes through plusOrMinus and a
                                        // division by 100, then through the same smoothing and
                                        // slope chain as type 3.
                                        float finalambdeg = mTemperLib.P_MAVR_AmbDegree(mUtils.plusOrMinus((float)ambient_temp)/100,ambientMAVR);
                                        float ambslopedegree = (float)mTemperLib.P_MAVRGetSlopeByDegree(finalambdeg);
                                        avrambslope = (float)mTemperLib.P_MAVR_slope(ambslopedegree);
                                        // Here the body temperature is smoothed with the
                                        // objectMAVR window, while the object value below is only
                                        // scaled; the correction is added to the body temperature.
                                        finalhuman = mTemperLib.P_MAVR_Degree((float)human_temp/100,objectMAVR);
                                        finaldegree = mUtils.plusOrMinus((float)object_temp)/100;
                                        // Same stable-slope counting as in type 3, with the same
                                        // 35-reading limit.
                                        if(mTemperLib.P_slope_abs(0.002f, (float)avrambslope) && iscorrection_aply)
                                        {
                                            correction_apy_count++;
                                            if(correction_apy_count>34)
                                                iscorrection_aply = false;
                                        }
                                        else
                                            correction_apy_count = 0;

                                        if(iscorrection_aply)
                                        {
                                            // While correcting, the firmware version is taken from
                                            // value 16 only when it is still 0, so the first
                                            // type-4 packet fixes it. The SUCCESS callback and the
                                            // sound handling below also run only while correcting.
                                            correction =(float) (correctionIntercept+(avrambslope*correctionSlope));
                                            finalhuman = (finalhuman+correction);

                                            // firmware_version 처음에만 저장
                                            if(PTDCommon.firmware_version == 0x00)
                                                PTDCommon.firmware_version = msg_buf[16];


                                            //콜백 추가 아래
                                            if (mStateCallback != null)
                                            {
                                                mStateCallback.onCapsuleConnectState(ConnectState.SUCCESS);
                                            }

                                            // With sound_flag set, firmware other than 3 stops the
                                            // sound unless forced. Firmware 3 plays sound 2 with
                                            // 200 when SOUNDSEL is 1.
                                            if (PTDCommon.firmware_version != 3 && MainActivity.sound_flag)
                                            {
                                                if(!PTDCommon.PTD200_FORCE)
                                                    mUtils.stopSound2();
                                                PTDLog.d("RAW","PTD-200 : POWER GOING TO STOP");
                                            }
                                            else if (PTDCommon.firmware_version == 3 && MainActivity.sound_flag)
                                            {
                                                if(PTDCommon.SOUNDSEL==1)
                                                    mUtils.playSound2(200);
                                            }
                                        }

                                        // All three temperatures are rounded to two places before
                                        // being passed on with the slope.
                                        float tempobject_temp = mUtils.roundUp2(finaldegree,2);
                                        float tempambient_temp = mUtils.roundUp2(finalambdeg,2);
                                        float temphuman_temp = mUtils.roundUp2(finalhuman,2);
                                        mMainActivity.returnIBleInforInterfaceCb(tempobject_temp,tempambient_temp,(float)avrambslope,temphuman_temp);
                                        Log.d("sdsd","PTD-200 : ################################################################");
                                        Log.d("sdsd","firmware_version : "+PTDCommon.firmware_version);
                                        Log.d("sdsd","tempobject_temp : "+tempobject_temp+" tempambient_temp : "+tempambient_temp+" avrambslope : "+avrambslope+" temphuman_temp : "+temphuman_temp);
                                        Log.d("sdsd","correction_apy_count : "+correction_apy_count+" correction_aply : "+iscorrection_aply);

                                        // PRate is Success_Count / Total_Count * 100 in float,
                                        // rounded by roundUp2 with 1. For example, 9 successes out
                                        // of 11 packets gives 81.81..., before rounding.
                                        PTDCommon.Success_Count++;
                                        Log.i("prate", "Total : "+ PTDCommon.Total_Count + "\nSuccess : " + PTDCommon.Success_Count);
                                        PTDCommon.PRate = mUtils.roundUp2((float) PTDCommon.Success_Count / PTDCommon.Total_Count * 100,1);
                                        Log.i("prate","Prate : "+PTDCommon.PRate);
                                    }
                                    catch(ArrayIndexOutOfBoundsException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
            // The base Handler.handleMessage does nothing further here.
            super.handleMessage(msg);
        }
    };


    /**
     * Opens the microphone if no recorder exists and then probes and decodes audio until
     * interrupted. Every exit passes through finally, which stops and releases the recorder,
     * reports DISCONNECT and marks the thread stopped.
     */
    @Override
    public void run()
    {
        int minBuffSize = 0;
        if (mAudioRecorder == null)
        {
            // The recorder always uses 44100 Hz mono 16-bit, whatever sample rates findAudioRecord
            // loops over.
            mFrequency = 44100;
            mChannel = AudioFormat.CHANNEL_IN_MONO;
            mSampBit = AudioFormat.ENCODING_PCM_16BIT;
            minBuffSize = AudioRecord.getMinBufferSize(mFrequency,
                mChannel, mSampBit); // a minimum buffer size is obtained

            // The size is raised to at least 20480 and then halved from Android M on. For example,
            // a reported 3584 becomes 20480, and then 10240 on M or later; a reported size of
            // 20480 or more is kept as is.
            if (minBuffSize < 20480)
            {
                minBuffSize = 20480;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    minBuffSize /= 2;
            }
            if (minBuffSize <= 0)
            {
                // uh-oh there was an error getting min buffer size.
                PTDLog.d(TAG, "getMinBufferSize failed: error=" + minBuffSize);
                return;
            }
            Log.e("HSTEST", "INIT1");
            // Sets mAudioRecorder and record_buffer as side effects; the returned value is not
            // used.
            findAudioRecord(minBuffSize);
        }

        PTDLog.d(TAG, "minBuffSize = " + minBuffSize);
        int state;
        try
        {

            L.e("PUTIN");
            // If the recorder failed to initialise, startRecording throws IllegalStateException,
            // which is caught below and ends the thread.
            mAudioRecorder.startRecording();
            state = mAudioRecorder.getRecordingState();
            // The recorder is not recording when the microphone is held elsewhere. The flag tells
            // the rest of the app, and finally still releases the recorder.
            if (state != AudioRecord.RECORDSTATE_RECORDING)
            {
                PTDCommon.RECORING_USED_BY = true;
                L.d("RECORING_USED_BY ANOTHER APP ");
                return;
            }
            // Set only once recording has really started; finally sets it back to stop.
            PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_START;
	        //녹음 관련 핵심 코드들 아래 ============================================================
            long timeWake = System.currentTimeMillis();
            byte[] audioChar;
            // The inner loop leaves only after one packet attempt; otherwise, also after a failed
            // read, it sleeps 1 ms. An interrupt is seen here, or as an InterruptedException from
            // sleep, and both end the thread.
            while (!Thread.currentThread().isInterrupted())
            {
                //Get Record Data
                while (true)
                {
                    // A short 512-sample probe keeps the start-pattern check cheap. Only after a
                    // pattern is seen is a full buffer read and decoded, so the decoded packet
                    // starts in the second read.
                    int len = mAudioRecorder.read(record_buffer, 0, 512);
                    if (len > 0)
                    {
                        //Check pcm start pattern
                        if (pcmStarted(record_buffer, len))
                        {
                            len = mAudioRecorder.read(record_buffer, 0, record_buffer.length);
                            if (len > 0)
                            {
                                audioChar = parsePcm(record_buffer, len);
                                if (audioChar != null && audioChar.length > 0)
                                {
                                    // A one-value result is what parsePcm returns when it finds a
                                    // start but no bits: the marker bit 1 padded with a 0 gives
                                    // binary 1000, that is 8. Such a result is dropped.
                                    if (audioChar.length < 2)
                                    {
                                        L.d("Error");
                                        break;
                                    }
                                    timeWake = System.currentTimeMillis();
                                    Message message = Message.obtain();  // 메시지 얻기, 뭉치
                                    message.what = MSG_CARDINFO;
                                    message.arg1 = audioChar.length;
                                    message.arg2 = 0;

                                    // The Message holds its own copy, sized by arg1, because
                                    // record_buffer and parser output are reused on the next pass.
                                    byte[] msg_buf = new byte[message.arg1];
                                    System.arraycopy(audioChar, 0, msg_buf, 0, message.arg1);
                                    message.obj = msg_buf;   // Data -> 같이전달할 object

                                    myHandler.sendMessage(message);     // Handler에 message 전송

                                    // Counts every packet posted, including those the Handler
                                    // later ignores, so PRate measures decode success against all
                                    // packets seen.
                                    PTDCommon.Total_Count++;
                                }
                            }
                            break;
                        }
                    }
                    sleep(1);
                }
            }
        }
        catch(InterruptedException e)
        {

            // Raised by the 1 ms sleep when the thread is interrupted.
            e.printStackTrace();
            PTDLog.d(TAG, "RecordAudioThread InterruptedException");
            return;
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
            return;
        }
        finally
        {
            // The cleanup is skipped if no recorder was ever created, so the status and callback
            // then stay unchanged.
            if(mAudioRecorder != null)
            {
                try
                {
                    // stop throws IllegalStateException on a recorder that never started
                    // recording; that is ignored so the release below still happens.
                    mAudioRecorder.stop();
                }
                catch(IllegalStateException e)
                {

                }
                // DISCONNECT is reported once and the callback is dropped, so a later
                // setStateCallback is needed for a new thread.
                if(mStateCallback != null)
                {
                    mStateCallback.onCapsuleConnectState(ConnectState.DISCONNECT);
                    mStateCallback = null;
                }
                mAudioRecorder.release();
                mAudioRecorder = null;
                PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_STOP;
            }
            PTDLog.d(TAG, "RecordAudioThread complete, thread exit");
        }
    }

    public AudioRecord findAudioRecord(int minBuffSize)
    {
        for(int rate : mSampleRates)
        {
            for(short audioFormat : new short[]{
                AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT})
            {
                for(short channelConfig : new short[]{
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO})
                {
                    try
                    {
                        // Combinations for which getMinBufferSize reports ERROR_BAD_VALUE are
                        // skipped without building a recorder.
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        if(bufferSize != AudioRecord.ERROR_BAD_VALUE)
                        {
                            // The recorder is always built from mFrequency, mChannel and mSampBit
                            // set in run. The loop values only decide whether an attempt is made.
                            // The first recorder reaching STATE_INITIALIZED is returned, else
                            // null; each one that does not is released. run uses the field, not
                            // the return value.
                            mAudioRecorder = new AudioRecord(
                                MediaRecorder.AudioSource.MIC, mFrequency, mChannel,
                                mSampBit, minBuffSize);
                            // Sized in samples from minBuffSize, which run derived from a byte
                            // count.
                            record_buffer = new short[minBuffSize];
                            if(mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED)
                            {
                                return mAudioRecorder;
                            }
                            mAudioRecorder.release();
                        }
                    }
                    catch(Exception e)
                    {
                        // A recorder constructor that throws, for example on an illegal argument,
                        // is logged and the next combination is tried.
                        Log.e("HSTEST", rate + "Exception, keep trying.", e);
                    }
                }
            }
        }
        // Reached when no attempt initialised. mAudioRecorder may still refer to the last released
        // recorder.
        return null;
    }

    /**
     * Without KFDA, the listed device models overwrite the stored threshold with 5500, 10000 or
     * 15500, and other models keep the stored value. The result is copied into PTDCommon.THRESH
     * for testBitValue.
     */
    private void setThreshold()
    {
        if(!PTDCommon.KFDA)
        {
            if(Build.MODEL.equals("LG-F240S") || Build.MODEL.equals("LG-F240K") || Build.MODEL.equals("LG-F240L") ||
                   Build.MODEL.equals("LG-F350S") || Build.MODEL.equals("LG-F350K") || Build.MODEL.equals("LG-F350L") ||
                   Build.MODEL.equals("ZUK Z1") ||
                   Build.MODEL.equals("ATH-TL00") || Build.MODEL.equals("CHE-TL00") || Build.MODEL.equals("SCL-TL00H") ||
                   Build.MODEL.equals("Redmi Note 2") || Build.MODEL.equals("Mi Max") ||
                   Build.MODEL.equals("LG-F700S") || Build.MODEL.equals("LG-F700K") || Build.MODEL.equals("LG-F700L") ||
                   Build.MODEL.equals("SM-A700S") || Build.MODEL.equals("SM-A700K") || Build.MODEL.equals("SM-A700L") ||
                   Build.MODEL.equals("LG-F720S") || Build.MODEL.equals("LG-F720K") || Build.MODEL.equals("LG-F720L") ||
                   Build.MODEL.equals("SM-A700S") || Build.MODEL.equals("SM-A700K") || Build.MODEL.equals("SM-A700LL") ||
                   Build.MODEL.equals("SM-C115S") || Build.MODEL.equals("SM-C115K") || Build.MODEL.equals("SM-C115L") ||
                   Build.MODEL.equals("LG-F180S") || Build.MODEL.equals("LG-F180K") || Build.MODEL.equals("LG-F180L") ||
                   Build.MODEL.equals("8675") ||
                   Build.MODEL.equals("R6007")
                    || Build.MODEL.equals("GT-I9300I")|| Build.MODEL.equals("SM-A5000")
                )
                TemperaturePreference.get().set_THRESHOLD(5500);
            else if(Build.MODEL.equals("TG-L900S") || Build.MODEL.equals("TG-L800S") ||
                        Build.MODEL.equals("LGM-G600S"))
                TemperaturePreference.get().set_THRESHOLD(10000);
            else if(Build.MODEL.equals("SHV-E310S") || Build.MODEL.equals("SHV-E310K") || Build.MODEL.equals("SHV-E310L"))
                TemperaturePreference.get().set_THRESHOLD(15500);
        }
        PTDCommon.THRESH = TemperaturePreference.get().get_THRESHOLD();
        PTDLog.i(TAG, Build.MODEL+" : " + PTDCommon.THRESH);
    }

    /**
     * Quantises a sample into three levels: at or above THRESH is 1, at or below -THRESH is 0, and
     * anything between is 0xFF, meaning neither. With THRESH 5500, 6000 gives 1, -6000 gives 0 and
     * 1200 gives 0xFF.
     */
    private int testBitValue(short input)
    {
        if(input >= PTDCommon.THRESH)
            return 1;
        else if(input <= -PTDCommon.THRESH)
            return 0;
        else
            return 0xFF;
    }

    /**
     * Returns true once ten level changes between 1 and 0 are seen. Samples between the thresholds
     * are skipped and do not change prev. Because prev starts at 0, a leading run of low samples
     * adds nothing. For example, alternating +7000 and -7000 with THRESH 5500 returns true at the
     * tenth sample.
     */
    public boolean pcmStarted(short data[], int len)
    {
        int count = 0;
        int prev = 0;
        long startTime = System.currentTimeMillis();
        for(int i = 0; i < len; i++)
        {
            long curTime = System.currentTimeMillis();
            // Every 3 ms of wall-clock time the change count restarts, and the sample at that
            // moment is not tested. So the ten changes must fall inside one window.
            if((curTime - startTime) >= 3)
            {
                startTime = System.currentTimeMillis();
                count = 0;
            }
            else
            {
                int test = testBitValue(data[i]);
                if((test != 0xFF) && (test != prev))
                {
                    prev = test;
                    count++;
                    if(count >= 10)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds a low sample, then the first high sample after it, then a start period of 35 to 45
     * samples. Each following full period becomes one bit, and the bits are returned four to a
     * value. If no low-then-high pair exists, the result is null.
     */
    public byte[] parsePcm(short data[], int len)
    {
        int i = 0;
        byte output[] = new byte[len];
        do
        {
            // LowTime Check
            if(testBitValue(data[i]) == 0)
            {
                // Scans on from the first low sample. If no high sample follows, the outer loop
                // ends too, because this loop leaves i at len.
                do
                {
                    if(testBitValue(data[i]) == 1)
                    {
                        int hiCount = 0;
                        int loCount = 0;
                        boolean highFlag = false;
                        int phaseFlag = 0;
                        // Stepping back one sample puts the scan just before the first high
                        // sample, so the rising edge is seen as a phase change.
                        if(i >= 1)
                            i--;
                        int interval;
                        // find the start period (35~45 samples)
                        for(; i < len; i++)
                        {
                            // At each edge, hiCount + loCount holds the length of the last high
                            // phase plus the last low phase, which is one full cycle. Middle-level
                            // samples count toward the current phase. For example, 20 high and 20
                            // low samples give 40, which is accepted as the start period.
                            if(testBitValue(data[i]) == 1)
                            {
                                if(phaseFlag != 1)
                                {
                                    phaseFlag = 1;
                                    interval = hiCount + loCount;
                                    hiCount = 0;
                                    if((interval >= 35) && (interval <= 45))
                                        break;
                                }
                                hiCount++;
                            }
                            else if(testBitValue(data[i]) != 0)
                            {
                                if(phaseFlag == 0)
                                    loCount++;
                                else if(phaseFlag == 1)
                                    hiCount++;
                            }
                            else
                            {
                                if(phaseFlag != 0)
                                {
                                    phaseFlag = 0;
                                    interval = hiCount + loCount;
                                    loCount = 0;
                                    if((interval >= 35) && (interval <= 45))
                                        break;
                                }
                                loCount++;
                            }
                        }
                        // value 0 of output is the start marker bit, which ends up as the top bit
                        // of the first packed value.
                        int index = 0;
                        output[index] = 1;
                        index++;
                        hiCount = 0;
                        loCount = 0;
                        int zCount = 0;
                        boolean lowFlag = false;
                        // period length per bit: 32~48 -> 1, 12~28 -> 0
                        if(phaseFlag == 1)
                        {
                            // The break came on a rising edge, so each bit is measured from one
                            // rising edge to the next. The count includes high, low and middle
                            // samples: 32 to 48 gives 1, 12 to 28 gives 0, and other lengths add
                            // no bit. For example, 22 high plus 18 low gives 40 and a 1.
                            for(; i < len; i++)
                            {
                                if(testBitValue(data[i]) == 1)
                                {
                                    if(lowFlag)
                                    {
                                        interval = hiCount + loCount + zCount;
                                        if((interval >= 32) && (interval <= 48))
                                        {
                                            output[index] = 1;
                                            index++;
                                        }
                                        else if((interval >= 12) && (interval <= 28))
                                        {
                                            output[index] = 0;
                                            index++;
                                        }
                                        hiCount = 0;
                                        loCount = 0;
                                        zCount = 0;
                                        lowFlag = false;
                                    }
                                    hiCount++;
                                }
                                else if(testBitValue(data[i]) == 0)
                                {
                                    lowFlag = true;
                                    loCount++;
                                }
                                else
                                    zCount++;
                            }
                        }
                        else
                        {
                            // The break came on a falling edge, or the search ran out while in a
                            // low phase, so periods are measured between falling edges with the
                            // same length ranges.
                            for(; i < len; i++)
                            {
                                if(testBitValue(data[i]) == 0)
                                {
                                    if(highFlag)
                                    {
                                        interval = hiCount + loCount + zCount;
                                        if((interval >= 32) && (interval <= 48))
                                        {
                                            output[index] = 1;
                                            index++;
                                        }
                                        else if((interval >= 12) && (interval <= 28))
                                        {
                                            output[index] = 0;
                                            index++;
                                        }
                                        hiCount = 0;
                                        loCount = 0;
                                        zCount = 0;
                                        highFlag = false;
                                    }
                                    loCount++;
                                }
                                else if(testBitValue(data[i]) == 1)
                                {
                                    highFlag = true;
                                    hiCount++;
                                }
                                else
                                    zCount++;
                            }
                        }
                        // pack 4 bits per byte, skipping leading zero bits
                        int bitsLen = index + 1;
                        // bitsLen counts one element past the last written bit, and that element
                        // is always 0 because output starts zeroed. For example, index 40 gives
                        // bitsLen 41 and 11 values, the last holding a single 0 bit at its top.
                        byte bytes[] = new byte[bitsLen / 4 + 1];
                        // Because value 0 of output is always 1, this scan stops at once, and the
                        // packing starts with the marker bit.
                        for(i = 0; i < bitsLen && output[i] == 0; i++)
                        {
                        }
                        if(i == bitsLen)
                            return null;
                        int bitCount = 0;
                        for(; i < bitsLen; i++)
                        {
                            // Bits are packed most significant first. For example, the bits
                            // 1,0,0,1,0,0,0,1 give the values 9 and 1, which is a type-1 packet
                            // with its header.
                            if(output[i] == 1)
                                bytes[bitCount / 4] |= 0x01 << (3 - (bitCount % 4));
                            else
                                bytes[bitCount / 4] &= ~(0x01 << (3 - (bitCount % 4)));
                            bitCount++;
                        }
                        return bytes;
                    }
                } while(++i < len);
                return null;
            }
        } while(++i < len);
        return null;
    }


    /**
     * Only -80, which selects coefficient row 0, and -79, which selects row 1, change anything.
     * Any other value leaves smconfig and coefficients_cnt as they were.
     */
    public static void set_smconfig(int set_smconfig)
    {
        try
        {
            if(set_smconfig == -80)
            {
                smconfig = -80;
                coefficients_cnt = 1;
            }
            else if(set_smconfig == -79)
            {
                smconfig = -79;
                coefficients_cnt = 2;
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Zeroes both calibration rows and clears both ready flags, so type-3 packets produce nothing
     * until new type-1 and type-2 packets have been processed.
     */
    public static void clearConfig()
    {
        Arrays.fill(coefficients_TP[0], 0);
        Arrays.fill(coefficients_TP[1], 0);
        PTDCommon.MTP1_READY = false;
        PTDCommon.MTP2_READY = false;
    }
}
