/*
 * Robolectric tests of the feed activity's tab strip, run against the server that FeedTestBase
 * starts. The first test checks three things by counting matching server log lines: choosing a tab
 * loads that channel, and both reselecting it and a bottom_refresh bus event reload it. The second
 * test sets theme and tab colours before opening the feed. It reads them back from the tab text
 * colours, from a pixel of the drawn strip and, by reflection, from the refresh spinner.
 */
package com.ixnevo.flow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevo.flow.common.bus.BusEvent;
import com.ixnevo.flow.common.bus.RxBus;
import com.ixnevo.flow.flyco.tablayout.SlidingTabLayout;
import com.ixnevo.flow.rozfeed.FeedColors;
import com.ixnevo.flow.rozfeed.RozFeedManager;
import com.ixnevo.flow.rozfeed.view.PgcActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ChannelTabsTest extends FeedTestBase {

    /**
     * The strip's first child holds one TextView per tab, in channel order.
     */
    private static TextView tab(PgcActivity activity, int position) {
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.tabLayout);
        return (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
    }

    /**
     * Reads a private field declared on exactly the given class, not an inherited one.
     * getDeclaredField throws NoSuchFieldException if that name is not there.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void tabsSwitchChannelsReselectAndBottomRefreshReload() throws Exception {
        PgcActivity activity = openFeed("news", "sports", "tech");
        // Waits for the first rows, so the news channel's first load is done before any tab is
        // touched.
        shownRows(activity.getWindow().getDecorView());
        // channels titles each tab as Tab followed by its id.
        assertEquals("Tab sports", tab(activity, 1).getText().toString());

        tab(activity, 1).performClick();
        // Switching to the second tab brings one autorefresh request for sports, answered 200.
        idleUntil("the sports list", () -> seen("/api/sdk/list", "channel=[sports]", "type=[autorefresh]", "-> 200") == 1);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        Thread.sleep(250);
        // Clicking the tab that is already selected is expected to refresh that channel with a
        // pulldown request.
        tab(activity, 1).performClick();
        idleUntil("the reselect refresh", () -> seen("channel=[sports]", "type=[pulldown]", "-> 200") == 1);

        Thread.sleep(250);
        // The bus event reloads the channel now on screen, sports, so the pulldown count for it
        // reaches 2.
        RxBus.getInstance().post(new BusEvent("bottom_refresh", ""));
        idleUntil("the bottom refresh", () -> seen("channel=[sports]", "type=[pulldown]", "-> 200") == 2);
        // The first channel must not have been reloaded by either refresh.
        assertEquals(0, seen("channel=[news]", "type=[pulldown]"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themeColoursTheSpinnerAndIndicatorAndTabColoursTheTabText() throws Exception {
        // Saves the three statics so that finally restores them; FeedColors outlives the test's
        // Application.
        int theme = FeedColors.themeColor, normal = FeedColors.tabNormalColor, selected = FeedColors.tabSelectedColor;
        try {
            RozFeedManager.setThemeColor(0xFF00AA00);
            RozFeedManager.setTabColors(0xFF111111, 0xFF2222CC);
            PgcActivity activity = openFeed("news", "sports");
            shownRows(activity.getWindow().getDecorView());

            // Tab 0 is selected and uses the selected colour, while tab 1 uses the normal one.
            assertEquals(0xFF2222CC, tab(activity, 0).getCurrentTextColor());
            assertEquals(0xFF111111, tab(activity, 1).getCurrentTextColor());
            View strip = activity.findViewById(R.id.tabLayout);
            Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
            strip.draw(new Canvas(bitmap));
            // Samples the strip's bottom pixel row at the middle of tab 0, where the indicator of
            // the selected tab is drawn. NATIVE graphics mode is what makes draw produce real
            // pixels.
            assertEquals(0xFF00AA00, bitmap.getPixel(tab(activity, 0).getWidth() / 2, strip.getHeight() - 1));

            // SwipeRefreshLayout keeps its spinner drawable in mProgress and the colours in the
            // ring's mColors. An array of one element means the theme colour alone is used.
            Object spinner = field(activity.findViewById(R.id.refreshlayout), SwipeRefreshLayout.class, "mProgress");
            Object ring = field(spinner, spinner.getClass(), "mRing");
            assertArrayEquals(new int[]{0xFF00AA00}, (int[]) field(ring, ring.getClass(), "mColors"));
        } finally {
            FeedColors.themeColor = theme;
            FeedColors.tabNormalColor = normal;
            FeedColors.tabSelectedColor = selected;
        }
    }
}
