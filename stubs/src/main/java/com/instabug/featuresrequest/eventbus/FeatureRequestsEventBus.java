// Stand-in for the Instabug SDK (not served here): the bus that tells the feature-request screens
// of a changed feature request (a vote), as an RxJava stream.
package com.instabug.featuresrequest.eventbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public final class FeatureRequestsEventBus {
    private static FeatureRequestsEventBus instance;

    private final PublishSubject<Object> events = PublishSubject.create();

    public static synchronized FeatureRequestsEventBus getInstance() {
        if (instance == null) {
            instance = new FeatureRequestsEventBus();
        }
        return instance;
    }

    public void post(Object event) {
        events.onNext(event);
    }

    public Observable<Object> getEventBus() {
        return events;
    }
}
