/*
 * Sends an app-info report for an event through the report API, with the app id and key from
 * AppConfig, the stored "app" preference, a fixed version string, and the user and device ids from
 * UserIdHelper.
 */
package com.ixnevo.flow.net.service;

import android.content.Context;

import rx.Observable;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.api.ApiFactory;
import com.ixnevo.flow.net.util.PrefsHelper;
import com.ixnevo.flow.net.util.UserIdHelper;

public class AppService extends ServiceBase {

    public AppService(Context context) {
        super(context);
    }

    /**
     * The arguments are read when this method runs, not when the returned Observable is
     * subscribed.
     */
    public Observable<Void> uploadAppInfo(String event, String name) {
        return ApiFactory
                .getReportApi(appContext)
                .uploadAppInfo(event,
                        AppConfig.appId,
                        AppConfig.appKey,
                        PrefsHelper.getString(appContext, "app", ""),
                        "0.0.9",
                        UserIdHelper.getUid(appContext),
                        UserIdHelper.getDeviceId(appContext),
                        name
                );
    }

}
