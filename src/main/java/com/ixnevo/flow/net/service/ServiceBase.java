/*
 * Holds the application context, not the passed context, for the service subclasses' API calls.
 */
package com.ixnevo.flow.net.service;

import android.content.Context;

public class ServiceBase {
    protected final Context appContext;

    public ServiceBase(Context context) {
        appContext = context.getApplicationContext();
    }

}
