/*
 * Contract for billing view models: an event LiveData of integer-tagged payloads, a container of
 * Rx subscriptions and the billing repository.
 */
package code.billing.base;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.Pair;

public interface IBaseBillingViewModel {
    MutableLiveData<Pair<Integer, Object>> getEventLiveData();
    CompositeDisposable getDisposables();
    BillingRepository getBillingRepository();
}
