package com.alronor.temperandroid.partrontemperlib.sharedpref;

import android.content.Context;

public class TemperaturePreference extends BaseSharedPrefModel {

    /**
     * Eager singleton. The private constructor leaves prefName and prefMode unset, and the getter
     * overrides below supply them.
     */
    private static TemperaturePreference instance = new TemperaturePreference();

    /**
     * Constructors
     **/
    private TemperaturePreference() {
    }

    public int get_THRESHOLD() {
        // The casts require the stored type to match. A key written with a different type fails
        // with ClassCastException.
        return (Integer) get("m_threshold", (int) 2000);
    }

    public void set_THRESHOLD(int threshold) {
        put("m_threshold", (Object) threshold);
    }

    public int get_SCREEN_POSITION() {
        return (Integer) get("m_screen_position", (int) 0);
    }

    public void set_SCREEN_POSITION(int screen) {
        this.put("m_screen_position", (Object) screen);
    }


    public int get_SOUND_SEL() {
        return (Integer) get("m_sound_select", (int) 0);
    }

    public void set_SOUND_SEL(int beep) {
        this.put("m_sound_select", (Object) beep);
    }


    public int get_m_11() {
        return (Integer) get("m_11", (int) 30);
    }

    public void set_m_11(int dd) {
        this.put("m_11", (Object) dd);
    }

    public Double get_m_00() {
        // Parsing through toString() accepts both forms: a cached Double, or a String loaded from
        // storage. For example, put 0.5 is stored as "0.5" and read back as 0.5.
        return (Double) Double.valueOf(get("m_00", (Object) (0.1)).toString());
    }

    public void set_m_00(Double aa) {
        this.put("m_00", (Object) aa);
    }


    /**
     * Gets the singleton instance of the TemperaturePreference class.
     *
     * @return The TemperaturePreference instance.
     */
    public static TemperaturePreference get() {
        return instance;
    }

    /* Temperature Unit (F/C)
     *
     * @return unit index (Default : 0)
     */
    public int getTempUnit() {
        return (Integer) get("temp_unit", 0);
    }
    public void setKeyTempUnit(int value) {
        put("temp_unit", value);
    }

    //AppStart
    public int getKeyAppStart() {
        return (Integer) get("app_start", 0);
    }
    public void setKeyAppStart(int value) {
        put("app_start", value);
    }

    /* Moving average for object temperature
     *
     * @return (Default : 3)
     */
    public int getObjectMAVR() {
        return (Integer) get("object_mavr", 3);
    }
    public void setObjectMAVR(int value) {
        put("object_mavr", value);
    }

    /* Moving average for ambient temperature
     *
     * @return (Default : 3)
     */
    public int getAmbientMAVR() {
        return (Integer) get("ambient_mavr", 3);
    }

    public void setAmbientMAVR(int value) {
        put("ambient_mavr", value);
    }

    public String getRecentConnectedBleAddress() {
        return (String) get("ble_address", null);
    }

    public void setRecentConnectedBleAddress(String value) {
        put("ble_address", value);
    }

    public int getTutorialDisable() {
        return (Integer) get("tutorial_disable", 0);
    }

    public void setTutorialDisable(int value) {
        put("tutorial_disable", value);
    }

    /*
     *   Alarm
     */
    public void setAlarmStartTime(long value) {
        // The flag is never cleared here, so every later write through this singleton uses the
        // blocking commit().
        this.setCommitOnUiThread(true);
        put("alarm_start_time", value);
    }

    public long getAlarmStartTime() {
        // The Long default (0L) matches putLong storage, so the cast succeeds when no value
        // exists.
        return (Long) get("alarm_start_time", 0L);
    }


    public void setAlarmDuration(int value) {
        put("alarm_duration", value);
    }

    public void setAlarmHour(int value) {
        put("alarm_hour", value);
    }

    public void setAlarmMin(int value) {
        put("alarm_min", value);
    }

    public void setAlarmSec(int value) {
        put("alarm_sec", value);
    }


    public int getAlarmDuration() {
        return (Integer) get("alarm_duration", 0);
    }

    public int getAlarmHour() {
        return (Integer) get("alarm_hour", 0);
    }

    public int getAlarmMin() {
        return (Integer) get("alarm_min", 0);
    }

    public int getAlarmSec() {
        return (Integer) get("alarm_sec", 0);
    }

    public int getisAlarmSet() {
        return (Integer) get("alarm_set", 0);
    }

    public int getisAlarmRpt() {
        return (Integer) get("alarm_rpt", 0);
    }

    public void setisAlarmSet(int value) {
        put("alarm_set", value);
    }

    public void setisAlarmRpt(int value) {
        put("alarm_rpt", value);
    }


    /**
     * The fixed name overrides prefName, so setPrefName has no effect on this class.
     */
    @Override
    public String getPrefName() {
        return "temperature";
    }

    /**
     * The fixed mode overrides prefMode, so setPrefMode has no effect on this class.
     */
    @Override
    public int getPrefMode() {
        return Context.MODE_PRIVATE;
    }

}
