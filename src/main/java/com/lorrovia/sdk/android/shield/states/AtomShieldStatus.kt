/*
 * Models shield connection states as a sealed set, so a when can cover every case without else.
 */
package com.lorrovia.sdk.android.shield.states

import com.lorrovia.core.exceptions.AtomException

sealed class AtomShieldStatus {
    data class Establishing(val message: String = "") : AtomShieldStatus()

    /**
     * Only this state's message may be null.
     */
    data class Established(val message: String? = "") : AtomShieldStatus()

    data class Disconnected(val message: String = "") : AtomShieldStatus()

    data class Error(val exception: AtomException) : AtomShieldStatus()
}
