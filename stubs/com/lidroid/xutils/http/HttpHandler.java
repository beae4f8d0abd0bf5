// Stand-in for xUtils' handle on a running request.
package com.lidroid.xutils.http;

import rx.Subscription;

public class HttpHandler<T> {
    private final Subscription mSubscription;

    public HttpHandler(Subscription subscription) {
        mSubscription = subscription;
    }

    /** Stops the request; its callback hears nothing more. */
    public void cancel() {
        mSubscription.unsubscribe();
    }
}
