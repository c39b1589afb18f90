/*
 * Decodes temperature readings that arrive as a pulse signal on the microphone input, and turns
 * them into object, ambient and corrected human temperatures. run() records 16-bit mono PCM at
 * 44100 Hz. It probes each 512-sample chunk with pcmStarted() for a burst of level changes, then
 * reads a full buffer and hands it to parsePcm(), which measures pulse cycles into bits and packs
 * them into 4-bit values. Each decoded frame is posted to resultHandler, which checks the frame
 * header, assembles the raw readings and applies the TemperLib averaging and a slope-based
 * correction. THRESH, the correction state, the raw readings and the PTDCommon flags and counters
 * are static and shared, and the constructor resets them, so a new instance must be built before
 * starting a new run.
 */
package com.alronor.temperandroid.partrontemperlib.temperature;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import tomato.temperature.Common.PTDCommon;
import com.alronor.temperandroid.partrontemperlib.sharedpref.TemperaturePreference;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import tomato.temperature.temperature.Utils;

/**
 * 온도 측정 진행하는 스레드
 */
public class TempReadThread extends Thread {
    /**
     * Static raw readings shared by every instance. The handler writes them from each frame, and
     * clearConfig() zeroes the object and ambient ones. They hold nibble-assembled integers before
     * the /100 scaling.
     */
    static float rawHumanTemp;    //사람온도값
    static float rawAmbientTemp;
    static float rawObjectTemp;
    /**
     * Static correction switch. The constructor turns it on, and the handler turns it off after a
     * long run of flat ambient slope. It then stays off for later frames until a new instance is
     * constructed.
     */
    private static boolean correctionEnabled;
    /**
     * Window values from preferences, passed to the TemperLib averaging calls for the human and
     * ambient readings.
     */
    private static int objectMavr;
    private static int ambientMavr;
    /**
     * Intercept and slope of the linear correction added to the human temperature, loaded from
     * preferences in the constructor.
     */
    private static Double correctionIntercept;
    private static int correctionSlope;
    /**
     * Two rows of 14 values. Here only clearConfig() touches them, filling both rows with zero.
     */
    public static int[][] coefficients_TP = new int[2][14];
    public static boolean UseRealTimeLog = false; //실시간 로그 사용 여부
    /**
     * Static amplitude threshold used by classifySample(). configureThreshold() replaces the
     * default 2000 with the stored preference value, so all instances see the value loaded last.
     */
    public static int THRESH = 2000; //최소값
    public static int smconfig = 0;
    /**
     * Set to 1 or 2 only by set_smconfig(), and written into the CSV log line.
     */
    public static int coefficients_cnt = 2; //계수갯수
    /**
     * Created lazily in run(), then stopped, released and nulled in its finally block.
     */
    AudioRecord audioRecord = null;
    int sampleRate;
    int channelConfig;
    int audioFormat;
    /**
     * Sized to the recorder buffer length. pcmStarted() looks at its first 512 samples and
     * parsePcm() at a full read.
     */
    short[] audioBuffer;
    private double objectTemp;       //물체온도값
    /**
     * Filtered ambient slope from the last frame. It drives both the correction value and the
     * decision to stop correcting.
     */
    public float avrambslope;            //평균 주변온도 기울기
    private double humanTemp;    //사람온도값
    /**
     * Number of consecutive frames with a flat ambient slope. Any frame that fails the test resets
     * it to 0.
     */
    private int correctionCount;
    final int readMode = 1;
    int[][] sampleTable = new int[2][34];
    TemperLib temperLib;
    Utils utils = new Utils();
    private double[] coefficientValues = new double[2];

    /**
     * 온도 측정 스레드 생성자
     */
    public TempReadThread() {
        // Passing 0 matches neither case in set_smconfig(), so smconfig and coefficients_cnt keep
        // their current values.
        temperLib = new TemperLib();
        set_smconfig(0);

        // The static correction state is reset for each new instance. configureThreshold() runs
        // after the other preference reads, and it both writes and reads the stored threshold.
        correctionEnabled = true;
        objectMavr = TemperaturePreference.get().getObjectMAVR();
        ambientMavr = TemperaturePreference.get().getAmbientMAVR();
        correctionIntercept = TemperaturePreference.get().get_m_00();
        correctionSlope = TemperaturePreference.get().get_m_11();
        configureThreshold();

        // Clears the shared status flags. Both counters start at 1: Total_Count rises for each
        // frame run() posts, and Success_Count for each frame the handler finishes.
        PTDCommon.RECORING_USED_BY = false;
        PTDCommon.MTP1_READY = false;
        PTDCommon.MTP2_READY = false;
        PTDCommon.Success_Count = 1;
        PTDCommon.Total_Count = 1;
    }

    /**
     * Maps a sample to three levels with a symmetric dead band. With THRESH 2000, 2500 gives 1
     * (HIGH), -2100 gives 0 (LOW) and 100 gives 255, which callers treat as neither level.
     */
    private int classifySample(short sample) {
        if (sample >= THRESH) {
            return 1;
        }
        if (sample <= -THRESH) {
            return 0;
        }
        return 255;
    }

    /**
     * 온도 파라미터 값 초기화
     */
    public static void clearConfig() {
        // Clears the shared state the handler fills. The ready flags stay false until the next
        // type-4 frame sets them again.
        Arrays.fill(coefficients_TP[0], 0);
        Arrays.fill(coefficients_TP[1], 0);
        PTDCommon.MTP1_READY = false;
        PTDCommon.MTP2_READY = false;
        rawObjectTemp = 0.0f;
        rawAmbientTemp = 0.0f;
    }

    /**
     * 모바일 기종별로 다르게 쓰레스홀드 값 설정
     */
    private void configureThreshold() {
        // When PTDCommon.KFDA is false, a matching Build.MODEL string stores a per-model threshold
        // (5500, 10000 or 15500) in preferences, overwriting what was stored, while other models
        // keep the stored value. The final read runs in every case, so THRESH always ends up equal
        // to the stored threshold.
        if (!PTDCommon.KFDA) {
            if (Build.MODEL.equals("LG-F240S") || Build.MODEL.equals("LG-F240K")|| Build.MODEL.equals("LG-F240L")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            }else if (Build.MODEL.equals("LG-F350S") || Build.MODEL.equals("LG-F350K")|| Build.MODEL.equals("LG-F350L")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            } else if(Build.MODEL.equals("ZUK Z1")){
                TemperaturePreference.get().set_THRESHOLD(5500);
            }else if(Build.MODEL.equals("ATH-TL00") || Build.MODEL.equals("CHE-TL00")||Build.MODEL.equals("SCL-TL00H")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            }else if(Build.MODEL.equals("Redmi Note 2") || Build.MODEL.equals("Mi Max")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            } else if (Build.MODEL.equals("LG-F700S") || Build.MODEL.equals("LG-F700K")|| Build.MODEL.equals("LG-F700L")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            } else if (Build.MODEL.equals("SM-A700S") || Build.MODEL.equals("SM-A700K")|| Build.MODEL.equals("SM-A700L")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            } else if (Build.MODEL.equals("LG-F720S") || Build.MODEL.equals("LG-F720K")|| Build.MODEL.equals("LG-F720L")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            } else if (Build.MODEL.equals("SM-A700S") || Build.MODEL.equals("SM-A700K")|| Build.MODEL.equals("SM-A700LL")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            }  else if (Build.MODEL.equals("SM-C115S") || Build.MODEL.equals("SM-C115K")|| Build.MODEL.equals("SM-C115L")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            } else if (Build.MODEL.equals("LG-F180S") || Build.MODEL.equals("LG-F180K")|| Build.MODEL.equals("LG-F180L")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            } else if (Build.MODEL.equals("8675") || Build.MODEL.equals("R6007")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            } else if (Build.MODEL.equals("GT-I9300I") || Build.MODEL.equals("SM-A5000")) {
                TemperaturePreference.get().set_THRESHOLD(5500);
            }   else if (Build.MODEL.equals("TG-L900S") || Build.MODEL.equals("TG-L800S")|| Build.MODEL.equals("LGM-G600S")) {
                TemperaturePreference.get().set_THRESHOLD(10000);
            } else if (Build.MODEL.equals("SHV-E310S") || Build.MODEL.equals("SHV-E310K")|| Build.MODEL.equals("SHV-E310L")) {
                TemperaturePreference.get().set_THRESHOLD(15500);
            }
        }
        THRESH = TemperaturePreference.get().get_THRESHOLD();
        Log.i("RECORD", Build.MODEL + " : " + THRESH);
    }

    /**
     * Only -80 and -79 have an effect: -80 sets coefficients_cnt to 1 and -79 sets it to 2. Any
     * other argument leaves both static fields unchanged.
     */
    public static void set_smconfig(int config) {
        try {
            if (config == -80) {
                smconfig = -80;
                coefficients_cnt = 1;
            } else if (config == -79) {
                smconfig = -79;
                coefficients_cnt = 2;
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Decodes one frame from a PCM buffer. It finds a LOW sample, then the first HIGH after it,
     * locks onto a start cycle of 35 to 45 samples, classifies each later cycle by its length and
     * packs the bits into 4-bit values. It returns null when no LOW sample is found, or when no
     * HIGH follows it. bufferSize must not exceed sampleBuffer.length.
     */
    public byte[] parsePcm(short[] sampleBuffer, int bufferSize) {
        int resultBitIndex = 0;
        byte[] rawSamples = new byte[bufferSize];
        int bit = 0;
        int highCount = 0;
        int i = 0;
        int lowCount = 0;
        // The outer scan only moves i forward to the first LOW sample, and the inner loop
        // continues from that index.
        do {
            if (classifySample(sampleBuffer[i]) == 0) { //LOW 구간을 찾은 뒤 HIGH 로 바뀌는 지점 탐색
                do {
                    if (classifySample(sampleBuffer[i]) == 1) {
                        // Steps back one sample so the start-pulse loop begins just before the
                        // rising edge with bit 0, making that edge the first level change it
                        // counts.
                        if (i >= 1) {
                            i--;
                            bit = 0;
                            highCount = 0;
                            lowCount = 0;
                        } else {
                            bit = 0;
                            highCount = 0;
                            lowCount = 0;
                        }

                        // 시작 펄스 탐색
                        for (; i < bufferSize; i++) {
                            // Dead-band samples extend whichever level is current. On each change
                            // of level, highCount plus lowCount is one full cycle. If that cycle
                            // is 35 to 45 samples, the loop stops with bit set to the new level
                            // and i on the edge sample; otherwise the count for the new level
                            // restarts. Example: 20 HIGH, then 20 LOW, then a HIGH sample gives 40
                            // and stops with bit 1.
                            if (classifySample(sampleBuffer[i]) == 1) {
                                if (bit != 1) {
                                    int period = highCount + lowCount;
                                    if (period >= 35 && period <= 45) {
                                        bit = 1;
                                        break;
                                    }
                                    bit = 1;
                                    highCount = 0;
                                }
                                highCount++;
                            } else if (classifySample(sampleBuffer[i]) != 0) {
                                if (bit == 0) {
                                    lowCount++;

                                } else if (bit == 1) {
                                    highCount++;
                                }
                            } else {
                                if (bit != 0) {
                                    int period = highCount + lowCount;
                                    if (period >= 35 && period <= 45) {
                                        bit = 0;
                                        break;
                                    }
                                    bit = 0;
                                    lowCount = 0;
                                }
                                lowCount++;
                            }
                        }

                        // 펄스 길이로 비트 판별 (32~48 : 1, 12~28 : 0)
                        rawSamples[0] = 1;
                        int rawSamplesCount;
                        // The start cycle counts as a leading 1 in rawSamples[0]. Here the start
                        // ended on a rising edge, so each cycle runs from one HIGH edge to the
                        // next: a HIGH after any LOW closes the cycle, and its length is HIGH plus
                        // LOW plus dead-band samples.
                        if (bit == 1) {
                            rawSamplesCount = 1;

                            boolean edgeSeen = false;
                            int noiseCount = 0;
                            int highCount2 = 0;
                            int lowCount2 = 0;
                            for (; i < bufferSize; i++) {
                                if (classifySample(sampleBuffer[i]) == 1) {
                                    if (edgeSeen) {
                                        int period = highCount2 + lowCount2 + noiseCount;
                                        // A cycle of 32 to 48 samples gives a 1 and one of 12 to
                                        // 28 gives a 0. A cycle in neither range, such as 30 or 60
                                        // samples, adds no bit but still restarts the counts. At
                                        // 44100 Hz, 40 samples is about 0.9 ms.
                                        if (period >= 32 && period <= 48) {
                                            rawSamples[rawSamplesCount] = 1;
                                            rawSamplesCount++;
                                        } else if (period >= 12 && period <= 28) {
                                            rawSamples[rawSamplesCount] = 0;
                                            rawSamplesCount++;
                                        }
                                        edgeSeen = false;
                                        noiseCount = 0;
                                        lowCount2 = 0;
                                        highCount2 = 0;
                                    }
                                    highCount2++;
                                } else if (classifySample(sampleBuffer[i]) == 0) {
                                    lowCount2++;
                                    edgeSeen = true;
                                } else {
                                    noiseCount++;
                                }
                            }
                        } else {
                            // Mirror of the branch above for a start that ended on a falling edge.
                            // Cycles are measured from one LOW edge to the next, with the same
                            // length ranges.
                            rawSamplesCount = 1;

                            boolean edgeSeen = false;
                            int noiseCount = 0;
                            int highCount2 = 0;
                            int lowCount2 = 0;
                            for (; i < bufferSize; i++) {
                                if (classifySample(sampleBuffer[i]) == 0) {
                                    if (edgeSeen) {
                                        int period = highCount2 + lowCount2 + noiseCount;
                                        if (period >= 32 && period <= 48) {
                                            rawSamples[rawSamplesCount] = 1;
                                            rawSamplesCount++;
                                        } else if (period >= 12 && period <= 28) {
                                            rawSamples[rawSamplesCount] = 0;
                                            rawSamplesCount++;
                                        }
                                        edgeSeen = false;
                                        noiseCount = 0;
                                        lowCount2 = 0;
                                        highCount2 = 0;
                                    }
                                    lowCount2++;
                                } else if (classifySample(sampleBuffer[i]) == 1) {
                                    highCount2++;
                                    edgeSeen = true;
                                } else {
                                    noiseCount++;
                                }
                            }
                        }
                        // Counts one slot past the last written bit. That slot still holds 0 from
                        // the array's creation, so the packed data ends with an extra 0 bit.
                        rawSamplesCount++;
                        // 비트를 4개씩 묶어 바이트 배열로 변환
                        byte[] result = new byte[rawSamplesCount / 4 + 1];
                        i = 0;
                        while (i < rawSamplesCount) {
                            if (rawSamples[i] == 0) {
                                i++;
                            } else {
                                break;
                            }
                        }
                        if (i == rawSamplesCount) {
                            return null;
                        } else {
                            for (; i < rawSamplesCount; i++) {
                                if (rawSamples[i] == 1) {
                                    // Packs bits most significant first into the low four bits of
                                    // each byte: bit position 0 adds 8, 1 adds 4, 2 adds 2 and 3
                                    // adds 1. Example: bits 1,0,0,1 give result[0] = 9, the header
                                    // value the handler checks.
                                    result[resultBitIndex / 4] = (byte) (result[resultBitIndex / 4] | (1 << 3 - resultBitIndex % 4));
                                } else {
                                    result[resultBitIndex / 4] = (byte) (result[resultBitIndex / 4] & ~(1 << 3 - resultBitIndex % 4));
                                }
                                resultBitIndex++;
                            }
                            return result;
                        }
                    }
                } while (++i < bufferSize);

                // Reached when a LOW sample was found but no HIGH follows it before the buffer
                // ends.
                return null;
            }
        } while (++i < bufferSize);

        // Reached when no sample in the buffer is LOW.
        return null;
    }

    /**
     * Cheap start detector for a probe chunk. It counts changes between HIGH and LOW and returns
     * true at the 10th. The count restarts whenever 3 ms of wall-clock time have passed, and the
     * sample checked at that moment is skipped, so the window depends on processing speed rather
     * than sample positions.
     */
    public boolean pcmStarted(short[] samples, int read) {
        // Because lastLevel starts at LOW (0), a first HIGH sample counts as a change.
        int lastLevel = 0;
        int changeCount = 0;
        boolean retVal = false;
        long currTime = System.currentTimeMillis();
        int i = 0;
        while (i < read) {
            if (System.currentTimeMillis() - currTime >= 3) {
                currTime = System.currentTimeMillis();
                changeCount = 0;
            } else {
                int level = classifySample(samples[i]);
                if (level == 255) {
                } else if (level == lastLevel) {
                } else {
                    // A dead-band sample neither counts nor updates lastLevel, so HIGH, noise,
                    // HIGH is one level, not two changes.
                    changeCount++;
                    if (changeCount >= 10) {
                        retVal = true;
                        break;
                    }
                    lastLevel = level;
                }
            }
            i++;
        }
        return retVal;
    }

    /**
     * Built with the no-argument Handler constructor while this object is constructed. It
     * therefore binds to the Looper of the constructing thread, which must have one, and
     * handleMessage runs there rather than on the recording thread. Its float fields keep the last
     * frame's rounded values.
     */
    Handler resultHandler = new Handler() { //수신된 데이터를 온도값으로 변환
        public float tempobject_temp, tempambient_temp, temphuman_temp;
        public float correction;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the nibble array from parsePcm(). Processing happens only when
                    // index 0 is 9 and index 1 is 4.
                    byte[] txData = (byte[]) msg.obj;
                    if (null == txData) {
                        Log.d("RECORD", "null message");
                        return;
                    }
                    if (txData.length > 3) {
                        if (txData[0] == 9) {
                            switch (txData[1]) {
                                case 0x04:
                                    try {
                                        // The ready flags are set before any index is read, so a
                                        // frame too short for the reads below still marks them
                                        // true. The ArrayIndexOutOfBoundsException then skips the
                                        // rest, including the Success_Count increment. The
                                        // readings need indexes up to 15, and the firmware read
                                        // needs index 16.
                                        PTDCommon.MTP1_READY = true;
                                        PTDCommon.MTP2_READY = true;
                                        // Each reading is four nibbles, highest index most
                                        // significant. Nibbles 4 to 7 holding 5, 12, 13, 0 give
                                        // 0x0DC5 = 3525, which the /100 below turns into 35.25.
                                        rawObjectTemp = ((txData[7] << 4 | txData[6]) << 4 | txData[5]) << 4 | txData[4];
                                        rawHumanTemp = ((txData[11] << 4 | txData[10]) << 4 | txData[9]) << 4 | txData[8];
                                        rawAmbientTemp = ((txData[15] << 4 | txData[14]) << 4 | txData[13]) << 4 | txData[12];
                                        // The ambient value from utils.plusOrMinus over 100 goes
                                        // through averaging with ambientMavr. It is then turned
                                        // into a slope for that degree and passed through a
                                        // further slope step, giving avrambslope.
                                        float avrambdegree = temperLib.P_MAVR_AmbDegree(utils.plusOrMinus(rawAmbientTemp) / 100f, ambientMavr);
                                        float ambslope = (float) temperLib.P_MAVRGetSlopeByDegree(avrambdegree);
                                        avrambslope = (float) temperLib.P_MAVR_slope(ambslope);

                                        // The human reading skips plusOrMinus and is averaged with
                                        // objectMavr. The object reading gets plusOrMinus and /100
                                        // but no averaging.
                                        humanTemp = temperLib.P_MAVR_Degree(rawHumanTemp / 100f, objectMavr);
                                        objectTemp = utils.plusOrMinus(rawObjectTemp) / 100f;

                                        // While correction is on, 35 consecutive frames passing
                                        // P_slope_abs(0.002f, avrambslope) turn it off, because
                                        // the count first exceeds 34 on the 35th. Any other frame,
                                        // including every frame after correction stops, resets the
                                        // count to 0.
                                        if (temperLib.P_slope_abs(0.002f, avrambslope) && correctionEnabled) {
                                            correctionCount++;
                                            if (correctionCount > 34) {
                                                correctionEnabled = false;
                                            }
                                        } else {
                                            correctionCount = 0;
                                        }
                                        if (correctionEnabled) {
                                            // Linear in the ambient slope. With avrambslope 0.01,
                                            // correctionSlope 100 and correctionIntercept 0.5, it
                                            // adds 1.5 to humanTemp.
                                            correction = (float) (avrambslope * correctionSlope + correctionIntercept);
                                            humanTemp += correction;
                                            // The firmware value is taken from nibble 16 only
                                            // while it is still 0, so the first corrected frame
                                            // fixes it. A value other than 3 calls
                                            // utils.stopSound2(), while 3 with SOUNDSEL 1 calls
                                            // utils.playSound2(200). All of this runs only while
                                            // correction is on.
                                            if (PTDCommon.firmware_version == 0) {
                                                PTDCommon.firmware_version = txData[16];
                                                Log.d("sdsd", "firmware read");
                                            }
                                            if (PTDCommon.firmware_version != 0x03) {
                                                utils.stopSound2();
                                                Log.d("RAW", "PTD-200 : POWER GOING TO STOP");
                                            } else if (PTDCommon.firmware_version == 0x03) {
                                                if (PTDCommon.SOUNDSEL == 1) {
                                                    utils.playSound2(200);
                                                }
                                            }
                                        }
                                        // Results pass through utils.roundUp2 with 2 as the second
                                        // argument. The ambient result is the averaged degree, not
                                        // the raw reading.
                                        tempobject_temp = utils.roundUp2(objectTemp, 2);
                                        tempambient_temp = utils.roundUp2(avrambdegree, 2);
                                        temphuman_temp = utils.roundUp2(humanTemp, 2);

                                        Log.d("RAW", "PTD-200 : ################################################################");
                                        Log.d("RAW", "firmware_version : " + PTDCommon.firmware_version);
                                        Log.d("RAW", "tempobject_temp : " + tempobject_temp + " tempambient_temp : " + tempambient_temp + " avrambslope : " + avrambslope + " temphuman_temp : " + temphuman_temp);
                                        Log.d("RAW", "correction_apy_count : " + correctionCount + " correction_aply : " + correctionEnabled);
                                        // Writes one comma-separated line of 15 fields per frame,
                                        // stamped with the time of day, through utils.writeLog,
                                        // but only when UseRealTimeLog is true.
                                        if (UseRealTimeLog) {
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                            String currentDateTimeString = simpleDateFormat.format(new Date());
                                            utils.writeLog(String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                                                    currentDateTimeString,
                                                    coefficients_cnt,
                                                    coefficientValues[0],
                                                    coefficientValues[1],
                                                    rawObjectTemp,//Raw 온도
                                                    rawAmbientTemp,
                                                    tempobject_temp,
                                                    tempambient_temp,
                                                    avrambslope,
                                                    correctionCount,
                                                    correctionEnabled,
                                                    correction,
                                                    correctionIntercept,
                                                    correctionSlope,
                                                    PTDCommon.firmware_version));
                                        }

                                        // Reached only when every step above finished. A frame
                                        // that throws leaves this count unchanged, while run() has
                                        // already counted it in Total_Count.
                                        PTDCommon.Success_Count +=1;
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    }
                    break;
            }
            // The null-message return above skips this call; every other message reaches it.
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the recorder on first use, then loops until interrupted: probe, full read, decode,
     * post.
     */
    @Override
    public void run() {
        int minBufferSize = 0;
        if (audioRecord == null) {
            // The pulse-length ranges in parsePcm() are sample counts at this rate. The buffer
            // size is raised to at least 20480, and the same number becomes the short array
            // length.
            sampleRate = 44100;
            channelConfig = AudioFormat.CHANNEL_IN_MONO;
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            if(minBufferSize < 20480 ) minBufferSize =  20480;
            if (minBufferSize <= 0) {
                Log.d("RECORD", "getMinBufferSize failed: error=" + minBufferSize);
                return;
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, minBufferSize);
            audioBuffer = new short[minBufferSize];
        }
        Log.d("RECORD", "minBuffSize = " + minBufferSize);
        try {
            // If startRecording() leaves the recorder in any state other than recording,
            // RECORING_USED_BY is set and the thread leaves through finally.
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                PTDCommon.RECORING_USED_BY = true;
                Log.d("RECORD", "RECORING_USED_BY ANOTHER APP ");
                return;
            }

            PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_START;
            while (!Thread.currentThread().isInterrupted()) {
                while (true) {
                    // Only a positive pcmStarted() on this 512-sample probe triggers the full
                    // read. That read refills audioBuffer from index 0, so the probe samples
                    // themselves are not parsed.
                    int readSize = audioRecord.read(audioBuffer, 0, 512);
                    if (readSize > 0) {
                        if (pcmStarted(audioBuffer, readSize)) {
                            readSize = audioRecord.read(audioBuffer, 0, audioBuffer.length);
                            Log.d("RECORD", "Read Record len=" + readSize);
                            if (readSize > 0) {
                                byte[] arrayOfByte = parsePcm(audioBuffer, readSize);
                                if (arrayOfByte != null) {
                                    Log.d("RECORD", "Recording...len=" + readSize + "result len=" + arrayOfByte.length);
                                    if (arrayOfByte.length > 0) {
                                        // A result of a single nibble is logged as an error. Like
                                        // any other outcome after a detected start, it returns to
                                        // the interrupt check.
                                        if (arrayOfByte.length < 2) {
                                            Log.d("RECORD", "Error");
                                            break;
                                        }
                                        // The frame goes to the handler thread as a copy in
                                        // msg.obj, with its length in arg1. Total_Count counts
                                        // frames posted, not frames fully decoded.
                                        Message message = Message.obtain();
                                        message.what = 1;
                                        message.arg1 = arrayOfByte.length;
                                        message.arg2 = 0;
                                        byte[] data = new byte[message.arg1];
                                        System.arraycopy(arrayOfByte, 0, data, 0, message.arg1);
                                        message.obj = data;
                                        resultHandler.sendMessage(message);
                                        PTDCommon.Total_Count += 1;
                                    }
                                }
                            }
                            // After any detected start, whether or not it decoded, control returns
                            // to the interrupt check. Otherwise, also after a failed read, the
                            // loop sleeps 1 ms and listens again, and an interrupt during that
                            // sleep ends the thread through InterruptedException.
                            break;
                        }
                    }
                    Thread.sleep(1);
                }

            }

        } catch (InterruptedException ie) {
            Log.d("RECORD", "RecordAudioThread InterruptedException");
        } finally {
            // Runs after an interrupt, after the busy-recorder return, or after an exception from
            // the loop. It stops and releases the recorder and sets TEMPREADTHREAD_STATUS to STOP,
            // but only when a recorder exists.
            if (audioRecord != null) {
                Log.e("HSTEST", "ERROR1");
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_STOP;
            }
            Log.d("RECORD", "RecordAudioThread complete, thread exit");
        }
    }

}
