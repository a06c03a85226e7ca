// Stand-in for the Instabug SDK (not served here): tells subscribers when an SDK session starts or
// finishes, as an RxJava stream.
package com.instabug.library.core.eventbus;

import app.storage.model.SessionEvents;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public final class SessionStateEventBus {
    private static SessionStateEventBus instance;

    private final PublishSubject<SessionEvents.SessionPhase> phases = PublishSubject.create();

    public static synchronized SessionStateEventBus getInstance() {
        if (instance == null) {
            instance = new SessionStateEventBus();
        }
        return instance;
    }

    public void post(SessionEvents.SessionPhase phase) {
        phases.onNext(phase);
    }

    public Disposable subscribe(Consumer<SessionEvents.SessionPhase> consumer) {
        return phases.subscribe(consumer);
    }
}
