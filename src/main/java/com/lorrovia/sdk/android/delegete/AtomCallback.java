/*
 * A single-method generic hook, so Java callers can pass a lambda.
 */
package com.lorrovia.sdk.android.delegete;

/** Hands a value from an SDK service back to AtomManager. */
public interface AtomCallback<T> {
    void onAtomCallbackInvoked(T value);
}
