/*
 * Reads and writes typed values in one private SharedPreferences file that is opened once and
 * cached in a static field. Each write is committed synchronously, so the value is on disk before
 * the method returns. saveAll puts many values into a single commit.
 */
package com.ixnevo.flow.net.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnevo.flow.net.AppConfig;

import java.util.HashMap;
import java.util.Set;

/**
 *
 * 存储工具类
 */

public class PrefsHelper {

    /**
     * Cached from the first context passed in. The file is named by AppConfig.appId at that moment
     * and opened in private mode. Later contexts, and later changes to appId, do not change which
     * file is used.
     */
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(AppConfig.appId, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs = getPrefs(context);
        // commit blocks until the write finishes, so calling these methods on the main thread
        // waits on disk I/O.
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void saveString(Context context, String key, String value) {
        prefs = getPrefs(context);
        prefs.edit().putString(key, value).commit();
    }

    public static void saveLong(Context context, String key, long value) {
        prefs = getPrefs(context);
        prefs.edit().putLong(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        prefs = getPrefs(context);
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        prefs = getPrefs(context);
        return prefs.getBoolean(key, defValue);
    }

    public static void saveAll(Context context, HashMap<String, Object> values) {
        prefs = getPrefs(context);
        SharedPreferences.Editor ed = prefs.edit();
        // A null or empty map returns before commit, so nothing is written and the unused editor
        // is discarded.
        if (values == null || values.isEmpty()) {
            return;
        }
        Set<String> keys = values.keySet();
        for (String key : keys) {
            // Only Integer, Boolean, Long, String and Float values are stored, and values of any
            // other type, including null, are skipped without notice. Example: a Double 1.5 is not
            // written.
            if (values.get(key) instanceof Integer) {
                ed.putInt(key, Integer.parseInt(values.get(key).toString()));
            } else if (values.get(key) instanceof Boolean) {
                ed.putBoolean(key, Boolean.parseBoolean(values.get(key).toString()));
            } else if (values.get(key) instanceof Long) {
                ed.putLong(key, Long.parseLong(values.get(key).toString()));
            } else if (values.get(key) instanceof String) {
                ed.putString(key, values.get(key).toString());
            } else if (values.get(key) instanceof Float) {
                ed.putFloat(key, Float.parseFloat(values.get(key).toString()));
            }
        }
        // One commit writes the whole batch, rather than one disk write per key.
        ed.commit();
    }


}
