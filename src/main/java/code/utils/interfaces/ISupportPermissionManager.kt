/*
 * Gives Activities or Fragments default code for explaining a needed permission and then asking
 * for it. Each request method shows a SimpleDialog through getTransaction(), with title, message
 * and button texts read from Res and a label from Label; only the accessibility dialog formats its
 * message with the app name. Both the dialog's onOkClick and the extra lambda passed to show call
 * back into requestPermission with one fixed PermissionRequestType per method, so the implementing
 * screen performs the actual request. onSecondClick instead hands getOwner() and getRequestCode()
 * to the caller's optional callback. showPermissionSnackbar reuses showSnack from ISnackbarImpl to
 * show a long snackbar whose action runs the given callback.
 */
package code.utils.interfaces

import com.belreren.R
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.snackbar.Snackbar
import code.ui.dialogs.SimpleDialog
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Label
import code.utils.managers.PermissionManager

/**
 * Interface with permission dialog and snackbar methods for Activities or Fragments
 * that need to request permissions
 */
interface ISupportPermissionManager : ISnackbarImpl{
    /**
     * Funtion for getting transaction to work with dialogs
     * @return [FragmentTransaction]
     */
    fun getTransaction(): FragmentTransaction

    /**
     * Function for getting request code of screen
     * @see [PermissionManager]
     * @return [ActivityRequestCode]
     */
    fun getRequestCode(): ActivityRequestCode

    /**
     * Callback method for handling requesting permission
     */
    fun requestPermission(type: PermissionManager.PermissionRequestType)

    /** The activity or fragment the permission screens are started from. */
    fun getOwner(): Any?

    /**
     * Shows the permission snackbar whose action calls [callback]
     */
    fun showPermissionSnackbar(callback: () -> Unit) =
        showSnack(Res.getString(R.string.permission_denied), Res.getString(R.string.allow), callback, null, Snackbar.LENGTH_LONG)

    /**
     *  Show Dialog with need accessibility service permission
     *  @param callback for response
     */
    fun requestAccessibilityPermission(callback: ((Any, ActivityRequestCode) -> Unit)?) =
        SimpleDialog.show(
            getTransaction(),
            Res.getString(R.string.cleaner_service_description_title),
            Res.getFormattedString(
                R.string.cleaner_service_description,
                Res.getString(R.string.core_app_name)
            ),
            Res.getString(R.string.need_permission_allow_button),
            Res.getString(R.string.cancel),
            object : SimpleDialog.Callback {
                // The second button never requests the permission itself; it only reports back to
                // the caller, and does nothing when the callback is null.
                override fun onSecondClick() {
                    // If getOwner() returns null the callback is skipped entirely, because its
                    // first parameter is a non-null Any.
                    getOwner()?.let { owner ->
                        callback?.invoke(owner, getRequestCode())
                    }
                }

                // The OK button delegates to the implementing screen with the
                // accessibility-service request type, which is where PermissionManager-specific
                // handling has to live.
                override fun onOkClick() {
                    this@ISupportPermissionManager.requestPermission(PermissionManager.PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE)
                }
            },
            {
                // The lambda passed to show after the callback issues the same request as
                // onOkClick, so both paths reach one permission type; changing one without the
                // other would split them.
                this@ISupportPermissionManager.requestPermission(PermissionManager.PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE)
            },
            Label.dialogAccessibilityPermission()
        )

    /**
     *  Show Dialog with need overlay permission
     *  @param callback for response
     */
    fun requestOverlayPermission(callback: ((Any, ActivityRequestCode) -> Unit)?) =
        SimpleDialog.show(
            getTransaction(),
            Res.getString(R.string.need_permission),
            Res.getString(R.string.draw_over_app),
            Res.getString(R.string.need_permission_allow_button),
            Res.getString(R.string.cancel),
            object : SimpleDialog.Callback {
                // Same second-button handling as the accessibility dialog: the owner and this
                // screen's request code go to the optional callback.
                override fun onSecondClick() {
                    getOwner()?.let { owner ->
                        callback?.invoke(owner, getRequestCode())
                    }
                }

                override fun onOkClick() {
                    // The overlay dialog asks for GET_OVERLAY_PERMISSION from both onOkClick and
                    // the extra lambda.
                    this@ISupportPermissionManager.requestPermission(PermissionManager.PermissionRequestType.GET_OVERLAY_PERMISSION)
                }
            },
            {
                this@ISupportPermissionManager.requestPermission(PermissionManager.PermissionRequestType.GET_OVERLAY_PERMISSION)
            },
            Label.dialogOverlayPermission()
        )

    /**
     *  Show Dialog with need PIP permission
     *  @param callback for response
     */
    fun requestPipPermission(callback: ((Any, ActivityRequestCode) -> Unit)?) =
        SimpleDialog.show(
            getTransaction(),
            Res.getString(R.string.need_permission),
            Res.getString(R.string.pip_mode), Res.getString(R.string.need_permission_allow_button),
            Res.getString(R.string.cancel), object : SimpleDialog.Callback {
                // The callback receives getRequestCode() from the implementing screen, so each
                // screen reports its own ActivityRequestCode.
                override fun onSecondClick() {
                    getOwner()?.let { owner ->
                        callback?.invoke(owner, getRequestCode())
                    }
                }

                override fun onOkClick() {
                    // The picture-in-picture dialog routes OK to GET_PIP_PERMISSION.
                    this@ISupportPermissionManager.requestPermission(PermissionManager.PermissionRequestType.GET_PIP_PERMISSION)
                }
            },
            {
                // This mirrors onOkClick; both must name the same request type.
                this@ISupportPermissionManager.requestPermission(PermissionManager.PermissionRequestType.GET_PIP_PERMISSION)
            }, Label.dialogPipPermission()
        )

    /**
     *  Show Dialog with need background start permission
     *  @param callback for response
     */
    fun requestBackgroundStartPermission(callback: ((Any, ActivityRequestCode) -> Unit)?) =
        SimpleDialog.show(getTransaction(),
            Res.getString(R.string.need_permission),
            Res.getString(R.string.background_start_mode),
            Res.getString(R.string.need_permission_allow_button),
            Res.getString(R.string.cancel),
            object : SimpleDialog.Callback {
                // A null owner or a null callback means that cancelling the background-start
                // dialog has no effect beyond what SimpleDialog does.
                override fun onSecondClick() {
                    getOwner()?.let { owner ->
                        callback?.invoke(owner, getRequestCode())
                    }
                }

                override fun onOkClick() {
                    // Requests GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION through the
                    // implementing screen.
                    this@ISupportPermissionManager.requestPermission(PermissionManager.PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION)
                }
            },
            {
                this@ISupportPermissionManager.requestPermission(PermissionManager.PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION)
            }, Label.dialogBackgroundStartPermission())

    /**
     *  Show Dialog with need statistics permission
     *  @param callback for response
     */
    fun requestStatisticsPermission(callback: ((Any, ActivityRequestCode) -> Unit)?) =
        SimpleDialog.show(getTransaction(),
            Res.getString(R.string.need_permission),
            Res.getString(R.string.access_to_usage),
            Res.getString(R.string.need_permission_allow_button),
            Res.getString(R.string.cancel),
            object : SimpleDialog.Callback {
                // The statistics dialog handles its second button the same way as the other four
                // dialogs.
                override fun onSecondClick() {
                    getOwner()?.let { owner ->
                        callback?.invoke(owner, getRequestCode())
                    }
                }

                override fun onOkClick() {
                    // Requests GET_STATISTICS_PERMISSION; the result of the request is handled by
                    // the implementing screen, not here.
                    this@ISupportPermissionManager.requestPermission(PermissionManager.PermissionRequestType.GET_STATISTICS_PERMISSION)
                }
            }, {
                // The extra lambda repeats the statistics request, matching onOkClick as in every
                // other dialog here.
                this@ISupportPermissionManager.requestPermission(PermissionManager.PermissionRequestType.GET_STATISTICS_PERMISSION)
            }, Label.dialogStatisticsPermission())
}
