/*
 * Supplies a per-host access token and a user id for outgoing requests, caching both locally and
 * fetching over the network only when needed. Both methods are static synchronized, so they share
 * the class lock and concurrent callers run one at a time.
 */
package com.ixnevo.flow.net.auth;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevo.flow.net.api.ApiFactory;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewUser;
import com.ixnevo.flow.net.service.UserService;
import com.ixnevo.flow.net.util.PrefsHelper;
import com.ixnevo.flow.net.util.UserIdHelper;

import java.io.IOException;

public class AccessTokenHelper {

    public static synchronized String getAccessToken(Context context, String host, boolean forceRefresh) throws IOException {
        Context c = context.getApplicationContext();

        // The cache key is the host plus a fixed suffix, so each host keeps its own token, and an
        // empty string counts as no token.
        String token = PrefsHelper.getString(c, host + "_access_token", "");
        if (TextUtils.isEmpty(token) || forceRefresh) {
            BaseEntity<String> entity = ApiFactory.getApi(c).fetchAccessToken().execute().body();
            if (entity != null) {
                PrefsHelper.saveString(c, host + "_access_token", entity.getData());
                return entity.getData();
            }
        }
        // Reached when a cached token exists, or when the fetch returned no body; in that case the
        // old value, possibly empty, is returned.
        return token;
    }

    public static synchronized String fetchUid(Context context) throws IOException {
        String oldUid = UserIdHelper.getRealUid(context);
        if (TextUtils.isEmpty(oldUid)) {
            BaseEntity<NewUser> entity = ApiFactory.getApi(context).fetchNewUser(UserIdHelper.getDeviceId(context)).execute().body();
            // A refused or empty answer leaves the uid unset, as a missing token body does above.
            if (entity == null || entity.getData() == null) return oldUid;
            new UserService(context).saveUser(entity.getData());

            return entity.getData().getUid();
        }
        return oldUid;
    }
}
