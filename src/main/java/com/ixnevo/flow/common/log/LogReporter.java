/*
 * Uploads app-info log events through AppService, skipping kinds already sent. The init event is
 * deduplicated by a persisted preference flag, while the a, f and sf names use static flags that
 * last only as long as the process. A flag is set only after an upload succeeds. A failed upload
 * can therefore be retried by a later report call, and two calls made before the first succeeds
 * both send.
 */
package com.ixnevo.flow.common.log;

import android.content.Context;
import android.text.TextUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.ixnevo.flow.net.api.ApiObserver;
import com.ixnevo.flow.net.service.AppService;
import com.ixnevo.flow.net.util.PrefsHelper;

public class LogReporter {

    private Context appContext;
    private AppService logApi;

    /**
     * Static, so they are shared by every LogReporter instance and reset on process restart,
     * unlike the init preference.
     */
    private static boolean sentA = false;
    private static boolean sentF = false;
    private static boolean sentSf = false;

    public static final class Builder {
        private boolean enabled;

        public LogReporter build(Context context) {
            return new LogReporter(context, enabled);
        }
    }

    private LogReporter(){}

    private LogReporter(Context context, boolean enabled) {
        logApi = new AppService(context);
        // Stores the application context, so the reporter never holds on to an activity passed in.
        appContext = context.getApplicationContext();
    }

    public void report(final String event, final String name , int retry) {
        if (TextUtils.equals(event, "init") && PrefsHelper.getBoolean(appContext, "init_log", false)) return;
        if (TextUtils.equals(name, "a") && sentA) return;
        if (TextUtils.equals(name, "f") && sentF) return;
        if (TextUtils.equals(name, "sf") && sentSf) return;
        // The retry count is appended except for empty names and sf. For example, name f with
        // retry 2 sends f_2, sf is sent as sf, and a null or empty name goes unchanged.
        final String eventName = (TextUtils.isEmpty(name) || TextUtils.equals(name, "sf")) ? name : name + "_" + retry;
        logApi.uploadAppInfo(event, eventName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Void>() {
                    @Override
                    protected void onSuccess(Void aVoid) {
                        // The event is checked first, so a successful init report sets only the
                        // init preference, even when name is a, f or sf.
                        if (TextUtils.equals(event, "init")) {
                            PrefsHelper.saveBoolean(appContext, "init_log", true);
                        } else if (TextUtils.equals(name, "a")) {
                            sentA = true;
                        } else if (TextUtils.equals(name, "f")) {
                            sentF = true;
                        } else if (TextUtils.equals(name, "sf")) {
                            sentSf = true;
                        }
                    }

                    @Override
                    protected void onFailure(Exception e) {

                    }
                });
    }
}
