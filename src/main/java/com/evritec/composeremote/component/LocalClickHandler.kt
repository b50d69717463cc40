/*
 * Supplies a callback for click ids through composition: by default it prints the id, and
 * ProvideClickHandler replaces it for one subtree.
 */
package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

/**
 * Default click handler, just print click id
 */
val LocalClickHandler = compositionLocalOf<(String) -> Unit> {
    { clickId -> println("Default click handler: $clickId") }
}

@Composable
fun ProvideClickHandler(
    clickHandler: (String) -> Unit,
    content: @Composable () -> Unit
) {
    // Only composables called inside content read this handler; elsewhere they get the printing
    // default.
    CompositionLocalProvider(LocalClickHandler provides clickHandler) {
        content()
    }
}
