/*
 * Wraps a Glide RequestManager tied to an activity or a fragment and offers three loading styles:
 * centre-cropped with a placeholder, circle-cropped, and GIF. Instances come from
 * ImageLoaderProvider. The static pause and resume helpers act on a context's Glide requests, but
 * only on the main thread and not for a finishing activity.
 */
package com.ixnevo.flow.common.image;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.util.Util;

public class ImageLoader {
    /**
     * Glide.with binds the request manager's requests to the lifecycle of the given activity or
     * fragment.
     */
    private RequestManager requestManager;

    /**
     * The constructors are package-private, so code outside this package gets loaders through
     * ImageLoaderProvider.
     */
    ImageLoader(FragmentActivity activity) {
        requestManager = Glide.with(activity);
    }

    ImageLoader(Fragment fragment) {
        requestManager = Glide.with(fragment);
    }

    /**
     * A new options object is built on each call, so changes made by one load do not carry over to
     * the next.
     */
    private static RequestOptions defaultOptions() {
        return RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop();
    }

    public void loadImageWithPlaceholder(Object obj, ImageView imageView, int placeholderResId) {
        requestManager.asDrawable()
                .load(obj)
                .apply(defaultOptions()
                        .placeholder(placeholderResId))
                .into(imageView);
    }

    /**
     * Uses the same base options as loadImageWithPlaceholder, but applies circleCrop() where that
     * method sets a placeholder.
     */
    public void load(Object obj, ImageView imageView) {
        requestManager.asDrawable()
                .load(obj)
                .apply(defaultOptions()
                        .circleCrop())
                .into(imageView);
    }

    public void loadGif(Object obj, ImageView imageView) {
        // GIF loads use none of the default options: no format preference, cache strategy or crop.
        requestManager.asGif()
                .load(obj)
                .into(imageView);
    }

    public static void pauseRequests(Context context) {
        // Returns without doing anything for a null context or an activity that is finishing.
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
        // Off the main thread, the call does nothing.
        if (Util.isOnMainThread())
            Glide.with(context).pauseRequests();
    }

    public static void resumeRequests(Context context) {
        // Uses the same guards as pauseRequests, so a resume is also skipped for a null context, a
        // finishing activity or a call off the main thread.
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
        if (Util.isOnMainThread()) {
            Glide.with(context).resumeRequests();
        }
    }
}
