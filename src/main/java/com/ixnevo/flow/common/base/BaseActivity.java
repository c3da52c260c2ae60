/*
 * Base activity that wraps its context with LocaleHelper and can receive RxBus events on the main
 * thread. Subclasses opt in through shouldSubscribe and handle events in onEvent. The bus
 * subscription opens in onCreate and closes in onDestroy. If delivery fails, the subscriber
 * subscribes again. addFragment stacks a fragment with a back stack entry, and Up navigation acts
 * like Back.
 */
package com.ixnevo.flow.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import com.ixnevo.flow.common.bus.BusEvent;
import com.ixnevo.flow.common.bus.BusSubscriber;
import com.ixnevo.flow.common.bus.RxBus;
import com.ixnevo.flow.common.util.LocaleHelper;
import com.ixnevo.flow.common.util.NullChecks;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    private Subscription subscription;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap happens before the base context is attached, so the "en" setting applies to
        // resources loaded by this activity.
        super.attachBaseContext(LocaleHelper.wrap(newBase, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // shouldSubscribe runs inside onCreate, so its answer cannot depend on fields a subclass
        // sets after calling super.onCreate.
        if (shouldSubscribe())
            subscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the subscription so that events stop reaching onEvent on an activity that has been
        // destroyed.
        unsubscribe();
    }

    protected abstract boolean shouldSubscribe();

    protected abstract void onEvent(BusEvent event);

    private void subscribe() {
        // Cancelling first means a resubscribe from onError replaces the old subscription rather
        // than running alongside it.
        unsubscribe();

        subscription = RxBus.getInstance()
                .toObservable(BusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusSubscriber<BusEvent>() {
                    @Override
                    protected void handleEvent(BusEvent event) {
                        BaseActivity.this.onEvent(event);
                    }

                    // Resubscribe so that later events are still delivered after an error.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        BaseActivity.this.subscribe();
                    }
                });
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework that Up was handled, and it is handled the same way
        // as Back.
        onBackPressed();
        return true;
    }

    protected void addFragment(Fragment newFragment, @IdRes int frameId) {
        NullChecks.requireNonNull(newFragment);
        // The fragment's simple class name is used as both the tag and the back stack name.
        // commitAllowingStateLoss lets this run after state is saved without throwing, but the
        // transaction can be lost if the activity is later restored.
        getSupportFragmentManager()
                .beginTransaction()
                .add(frameId, newFragment, newFragment.getClass().getSimpleName())
                .addToBackStack(newFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }
}
