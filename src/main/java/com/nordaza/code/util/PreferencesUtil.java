/*
 * Reads and writes one private SharedPreferences file named kutingshuo through the library
 * instance. getPreferences picks the typed getter from the runtime class of the default value, and
 * putPreferences picks the typed setter from the value's class, so a key has to be read with a
 * default of the type it was written with. Writes go through commit, which saves synchronously.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordaza.code.base.KutingshuoLibrary;

/**
 * SharedPreferences 读写, 类型由默认值决定
 */
public class PreferencesUtil {
    public static final String PREFERENCES_NAME = "kutingshuo";

    private static SharedPreferences getSharedPreferences() {
        return KutingshuoLibrary.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value of the default's type, or the default when the key is absent or
     * holds another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPreferences(String key, T defaultValue) {
        SharedPreferences sp = getSharedPreferences();
        // An absent key returns the default before any typed getter runs, so a null default is
        // fine here.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        // A typed getter throws ClassCastException when the stored value has another type, such as
        // an int read with a boolean default; the catch answers with the default.
        try {
            Object value;
            // For example, getPreferences("PMEMORY_CAN_USED", false) takes this branch and reads a
            // boolean.
            if (defaultValue instanceof Boolean) {
                value = sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                value = sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                value = sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                value = sp.getFloat(key, (Float) defaultValue);
            } else {
                // Any other default type, null included, is read as a String; a non-null default
                // of another class makes the (String) cast throw, and the catch returns the
                // default.
                value = sp.getString(key, (String) defaultValue);
            }
            // The unchecked cast holds because the branch was chosen by the default's own class.
            return (T) value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static void putPreferences(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // A null value deletes the key instead of storing anything.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other object, a Double for instance, is stored as its toString text and reads
            // back only as a String.
            editor.putString(key, value.toString());
        }
        // commit blocks until the file is written; its boolean result is ignored.
        editor.commit();
    }

    public static void removePreferences(String key) {
        getSharedPreferences().edit().remove(key).commit();
    }
}
