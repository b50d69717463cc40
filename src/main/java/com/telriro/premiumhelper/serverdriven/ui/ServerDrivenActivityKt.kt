/*
 * Turns a JsonViewState into UI. Loading shows a centered spinner, NoLayout finishes the hosting
 * activity, and a loaded state renders PremiumJsonView with its layout, price and button handlers.
 * ServerDrivenContent is the public entry point.
 */
@file:JvmName("ServerDrivenActivityKt")

package com.telriro.premiumhelper.serverdriven.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.telriro.premiumhelper.serverdriven.PremiumJsonView
import timber.log.Timber

@Composable
private fun ContentView(state: JsonViewState) = when (state) {
    JsonViewState.Loading -> {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }

    JsonViewState.NoLayout -> {
        // The safe cast yields null when the context is not an Activity, and then nothing is
        // finished.
        val activity = LocalContext.current as? android.app.Activity
        // Keyed on the activity, so finish runs once when this state enters composition rather
        // than on every recomposition.
        LaunchedEffect(activity) {
            activity?.let {
                Timber.e("[SERVER_DRIVEN] No layout found for SDU, finishing")
                activity.finish()
            }
        }
    }

    is JsonViewState.PremiumJsonViewState -> {
        PremiumJsonView(
            state.layoutWithVariables,
            state.priceText,
            state.onCloseButtonClick,
            state.onCtaButtonClick,
        )
    }
}

@Composable
fun ServerDrivenContent(state: JsonViewState) = ContentView(state)
