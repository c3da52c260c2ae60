/*
 * Requests the SDK list for a type and channel from the main API, passing the version last set in
 * SdkVersion ("0" until set) and a fixed "0" as the last argument.
 */
package com.ixnevo.flow.net.service;

import android.content.Context;

import rx.Observable;
import com.ixnevo.flow.net.api.ApiFactory;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.net.util.SdkVersion;

import java.util.List;

public class SdkService extends ServiceBase {

    public SdkService(Context context) {
        super(context);
    }

    public Observable<BaseEntity<List<NewSDKBean>>> fetchSdkList(String type, String channel) {
        return ApiFactory.getApi(appContext).getSdkList(type, channel,
                SdkVersion.getVersion(), "0");
    }

}
