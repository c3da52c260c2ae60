/*
 * Reads device details: a sanitized model name, whether a permission is granted, and a device id.
 * The id is ANDROID_ID when that is non-empty. Otherwise it is the telephony device id when
 * READ_PHONE_STATE is granted, then the first line of a network interface's address file, and
 * finally a random UUID with an "a_" prefix, so a non-empty string is returned.
 */
package com.ixnevo.flow.net.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfo {



    public static String getModel() {
        String model = Build.MODEL;
        model = model == null ? "" : model;
        return StringUtils.sanitize(model);
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean granted;
        // From API 23, checkSelfPermission is called through reflection, and any reflection error
        // counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Method checkMethod = contextClass.getMethod("checkSelfPermission", new Class[]{String.class});
                int result = (Integer) checkMethod.invoke(context, new Object[]{permission});
                granted = result == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                granted = false;
            }
        } else {
            // Before API 23 the package manager check is used, which reports what this app's own
            // package was granted.
            PackageManager pm = context.getPackageManager();
            granted = pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }

        return granted;
    }

    @SuppressLint("MissingPermission")
    public static String getAndroidDeviceId(Context context) {
        String deviceId = null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A non-empty ANDROID_ID is used outright, and none of the fallback sources below are
        // read.
        if (TextUtils.isEmpty(androidId)) {
            JSONObject eventInfo = null;
            try {
                eventInfo = new JSONObject();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without READ_PHONE_STATE the telephony id is skipped and deviceId stays null,
                // leaving the address file as the next source.
                if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    deviceId = tm.getDeviceId();
                }

                FileReader fileReader = null;

                // The wlan0 address file is tried first, and the eth0 file only if wlan0's is
                // missing. If eth0's is also missing, the exception reaches the outer catch and
                // the UUID fallback applies.
                try {
                    fileReader = new FileReader("/sys/class/net/wlan0/address");
                } catch (FileNotFoundException notFound) {
                    fileReader = new FileReader("/sys/class/net/eth0/address");
                }

                if (fileReader != null) {
                    BufferedReader bufferedReader = null;

                    try {
                        bufferedReader = new BufferedReader(fileReader, 1024);
                        String address = bufferedReader.readLine();
                        // The address is used only when the telephony id is empty, so a telephony
                        // id takes priority.
                        if (TextUtils.isEmpty(deviceId)) deviceId = address;
                    } catch (IOException readError) {
                    } finally {
                        if (fileReader != null) {
                            try {
                                fileReader.close();
                            } catch (IOException closeError) {
                                closeError.printStackTrace();
                            }
                        }

                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (IOException closeError) {
                                closeError.printStackTrace();
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            deviceId = androidId;
        }

        // Example: with no ANDROID_ID, no permission and no readable address file, the id becomes
        // "a_" followed by the 32 hex digits of a random UUID with its hyphens removed. Each call
        // makes a new random value, so callers must store it to keep it stable.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "a_" + UUID.randomUUID().toString().replaceAll("-", "");
        }
        Log.d("getDeviceInfo", "getDeviceInfo: " + deviceId);
        return deviceId;
    }

}
