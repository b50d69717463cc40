/*
 * Reads app string resources looked up by name at runtime, and falls back to the caller's default
 * when a resource is missing, blank or cannot be parsed.
 */
package com.telriro.proxysdk

import android.content.Context
import android.content.res.Resources

internal object ProxyConfigResources {

    @JvmStatic
    fun getStringOrDefault(context: Context, key: String, defaultValue: String): String {
        val resourceValue = findStringResource(context, key)
        // Blank values count as missing, so a resource holding only spaces yields defaultValue.
        return if (!resourceValue.isNullOrBlank()) {
            resourceValue
        } else {
            defaultValue
        }
    }

    @JvmStatic
    fun getLongOrDefault(context: Context, key: String, defaultValue: Long): Long {
        // Whitespace is trimmed before parsing, so " 12 " gives 12 while "12a" gives defaultValue.
        return findStringResource(context, key)?.trim()?.toLongOrNull() ?: defaultValue
    }

    private fun findStringResource(context: Context, key: String): String? {
        return try {
            val resourceId = context.resources.getIdentifier(key, "string", context.packageName)
            if (resourceId == Resources.ID_NULL) {
                null
            } else {
                context.getString(resourceId)
            }
        } catch (_: Exception) {
            null
        }
    }
}
