/*
 * Base for the Robolectric feed tests. Before each test it nulls cached static state by
 * reflection, starts a FeedServer on the articles file and points AppConfig.baseUrl at it; after
 * each test it stops the server. Helpers open the feed as a host app does (init, openActivity,
 * then the activity built from the recorded intent), host a bare container for fragments, and poll
 * the main looper until a condition holds. Request checks read the server's log lines, so tests
 * assert on what the SDK sent and how it was answered.
 */
package com.ixnevo.flow;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnevo.flow.common.bus.RxBus;
import com.ixnevo.flow.common.log.LogReporter;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.util.PrefsHelper;
import com.ixnevo.flow.rozfeed.FeedChannelTab;
import com.ixnevo.flow.rozfeed.RozFeedManager;
import com.ixnevo.flow.rozfeed.view.PgcActivity;
import com.ixnevo.flow.server.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server for each test, points the SDK at it and clears the SDK's
 * process-wide state, which outlives Robolectric's fresh application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class FeedTestBase {
    /**
     * Passed both to the server and to init. A different secret, as in openFeedSignedWith, makes
     * the server reject the signature.
     */
    protected static final String APP_KEY = "test-app";
    protected static final String SECRET = "test-secret-0123456789abcdefghij";

    protected FeedServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Robolectric gives each test a new Application but keeps static fields. PrefsHelper.prefs
        // and RxBus.instance are nulled so they are made again, and the three LogReporter flags
        // are set back to false.
        setStatic(PrefsHelper.class, "prefs", null);
        setStatic(RxBus.class, "instance", null);
        for (String sent : new String[]{"sentA", "sentF", "sentSf"}) {
            setStatic(LogReporter.class, sent, false);
        }
        AppConfig.deviceId = null;
        server = FeedServer.start(0, Paths.get("stubs/server/articles.txt"), APP_KEY, SECRET);
        // ApiFactory compares this with the URL it last built for and rebuilds its client when
        // they differ.
        AppConfig.baseUrl = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Works on static fields only, since the owner passed to set is null; a final field makes set
     * throw.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    protected void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
        // The 20 ms sleeps let network threads run between idles, and each idle runs the work they
        // posted to the main thread.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting for " + what + "; the server saw " + server.lines());
    }

    /** How many requests the server answered whose line contains all the parts. */
    protected long seen(String... parts) {
        long count = 0;
        for (String line : server.lines()) {
            boolean all = true;
            // A plain substring match on every part. Passing no parts counts every line.
            for (String part : parts) all &= line.contains(part);
            if (all) count++;
        }
        return count;
    }

    protected PgcActivity openFeed(String... channelIds) {
        return openFeedSignedWith(SECRET, channelIds);
    }

    /** init with the secret, then openActivity with the channels, then the activity that it asked for. */
    protected PgcActivity openFeedSignedWith(String secret, String... channelIds) {
        RozFeedManager.init(app, APP_KEY, secret);
        RozFeedManager.openActivity(app, channels(channelIds));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs the activity through create, start and resume, so its first load has begun
        // when this returns.
        return Robolectric.buildActivity(PgcActivity.class, intent).setup().get();
    }

    /** init, then a host activity whose content is one empty container, which it returns. */
    protected FrameLayout initAndOpenHost() {
        RozFeedManager.init(app, APP_KEY, SECRET);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // A fixed id lets fragment transactions find the container by id.
        container.setId(0x7f7f0001);
        host.setContentView(container);
        return container;
    }

    protected static List<FeedChannelTab> channels(String... ids) {
        List<FeedChannelTab> channels = new ArrayList<>();
        // Titles follow Tab plus id, so sports becomes Tab sports.
        for (String id : ids) channels.add(new FeedChannelTab(id, "Tab " + id));
        return channels;
    }

    /** Waits until the list that is on screen shows rows, and returns it. */
    protected RecyclerView shownRows(final View root) throws InterruptedException {
        // Needs a visible RecyclerView with at least one child view, not just a non-empty adapter.
        idleUntil("rows", () -> shownList(root) != null && shownList(root).getChildCount() > 0);
        return shownList(root);
    }

    /** The RecyclerView that is on screen, or null. */
    public static RecyclerView shownList(View view) {
        // getGlobalVisibleRect is false for views not on screen, such as a list on another
        // ViewPager page. The search is depth-first and returns the first match.
        if (view instanceof RecyclerView && view.getGlobalVisibleRect(new Rect())) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger's tap at the middle of the view, dispatched through its window as a real touch is. */
    protected static void tap(View view) {
        // Idling first keeps layout current, so the location is right. Idling again afterwards
        // runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Coordinates are window-relative and both events share one down time. Dispatching at the
        // root routes the touch through the view tree, and the up comes 50 ms later.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A missing view throws NullPointerException, and a null text becomes the string null.
     */
    protected static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }
}
