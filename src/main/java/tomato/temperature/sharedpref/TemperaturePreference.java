/*
 * Singleton over a private shared-preferences file named "temperature". It uses the base class's
 * get and put. Each setting has a key constant and a getter/setter pair, and each getter passes
 * the default value for that key.
 */
package tomato.temperature.sharedpref;

import android.content.Context;

import com.alronor.temperandroid.partrontemperlib.sharedpref.BaseSharedPrefModel;

/***********************
 Example
 // get the value
 TemperaturePreference.get().getTutorialDisable();

 // set the value of
 TemperaturePreference.get().setObjectMAVR(25);
 ***********************/

public class TemperaturePreference extends BaseSharedPrefModel {
    // preference name and key(Please write the constants)++ ++ ++ ++
    private static final String   PREF_KEY                  = "temperature";

    /**
     * These strings are the keys written to disk, so renaming one leaves values saved under the
     * old key unread.
     */
    private static final String   KEY_TUTORIAL_DISABLE      = "tutorial_disable";
    private static final String   KEY_BLE_ADDRESS           = "ble_address";
    private static final String   KEY_APP_START             = "app_start";
    private static final String   KEY_ALARM_START_TIME      = "alarm_start_time";
    private static final String   KEY_ALARM_DURATION        = "alarm_duration";
    private static final String   KEY_ALARM_HOUR            = "alarm_hour";
    private static final String   KEY_ALARM_MIN             = "alarm_min";
    private static final String   KEY_ALARM_SEC             = "alarm_sec";
    private static final String   KEY_IS_ALARM_SET          = "alarm_set";
    private static final String   KEY_IS_ALARM_RPT          = "alarm_rpt";
    private static final String   KEY_TEMP_UNIT             = "temp_unit";
    private static final String   KEY_OBJECT_MAVR           = "object_mavr";
    private static final String   KEY_AMBIENT_MAVR          = "ambient_mavr";
    private static final String   KEY_M_00                  = "m_00";
    private static final String   KEY_M_11                  = "m_11";
    private static final String   KEY_THRESHOLD               = "m_threshold";
    private static final String   KEY_SCREEN_POSITION       = "m_screen_position";
    private static final String   KEY_SOUND_SEL             = "m_sound_select";
    private static final String   KEY_LAST_TEMP             = "m_last_temp";
    private static final String   KEY_S_HEALTH              = "m_s_health";



    // preference name and key(Please write the constants)-- -- -- --




    private static TemperaturePreference instance = new TemperaturePreference();

    /**
     * The single instance is created when the class loads, so every caller shares it, including
     * the PTDCommon.SOUNDSEL initializer.
     */
    public static TemperaturePreference get() {
        return instance;
    }

    /**
     * Private, so get() is the only way to reach the instance.
     */
    private TemperaturePreference() {
        // no-op, to prevent external instantiation
    }

    @Override
    public String getPrefName() {
        return PREF_KEY;
    }

    @Override
    public int getPrefMode() {
        // Restricts the file to this app's process user.
        return Context.MODE_PRIVATE;
    }

    // Method definition start Please write the getter of variable, setter) ++ ++ ++ ++
    public int getTutorialDisable(){
        return get(KEY_TUTORIAL_DISABLE, 0);
    }
    public void setTutorialDisable(int checked) {
        put(KEY_TUTORIAL_DISABLE, checked);
    }

    public String getRecentConnectedBleAddress(){
        // A null default means no device address has been saved.
        return get(KEY_BLE_ADDRESS, null);
    }
    public void setRecentConnectedBleAddress(String ble) {
        put(KEY_BLE_ADDRESS, ble);
    }

    public int getTempUnit(){
        return get(KEY_TEMP_UNIT, 0);
    }
    public void setKeyTempUnit(int unit){
        put(KEY_TEMP_UNIT, unit);
    }

    public int getKeyAppStart(){
        return get(KEY_APP_START, 0);
    }
    public void setKeyAppStart(int app_start){
        put(KEY_APP_START, app_start);
    }

    /**
     * The 0L literal picks the long overload of get; a plain 0 would pick the int one.
     */
    public long getAlarmStartTime(){ return get(KEY_ALARM_START_TIME, 0L);}
    public void setAlarmStartTime(long enterTimeMili){
        // Only this setter switches the base class's commit-on-UI-thread flag before writing, and
        // nothing in this class switches it back.
        setCommitOnUiThread(true);
        put(KEY_ALARM_START_TIME, enterTimeMili);
    }


    public int getAlarmDuration(){ return get(KEY_ALARM_DURATION, 0);}
    public void setAlarmDuration(int alarm_duration){
        put(KEY_ALARM_DURATION, alarm_duration);
    }

    public int getAlarmHour(){
        return get(KEY_ALARM_HOUR, 0);
    }
    public void setAlarmHour(int alarm_hour){
        put(KEY_ALARM_HOUR, alarm_hour);
    }

    public int getAlarmMin(){
        return get(KEY_ALARM_MIN, 0);
    }
    public void setAlarmMin(int alarm_min){
        put(KEY_ALARM_MIN, alarm_min);
    }

    public int getAlarmSec(){
        return get(KEY_ALARM_SEC, 0);
    }
    public void setAlarmSec(int alarm_sec){
        put(KEY_ALARM_SEC, alarm_sec);
    }

    /**
     * The alarm set and repeat flags are stored as ints, 0 by default.
     */
    public int getisAlarmSet(){
        return get(KEY_IS_ALARM_SET, 0);
    }
    public void setisAlarmSet(int checked){
        put(KEY_IS_ALARM_SET, checked);
    }

    public int getisAlarmRpt(){
        return get(KEY_IS_ALARM_RPT, 0);
    }
    public void setisAlarmRpt(int checked){
        put(KEY_IS_ALARM_RPT, checked);
    }

    /**
     * Both moving-average settings default to 3.
     */
    public int getObjectMAVR(){
        return get(KEY_OBJECT_MAVR, 3);
    }
    public void setObjectMAVR(int obj_mavr){
        put(KEY_OBJECT_MAVR, obj_mavr);
    }

    public int getAmbientMAVR(){
        return get(KEY_AMBIENT_MAVR, 3);
    }
    public void setAmbientMAVR(int amb_mavr){
        put(KEY_AMBIENT_MAVR, amb_mavr);
    }

    /**
     * Casting the default to Object selects the generic get. The result's string form is then
     * parsed, so the default 0.1 becomes "0.1" and then 0.1.
     */
    public Double get_m_00(){return Double.valueOf(get(KEY_M_00, (Object) 0.1).toString());}
    public void set_m_00(Double a){
        put(KEY_M_00, a);}

    /**
     * Defaults to 30 when unset.
     */
    public int get_m_11(){
        return get(KEY_M_11, 30);
    }
    public void set_m_11(int a){ put(KEY_M_11, a);}

    public int get_THRESHOLD(){
        return get(KEY_THRESHOLD, 2000);
    }
    public void set_THRESHOLD(int a){
        put(KEY_THRESHOLD, a);
    }

    /**
     * TemperatureUserRecordActivity treats 0 as portrait and any other value as reverse portrait.
     */
    public int get_SCREEN_POSITION(){
        return get(KEY_SCREEN_POSITION, 0);
    }
    public void set_SCREEN_POSITION(int a){
        put(KEY_SCREEN_POSITION, a);
    }

    /**
     * Also read once into PTDCommon.SOUNDSEL when that class loads.
     */
    public int get_SOUND_SEL(){
        return get(KEY_SOUND_SEL, 0);
    }
    public void set_SOUND_SEL(int a){
        put(KEY_SOUND_SEL, a);
    }

    public int get_LAST_TEMP(){
        return get(KEY_LAST_TEMP, 0);
    }
    public void set_LAST_TEMP(int a){
        put(KEY_LAST_TEMP, a);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean get_S_HEALTH(){
        return get(KEY_S_HEALTH, false);
    }
    public void set_S_HEALTH(boolean a){
        put(KEY_S_HEALTH, a);
    }

    // Method definition end --


}
