/*
 * Async result callback; start and complete hooks default to no-ops.
 */
package com.evrolio.zjzcamera.service.callback;

public interface ApiCallback<T> {
    default void onStart() {}

    void onSuccess(T result);

    void onError(String error);

    default void onComplete() {}
}
