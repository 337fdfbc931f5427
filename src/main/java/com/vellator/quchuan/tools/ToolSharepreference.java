/*
 * Reads and writes boolean flags in the private "user" preferences file, which CountDownUtil also
 * writes qhbTimes into.
 */
package com.vellator.quchuan.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class ToolSharepreference {
    private SharedPreferences preferences;

    public ToolSharepreference(Context context) {
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        // commit() writes synchronously before returning.
        preferences.edit().putBoolean(key, value).commit();
    }
}
