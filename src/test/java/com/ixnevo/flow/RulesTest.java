/*
 * Unit checks for the helpers the feed relies on, most of them run directly against the shared app
 * context. They cover relative-time text and short dates, the recycler adapter's change
 * notifications and the pager adapter's saved state. They also cover click debouncing, the log
 * reporter's send-once rule, the uid and device-id fallbacks and typed preference saving.
 */
package com.ixnevo.flow;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevo.flow.common.base.BasePagerAdapter;
import com.ixnevo.flow.common.base.BaseRecyclerAdapter;
import com.ixnevo.flow.common.click.DebouncedClickListener;
import com.ixnevo.flow.common.log.LogReporter;
import com.ixnevo.flow.common.util.DateUtils;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.util.PrefsHelper;
import com.ixnevo.flow.net.util.UserIdHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends FeedTestBase {

    @Test
    public void timeAgoBandsAndShortDates() {
        // now is in seconds, yet the 3h case passes milliseconds and still gets hours, so
        // getTimeAgo accepts either unit. A time 330 s ahead still gives 5m, so only the size of
        // the gap counts. Past 3 days, 97 h here, it falls back to formatShortDate.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("Just now", DateUtils.getTimeAgo(now - 30));
        assertEquals("2m ", DateUtils.getTimeAgo(now - 150));
        assertEquals("5m ", DateUtils.getTimeAgo(now + 330));
        assertEquals("3h ", DateUtils.getTimeAgo((now - 3 * 3600 - 60) * 1000));
        assertEquals("1d ", DateUtils.getTimeAgo(now - 25 * 3600));
        assertEquals("2d ", DateUtils.getTimeAgo(now - 49 * 3600));
        assertEquals("3d ", DateUtils.getTimeAgo(now - 73 * 3600));
        assertEquals(DateUtils.formatShortDate((now - 97 * 3600) * 1000), DateUtils.getTimeAgo(now - 97 * 3600));

        Calendar march = Calendar.getInstance();
        march.set(2026, Calendar.MARCH, 7, 12, 0, 0);
        assertEquals("Mar 07 ", DateUtils.formatShortDate(march.getTimeInMillis()));
        // formatShortDate also accepts seconds or milliseconds, since both give the same day.
        assertEquals("Mar 07 ", DateUtils.formatShortDate(march.getTimeInMillis() / 1000));
        march.set(Calendar.HOUR_OF_DAY, 15);
        assertEquals("2026-03-07 15:00:00", DateUtils.dateTimeFormat.format(march.getTime()));
        // A month number outside 1 to 12 yields an empty abbreviation.
        assertEquals("", DateUtils.toMonthAbbrev("13-01"));
    }

    /**
     * Minimal concrete adapter with one view type, no holders and no binding, which is enough to
     * drive the base class's list edits and their notifications.
     */
    static class Adapter extends BaseRecyclerAdapter<String, RecyclerView.ViewHolder> {
        Adapter(List<String> data) {
            super(new Fragment(), data);
        }

        @Override
        protected int getDataViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
            return null;
        }

        @Override
        public void bindData(RecyclerView.ViewHolder holder, String data, int position) {
        }
    }

    @Test
    public void recyclerAdapterNotifiesRemovalsChangesAndDiffs() {
        List<String> data = new ArrayList<>(Arrays.asList("a", "b", "c"));
        Adapter adapter = new Adapter(data);
        final List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("+" + start + "x" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("-" + start + "x" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                events.add("~" + start + "x" + count);
            }
        });

        // Removing index 1 from a,b,c notifies one removal at 1. setItem then replaces c, which
        // now sits at index 1, and notifies one change there. The caller's list is edited in
        // place.
        adapter.removeItem(1);
        adapter.setItem("C", 1);
        assertEquals(Arrays.asList("a", "C"), data);
        assertEquals(Arrays.asList("-1x1", "~1x1"), events);

        events.clear();
        // setData diffs a,C against C,d,e. This inserts d and e at 2 and then removes a at 0, and
        // the same backing list ends up holding the new contents.
        adapter.setData(Arrays.asList("C", "d", "e"));
        assertEquals(Arrays.asList("C", "d", "e"), data);
        assertEquals(3, adapter.getItemCount());
        assertEquals(Arrays.asList("+2x2", "-0x1"), events);
    }

    @Test
    public void pagerAdapterRestoresTheFragmentsThatItSaved() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // Fragments added by the adapter need a container with a view id.
        pager.setId(0x7f7f0002);
        activity.setContentView(pager);
        List<String> titles = Arrays.asList("one", "two", "three");
        BasePagerAdapter adapter = new BasePagerAdapter(activity.getSupportFragmentManager(), titles) {
            @Override
            protected Fragment createFragment(int position) {
                return new Fragment();
            }
        };
        pager.setAdapter(adapter);
        // Idling the main looper lets the pager instantiate its first pages before state is saved.
        shadowOf(Looper.getMainLooper()).idle();

        // With ViewPager's default offscreen limit of one, pages 0 and 1 exist, so two pages are
        // saved and index 1 is stored under pageIndex:1.
        Bundle saved = (Bundle) adapter.saveState();
        assertEquals(2, saved.getInt("pages"));
        assertEquals(1, saved.getInt("pageIndex:1"));
        BasePagerAdapter restored = new BasePagerAdapter(activity.getSupportFragmentManager(), titles) {
            @Override
            protected Fragment createFragment(int position) {
                return new Fragment();
            }
        };
        // A fresh adapter given that bundle saves it back with the same page count and the same
        // fragment under page:1.
        restored.restoreState(saved, getClass().getClassLoader());
        Bundle again = (Bundle) restored.saveState();
        assertEquals(2, again.getInt("pages"));
        assertEquals(activity.getSupportFragmentManager().getFragment(saved, "page:1"),
                activity.getSupportFragmentManager().getFragment(again, "page:1"));
    }

    @Test
    public void debouncedClicksPassOncePer500Milliseconds() throws Exception {
        final int[] clicks = {0};
        // The second click comes at once and is dropped. After 520 ms, past the 500 ms window, the
        // third click passes.
        DebouncedClickListener listener = new DebouncedClickListener(v -> clicks[0]++);
        View view = new View(app);
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, clicks[0]);
        Thread.sleep(520);
        listener.onClick(view);
        assertEquals(2, clicks[0]);
    }

    @Test
    public void logReporterSendsFlaggedNamesOnceAfterTheirFirstSuccess() throws Exception {
        PrefsHelper.saveString(app, "app", APP_KEY);
        PrefsHelper.saveString(app, "value", "wrong-secret-0123456789abcdefghi");
        LogReporter reporter = new LogReporter.Builder().build(app);
        reporter.report("open", "a", 1);
        // Each report's name carries its count, a_1 here, and the wrong secret gets it refused.
        idleUntil("the refused report", () -> seen("name=[a_1]", "-> 401") == 1);

        PrefsHelper.saveString(app, "value", SECRET);
        reporter.report("open", "a", 2);
        idleUntil("the report", () -> seen("name=[a_2]", "-> 200") == 1);
        Thread.sleep(500); // the server notes a request before the app has its answer
        shadowOf(Looper.getMainLooper()).idle();
        // After a has succeeded, a_3 must never be sent. sf goes out without a count suffix, while
        // other is reported twice.
        reporter.report("open", "a", 3);
        reporter.report("open", "sf", 5);
        reporter.report("click", "other", 1);
        reporter.report("click", "other", 1);
        idleUntil("the other reports", () -> seen("name=[other_1]", "-> 200") == 2 && seen("name=[sf]") >= 1);
        // The pause gives any stray a_3 request time to reach the server before the zero counts
        // are checked.
        Thread.sleep(300);
        assertEquals(0, seen("name=[a_3]"));
        assertEquals(0, seen("name=[sf_"));
    }

    @Test
    public void uidFallsBackToTheTempIdWhichIsNotARealUid() {
        assertEquals(AppConfig.defaultId, UserIdHelper.getUid(app));
        assertEquals("", UserIdHelper.getRealUid(app));

        // While the stored uid is still the default, getUid returns the temp id and writes it back
        // as uid. getRealUid still returns empty, so a temp id never counts as real.
        PrefsHelper.saveString(app, "uid", AppConfig.defaultId);
        PrefsHelper.saveString(app, "temp_id", "t1");
        assertEquals("t1", UserIdHelper.getUid(app));
        assertEquals("t1", PrefsHelper.getString(app, "uid", ""));
        assertEquals("", UserIdHelper.getRealUid(app));

        PrefsHelper.saveString(app, "uid", "u9");
        assertEquals("u9", UserIdHelper.getUid(app));
        assertEquals("u9", UserIdHelper.getRealUid(app));
    }

    @Test
    public void deviceIdComesFromMemoryThenPreferenceThenIsMadeAndSaved() {
        String made = UserIdHelper.getDeviceId(app);
        assertFalse(made.isEmpty());
        assertEquals(made, PrefsHelper.getString(app, "did", null));

        // The changed preference is ignored while AppConfig.deviceId holds the cached id; clearing
        // that field makes the next call read did from preferences.
        PrefsHelper.saveString(app, "did", "d2");
        assertEquals(made, UserIdHelper.getDeviceId(app));
        AppConfig.deviceId = null;
        assertEquals("d2", UserIdHelper.getDeviceId(app));
    }

    @Test
    public void saveAllStoresTheKnownTypesOnly() {
        Map<String, Object> values = new HashMap<>();
        values.put("int", 1);
        values.put("bool", true);
        values.put("long", 2L);
        values.put("string", "s");
        values.put("float", 1.5f);
        values.put("double", 2.5d);
        values.put("null", null);
        // float, int, long, boolean and string are stored with their types, while double and null
        // entries are dropped. Saving an empty map leaves the stored values as they were.
        PrefsHelper.saveAll(app, new HashMap<>(values));
        PrefsHelper.saveAll(app, new HashMap<String, Object>());

        SharedPreferences prefs = app.getSharedPreferences(AppConfig.appId, 0);
        values.remove("double");
        values.remove("null");
        assertEquals(values, prefs.getAll());
        assertTrue(prefs.getBoolean("bool", false));
    }
}
