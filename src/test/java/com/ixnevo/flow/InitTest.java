/*
 * Drives RozFeedManager.init and AccessTokenHelper.fetchUid against the test server and judges
 * them by the requests it records: device registration and the init report must each happen once,
 * and a new user is requested only until a uid is stored.
 */
package com.ixnevo.flow;

import com.ixnevo.flow.net.auth.AccessTokenHelper;
import com.ixnevo.flow.net.util.PrefsHelper;
import com.ixnevo.flow.net.util.UserIdHelper;
import com.ixnevo.flow.rozfeed.RozFeedManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class InitTest extends FeedTestBase {

    @Test
    public void initRegistersTheDeviceAndReportsOncePerInstall() throws Exception {
        RozFeedManager.init(app, APP_KEY, SECRET);
        idleUntil("the init report saved", () -> PrefsHelper.getBoolean(app, "init_log", false));

        String did = UserIdHelper.getDeviceId(app);
        assertEquals(1, seen("/api/user/get", "did=[" + did + "]", "-> 200"));
        String uid = PrefsHelper.getString(app, "uid", "");
        assertEquals(1, seen("/api/app/report", "event=[init]", "uid=[" + uid + "]", "-> 200"));

        // A second init must send nothing new; the sleep and idle pass give any late request time
        // to arrive before both counts are checked again.
        RozFeedManager.init(app, APP_KEY, SECRET);
        Thread.sleep(300);
        idleUntil("nothing more", () -> true);
        assertEquals(1, seen("/api/user/get"));
        assertEquals(1, seen("event=[init]"));
    }

    @Test
    public void fetchUidAsksForANewUserOnlyWhileNoneIsStored() throws Exception {
        PrefsHelper.saveString(app, "app", APP_KEY);
        // This secret has the right length but the wrong value, so the server refuses user
        // creation with 401 and fetchUid returns an empty uid.
        PrefsHelper.saveString(app, "value", "wrong-secret-0123456789abcdefghi");
        assertEquals("", AccessTokenHelper.fetchUid(app));
        assertEquals(1, seen("/api/user/new", "-> 401"));

        PrefsHelper.saveString(app, "value", SECRET);
        String uid = AccessTokenHelper.fetchUid(app);
        assertEquals("u1000", uid);
        assertEquals(uid, UserIdHelper.getRealUid(app));
        // Once a uid is stored, fetchUid returns it without calling /api/user/new again, so only
        // one 200 is ever seen.
        assertEquals(uid, AccessTokenHelper.fetchUid(app));
        assertEquals(1, seen("/api/user/new", "-> 200"));
    }
}
