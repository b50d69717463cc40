/*
 * Wraps a value with an absolute expiry that is checked against the wall clock on every read;
 * expireAt(3600) makes it expire one hour from now.
 */
package com.lorrovia.core.models

/**
 * A stored value with the time it stops being valid. Once expired, value reads null and the old
 * data stays readable as expiredData (the refresh token is taken from it).
 */
class Expirable<T>(private val data: T?, private val expiresAtMillis: Long) {
    /**
     * The comparison is strict: at exactly expiresAtMillis the value already reads null.
     */
    val value: T?
        get() = if (System.currentTimeMillis() < expiresAtMillis) data else null

    val expiredData: T?
        get() = if (value == null) data else null
}

/** Wraps this value so it expires [expiry] seconds from now. */
fun <T> T.expireAt(expiry: Long): Expirable<T> =
    Expirable(this, System.currentTimeMillis() + expiry * 1000)
