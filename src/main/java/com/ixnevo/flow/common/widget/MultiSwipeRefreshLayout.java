/*
 * SwipeRefreshLayout that draws an optional foreground drawable, declared in XML, over its
 * content. It also lets a callback decide whether the child can still scroll up, which controls
 * when the pull-to-refresh gesture may start.
 */
package com.ixnevo.flow.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.ixnevo.flow.R;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private CanChildScrollUpCallback canChildScrollUpCallback;
    private Drawable foreground;

    public interface CanChildScrollUpCallback {
        boolean canScroll();
    }

    public MultiSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiSwipeRefreshLayout, 0, 0);

        foreground = typedArray.getDrawable(R.styleable.MultiSwipeRefreshLayout_foreground);

        if (foreground != null) {
            // The callback lets the drawable invalidate this view. setWillNotDraw(false) is needed
            // because a layout otherwise skips its own drawing, and the foreground would never
            // appear.
            foreground.setCallback(this);
            setWillNotDraw(false);
        }
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (foreground != null) {
            // Bounds follow each size change, so the foreground always covers the whole layout.
            foreground.setBounds(0, 0, width, height);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so it sits above every child.
        if (foreground != null) {
            foreground.draw(canvas);
        }
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        canChildScrollUpCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        // When a callback is set, it fully replaces the default check. Returning false lets the
        // refresh gesture start.
        if (canChildScrollUpCallback != null) {
            return canChildScrollUpCallback.canScroll();
        }
        return super.canChildScrollUp();
    }

}
