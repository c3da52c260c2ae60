/*
 * Single shared event bus. post pushes any object into one serialized PublishSubject, and
 * toObservable gives subscribers only the events of the requested class.
 */
package com.ixnevo.flow.common.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {

    private static volatile RxBus instance;
    /**
     * A PublishSubject replays nothing, so events posted before a subscription are lost. The
     * serialized wrapper lets several threads post at once.
     */
    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        RxBus rxBus = instance;

        if (rxBus == null) {
            synchronized (RxBus.class) {
                rxBus = instance;
                if (rxBus == null) {
                    instance = rxBus = new RxBus();
                }
            }
        }
        return rxBus;
    }

    public void post(Object object) {
        subject.onNext(object);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return subject.ofType(eventType);
    }

}
