/*
 * Wraps one runtime permission. The launcher, registered at construction, receives the system's
 * answer and passes it to whichever of the three callbacks is set. request skips the dialog when
 * the permission is already held. Otherwise it tells PremiumHelper to ignore the next app start
 * before launching the dialog.
 */
package com.telriro.permissions

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.telriro.premiumhelper.PremiumHelper

/**
 * Asks for one runtime permission through the Activity Result API. Create it while the activity is
 * being constructed (the launcher must be registered before the activity starts).
 */
class PermissionRequester(private val activity: AppCompatActivity, val permission: String) {
    /**
     * All callbacks are optional; when one is missing, that outcome is ignored.
     */
    private var onGranted: ((PermissionRequester) -> Unit)? = null
    private var onDenied: ((PermissionRequester) -> Unit)? = null
    private var onPermanentlyDenied: ((PermissionRequester, Boolean) -> Unit)? = null
    private var askedBefore = false

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        when {
            granted -> onGranted?.invoke(this)
            // A refusal that still shows a rationale means the user can be asked again.
            activity.shouldShowRequestPermissionRationale(permission) -> onDenied?.invoke(this)
            // No rationale after a refusal: the system will not ask again.
            else -> onPermanentlyDenied?.invoke(this, askedBefore) ?: onDenied?.invoke(this)
        }
        // Set after the result is dispatched, so the first result reports false to
        // onPermanentlyDenied and later ones report true.
        askedBefore = true
    }

    /**
     * The setters return this so calls chain, as in onGranted {...}.onDenied {...}.request().
     */
    fun onGranted(callback: (PermissionRequester) -> Unit) = apply { onGranted = callback }
    fun onDenied(callback: (PermissionRequester) -> Unit) = apply { onDenied = callback }

    /** The Boolean tells whether the user had been asked before this request. */
    fun onPermanentlyDenied(callback: (PermissionRequester, Boolean) -> Unit) = apply { onPermanentlyDenied = callback }

    /**
     * True only when the current grant state is PERMISSION_GRANTED.
     */
    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** Asks the user unless the permission is already granted (then onGranted runs at once). */
    fun request() {
        if (hasPermission()) {
            onGranted?.invoke(this)
        } else {
            // The system dialog takes the app to the background and back: no relaunch for it.
            if (PremiumHelper.isInitialized()) PremiumHelper.getInstance().ignoreNextAppStart()
            launcher.launch(permission)
        }
    }
}
