package com.telriro.premiumhelper.serverdriven.loading

import com.evritec.composeremote.component.LayoutWithVariables

/**
 * Generic interface for loading server-driven UI layouts.
 *
 * @see NetworkServerDrivenUiLoader
 */
interface ServerDrivenUiLoader {
    /**
     * Loads the layout asynchronously.
     *
     * @return LayoutWithVariables on success, null on failure
     */
    suspend fun loadLayout(): LayoutWithVariables?
}
