/*
 * Exposes the app's settings as typed getters and setters over one eagerly created shared
 * instance: threshold, temperature unit, moving averages, last device address and alarm fields.
 * Each pair uses a fixed key and default. The value type is inferred from the default, so the int
 * getters unbox an Integer and getAlarmStartTime unboxes a Long. The overrides at the end pin
 * storage to the private "temperature" file, so the base class's name and mode fields go unused.
 */
package com.alronor.temperandroid.partrontemperlib.sharedpref;

import android.content.Context;

public class TemperaturePreference extends BaseSharedPrefModel {

    private static TemperaturePreference instance = new TemperaturePreference();

    /**
     * Constructors
     **/
    private TemperaturePreference() {
    }

    public int get_THRESHOLD() {
        // The stored type must match the default's. A key written with a different type fails
        // with ClassCastException.
        return get("m_threshold", 2000);
    }

    public void set_THRESHOLD(int threshold) {
        // The int overload boxes to Integer, which putValue stores with putInt, matching the
        // Integer default in the getter.
        put("m_threshold", threshold);
    }

    public int get_SCREEN_POSITION() {
        return get("m_screen_position", 0);
    }

    public void set_SCREEN_POSITION(int screen) {
        this.put("m_screen_position", screen);
    }


    public int get_SOUND_SEL() {
        return get("m_sound_select", 0);
    }

    public void set_SOUND_SEL(int beep) {
        this.put("m_sound_select", beep);
    }


    public int get_m_11() {
        return get("m_11", 30);
    }

    public void set_m_11(int m11) {
        this.put("m_11", m11);
    }

    /**
     * Doubles are stored as text, so the cached value is a Double after a put but a String after
     * loading from the file. Going through toString handles both: 0.1 and "0.1" each give 0.1.
     */
    public Double get_m_00() {
        return Double.valueOf(get("m_00", (Object) 0.1).toString());
    }

    public void set_m_00(Double m00) {
        this.put("m_00", m00);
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
        return get("temp_unit", 0);
    }
    public void setKeyTempUnit(int value) {
        put("temp_unit", value);
    }

    //AppStart
    public int getKeyAppStart() {
        return get("app_start", 0);
    }
    public void setKeyAppStart(int value) {
        put("app_start", value);
    }

    /* Moving average for object temperature
     *
     * @return (Default : 3)
     */
    public int getObjectMAVR() {
        return get("object_mavr", 3);
    }
    public void setObjectMAVR(int value) {
        put("object_mavr", value);
    }

    /* Moving average for ambient temperature
     *
     * @return (Default : 3)
     */
    public int getAmbientMAVR() {
        return get("ambient_mavr", 3);
    }

    public void setAmbientMAVR(int value) {
        put("ambient_mavr", value);
    }

    public String getRecentConnectedBleAddress() {
        // The null default makes T a String; this returns null when no address has been stored.
        return get("ble_address", null);
    }

    public void setRecentConnectedBleAddress(String value) {
        put("ble_address", value);
    }

    public int getTutorialDisable() {
        return get("tutorial_disable", 0);
    }

    public void setTutorialDisable(int value) {
        put("tutorial_disable", value);
    }

    /*
     *   Alarm
     */
    public void setAlarmStartTime(long value) {
        // The flag stays set on the shared instance, so every later write through it also commits
        // synchronously.
        this.setCommitOnUiThread(true);
        put("alarm_start_time", value);
    }

    public long getAlarmStartTime() {
        // The 0L default makes the stored Long come back unboxed; put(String, long) writes it with
        // putLong.
        return get("alarm_start_time", 0L);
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
        return get("alarm_duration", 0);
    }

    public int getAlarmHour() {
        return get("alarm_hour", 0);
    }

    public int getAlarmMin() {
        return get("alarm_min", 0);
    }

    public int getAlarmSec() {
        return get("alarm_sec", 0);
    }

    public int getisAlarmSet() {
        return get("alarm_set", 0);
    }

    public int getisAlarmRpt() {
        return get("alarm_rpt", 0);
    }

    public void setisAlarmSet(int value) {
        put("alarm_set", value);
    }

    public void setisAlarmRpt(int value) {
        put("alarm_rpt", value);
    }


    @Override
    public String getPrefName() {
        return "temperature";
    }

    @Override
    public int getPrefMode() {
        return Context.MODE_PRIVATE;
    }

}
