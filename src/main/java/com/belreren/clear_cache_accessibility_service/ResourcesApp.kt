/*
 * Resolves string resources by name from another installed package or from the system framework.
 * First call loadResourcesForPackage or useSystemResources. Each one stores the Resources object
 * and the package that getIdentifier searches. getStringByName returns null for every failure.
 */
package com.belreren.clear_cache_accessibility_service

import android.content.Context
import android.content.res.Resources

class ResourcesApp {
    private var packageName: String? = null
    private var prefix: String? = null
    private var resources: Resources? = null

    fun getStringByName(name: String?): String? {
        // The result is null when no Resources are loaded, and 0 when the name is not found in
        // packageName.
        val id = resources?.getIdentifier(name, "string", packageName)
        var result: String?
        result = if (id == null || id == 0) null else try {
            // Any exception from getString also becomes null, so callers cannot tell a lookup
            // failure from a missing name.
            resources?.getString(id)
        } catch (th: Throwable) {
            null
        }
        return result;
    }

    fun loadResourcesForPackage(context: Context, packageName: String): Boolean {
        return try {
            // This is set before the lookup, so it stays changed even when the lookup throws and
            // false is returned.
            this.packageName = packageName
            prefix = null
            // This throws when the package is not installed or cannot be seen, and the catch turns
            // that into false.
            resources = context.packageManager.getResourcesForApplication(packageName)
            true
        } catch (th: Throwable) {
            false
        }
    }

    fun useSystemResources(): Boolean {
        return try {
            packageName = "android"
            prefix = null
            resources = Resources.getSystem()
            true
        } catch (th: Throwable) {
            false
        }
    }

    fun setPrefix(prefix: String?) {
        this.prefix = prefix
    }

    fun setPackageName(packageName: String?) {
        this.packageName = packageName
    }

    fun setResources(resources: Resources?) {
        this.resources = resources
    }
}
