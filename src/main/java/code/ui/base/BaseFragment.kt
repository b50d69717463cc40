/*
 * Gives fragments a shared base: the subclass supplies a layout id, and onViewCreated runs
 * initViews and then onViewReady on the inflated view. It stores the snackbar, loading dialog,
 * permission dialog and two result callbacks in fields, so the helper interfaces it implements can
 * reach them through getters and setters. Activity results and permission results are handed to
 * the framework first and then to whatever callback is registered. Permission grant and deny
 * events are logged and passed on to the current permission dialog.
 */
package code.ui.base

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import code.ui.dialogs.LoadingDialog
import code.utils.interfaces.IActivityOrFragment
import code.utils.interfaces.ILoadingDialogImpl
import code.utils.interfaces.IPermissionDialog
import code.utils.interfaces.ISnackbarImpl
import code.utils.interfaces.ISupportObjContext
import code.utils.interfaces.ISupportSnackbar
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.SupportDialog
import code.utils.permissions.IPermissionManager
import code.utils.permissions.Permission
import code.utils.tools.Tools
import com.google.android.material.snackbar.Snackbar

abstract class BaseFragment : Fragment(), SupportDialog, ITagImpl, ISnackbarImpl,
    ILoadingDialogImpl, ISupportObjContext, ISupportSnackbar, IActivityOrFragment,
    IPermissionManager {

    /**
     * Gates snackbar display through isSnackbarAllowed; it stays false until setSnackVisible(true)
     * is called.
     */
    private var showing: Boolean = false
    private var cachedLoadingDialog: LoadingDialog? = null
    private var activityResultCallback: ((Int, Int, Intent?) -> Unit)? = null
    private var permissionsResultCallback: ((Int, Array<out String>, IntArray) -> Unit)? = null
    private var permissionDialog: IPermissionDialog? = null

    override fun getLifecycleOwner(): LifecycleOwner {
        return this
    }

    override fun getPackageManager(): PackageManager {
        return requireContext().packageManager
    }

    /**
     * Returns null, instead of throwing, when the fragment has no activity or when
     * beginTransaction throws; the error is logged.
     */
    fun getTransaction(): FragmentTransaction? {
        return try {
            activity?.supportFragmentManager?.beginTransaction()
        } catch (e: Throwable) {
            Tools.Static.logError(TAG, "ERROR!!! getTransaction()", e)
            null
        }
    }

    /**
     * Unlike getTransaction, requireActivity throws IllegalStateException when the fragment is not
     * attached.
     */
    override fun getFragmentTransaction(): FragmentTransaction =
        requireActivity().supportFragmentManager.beginTransaction()

    override var snackbar: Snackbar? = null

    override fun setSnackVisible(visible: Boolean) {
        showing = visible
    }

    /**
     * A snackbar left pending while the fragment was hidden is shown when it becomes visible.
     */
    override fun isSnackbarAllowed(): Boolean = showing

    override val loadingDialogInstance: LoadingDialog?
        get() = cachedLoadingDialog

    override fun setLoadingDialog(dialog: LoadingDialog?) {
        cachedLoadingDialog = dialog
    }

    override fun getPermissionDialog(): IPermissionDialog? = permissionDialog

    override fun setPermissionDialog(dialog: IPermissionDialog?) {
        permissionDialog = dialog
    }

    /**
     * With no action title or callback the snackbar has no button.
     */
    fun showSnackbar(
        message: CharSequence,
        actionText: CharSequence? = null,
        actionCallback: (() -> Unit)? = null,
        dismissCallback: (() -> Unit)? = null,
        duration: Int = Snackbar.LENGTH_LONG
    ) {
        showSnack(message, actionText, actionCallback, dismissCallback, duration)
    }

    /**
     * When the fragment is detached, this only logs and returns; a null intent is ignored without
     * any log.
     */
    fun launchActivityForResult(intent: Intent?, requestCode: Int) {
        if (activity == null || !isAdded) {
            Tools.Static.logDebug(TAG, "Cannot start activity - fragment not attached to activity")
            return
        }

        intent?.let {
            // The result arrives later in onActivityResult, tagged with the same requestCode.
            super.startActivityForResult(it, requestCode)
        }
    }

    override fun setOnActivityResultListener(callback: ((Int, Int, Intent?) -> Unit)?) {
        activityResultCallback = callback
    }

    /**
     * onActivityResult reads the listener through this open getter rather than the field, so a
     * subclass override changes which callback is dispatched.
     */
    open fun getOnActivityResultListener(): ((Int, Int, Intent?) -> Unit)? = activityResultCallback

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The framework handling runs before the registered callback, which then gets the same
        // three values; with no callback set, nothing more happens.
        super.onActivityResult(requestCode, resultCode, data)
        getOnActivityResultListener()?.invoke(requestCode, resultCode, data)
    }

    override fun setOnRequestPermissionsResultListener(callback: ((Int, Array<out String>, IntArray) -> Unit)?) {
        permissionsResultCallback = callback
    }

    open fun getOnRequestPermissionsResultListener(): ((Int, Array<out String>, IntArray) -> Unit)? =
        permissionsResultCallback

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Same order as onActivityResult: super first, then the registered callback, if any.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        getOnRequestPermissionsResultListener()?.invoke(requestCode, permissions, grantResults)
    }

    override fun getContextObject(): Any {
        // The fragment itself serves as the context object for helpers that take one.
        return this
    }


    override fun onPermissionGranted(permission: Permission) {
        Tools.Static.logDebug(TAG, "allowPermission($permission)")
        // If no permission dialog has been set, the event is only logged.
        permissionDialog?.onPermissionGranted(permission)
    }

    override fun onPermissionDenied(permission: Permission) {
        Tools.Static.logDebug(TAG, "denyPermission($permission)")
        permissionDialog?.onPermissionDenied(permission)
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Every hint change is forwarded, including hints of false.
        onUserVisibleChanged(isVisibleToUser)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs before onViewReady, so views prepared in initViews are ready when a
        // subclass reacts in onViewReady.
        initViews(view)
        onViewReady(view, savedInstanceState)
    }

    override fun onDetach() {
        Tools.Static.logDebug(TAG, "onDetach()")
        super.onDetach()
    }


    // Override in subclass for initialization
    protected open fun onViewReady(view: View, savedInstanceState: Bundle?) {}

    /**
     * Each subclass must name the layout that onCreateView inflates.
     */
    @LayoutRes
    protected abstract fun getLayoutResId(): Int
    protected open fun initViews(view: View) {}
    /**
     * An empty string is the default when a subclass gives no title.
     */
    open fun getTitle(): String = ""

}
