/*
 * Robolectric tests of a single channel's list: first load, pull-down refresh with the last-read
 * marker, paging at the end, rebuilding the fragment's view, disliking a row, and recovery from a
 * failed load. Each test opens the feed through FeedTestBase and waits for rows. It then checks
 * row view types, row texts and how many matching requests the server logged. The row counts and
 * titles follow the articles file that FeedTestBase loads, so changing that file changes them.
 */
package com.ixnevo.flow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ixnevo.flow.common.bus.BusEvent;
import com.ixnevo.flow.common.bus.RxBus;
import com.ixnevo.flow.rozfeed.RozFeedManager;
import com.ixnevo.flow.rozfeed.view.PgcActivity;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedListTest extends FeedTestBase {

    /**
     * This adapter's view types are layout resource ids, which is why the tests compare them with
     * R.layout values.
     */
    private static int[] types(RecyclerView list) {
        int[] types = new int[list.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) types[i] = list.getAdapter().getItemViewType(i);
        return types;
    }

    @Test
    public void firstLoadShowsRowsByCoverCountAndTheNewCount() throws Exception {
        PgcActivity activity = openFeed("news");
        RecyclerView list = shownRows(activity.getWindow().getDecorView());

        // The first page of five rows uses the type1 to type5 layouts in that order.
        assertEquals(R.layout.rozfeed_pgc_item_type1, list.getAdapter().getItemViewType(0));
        assertEquals(R.layout.rozfeed_pgc_item_type2, list.getAdapter().getItemViewType(1));
        assertEquals(R.layout.rozfeed_pgc_item_type3, list.getAdapter().getItemViewType(2));
        assertEquals(R.layout.rozfeed_pgc_item_type4, list.getAdapter().getItemViewType(3));
        assertEquals(R.layout.rozfeed_pgc_item_type5, list.getAdapter().getItemViewType(4));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Harbor: a made-up story number 1001", text(first, R.id.tv_title));
        assertEquals("Ana Silva", text(first, R.id.tv_author));
        View notice = activity.findViewById(R.id.tv_notify);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("5 new articles", text(activity.getWindow().getDecorView(), R.id.tv_notify));
    }

    @Test
    public void pullDownPutsNewRowsOnTopWithTheLastReadMarkerThatRefreshes() throws Exception {
        PgcActivity activity = openFeed("news");
        final RecyclerView list = shownRows(activity.getWindow().getDecorView());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refreshlayout);
        // The refresh listener is fetched by reflection and called directly. That runs the same
        // path a pull gesture would, without simulating the drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        Thread.sleep(250);

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // 11 rows means five new rows on top (0 to 4), the marker at 5, and the first page's five
        // rows at 6 to 10.
        idleUntil("the pull-down rows", () -> list.getAdapter().getItemCount() == 11);
        assertEquals(1, seen("/api/sdk/list", "type=[pulldown]", "-> 200"));
        int[] types = types(list);
        assertEquals(R.layout.rozfeed_pgc_item_empty, types[0]);
        assertEquals(R.layout.rozfeed_item_last_read, types[5]);
        assertEquals(R.layout.rozfeed_pgc_item_type1, types[6]);

        Thread.sleep(250);
        list.scrollToPosition(5);
        idleUntil("the marker row", () -> list.findViewHolderForAdapterPosition(5) != null);
        // Tapping the marker runs another pulldown. 16 rows is five new, one marker still at 5,
        // and the ten earlier articles below it, so only one marker remains.
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.last_read_item).performClick();
        idleUntil("the second pull-down", () -> list.getAdapter().getItemCount() == 16);
        assertEquals(2, seen("/api/sdk/list", "type=[pulldown]", "-> 200"));
        types = types(list);
        assertEquals(R.layout.rozfeed_item_last_read, types[5]);
    }

    @Test
    public void scrollingToTheEndAppendsTheNextArticles() throws Exception {
        PgcActivity activity = openFeed("news");
        final RecyclerView list = shownRows(activity.getWindow().getDecorView());
        Thread.sleep(250);

        // 3000 pixels scrolls past the five rows to the end, which triggers a pullup. Its five
        // rows are appended at 5 to 9.
        list.scrollBy(0, 3000);
        idleUntil("the appended rows", () -> list.getAdapter().getItemCount() == 10);
        assertEquals(1, seen("/api/sdk/list", "type=[pullup]", "-> 200"));
        int[] types = types(list);
        assertEquals(R.layout.rozfeed_pgc_item_type1, types[0]);
        assertEquals(R.layout.rozfeed_pgc_item_empty, types[5]);
        assertEquals(R.layout.rozfeed_pgc_item_type1, types[6]);

        scrollDown(list);
        // Pages grow the list 10 to 15 to 16; the last page holds one article. The next pullup
        // leaves 16 rows and shows the no-more notice.
        idleUntil("the third page", () -> list.getAdapter().getItemCount() == 15);
        scrollDown(list);
        idleUntil("the last article", () -> list.getAdapter().getItemCount() == 16);
        scrollDown(list);
        final View root = activity.getWindow().getDecorView();
        idleUntil("the used-up channel's notice",
                () -> app.getString(R.string.article_nomore).equals(text(root, R.id.tv_notify)));
        // Four pullups so far: the three that added rows and the one that found none.
        assertEquals(4, seen("type=[pullup]", "-> 200"));
        scrollDown(list);
        // Even after the notice, scrolling to the end still sends a pullup, and the row count
        // stays at 16.
        idleUntil("a pull-up after it", () -> seen("type=[pullup]", "-> 200") == 5);
        assertEquals(16, list.getAdapter().getItemCount());
    }

    /**
     * Scrolls back 500 pixels before the long downward scroll, so each call makes a new scroll to
     * the end even when the list already sits there.
     */
    private static void scrollDown(RecyclerView list) throws InterruptedException {
        Thread.sleep(250);
        list.scrollBy(0, -500);
        list.scrollBy(0, 30000);
    }

    @Test
    public void aListWhoseViewIsRebuiltLoadsAgainAndHearsTheBus() throws Exception {
        // The list runs as a fragment in a plain host activity, not inside PgcActivity.
        FrameLayout container = initAndOpenHost();
        FragmentActivity host = (FragmentActivity) container.getContext();
        Fragment list = RozFeedManager.createFragment(channels("news").get(0));
        // commitNow runs the transaction at once, so the fragment's view exists before shownRows
        // looks for it.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), list).commitNow();
        shownRows(container);

        Thread.sleep(250);
        // Detaching destroys the fragment's view and attaching builds it again, which is expected
        // to send a second autorefresh.
        host.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        RecyclerView rows = shownRows(container);
        // Row 1 ending in number 1007 rather than 1002 shows that the rebuilt list holds rows from
        // the second load.
        assertTrue(text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_title).endsWith("number 1007"));
        assertEquals(2, seen("/api/sdk/list", "type=[autorefresh]", "-> 200"));

        Thread.sleep(250);
        // A tab_refresh event naming news must reach the rebuilt list and make it send a pulldown.
        RxBus.getInstance().post(new BusEvent("tab_refresh", "news"));
        idleUntil("the tab refresh", () -> seen("/api/sdk/list", "type=[pulldown]", "-> 200") == 1);
    }

    @Test
    public void dislikeShowsThePopupAndRemovesTheRow() throws Exception {
        PgcActivity activity = openFeed("news");
        final RecyclerView list = shownRows(activity.getWindow().getDecorView());

        // tap sends a real touch through the window, so the click runs through normal touch
        // handling.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_dislike));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.dislike_popup_container).performClick();

        // One of the five rows is gone at once, and the notice shows the reducerelated text.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(!popup.isShowing());
        assertEquals(app.getString(R.string.reducerelated), text(activity.getWindow().getDecorView(), R.id.tv_notify));
        // The report goes out on a network thread, hence the wait rather than a direct count.
        idleUntil("the dislike event", () -> seen("/api/event/report", "event=[1001]", "index=[1]", "p=[10]", "-> 200") == 1);
        idleUntil("the rows again", () -> list.findViewHolderForAdapterPosition(0) != null);
        // The first row is now the second article.
        assertEquals("City council: a made-up story number 1002",
                text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
    }

    @Test
    public void failedLoadShowsTheErrorPageAndRetryLoads() throws Exception {
        // A secret that differs from the server's makes every signed request fail with 401.
        final PgcActivity activity = openFeedSignedWith("wrong-secret-0123456789abcdefghi", "news");
        idleUntil("the error page", () -> activity.findViewById(R.id.network_error) != null);

        assertEquals(1, seen("/api/sdk/list", "-> 401 bad signature"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_error).getVisibility());
        assertEquals(app.getString(R.string.nonet), text(activity.getWindow().getDecorView(), R.id.tv_notify));

        // Calls init again with the right secret before retrying. Exactly one list request
        // answered 200 is then expected overall.
        RozFeedManager.init(app, APP_KEY, SECRET);
        Thread.sleep(250);
        tap(activity.findViewById(R.id.refresh));
        shownRows(activity.getWindow().getDecorView());
        assertEquals(1, seen("/api/sdk/list", "-> 200"));
        assertEquals(View.GONE, activity.findViewById(R.id.network_error).getVisibility());
    }
}
