/*
 * The list counterpart of Callback: success delivers the whole List in one call, and both error
 * paths carry an AtomException.
 */
package com.lorrovia.sdk.android.data.callbacks;

import com.lorrovia.core.exceptions.AtomException;
import java.util.List;

/** Like Callback, for requests that answer with a list. */
public interface CollectionCallback<T> {
    void onSuccess(List<T> result);

    void onError(AtomException atomException);

    void onNetworkError(AtomException atomException);
}
