/*
 * Turns PackageUtils' empty-string answer into null, so callers need only a null check for an
 * unknown installer.
 */
package com.telriro.premiumhelper.util

import android.content.Context

/**
 * Where the install came from: the installing store's package, or null when the app was not
 * installed by a store.
 */
class InstallReferrer(private val context: Context) {
    fun fetchReferrer(): String? = PackageUtils.getInstallerPackageName(context).ifEmpty { null }
}
