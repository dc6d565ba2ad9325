/*
 * All posts go through one serialized PublishSubject, and each subscriber gets a view filtered by
 * class. Subscribers receive only events posted after they subscribe; nothing is replayed.
 */
package eventbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: posted events go to every current subscriber of their type.
 */
public final class RxEventBus {

    private static volatile RxEventBus instance;

    /**
     * toSerialized lets several threads call post without overlapping onNext calls, which a bare
     * subject does not allow.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxEventBus() {
    }

    public static RxEventBus getInstance() {
        if (instance == null) {
            synchronized (RxEventBus.class) {
                if (instance == null) {
                    instance = new RxEventBus();
                }
            }
        }
        return instance;
    }

    public static RxEventBus getDefault() {
        return getInstance();
    }

    public void post(Object event) {
        // Null is dropped here because RxJava rejects null items.
        if (event != null) {
            bus.onNext(event);
        }
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType matches by instanceof, so observing a base class such as StyleEvent also receives
        // every subclass.
        return bus.ofType(eventType);
    }

    public <T> Observable<T> observe(Class<T> eventType) {
        return toObservable(eventType);
    }

    public <T> Observable<T> ofType(Class<T> eventType) {
        return toObservable(eventType);
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }
}
