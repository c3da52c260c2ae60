/*
 * Stand-in (stubs/) for the swipe-back library's activity helper, which no registry serves:
 * onActivityCreate builds the layout, onPostCreate puts it around the activity's content.
 */
package com.ixnevo.flow.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.View;

import com.ixnevo.flow.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {
    private final Activity activity;
    private SwipeBackLayout layout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        layout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        layout.attachToActivity();
    }

    public View findViewById(int id) {
        return layout == null ? null : layout.findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return layout;
    }
}
