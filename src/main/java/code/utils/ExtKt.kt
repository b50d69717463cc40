/*
 * Builds lazy view lookups that call findViewById on first access and cache the result without
 * locking; the fragment version needs the fragment's view to exist at that moment.
 */
package code.utils

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

fun <T : View> Activity.lazyActivityView(@IdRes id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id) }

fun <T : View> View.lazyView(@IdRes id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id) }

fun <T : View> Fragment.lazyFragmentView(@IdRes id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<T>(id) }
