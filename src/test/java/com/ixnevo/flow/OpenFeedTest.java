/*
 * Opens the feed in three ways and checks which fragment is shown, whether tabs exist, which list
 * request is sent and which open report follows. The three ways are PgcActivity with one or
 * several channels, attachFeed into a host container, and createFragment for a single channel. The
 * report name reflects how the feed was opened and how many channels it got. PgcActivity reports
 * a_ plus the count, attachFeed reports f_ plus the count, and createFragment reports sf.
 */
package com.ixnevo.flow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.ixnevo.flow.common.base.BaseLazyFragment;
import com.ixnevo.flow.rozfeed.RozFeedManager;
import com.ixnevo.flow.rozfeed.view.ChannelsFragment;
import com.ixnevo.flow.rozfeed.view.FeedListFragment;
import com.ixnevo.flow.rozfeed.view.PgcActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OpenFeedTest extends FeedTestBase {

    @Test
    public void openActivityWithOneChannelShowsItsList() throws Exception {
        PgcActivity activity = openFeed("sports");
        shownRows(activity.getWindow().getDecorView());

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof FeedListFragment);
        // With one channel no tab layout is built; the list fragment fills the main container
        // directly.
        assertNull(activity.findViewById(R.id.tabLayout));
        assertEquals(1, seen("/api/sdk/list", "channel=[sports]", "-> 200"));
        idleUntil("the open report", () -> seen("event=[open]", "name=[a_1]", "-> 200") == 1);
    }

    @Test
    public void openActivityWithSeveralChannelsShowsTabs() throws Exception {
        PgcActivity activity = openFeed("news", "sports", "tech");
        shownRows(activity.getWindow().getDecorView());

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof ChannelsFragment);
        assertNotNull(activity.findViewById(R.id.tabLayout));
        // With several channels, opening loads only the first channel's list, news here.
        assertEquals(1, seen("/api/sdk/list", "channel=[news]"));
        idleUntil("the open report", () -> seen("event=[open]", "name=[a_3]", "-> 200") == 1);
    }

    @Test
    public void attachFeedAndCreateFragmentLoadInTheHostsContainers() throws Exception {
        FrameLayout container = initAndOpenHost();
        FragmentActivity host = (FragmentActivity) container.getContext();

        RozFeedManager.attachFeed(host.getSupportFragmentManager(), container, channels("news", "tech"));
        shownRows(container);
        assertTrue(host.getSupportFragmentManager().findFragmentById(container.getId()) instanceof ChannelsFragment);
        idleUntil("the attach report", () -> seen("event=[open]", "name=[f_2]", "-> 200") == 1);

        BaseLazyFragment single = RozFeedManager.createFragment(channels("tech").get(0));
        // commitNow attaches the fragment synchronously, so its list request is already under way
        // when the test starts waiting for it.
        host.getSupportFragmentManager().beginTransaction().replace(container.getId(), single).commitNow();
        idleUntil("the tech list", () -> seen("/api/sdk/list", "channel=[tech]", "-> 200") == 1);
        assertTrue(single instanceof FeedListFragment);
        idleUntil("the fragment report", () -> seen("event=[open]", "name=[sf]", "-> 200") == 1);
    }
}
