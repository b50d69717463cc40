package com.belreren.billing_google_play_wrapper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner

/**
 * A screen that holds the billing view model and whose lifecycle its observers follow.
 */
interface IOwnerViewModel : ViewModelStoreOwner, LifecycleOwner
