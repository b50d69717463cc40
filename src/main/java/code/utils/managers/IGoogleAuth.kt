/*
 * Callback contract for GoogleAuthManager: it supplies the Activity and receives sign-out
 * completion.
 */
package code.utils.managers

import android.app.Activity

interface IGoogleAuth {
    fun getActivity(): Activity?
    fun onSignedOut()
}
