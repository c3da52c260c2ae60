/*
 * Stand-in (stubs/) for the swipe-back library's activity helper, which no registry serves:
 * a() on create builds the layout, b() after create puts it around the activity's content.
 */
package com.ixnevo.flow.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.View;

import com.ixnevo.flow.imid.swipebacklayout.lib.SwipeBackLayout;

public class a {
    private final Activity activity;
    private SwipeBackLayout layout;

    public a(Activity activity) {
        this.activity = activity;
    }

    public void a() {
        layout = new SwipeBackLayout(activity);
    }

    public void b() {
        layout.attachToActivity();
    }

    public View a(int id) {
        return layout == null ? null : layout.findViewById(id);
    }

    public SwipeBackLayout c() {
        return layout;
    }
}
