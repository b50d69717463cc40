/*
 * Splits a request's outcome into three paths, so callers handle API errors apart from requests
 * that never completed; both error paths carry an AtomException.
 */
package com.lorrovia.sdk.android.data.callbacks;

import com.lorrovia.core.exceptions.AtomException;

/**
 * Result of one SDK request: onSuccess with the value, onError for an API or validation error,
 * onNetworkError when the request could not be carried out.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(AtomException atomException);

    void onNetworkError(AtomException atomException);
}
