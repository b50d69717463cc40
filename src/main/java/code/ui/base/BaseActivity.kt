package code.ui.base

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner

import code.ui.dialogs.LoadingDialog
import code.utils.interfaces.IActivityOrFragment
import code.utils.interfaces.IAnalytics
import code.utils.interfaces.ILoadingDialogImpl
import code.utils.interfaces.IPermissionDialog
import code.utils.interfaces.ISnackbarImpl
import code.utils.interfaces.ISupportObjContext
import code.utils.interfaces.ISupportSnackbar
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.SupportDialog
import code.utils.interfaces.TypeDialog
import code.utils.permissions.IPermissionLogicCode
import code.utils.permissions.IPermissionManager
import code.utils.permissions.Permission
import code.utils.permissions.PermissionRequestLogic
import code.utils.tools.Tools

import com.google.android.material.snackbar.Snackbar

import icepick.Icepick

abstract class BaseActivity:
	AppCompatActivity(),
	IAnalytics,
	SupportDialog,
	ILoadingDialogImpl,
    ITagImpl,
	ISupportObjContext,
	ISnackbarImpl,
	IPermissionManager,
	ISupportSnackbar,
	IActivityOrFragment,
	IPermissionLogicCode {
	
	/**
	 * Always enabled, so back presses go to finishActivity() instead of the default finish;
	 * subclasses change back behaviour by overriding it.
	 */
	private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
		override fun handleOnBackPressed() {
			this@BaseActivity.finishActivity()
		}
	}
	
	protected open val isImmersive: Boolean = false
	
	private var volumeKeyCount = 0
	/**
	 * Zero means no volume key since the last reset, so either key counts next.
	 */
	private var lastKeyCode: Int = 0
	
	private var snackbar: Snackbar? = null
	override fun getSnackbar(): Snackbar? {
		return snackbar
	}
	
	override fun setSnackbar(snackbar: Snackbar?) {
		this.snackbar = snackbar
	}
	
	private var snackbarShown = false
	override fun isSnackbarShown(): Boolean {
		return snackbarShown
	}
	
	override fun setSnackbarShown(shown: Boolean) {
		snackbarShown = shown
	}
	
	override fun getLifecycleOwner(): LifecycleOwner {
		return this
	}
	
	override fun getView(): View {
		// Root of the content area, not the decor view.
		return findViewById(android.R.id.content)
	}
	
	override fun getContext(): Context {
		return this
	}
	
	/**
	 * An activity counts as always visible to the user.
	 */
	override fun getUserVisibleHint(): Boolean {
		return true
	}
	
	override fun getPackageManagerSafe(): PackageManager {
		return packageManager
	}
	
	override fun getObjectContext(): Any {
		return this
	}
	
	override fun getTAG(): String {
		return super<ITagImpl>.getTAG()
	}
	
    protected abstract fun getLayoutId(): Int
	
	private var permissionDialog: IPermissionDialog? = null
	open fun getPermissionDialog(): IPermissionDialog? {
		return permissionDialog
	}
	
	override fun setPermissionDialog(dialog: IPermissionDialog?) {
		permissionDialog = dialog
	}
	
	override fun denyPermission2(permission: Permission) {
		Tools.log(getTAG(), "denyPermission($permission)")
		getPermissionDialog()
			?.denyPermission2(permission)
	}
	
	override fun allowPermission2(permission: Permission) {
		Tools.log(getTAG(), "allowPermission($permission)")
		getPermissionDialog()
			?.allowPermission2(permission)
	}
	
	/**
	 * Missing extras or key give fromCode() an empty code.
	 */
	override fun getRequestLogic(): PermissionRequestLogic {
		return PermissionRequestLogic.fromCode(
			intent?.extras?.getString("EXTRA_PERMISSIONS_LOGIC_CODE") ?: ""
		)
	}
	
	@CallSuper
    override fun onCreate(bundle: Bundle?) {
		Tools.log(getTAG(), "onCreate(${Tools.bundleToString(bundle)})")
        super.onCreate(bundle)
		
		if (isImmersive) {
			// LAYOUT_FULLSCREEN lets content draw under the status bar; LAYOUT_STABLE keeps insets
			// fixed when bars show or hide.
			window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			)
        }
		
        // Layout must exist before initView2() looks up views.
        setContentView(getLayoutId())
		onBackPressedDispatcher.addCallback(backPressedCallback)
		// Restores before onSetupComplete() and initView2(), so both see saved fields.
		Icepick.restoreInstanceState(this, bundle)
		
		// Hook that runs with layout set and state restored, before initView2().
		onSetupComplete()

        initView2(bundle)

        // An analytics failure must not stop the activity from being created.
        try {
            sendAnalytics()
        } catch (ignored: Throwable) { }
    }

	@CallSuper
	override fun onStart() {
		Tools.log(getTAG(), "onStart()")
		super.onStart()
	}

	@CallSuper
	override fun onRestart() {
		Tools.log(getTAG(), "onRestart()")
		super.onRestart()
	}

	@CallSuper
	override fun onResume() {
		Tools.log(getTAG(), "onResume()")
		super.onResume()
	}

	@CallSuper
	override fun onPause() {
		Tools.log(getTAG(), "onPause()")
		super.onPause()
	}

	@CallSuper
	override fun onStop() {
		Tools.log(getTAG(), "onStop()")
		super.onStop()
	}

	@CallSuper
	override fun onDestroy() {
		Tools.log(getTAG(), "onDestroy()")
		super.onDestroy()
	}

	// Counts alternating volume up/down presses; the count resets two seconds after the first press
	@CallSuper
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// The reset timer is armed only on the first press of a window. Example: up, down, up
			// within two seconds gives 3; up, up gives 1, since a repeated key is not counted.
			if (volumeKeyCount == 0) {
				Tools.runDelayed(2000L) {
					volumeKeyCount = 0
					lastKeyCode = 0
				}
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (lastKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || lastKeyCode == 0) {
					volumeKeyCount++
				}
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (lastKeyCode == KeyEvent.KEYCODE_VOLUME_UP || lastKeyCode == 0) {
					volumeKeyCount++
				}
			}
			lastKeyCode = keyCode
		}
		// Always passes the event on, so volume keys still change the volume.
		return super.onKeyDown(keyCode, event)
	}

    @CallSuper
    override fun showTypeDialog(dialog: TypeDialog?) {
        super<SupportDialog>.showTypeDialog(dialog)
    }
	
	private var activityResultCallback: ((Int, Int, Intent?) -> Unit)? = null
	open fun getActivityResultCallback(): ((Int, Int, Intent?) -> Unit)? {
		return activityResultCallback
	}
	
	override fun setOnActivityResultListener(callback: ((Int, Int, Intent?) -> Unit)?) {
		activityResultCallback = callback
	}
	
	@CallSuper
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Super runs first, then the single listener; setting a new one replaces the old.
		super.onActivityResult(requestCode, resultCode, data)
		getActivityResultCallback()
			?.invoke(requestCode, resultCode, data)
	}
	
	private var permissionResultCallback: ((Int, Array<String>, IntArray) -> Unit)? = null
	open fun getPermissionResultCallback(): ((Int, Array<String>, IntArray) -> Unit)? {
		return permissionResultCallback
	}
	
	override fun setOnRequestPermissionsResultListener(callback: ((requestCode: Int, Array<String>, grantResults: IntArray) -> Unit)?) {
		permissionResultCallback = callback
	}

	@CallSuper
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		// Same order as activity results: super first, then the one held listener.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		getPermissionResultCallback()
			?.invoke(requestCode, permissions, grantResults)
	}

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
		// Pairs with the restore in onCreate(); fields saved here come back there.
		Icepick.saveInstanceState(this, outState)
    }
	
	private var loadingDialog: LoadingDialog? = null
	
	/**
	 * Returns only the cached dialog; nothing is created here.
	 */
	override fun getLoadingDialog(): LoadingDialog? {
		return getCachedLoadingDialog()
	}
	
	override fun getCachedLoadingDialog(): LoadingDialog? {
		return loadingDialog
	}
	
	override fun setLoadingDialog(loadingDialog: LoadingDialog?) {
		this.loadingDialog = loadingDialog
	}
	
	override fun beginFragmentTransaction(): FragmentTransaction {
		return supportFragmentManager.beginTransaction()
	}
	
	@CallSuper
    override fun showLoadingDialog(
		message: String?,
 		onDismissListener: (() -> Unit)?
	) {
        super<ILoadingDialogImpl>.showLoadingDialog(message, onDismissListener)
    }
	
	@CallSuper
	override fun hideLoadingDialog() {
		super<ILoadingDialogImpl>.hideLoadingDialog()
	}
    
	override fun showSnackbar(
		message: CharSequence?,
		serviceMessage: CharSequence?,
		onDismissCallback: (() -> Unit)?,
		onActionCallback: (() -> Unit)?,
		duration: Int
	) {
		super<ISupportSnackbar>.showSnackbar(message, serviceMessage, onDismissCallback, onActionCallback, duration)
	}
    
    override fun showSnackbarWithCallbacks(
		message: CharSequence?,
		serviceMessage: CharSequence?,
		onDismissCallback: (() -> Unit)?,
		onActionCallback: (() -> Unit)?,
		duration: Int
	) {
		super<ISnackbarImpl>.showSnackbarWithCallbacks(message, serviceMessage, onDismissCallback, onActionCallback, duration)
    }
	
	override fun hasRequestLogic(): Boolean {
		return super<IPermissionLogicCode>.hasRequestLogic()
	}
	
	override fun clearSnackbar() {
		super<ISupportSnackbar>.clearSnackbar()
	}
	
	override fun hideSnackbar() {
		super<ISnackbarImpl>.hideSnackbar()
	}
	
	protected open fun onSetupComplete() {}
	
    protected open fun initView2(bundle: Bundle?) {
		Tools.log(getTAG(), "initView()")
    }

    /**
     * Allowing state loss lets this run after onSaveInstanceState(), but such a transaction can be
     * lost if the activity is recreated; returns the commit id.
     */
    protected fun AppCompatActivity.addFragment(
        fragment: BaseFragment,
        @IdRes frameId: Int,
        fragTag: String?
    ): Int = supportFragmentManager
        .beginTransaction()
        .add(frameId, fragment, fragTag)
        .commitAllowingStateLoss()

    /**
     * Same state-loss rule as addFragment(); replaces any fragment in the container.
     */
    protected fun AppCompatActivity.replaceFragment(
        fragment: BaseFragment,
        @IdRes frameId: Int,
        fragTag: String?
    ): Int = supportFragmentManager
        .beginTransaction()
        .replace(frameId, fragment, fragTag)
        .commitAllowingStateLoss()
	
	/**
	 * Back presses land here; override to change what back does.
	 */
	protected open fun finishActivity() {
		finish()
	}

}
