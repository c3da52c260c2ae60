/*
 * Drives the feed SDK the way a host app would, inside one Robolectric test with native graphics
 * and a 360 by 640 dp screen. Settings come from system properties, and the server's base URL goes
 * into AppConfig before init. The activity that openActivity asks for is built from the recorded
 * intent. The code then idles the main looper until a visible list has rows, prints each row and
 * the tab titles, and draws the whole window into a PNG.
 */
package com.ixnevo.flow.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevo.flow.FeedTestBase;
import com.ixnevo.flow.R;
import com.ixnevo.flow.flyco.tablayout.SlidingTabLayout;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.rozfeed.FeedChannelTab;
import com.ixnevo.flow.rozfeed.RozFeedManager;
import com.ixnevo.flow.server.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part: starts the stand-in server, calls init and openActivity, starts the feed
 * activity, prints what the list shows and saves target/feed-example.png.
 * Run: mvn -q test -Dtest=FeedExample [-Darticles=<file>] [-Dchannels=<id>:<title>,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FeedExample {
    /**
     * The same key and secret go to the server and to init, so the requests the SDK signs are
     * accepted.
     */
    private static final String APP_KEY = "example-app";
    private static final String SECRET = "example-secret-0123456789abcdefg";

    @Test
    public void run() throws Exception {
        FeedServer server = FeedServer.start(0,
                Paths.get(System.getProperty("articles", "stubs/server/articles.txt")), APP_KEY, SECRET);
        AppConfig.baseUrl = server.baseUrl();
        List<FeedChannelTab> channels = new ArrayList<>();
        // Each entry is id:title. The split limit of 2 keeps later colons in the title, so a:b:c
        // gives id a and title b:c. An entry with no colon, such as tech, uses its id as the
        // title.
        for (String channel : System.getProperty("channels", "news:News,sports:Sports,tech:Tech").split(",")) {
            String[] parts = channel.split(":", 2);
            channels.add(new FeedChannelTab(parts[0], parts.length > 1 ? parts[1] : parts[0]));
        }

        Application app = RuntimeEnvironment.getApplication();
        RozFeedManager.init(app, APP_KEY, SECRET);
        RozFeedManager.openActivity(app, channels);
        // Under Robolectric, openActivity only records the intent, so the activity is taken from
        // it and built here; its class comes from the intent's component rather than being named.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();

        RecyclerView list = null;
        // Polls for up to 15 seconds, idling the main looper every 50 ms so that results posted
        // back from network threads are delivered. It stops once a RecyclerView on screen has
        // child views.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            list = FeedTestBase.shownList(activity.getWindow().getDecorView());
            if (list != null && list.getChildCount() > 0) break;
        }
        if (list == null || list.getChildCount() == 0) {
            throw new AssertionError("the feed showed no rows; the server saw: " + server.lines());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are told apart by the views their layout holds: the marker row has
            // last_read_item and article rows have tv_title. Any other row is not printed.
            if (row.findViewById(R.id.last_read_item) != null) {
                System.out.println("row " + i + ": last read");
            } else if (row.findViewById(R.id.tv_title) != null) {
                int covers = 0;
                // Counts which of the five photo views this row's layout contains, not how many
                // images have loaded.
                for (int id : new int[]{R.id.iv_photo1, R.id.iv_photo2, R.id.iv_photo3, R.id.iv_photo4, R.id.iv_photo5}) {
                    if (row.findViewById(id) != null) covers++;
                }
                System.out.println("row " + i + ": " + text(row, R.id.tv_title) + " | " + text(row, R.id.tv_author)
                        + " | " + text(row, R.id.tv_time) + " | " + covers + " covers");
            }
        }
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.tabLayout);
        if (tabs != null) {
            ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < strip.getChildCount(); i++) {
                titles.append(i > 0 ? ", " : "").append(((TextView) strip.getChildAt(i)).getText());
            }
            System.out.println("tabs: " + titles);
        }

        View screen = activity.getWindow().getDecorView();
        // At mdpi a dp is one pixel, so the window is drawn into a bitmap of about 360 by 640
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; Maven runs tests from the project root,
        // where target already holds the compiled classes.
        try (FileOutputStream out = new FileOutputStream("target/feed-example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/feed-example.png");
        server.stop();
    }

    /**
     * A missing view throws NullPointerException, and a null text prints as null.
     */
    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
