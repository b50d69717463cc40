/*
 * Fetches the implementing class's enclosing view model from a ViewModelProvider, applies setup
 * flags and logging, then starts subscription and billing setup.
 */
package com.belreren.billing_google_play_wrapper

import androidx.lifecycle.ViewModelProvider

interface IInstantiateViewModel {
    fun <T : BaseBillingViewModel<*, *>> instantiateViewModel(viewModelOwner: IOwnerViewModel, factory: ViewModelProvider.Factory, isLoggingEnabled: Boolean, flag1: Boolean, flag2: Boolean): T? {
        // The view model class is the class enclosing the implementing one.
        val clazz=javaClass.declaringClass
        var vm: BaseBillingViewModel<*, *>?=null
        // A top-level implementing class has no declaring class, so the provider is skipped and
        // null is returned.
        if (clazz!=null && clazz is Class<*>) {
            @Suppress("UNCHECKED_CAST")
            vm = ViewModelProvider(viewModelOwner, factory).get(clazz as Class<BaseBillingViewModel<*, *>>)
            vm.loadInAppOnSetup = flag1
            vm.loadSubscriptionsOnSetup = flag2
            Tools.setLoggingEnabled(isLoggingEnabled)
            vm.initSubscribe(viewModelOwner)
            vm.initBilling()
        }
        // Under erasure this cast is not checked here; a mismatched T fails only where the caller
        // uses the result.
        @Suppress("UNCHECKED_CAST")
        return vm as T?
    }
}
