/*
 * Static factory that builds an ImageLoader for an activity or a fragment, since ImageLoader's
 * constructors are not public outside its package.
 */
package com.ixnevo.flow.common.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class ImageLoaderProvider {

    public static ImageLoader createImageLoader(FragmentActivity fragmentActivity) {
        return new ImageLoader(fragmentActivity);
    }

    public static ImageLoader createImageLoader(Fragment fragment) {
        return new ImageLoader(fragment);
    }
}
