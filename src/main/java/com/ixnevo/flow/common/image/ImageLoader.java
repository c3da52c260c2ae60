package com.ixnevo.flow.common.image;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.ixnevo.flow.bumptech.glide.c.b.i;
import com.ixnevo.flow.bumptech.glide.c.b_2;
import com.ixnevo.flow.bumptech.glide.c_2;
import com.ixnevo.flow.bumptech.glide.f.e;
import com.ixnevo.flow.bumptech.glide.j;

/**
 * Image loads tied to one activity or fragment. The constructors are package-private, so other
 * packages get instances through ImageLoaderProvider.
 */
public class ImageLoader {
    private j requestManager;

    ImageLoader(FragmentActivity activity) {
        requestManager = c_2.a(activity);
    }

    ImageLoader(Fragment fragment) {
        requestManager = c_2.a(fragment);
    }

    private static e defaultOptions() {
        return e.a(b_2.PREFER_RGB_565)
                .b(i.d)
                .d();
    }

    public void loadWithPlaceholder(Object obj, ImageView imageView, int placeholderResId) {
        requestManager.h()
                .a(obj)
                .a(defaultOptions()
                        .a(placeholderResId))
                .a(imageView);
    }

    /**
     * Uses the same base options as loadWithPlaceholder, but applies h() where that method sets a
     * placeholder.
     */
    public void load(Object obj, ImageView imageView) {
        requestManager.h()
                .a(obj)
                .a(defaultOptions()
                        .h())
                .a(imageView);
    }

    /**
     * Unlike the other loads, this one applies none of defaultOptions.
     */
    public void loadGif(Object obj, ImageView imageView) {
        requestManager.g()
                .a(obj)
                .a(imageView);
    }

    /**
     * Returns without acting for a null context or a finishing activity. An AppCompatActivity is
     * also an Activity, so both branches do the same check. Any other Context, such as an
     * Application, passes through.
     */
    public static void pauseRequests(Context context) {
        if (context == null) return;
        if (context instanceof AppCompatActivity) {
            if (((AppCompatActivity) context).isFinishing()) {
                return;
            }
        } else if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (com.ixnevo.flow.bumptech.glide.h.j.b())
            c_2.b(context).a();
    }

    /**
     * Has the same null and finishing guards as pauseRequests.
     */
    public static void resumeRequests(Context context) {
        if (context == null) return;
        if (context instanceof AppCompatActivity) {
            if (((AppCompatActivity) context).isFinishing()) {
                return;
            }
        } else if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (com.ixnevo.flow.bumptech.glide.h.j.b()) {
            c_2.b(context).b();
        }
    }
}
