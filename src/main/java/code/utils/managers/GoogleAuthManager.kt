/*
 * Wraps Google Sign-In for a caller that supplies an Activity and wants to hear when sign-out
 * finishes. The Google client is built once, at construction, from whatever Activity the callback
 * returns at that moment. If that is null the client stays null and signOut does nothing. Sign-out
 * is asynchronous: the Google client signs out, and on completion stored auth data is cleared
 * before the callback's onSignedOut is invoked.
 */
package code.utils.managers

import code.utils.Preferences
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task

class GoogleAuthManager(private val callback: IGoogleAuth) {

    //создать объект с доступом к методам, используемым для управления текущим пользователем,
    // который вошел в систему с помощью Google Sign In.
    private val signInClient: GoogleSignInClient? =
        callback.getActivity()?.let {
            // Asks for an ID token, the email and the basic profile on top of the default sign-in
            // options.
            GoogleSignIn.getClient(
                    it,
                    GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                            .requestEmail()
                            .requestProfile()
                            .build())
        }

    private val identityClient: SignInClient? =
            callback.getActivity()?.let { Identity.getSignInClient(it) }

    private val tag = this::class.java.simpleName
    private val RC_SIGN_IN = 9001

    fun signOut() = signOutClient(signInClient, callback)
    companion object {
        private fun signOutClient(client: GoogleSignInClient?, auth: IGoogleAuth) {
            client?.let {
                // The Activity is checked again at sign-out time. Even with a client in hand,
                // nothing happens if the callback no longer has an Activity.
                auth.getActivity()?.let { activity ->
                    client.signOut()
                            .addOnCompleteListener {
                                // A completion listener fires on success and on failure alike, so
                                // local auth data is cleared whether or not the Google sign-out
                                // succeeded.
                                onSignOutComplete(auth, it)
                            }
                }
            }
        }

        private fun onSignOutComplete(auth: IGoogleAuth, it: Task<Void>) {
            // Stored auth data is removed before the callback is told, in that order.
            Preferences.clearAuthData()
            auth.onSignedOut()
        }
    }

}
