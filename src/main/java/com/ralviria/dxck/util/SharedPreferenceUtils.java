/*
 * Stores and reads values in the private preferences file dxck_config, choosing the typed accessor
 * from the runtime type. Boolean and Integer keep their types, and anything else is saved as text.
 */
package com.ralviria.dxck.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取，按默认值的类型读取
 */
public class SharedPreferenceUtils {

    private static final String FILE_NAME = "dxck_config";

    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Every other type, including Long, Float and null, is stored as its String.valueOf
            // text, so a null value is saved as the string "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read straight afterwards already sees the new value.
        editor.apply();
    }

    public static Object getData(Context context, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        }
        // The default must therefore be a Boolean, an Integer, a String or null; a null default
        // returns null when the key is absent.
        return sp.getString(key, (String) defValue);
    }
}
