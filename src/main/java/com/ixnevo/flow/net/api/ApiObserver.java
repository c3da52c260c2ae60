/*
 * Adapts an RxJava Subscriber to two callbacks: each value goes to onSuccess, and a failure
 * reaches onFailure as an Exception.
 */
package com.ixnevo.flow.net.api;

import rx.Subscriber;

/**
 * Hands a call's result to onSuccess and its error to onFailure.
 */
public abstract class ApiObserver<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // An Error or other non-Exception throwable is wrapped, so onFailure always gets an
        // Exception whose cause is the original.
        onFailure(e instanceof Exception ? (Exception) e : new Exception(e));
    }

    protected abstract void onSuccess(T t);

    protected abstract void onFailure(Exception e);
}
