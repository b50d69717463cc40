package com.telriro.premiumhelper.share

import android.content.Context

/**
 * Sharing contract; the Context is the only input callers provide.
 */
interface ShareApi {
    /**
     * Share
     *
     * @param context Context
     */
    fun share(context: Context)
}
