/*
 * Adapts an RxJava Subscriber for bus events: each value goes to handleEvent, completion is
 * ignored and errors are only printed.
 */
package com.ixnevo.flow.common.bus;

import rx.Subscriber;

/**
 * Hands each bus event to handleEvent.
 */
public abstract class BusSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(T t) {
        handleEvent(t);
    }

    protected abstract void handleEvent(T event);
}
