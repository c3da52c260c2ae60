/*
 * Click listener wrapper that passes a click to its delegate only if the previous accepted click
 * was more than 500 ms earlier.
 */
package com.ixnevo.flow.common.click;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {
    /**
     * Starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    private View.OnClickListener delegate;

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    // Clicks arriving within 500 ms of the last accepted one are ignored.
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 500) {
            // Only accepted clicks reset the timer. For clicks at t, t+300 and t+600 ms, the
            // second is dropped and the third passes, since 600 ms is more than 500 ms after t.
            lastClickTime = currentTime;
            if (delegate != null)
                delegate.onClick(v);
        }
    }
}
