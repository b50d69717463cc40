/*
 * Serves as the base activity that the screen types extend, supplying one lifecycle for all of
 * them. onCreate applies optional fullscreen flags, sets layoutId, hooks back presses to onBack(),
 * restores Icepick state, then calls onSetupComplete(), initScreen() and sendAnalytics() in that
 * order. Activity and permission results are forwarded to single stored callbacks, and the
 * permission dialog, snackbar and loading dialog are kept in fields that other code sets through
 * their setters.
 */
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
	 * Always enabled, so back presses go to onBack() instead of the default finish;
	 * subclasses change back behaviour by overriding it.
	 */
	private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
		override fun handleOnBackPressed() {
			this@BaseActivity.onBack()
		}
	}
	
	protected open fun isLayoutFullscreen(): Boolean = false
	
	/**
	 * An alternation counter of volume key presses; lastKeyCode 0 means no volume key has been
	 * pressed since the last reset.
	 */
	private var volumeKeyCount = 0
	private var lastKeyCode: Int = 0
	
	override var snackbar: Snackbar? = null

	/**
	 * Only records the value passed to setSnackVisible.
	 */
	private var snackbarPending = false

	override fun setSnackVisible(visible: Boolean) {
		snackbarPending = visible
	}

	/**
	 * Snackbars are refused once the activity has started finishing.
	 */
	override fun isSnackbarAllowed(): Boolean = !isFinishing

	override fun getLifecycleOwner(): LifecycleOwner {
		return this
	}

	/**
	 * Returns the root content container, which holds the layout set in onCreate.
	 */
	override fun getView(): View? = findViewById(android.R.id.content)

	override fun getContext(): Context {
		return this
	}

	/**
	 * An activity reports itself as always visible, unlike a fragment.
	 */
	override fun getUserVisibleHint(): Boolean {
		return true
	}

	override fun getContextObject(): Any {
		return this
	}

    protected abstract val layoutId: Int
	
	private var permissionDialog: IPermissionDialog? = null
	override fun getPermissionDialog(): IPermissionDialog? {
		return permissionDialog
	}
	
	override fun setPermissionDialog(dialog: IPermissionDialog?) {
		permissionDialog = dialog
	}
	
	override fun onPermissionDenied(permission: Permission) {
		Tools.log(TAG, "denyPermission($permission)")
		getPermissionDialog()
			?.onPermissionDenied(permission)
	}
	
	override fun onPermissionGranted(permission: Permission) {
		Tools.log(TAG, "allowPermission($permission)")
		getPermissionDialog()
			?.onPermissionGranted(permission)
	}
	
	/**
	 * A missing intent, extras or key yields an empty code, which is passed to fromCodeName
	 * unchanged.
	 */
	override fun getPermissionRequestLogic(): PermissionRequestLogic {
		return PermissionRequestLogic.fromCodeName(
			intent?.extras?.getString("EXTRA_PERMISSIONS_LOGIC_CODE") ?: ""
		)
	}
	
	@CallSuper
    override fun onCreate(bundle: Bundle?) {
		Tools.log(TAG, "onCreate(${Tools.bundleToString(bundle)})")
        super.onCreate(bundle)
		
		if (isLayoutFullscreen()) {
			// Lets content draw behind the status bar while keeping insets stable as system bars
			// show or hide.
			window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			)
        }
		
        // Layout must exist before initScreen() looks up views.
        setContentView(layoutId)
		// The dispatcher calls the most recently added enabled callback first, so callbacks added
		// later, for example by fragments, take precedence over this one.
		onBackPressedDispatcher.addCallback(backPressedCallback)
		// Restores before onSetupComplete() and initScreen(), so both see saved fields.
		Icepick.restoreInstanceState(this, bundle)
		
		// Hook that runs with layout set and state restored, before initScreen().
		onSetupComplete()

        initScreen(bundle)

        try {
            sendAnalytics()
        } catch (ignored: Throwable) { }
    }

	@CallSuper
	override fun onStart() {
		Tools.log(TAG, "onStart()")
		super.onStart()
	}

	@CallSuper
	override fun onRestart() {
		Tools.log(TAG, "onRestart()")
		super.onRestart()
	}

	@CallSuper
	override fun onResume() {
		Tools.log(TAG, "onResume()")
		super.onResume()
	}

	@CallSuper
	override fun onPause() {
		Tools.log(TAG, "onPause()")
		super.onPause()
	}

	@CallSuper
	override fun onStop() {
		Tools.log(TAG, "onStop()")
		super.onStop()
	}

	@CallSuper
	override fun onDestroy() {
		Tools.log(TAG, "onDestroy()")
		super.onDestroy()
	}

	// Counts alternating volume up/down presses; the count resets two seconds after the first press
	@CallSuper
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (volumeKeyCount == 0) {
				// The reset is scheduled only on the first press of a sequence, so it fires two
				// seconds after that press, however many follow.
				Tools.runDelayed(2000L) {
					volumeKeyCount = 0
					lastKeyCode = 0
				}
			}
			// Example: up, down, up within two seconds gives a count of 3; up, up gives 1, because
			// a repeated key does not count.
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
		// The event is always passed on, so the system still changes the volume.
		return super.onKeyDown(keyCode, event)
	}


	private var activityResultCallback: ((Int, Int, Intent?) -> Unit)? = null
	/**
	 * Open so a subclass can return another callback in place of the stored one.
	 */
	open fun getActivityResultCallback(): ((Int, Int, Intent?) -> Unit)? {
		return activityResultCallback
	}
	
	override fun setOnActivityResultListener(callback: ((Int, Int, Intent?) -> Unit)?) {
		activityResultCallback = callback
	}
	
	@CallSuper
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// The callback runs after the framework has delivered the result to fragments.
		super.onActivityResult(requestCode, resultCode, data)
		getActivityResultCallback()
			?.invoke(requestCode, resultCode, data)
	}
	
	private var permissionResultCallback: ((Int, Array<out String>, IntArray) -> Unit)? = null
	open fun getPermissionResultCallback(): ((Int, Array<out String>, IntArray) -> Unit)? {
		return permissionResultCallback
	}
	
	override fun setOnRequestPermissionsResultListener(callback: ((requestCode: Int, Array<out String>, grantResults: IntArray) -> Unit)?) {
		permissionResultCallback = callback
	}

	@CallSuper
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		getPermissionResultCallback()
			?.invoke(requestCode, permissions, grantResults)
	}

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
		// Runs after super, so the annotated fields go into the same bundle that onCreate
		// restores.
		Icepick.saveInstanceState(this, outState)
    }
	
	private var cachedLoadingDialog: LoadingDialog? = null

	/**
	 * A plain holder with no caching of its own; it stays null until setLoadingDialog is called.
	 */
	override val loadingDialogInstance: LoadingDialog?
		get() = cachedLoadingDialog

	override fun setLoadingDialog(dialog: LoadingDialog?) {
		this.cachedLoadingDialog = dialog
	}

	/**
	 * Each call starts a new, uncommitted transaction, so the caller must commit it.
	 */
	fun getTransaction(): FragmentTransaction {
		return supportFragmentManager.beginTransaction()
	}

	override fun getFragmentTransaction(): FragmentTransaction = getTransaction()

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
	 * An analytics failure in onCreate is swallowed there.
	 */
	override fun sendAnalytics() {}

	protected open fun onSetupComplete() {}
	
    protected open fun initScreen(savedInstanceState: Bundle?) {
		// The base version only logs, so subclasses may skip super.
		Tools.log(TAG, "initView()")
    }

    /**
     * Returns the commit identifier, which is negative because the transaction is not added to the
     * back stack; committing allowing state loss means the change may be lost if state is
     * restored.
     */
    protected fun addFragment(
        fragment: BaseFragment,
        @IdRes frameId: Int,
        fragTag: String?
    ): Int = supportFragmentManager
        .beginTransaction()
        .add(frameId, fragment, fragTag)
        .commitAllowingStateLoss()

    protected fun replaceFragment(
        fragment: BaseFragment,
        @IdRes frameId: Int,
        fragTag: String?
    ): Int = supportFragmentManager
        .beginTransaction()
        .replace(frameId, fragment, fragTag)
        .commitAllowingStateLoss()
	
	/**
	 * By default a back press just finishes the activity.
	 */
	protected open fun onBack() {
		finish()
	}

}
