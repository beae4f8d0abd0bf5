/*
 * One process-wide event bus: post hands any object to a PublishSubject, and toObservable gives
 * the events of one class, subclasses included, since ofType filters by instance. A subscriber
 * sees only events posted after it subscribes. addSubscription groups subscriptions under an owner
 * so unSubscribe can end them together and forget the owner.
 */
package lannelix.en.xmb.eight.down.utils;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

public class RxBus {
    private static RxBus mInstance;
    /**
     * The subject is serialized, so posts from several threads reach subscribers one at a time.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());
    private final HashMap<Object, CompositeSubscription> mSubscriptions = new HashMap<>();

    public static synchronized RxBus getInstance() {
        if (mInstance == null) {
            mInstance = new RxBus();
        }
        return mInstance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }

    public synchronized void addSubscription(Object owner, Subscription subscription) {
        CompositeSubscription subscriptions = mSubscriptions.get(owner);
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
            mSubscriptions.put(owner, subscriptions);
        }
        subscriptions.add(subscription);
    }

    public synchronized void unSubscribe(Object owner) {
        CompositeSubscription subscriptions = mSubscriptions.remove(owner);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
