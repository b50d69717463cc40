/*
 * Logs at error level under the given tag, prefixed with "Ping Checker:".
 */
package com.soltebex.util

import android.util.Log

fun logError(msg: String, tag: String) {
    Log.e("Ping Checker:$tag",msg)
}
