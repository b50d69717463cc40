/*
 * Implements En entirely through JNI; neither method has a Kotlin body.
 */
package com.lorrovia.sdk.android.security

/**
 * The keys are held by the SDK's native library (loaded by ACH).
 */
class EKs : En {
    external override fun esk(): String

    external override fun mp(): String
}
