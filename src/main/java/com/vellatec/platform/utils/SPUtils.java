/*
 * Wraps one private SharedPreferences file, chosen by name in the constructor, with typed getters
 * and setters.
 */
package com.vellatec.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装，每个 name 对应一个偏好文件
 */
public class SPUtils {

    private final SharedPreferences sp;

    public SPUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * 没有该 key 时返回 ""
     */
    public String getString(String key) {
        // A missing key gives an empty string, the same as a stored empty value.
        return sp.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        // apply makes the value visible to later reads at once and writes it to disk in the
        // background.
        sp.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
