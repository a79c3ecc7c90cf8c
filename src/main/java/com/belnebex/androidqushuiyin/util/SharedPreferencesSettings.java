/*
 * Thin wrapper that reads and writes string values in one private preferences file named by
 * PREFERENCE_NAME.
 */
package com.belnebex.androidqushuiyin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置存储，所有键值都放在同一个 SharedPreferences 文件里。
 */
public class SharedPreferencesSettings {

    public static final String PREFERENCE_NAME = "qushuiyin_settings";

    private final SharedPreferences preferences;

    public SharedPreferencesSettings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getPreferenceValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setPreferenceValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value. A process kill before the write finishes can lose it.
        preferences.edit().putString(key, value).apply();
    }
}
