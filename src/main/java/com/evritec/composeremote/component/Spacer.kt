/*
 * Renders an empty Compose Spacer whose size and styling come only from the map-built modifier.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun Spacer(
    componentMap: Map<String, Any>,
    modifier: Modifier = Modifier
) {
    Spacer(modifier = modifier.map(componentMap))
}
