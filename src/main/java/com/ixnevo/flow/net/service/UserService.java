/*
 * Fetches the user for this device's id from the main API. When the response status is 200, it
 * stores the user's uid, nickname and avatar in preferences and reports an "init" log event. That
 * work runs in doOnNext, so it happens for each emitted response before subscribers receive it.
 */
package com.ixnevo.flow.net.service;

import android.content.Context;

import rx.Observable;
import rx.functions.Action1;
import com.ixnevo.flow.common.log.LogReporter;
import com.ixnevo.flow.net.api.ApiFactory;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewUser;
import com.ixnevo.flow.net.util.PrefsHelper;
import com.ixnevo.flow.net.util.UserIdHelper;

import java.util.HashMap;

public class UserService extends ServiceBase {

    public UserService(Context context) {
        super(context);
    }

    public Observable<BaseEntity<NewUser>> fetchUser() {
        return ApiFactory.getApi(appContext)
                .getUser(UserIdHelper.getDeviceId(appContext))
                .doOnNext(new Action1<BaseEntity<NewUser>>() {
                    @Override
                    public void call(BaseEntity<NewUser> userBaseEntity) {
                        // Only a 200 status saves the user and reports; any other status, or a
                        // null entity, passes through with no save and no report.
                        if (userBaseEntity != null && userBaseEntity.getStatus() == 200) {
                            saveUser(userBaseEntity.getData());
                            new LogReporter.Builder().build(appContext)
                                    .report("init", null, 0);
                        }
                    }
                });
    }
    public void saveUser(NewUser user) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("uid", user.getUid());
        hashMap.put("nickname", user.getNickname());
        hashMap.put("avatar", user.getAvatar());
        PrefsHelper.saveAll(appContext, hashMap);
    }
 }
