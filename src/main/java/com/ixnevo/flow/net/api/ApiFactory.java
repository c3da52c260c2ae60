/*
 * Caches a single Retrofit service in static fields, built on an OkHttp client whose interceptors
 * run in the order they are added. getApi compares AppConfig.baseUrl with the URL the cached
 * service was built for and rebuilds the whole stack when they differ, so pointing the SDK at a
 * new server needs no restart. All three getters return that same instance.
 */
package com.ixnevo.flow.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.auth.NullSafeConverterFactory;
import com.ixnevo.flow.net.auth.StringAdapterFactory;
import com.ixnevo.flow.net.interceptor.EncryptInterceptor;
import com.ixnevo.flow.net.interceptor.SignInterceptor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One ApiService over one OkHttpClient that encrypts, then signs, every request. It is built
 * again when AppConfig.baseUrl changes.
 */
public class ApiFactory {
    private static ApiService api;
    /**
     * The base URL the cached api was built with; null until the first build.
     */
    private static String apiBaseUrl;

    /**
     * Synchronized so that two threads never build at once and api and apiBaseUrl always change
     * together.
     */
    public static synchronized ApiService getApi(Context context) {
        // equals is called on AppConfig.baseUrl, so that field must not be null.
        if (api == null || !AppConfig.baseUrl.equals(apiBaseUrl)) {
            // Uses the application context so the interceptors do not hold on to a caller's
            // activity.
            Context appContext = context.getApplicationContext();
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new EncryptInterceptor(appContext))
                    .addInterceptor(new SignInterceptor(appContext))
                    .build();
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
            api = new Retrofit.Builder()
                    .baseUrl(AppConfig.baseUrl)
                    .client(client)
                    .addConverterFactory(new NullSafeConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            // Recorded only after the build succeeds. Retrofit rejects a base URL without a
            // trailing slash, and then the old service and URL stay in place.
            apiBaseUrl = AppConfig.baseUrl;
        }
        return api;
    }

    public static ApiService getService(Context context) {
        return getApi(context);
    }

    public static ApiService getReportApi(Context context) {
        return getApi(context);
    }
}
