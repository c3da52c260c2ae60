/*
 * FrameLayout that holds slots for content, loading, retry and empty views, each exposed through a
 * getter. It also keeps a LayoutInflater taken from the context it was built with.
 */
package com.ixnevo.flow.common.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class LoadingAndRetryLayout extends FrameLayout {

    private static final String TAG = LoadingAndRetryLayout.class.getSimpleName();

    private View contentView;
    private LayoutInflater layoutInflater;
    private View loadingView;
    private View retryView;
    private View emptyView;

    public View getRetryView() {
        return retryView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getContentView() {
        return contentView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    /**
     * Every constructor chains down to this one, so the inflater is created whichever constructor
     * is used.
     */
    public LoadingAndRetryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutInflater = LayoutInflater.from(context);
    }

    public LoadingAndRetryLayout(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute when the layout is built from XML without one.
        this(context, attrs, -1);
    }

    public LoadingAndRetryLayout(Context context) {
        this(context, null);
    }
}
