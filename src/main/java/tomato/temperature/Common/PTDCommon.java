/*
 * Holds app-wide static constants and mutable flags that other classes read and write directly:
 * connection and display status flags, state codes for the temperature-read thread, message codes
 * paired by name with their intervals, recording command codes, permission request codes,
 * exit-popup reasons, and counters. SOUNDSEL is read once from TemperaturePreference when this
 * class is first loaded.
 */
package tomato.temperature.Common;

import tomato.temperature.sharedpref.TemperaturePreference;

public class PTDCommon {

    public static final int MAX_USER_NUM = 20;
    public static final int AVR_TIME = 5;

    /**
     * Read once at class initialization, so a later set_SOUND_SEL call changes the stored
     * preference but not this value until the process starts again.
     */
    public static final int SOUNDSEL = TemperaturePreference.get().get_SOUND_SEL();
    /**
     * Starts at 2000, the same value TemperaturePreference.get_THRESHOLD returns when no threshold
     * is stored.
     */
    public static int THRESH = 2000;
    public static boolean ConnectionStatus = false;
    public static boolean KFDA = false;
    public static boolean PTD200_FORCE = false;
    public static boolean displayTemperatureStatus = false;
    public static boolean surfaceMeasureStatus = false;
    public static boolean bodyBTNAnimationStatus = false;
    public static boolean RECORING_USED_BY = false;


    public static int TEMPREADTHREAD_UNKNOWN = 0x00;
    public static int TEMPREADTHREAD_STOP = 0x01;
    public static int TEMPREADTHREAD_START = 0x02;
    /**
     * Current thread state, starting at UNKNOWN (0); STOP is 1 and START is 2.
     */
    public static int TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_UNKNOWN;

    public static int selfTimerCNT = 3;

    //smart config msg, msg1/msg2
    public static final byte SMCONFIG1 = (byte) 0xB0;
    public static final byte SMCONFIG2 = (byte) 0xB1;

    //smart timer management msg, msg1/msg2
    public static final int RETRY_MSG = 0x0;
    public static final int SELF_TIMER_MSG = 0x01;
    public static final int VOLUME_UP = 0x02;

    /**
     * Each interval pairs by name with the message code above it: RETRY_MSG with 5000,
     * SELF_TIMER_MSG with 700 and VOLUME_UP with 1000.
     */
    public static final long RETRY_MSG_INTERVAL = 5000;
    public static final long SELF_TIMER_MSG_INTERVAL = 700;
    public static final long VOLUME_UP_INTERVAL = 1000;


    //MidTemp set
    public static boolean MTP1_READY = false;
    public static boolean MTP2_READY = false;

    public static final int PTD_REC_START = 0x50;
    public static final int PTD_REC_STOP = 0x51;
    public static final int PTD_REC_RESTART = 0x52;

    public static final int PERMIT_ALRONOR_TEMPER_RECORD_AUDIO = 0x0;
    public static final int PERMIT_ALRONOR_TEMPER_RECORD_SETTINGS_AUDIO = 0x1;
    public static final int PERMIT_ALRONOR_TEMPER_WRITE_EXTERNAL_STORAGE = 0x2;
    public static final int PERMIT_ALRONOR_TEMPER_READ_EXTERNAL_STORAGE = 0x3;

    public static final int EXIT_POPUP_PERMIT = 0x1;
    public static final int EXIT_POPUP_USEDRECORD = 0x2;

    public static int Success_Count = 1;
    public static int Total_Count = 1;

    public static int firmware_version = 0x00;
    public static float PRate = 0;
    public static int Poweron = 0x00;
    public static int timerwork = 0x00;


}
