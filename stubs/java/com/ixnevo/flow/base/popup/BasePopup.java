/*
 * Stand-in (stubs/) for the popup library that DislikePopup uses, which no registry serves:
 * a PopupWindow whose content comes from createContentView(), shown at an anchor view with the
 * x and y offsets, running createEnterAnimation() on getAnchorView() when shown.
 */
package com.ixnevo.flow.base.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

public abstract class BasePopup {
    private final Activity activity;
    private final View popupView;
    private final PopupWindow popupWindow;
    private int offsetX;
    private int offsetY;

    public BasePopup(Activity activity, int width, int height) {
        this.activity = activity;
        popupView = createContentView();
        popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    protected abstract View createContentView();

    protected abstract View createBackgroundView();

    protected abstract View getAnchorView();

    protected abstract Animation createEnterAnimation();

    protected abstract Animation createExitAnimation();

    public Context getContext() {
        return activity;
    }

    public View getPopupView() {
        return popupView;
    }

    public View findViewById(int id) {
        return popupView.findViewById(id);
    }

    /** The content's measured width. */
    public int getWidth() {
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return popupView.getMeasuredWidth();
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void showAtAnchor(View anchor) {
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
        Animation enter = createEnterAnimation();
        View target = getAnchorView();
        if (enter != null && target != null) {
            target.startAnimation(enter);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    protected Animation createScaleAnimation(float fromX, float toX, float fromY, float toY,
                                             int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(200);
        return animation;
    }
}
