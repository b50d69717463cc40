package com.evritec.composeremote.component

import androidx.compose.runtime.compositionLocalOf

private val layoutScopeLocal = compositionLocalOf<Any> {
    Any()
}

/**
 * Reads null when no enclosing provider has set the flag.
 */
val LocalMapModifierFlag = compositionLocalOf<Boolean?> { null }
