/*
 * Lets a holder read and replace the object it wraps.
 */
package com.belreren.clear_cache_accessibility_service

interface ISingleton<A> {
    fun getInstance(): A?
    fun setInstance(arg: A)
}
