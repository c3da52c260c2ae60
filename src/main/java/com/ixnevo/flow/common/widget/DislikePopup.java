/*
 * Popup with a single clickable container that reports a dislike to a listener and then closes. It
 * builds on BasePopup by overriding the factory methods for the content layout, enter animation,
 * exit animation, background and anchor view. showAtAnchor shifts the popup relative to the anchor
 * before the base class shows it.
 */
package com.ixnevo.flow.common.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.ixnevo.flow.R;
import com.ixnevo.flow.base.popup.BasePopup;
import com.ixnevo.flow.common.util.DensityUtils;

public class DislikePopup extends BasePopup implements View.OnClickListener {

    private int xOffset;
    private int yOffset;
    /**
     * Bound to the looper of the thread that constructs the popup, which is where the delayed
     * dismiss runs.
     */
    private Handler handler = new Handler();

    private OnDislikeListener callback;

    public DislikePopup(Activity context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public DislikePopup(Activity activity, int width, int height) {
        super(activity, width, height);
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.dislike_popup_container);
        // Only the container listens for clicks, so onClick fires for it alone.
        containerLayout.setOnClickListener(this);
        // Offsets of 32dp and 20dp, converted to pixels once here and reused on every showAtAnchor
        // call.
        yOffset = DensityUtils.dp2px(getContext(), 32.0F);
        xOffset = DensityUtils.dp2px(getContext(), 20.0F);

        setupAnimations();
    }


    private void setupAnimations() {
        // Scales from 1x to 2x about the view's centre while the alpha animation fades to 0.2.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.f, 1.f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF , 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setFillAfter(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setFillAfter(false);

        // false lets each child keep its own interpolator. The set's 200 ms duration is pushed
        // down to both children.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismisses the popup 100 ms after the animation set ends.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void showAtAnchor(View anchor) {
        // Positions the popup to the left of the anchor. With popup width 200, anchor width 100
        // and xOffset 60, the x offset is -200 - 50 + 60 = -190 px. Vertically it moves up by the
        // anchor height, then down by yOffset.
        setOffsetX(-getWidth() - anchor.getWidth() / 2 + xOffset);
        setOffsetY(-anchor.getHeight() + yOffset);
        super.showAtAnchor(anchor);
    }

    @Override
    protected Animation createEnterAnimation() {
        // Grows in x from 0 to full size while y stays at 1, pivoting on the right edge and top,
        // so the popup unfolds leftward.
        return createScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
            Animation.RELATIVE_TO_SELF, 1.f, Animation.RELATIVE_TO_SELF , 0.0f);
    }

    @Override
    public Animation createExitAnimation() {
        return null;
    }

    @Override
    public View createContentView() {
        // Inflated with a null parent, so the inflater does not apply the XML root's layout
        // params.
        return LayoutInflater.from(getContext()).inflate(R.layout.rozfeed_popup_dislike, null);
    }

    @Override
    public View createBackgroundView() {
        return null;
    }

    @Override
    public View getAnchorView() {
        return getPopupView().findViewById(R.id.dislike_popup_container);
    }

    public void setDislikeListener(OnDislikeListener listener) {
        callback = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dislike_popup_container) {
            // Requires setDislikeListener to have been called first. The listener runs before the
            // popup is dismissed.
            callback.onDislike(v);
            dismiss();
        }
    }

    public interface OnDislikeListener {
        void onDislike(View view);
    }
}
