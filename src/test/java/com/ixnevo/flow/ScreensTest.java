/*
 * Robolectric checks on screens and widgets. PgcActivity takes its language from a stored
 * preference and uses English otherwise. PreImeEditText passes back presses to its listener.
 * MultiSwipeRefreshLayout leaves its scroll-up answer to a callback and paints a foreground colour
 * given by an attribute.
 */
package com.ixnevo.flow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.ixnevo.flow.common.widget.MultiSwipeRefreshLayout;
import com.ixnevo.flow.common.widget.PreImeEditText;
import com.ixnevo.flow.rozfeed.view.PgcActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends FeedTestBase {

    private static String language(PgcActivity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void screensUseTheStoredLanguageAndEnglishByDefault() {
        // The default locale is saved and restored in finally, so a language applied by the
        // activity cannot reach later tests.
        Locale before = Locale.getDefault();
        try {
            assertEquals("en", language(Robolectric.buildActivity(PgcActivity.class).setup().get()));
            // commit writes the language synchronously, so the second activity reads fr when it is
            // built.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("Locale.Helper.Selected.Language", "fr").commit();
            assertEquals("fr", language(Robolectric.buildActivity(PgcActivity.class).setup().get()));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void preImeEditTextReportsBackOnceAndConsumesOnlyBack() {
        PreImeEditText edit = new PreImeEditText(app);
        AtomicInteger backs = new AtomicInteger();
        edit.setBackListener(backs::incrementAndGet);

        // Back is consumed on both down and up, but the listener fires only once across the pair.
        // Other keys pass through unconsumed.
        assertTrue(edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(1, backs.get());
        edit.setBackListener(null);
        // Back is consumed even with no listener set.
        assertTrue(edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void refreshLayoutAsksItsScrollCallback() {
        MultiSwipeRefreshLayout layout = new MultiSwipeRefreshLayout(app);
        layout.setCanChildScrollUpCallback(() -> true);
        assertTrue(layout.canChildScrollUp());
        layout.setCanChildScrollUpCallback(() -> false);
        assertFalse(layout.canChildScrollUp());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refreshLayoutPaintsItsForeground() {
        MultiSwipeRefreshLayout layout = new MultiSwipeRefreshLayout(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.foreground, "#ffff0000").build());
        // The layout needs bounds before it draws. Native graphics mode keeps real pixels, so the
        // centre pixel shows the red foreground.
        layout.layout(0, 0, 20, 20);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        assertEquals(0xFFFF0000, bitmap.getPixel(10, 10));
    }
}
