/*
 * Activity base that adds swipe-to-close from the left edge through SwipeBackActivityHelper. It
 * also plays slide animations on enter and on finish. The helper is created in onCreate and
 * completed in onPostCreate. If a view is not in the normal hierarchy, findViewById looks it up in
 * the helper. Event subscription is still left to subclasses through BaseActivity.
 */
package com.ixnevo.flow.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.bus.BusEvent;
import com.ixnevo.flow.common.util.DensityUtils;
import com.ixnevo.flow.imid.swipebacklayout.lib.SwipeBackLayout;
import com.ixnevo.flow.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class BaseSwipeBackActivity extends BaseActivity {
    private SwipeBackActivityHelper swipeHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built after super.onCreate, so it does not exist during the parent's
        // onCreate.
        swipeHelper = new SwipeBackActivityHelper(this);
        swipeHelper.onActivityCreate();

        setSwipeEnabled(true);

        // The new activity slides in while the one beneath it keeps its place.
        overridePendingTransition(R.anim.rozfeed_slide_in, R.anim.rozfeed_anim_stay);

        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // The drag edge is half of the value returned by DensityUtils.getDensity, and only the
        // left edge responds.
        getSwipeBackLayout().setEdgeSize(DensityUtils.getDensity(context) / 2);
    }

    /**
     * These are declared abstract again so that concrete activities must still decide about bus
     * events.
     */
    @Override
    protected abstract boolean shouldSubscribe();

    @Override
    protected abstract void onEvent(BusEvent event);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper needs its post-create step after the content view exists, so this runs after
        // onCreate.
        swipeHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The null check covers lookups made before the helper exists, such as calls made during
        // super.onCreate.
        if (v == null && swipeHelper != null)
            return swipeHelper.findViewById(id);
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeBackLayout();
    }

    public void setSwipeEnabled(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after finish so the closing activity plays its slide-out exit, and the entering side
        // has no animation.
        overridePendingTransition(0, R.anim.rozfeed_slide_exit);
    }
}
