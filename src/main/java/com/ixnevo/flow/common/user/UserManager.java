/*
 * Lazily created singleton whose refreshUser fetches the current user through UserService. The
 * request runs on an io thread and its result is delivered on the main thread to an observer that
 * does nothing with it.
 */
package com.ixnevo.flow.common.user;

import android.content.Context;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.ixnevo.flow.net.api.ApiObserver;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewUser;
import com.ixnevo.flow.net.service.UserService;

public class UserManager {

    private UserManager() {}

    /**
     * Holder idiom: the JVM initializes INSTANCE on the first getInstance call, lazily and
     * thread-safely without explicit locking.
     */
    private static class Holder {
        static final UserManager INSTANCE = new UserManager();
    }

    public static UserManager getInstance() {
        return Holder.INSTANCE;
    }

    public void refreshUser(Context context) {
        // Uses the application context, so the service never keeps the caller's activity alive.
        final Context appContext =  context.getApplicationContext();
        new UserService(appContext)
                .fetchUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseEntity<NewUser>>() {
            @Override
            protected void onSuccess(BaseEntity<NewUser> newUserBaseEntity) {

            }

            @Override
            protected void onFailure(Exception err) {

            }
        });
    }
}
