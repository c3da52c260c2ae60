/*
 * Resolves ids from preferences. getUid returns the stored uid, or stores and returns the temp id
 * while the uid is still the default. getRealUid returns "" unless the uid differs from both.
 * getDeviceId caches the device id in AppConfig, loading it from the "did" preference or creating
 * and saving it once.
 */
package com.ixnevo.flow.net.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevo.flow.net.AppConfig;

// uid永远不会为空, 赋值为tempid
public class UserIdHelper {
    public static String getUid(Context context) {
        Context appContext = context.getApplicationContext();
        String uid = PrefsHelper.getString(appContext, "uid", AppConfig.defaultId);
        String tempId = getTempId(appContext);
        if (uid.equals(AppConfig.defaultId)){
            PrefsHelper.saveString(appContext, "uid", tempId);
            return tempId;
        }

        return uid;
    }

    public static String getTempId(Context context) {
        return PrefsHelper.getString(context, "temp_id", AppConfig.defaultId);
    }

    // 没有真实id,只有临时id时,返回空
    public static String getRealUid(Context context) {
        Context appContext = context.getApplicationContext();
        String uid = PrefsHelper.getString(appContext, "uid", AppConfig.defaultId);
        if (uid.equals(AppConfig.defaultId) || uid.equals(getTempId(appContext))) {
            return "";
        }

        return uid;
    }

    public static String getDeviceId(Context context) {
        // Example: on first launch there is no "did" preference, so DeviceInfo creates an id and
        // it is saved. Later launches read the saved value, so even a random fallback id stays
        // stable.
        if (TextUtils.isEmpty(AppConfig.deviceId)) {
            AppConfig.deviceId = PrefsHelper.getString(context, "did", null);
            if (TextUtils.isEmpty(AppConfig.deviceId)) {
                String id = DeviceInfo.getAndroidDeviceId(context);
                PrefsHelper.saveString(context, "did", id);
                AppConfig.deviceId = id;
            }
        }
        return AppConfig.deviceId;
    }
}
