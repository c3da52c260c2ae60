/*
 * Follows an article from the feed into WebActivity. Tapping the first row starts WebActivity with
 * the article URL plus query parameters. The page loads that URL, shows an error view with retry
 * after a failed main-frame load, and closes on its back button or a drag from the left edge.
 * openFirstArticle returns the started intent, which the tests inspect or hand to Robolectric to
 * build the page.
 */
package com.ixnevo.flow;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnevo.flow.rozfeed.view.PgcActivity;
import com.ixnevo.flow.rozfeed.view.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends FeedTestBase {

    private Intent openFirstArticle() throws Exception {
        PgcActivity activity = openFeed("news");
        RecyclerView list = shownRows(activity.getWindow().getDecorView());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());
        // getNextStartedActivity returns the intent the click started without running it, so each
        // test builds the page itself.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void articleOpensWithItsParametersAndBackClosesIt() throws Exception {
        Intent intent = openFirstArticle();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        Uri url = Uri.parse(intent.getStringExtra("url"));
        // With the query stripped, the article address on the test server remains. did only needs
        // to be non-empty, as the device id is made at run time.
        assertEquals(server.baseUrl() + "article/1001", url.buildUpon().clearQuery().build().toString());
        assertEquals("1", url.getQueryParameter("mos"));
        assertEquals("1.0", url.getQueryParameter("appv"));
        assertEquals(APP_KEY, url.getQueryParameter("appkey"));
        assertEquals("10", url.getQueryParameter("sid"));
        assertEquals("2", url.getQueryParameter("actfrom"));
        assertFalse(url.getQueryParameter("did").isEmpty());

        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web);
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        tap(page.findViewById(R.id.iv_back));
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadErrorShowsTheErrorViewAndRetryReloads() throws Exception {
        Intent intent = openFirstArticle();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web);
        // Progress 100 hides the loading view, so the error and retry steps start from a loaded
        // page.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.findViewById(R.id.lay_loading).getVisibility());

        // The fake request is marked as the main frame for the page's own URL, and the HTTP error
        // then brings up the error view.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, mainFrame(intent.getStringExtra("url")),
                new WebResourceResponse("text/html", "utf-8", null));
        assertEquals(View.VISIBLE, page.findViewById(R.id.network_error).getVisibility());

        // Retry hides the error view and shows loading again.
        tap(page.findViewById(R.id.refresh));
        assertEquals(View.GONE, page.findViewById(R.id.network_error).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_loading).getVisibility());
    }

    @Test
    public void dragFromTheLeftEdgeClosesThePage() throws Exception {
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", server.baseUrl() + "article/1001")).setup().get();
        View decor = page.getWindow().getDecorView();
        // All events share one down time. The drag starts at x 5, near the left edge, and moves in
        // 40 px steps up to 280.
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 300, 0));
        for (int x = 40; x <= 300; x += 40) {
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        // Moving alone does not close the page; the release at 300 does.
        assertFalse(page.isFinishing());
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 300, 300, 0));
        assertTrue(page.isFinishing());
    }

    /**
     * Minimal main-frame GET request with no headers, enough for onReceivedHttpError.
     */
    private static WebResourceRequest mainFrame(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
