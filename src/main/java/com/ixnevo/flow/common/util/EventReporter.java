/*
 * Sends an event report through the ApiFactory service on an io thread. The report carries the
 * event, index, p and the current time, and the observer ignores both success and failure.
 */
package com.ixnevo.flow.common.util;

import android.content.Context;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.ixnevo.flow.net.api.ApiFactory;
import com.ixnevo.flow.net.api.ApiObserver;

public class EventReporter {

    public static void report(Context context, final String event, String index, int p) {
        // Milliseconds since the epoch, sent as a decimal string.
        String timestamp = System.currentTimeMillis() + "";
        ApiFactory.getService(context)
                .reportEvent(event, index, timestamp, p)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Void>() {
                    @Override
                    protected void onSuccess(Void aVoid) {
                    }

                    @Override
                    protected void onFailure(Exception e) {
                    }
                });
    }
}
