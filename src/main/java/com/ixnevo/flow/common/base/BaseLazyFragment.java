package com.ixnevo.flow.common.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import com.ixnevo.flow.common.bus.BusEvent;
import com.ixnevo.flow.common.bus.BusSubscriber;
import com.ixnevo.flow.common.bus.RxBus;

/**
 * Runs a one-time load the first time the fragment is visible to the user.
 */
public abstract class BaseLazyFragment extends Fragment {
    protected Activity activity;
    private Subscription subscription;
    /**
     * Both flags start true, so a fragment that is never given a visibility hint loads on its
     * first onResume.
     */
    protected boolean userVisible = true;
    protected boolean needsLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached or has a view. In that case lazyLoad
        // waits for onResume.
        if (getUserVisibleHint()) {
            userVisible = true;
            lazyLoad();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    protected void lazyLoad() {
        // needsLoad is cleared before anything else, so later hints and resumes do not repeat the
        // load until the view is destroyed.
        if (needsLoad && getView() != null) {
            needsLoad = false;
            // subscribe listens to RxBus. onLoadComplete runs whether or not that happens.
            if (needsFetch())
                subscribe();
            onLoadComplete();
        }
    }

    protected void onInvisible() {
    }

    protected abstract void onLoadComplete();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity. Any other context throws ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {//当前Fragment的可见
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops bus delivery to onEvent once the view is gone; the next view loads and subscribes
        // again.
        unsubscribe();
        needsLoad = true;
        super.onDestroyView();
    }

    protected abstract boolean needsFetch();

    protected abstract void onEvent(BusEvent event);

    private void subscribe() {
        // Drops the old subscription so a resubscribe from onError leaves only one live.
        unsubscribe();

        subscription = RxBus.getInstance()
                .toObservable(BusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusSubscriber<BusEvent>() {
                    @Override
                    protected void handleEvent(BusEvent event) {
                        BaseLazyFragment.this.onEvent(event);
                    }

                    // Resubscribe so that later events are still delivered after an error.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        BaseLazyFragment.this.subscribe();
                    }
                });
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
    }
}
