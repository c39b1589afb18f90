/*
 * Caches one SharedPreferences file in memory and writes to it either at once or in batches. put
 * stores a value in the values map and, while autoCommit is on, also writes it straight through.
 * After setAutoCommit(false), writes stay in memory until commit() flushes the entries that differ
 * from committedValues and turns autoCommit back on. get loads the whole file into both maps on
 * the first miss for a stored key, then answers from memory. The file is opened through the
 * application context, so it works only after TemperatureApplication.onCreate has run.
 */
package com.alronor.temperandroid.partrontemperlib.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.alronor.temperandroid.partrontemperlib.TemperatureApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseSharedPrefModel {
    private String prefName;
    private int prefMode;
    private AtomicBoolean autoCommit = new AtomicBoolean(true);
    private AtomicBoolean commitOnUiThread = new AtomicBoolean(false);
    /**
     * Latest value per key, including values not yet written while autoCommit is off.
     */
    private Map<String, Object> values;
    /**
     * Value per key that was last written by commit() or loaded from the file; commit() uses it to
     * skip unchanged entries.
     */
    private Map<String, Object> committedValues;

    public BaseSharedPrefModel() {
    }

    public BaseSharedPrefModel(String preferenceName, int mode) {
        this.setPrefName(preferenceName);
        this.setPrefMode(mode);
    }

    public BaseSharedPrefModel(String prefName, int prefMode, boolean consolidateSynchedPrefs) {
        this.setPrefName(prefName);
        this.setPrefMode(prefMode);
    }

    private void commitEditor(Editor editor) {
        // apply() writes asynchronously and needs API 9 or later. commit() blocks until the write
        // finishes, so it is used on older devices or when commitOnUiThread is set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !this.commitOnUiThread.get()) {
            editor.apply();
        } else {
            editor.commit();
        }

    }

    /**
     * Integer, Boolean, Long and Float keep their type. Any other object, including Double, is
     * stored as its toString() text, so 0.25 comes back from the file as the String "0.25".
     */
    private void putValue(Editor editor, String key, Object value) {
        if(value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if(value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if(value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if(value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if(value != null) {
            editor.putString(key, value.toString());
        } else {
            editor.putString(key, null);
        }

    }

    private SharedPreferences getPreferences() {
        return this.getContext().getSharedPreferences(this.getPrefName(), this.getPrefMode());
    }

    protected Map<String, Object> getValues() {
        if(this.values == null) {
            this.values = new HashMap<String, Object>();
        }

        return this.values;
    }

    protected Map<String, Object> getCommittedValues() {
        if(this.committedValues == null) {
            this.committedValues = new HashMap<String, Object>();
        }

        return this.committedValues;
    }

    public void clear() {
        Editor editor = this.getPreferences().edit();
        editor.clear();
        this.commitEditor(editor);
        this.getValues().clear();
        this.getCommittedValues().clear();
        this.setAutoCommit(true);
    }

    public void commit() {
        if(!this.autoCommit.get()) {
            Editor editor = this.getPreferences().edit();
            Iterator<Entry<String, Object>> it = this.getValues().entrySet().iterator();

            while(it.hasNext()) {
                Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                // Compares by reference, so a key is rewritten whenever its value is a different
                // object from the recorded one, even if the two are equal.
                if(!this.getCommittedValues().containsKey(key) || this.getCommittedValues().get(key) != value) {
                    this.putValue(editor, key, value);
                    this.getCommittedValues().put(key, value);
                }
            }

            this.commitEditor(editor);
            this.setAutoCommit(true);
        }

    }

    public Object get(String key) {
        return this.get(key, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        // A key held in memory is returned without reading the file, even if the file has changed
        // since.
        if(!this.getValues().containsKey(key)) {
            SharedPreferences preferences = this.getPreferences();
            if(preferences.contains(key)) {
                Iterator<? extends Entry<String, ?>> it = preferences.getAll().entrySet().iterator();

                while(it.hasNext()) {
                    Entry<String, ?> entry = it.next();
                    // In-memory entries win over stored ones, so uncommitted batch values survive
                    // the load.
                    if(!this.getValues().containsKey(entry.getKey())) {
                        this.getValues().put(entry.getKey(), entry.getValue());
                        this.getCommittedValues().put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        // A key stored with a null value counts as present, so null is returned instead of the
        // default. The cast is unchecked, so a type mismatch shows up only where the caller uses
        // the result.
        if(this.getValues().containsKey(key)) {
            return (T) this.getValues().get(key);
        } else {
            return defaultValue;
        }
    }

    public Context getContext() {
        return TemperatureApplication.getAppContext();
    }

    public int getPrefMode() {
        return this.prefMode;
    }

    public String getPrefName() {
        return this.prefName;
    }

    public void put(String key, int value) {
        this.put(key, Integer.valueOf(value));
    }

    public void put(String key, long value) {
        this.put(key, Long.valueOf(value));
    }

    public void put(String key, Object value) {
        // Only the file is written here. committedValues is not updated, so a later batch commit
        // compares against whatever it held before.
        if(this.autoCommit.get()) {
            Editor editor = this.getPreferences().edit();
            this.putValue(editor, key, value);
            this.commitEditor(editor);
        }

        this.getValues().put(key, value);
    }

    public void put(String key, boolean value) {
        this.put(key, Boolean.valueOf(value));
    }

    /**
     * Removes the entry from storage and from both in-memory maps. autoCommit stays as it is.
     */
    public void remove(String key) {
        Editor editor = this.getPreferences().edit();
        editor.remove(key);
        this.commitEditor(editor);
        this.getValues().remove(key);
        this.getCommittedValues().remove(key);
    }

    public void setAutoCommit(boolean autoCommitActive) {
        this.autoCommit.set(autoCommitActive);
    }

    public void setCommitOnUiThread(boolean commitOnUiThread) {
        this.commitOnUiThread.set(commitOnUiThread);
    }

    public void setPrefMode(int prefMode) {
        this.prefMode = prefMode;
    }

    public void setPrefName(String prefName) {
        this.prefName = prefName;
    }
}
