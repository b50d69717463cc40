/*
 * Holds the attached view and, when that view implements IPermissionManager, a PermissionManager
 * created for it. attachView must be called first: it stores the view and then runs onCreate2,
 * which creates the manager. onDestroy releases the manager and removes the service observer tied
 * to the view's lifecycle owner. The other lifecycle methods only log, and runDelayed and
 * cancelRunnable schedule work on one shared handler.
 */
package code.ui.base

import android.content.Intent
import android.os.Handler
import code.utils.interfaces.ITagImpl
import code.utils.permissions.IPermissionManager
import code.utils.permissions.PermissionManager
import code.utils.tools.Tools

abstract class BasePresenter<V : BaseContract.View> : BaseContract.Presenter<V>, ITagImpl {

    protected var view: V? = null
        private set
    protected var permissionManager: PermissionManager? = null
        private set

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the presenter;
     * constructing it on a thread without a looper throws.
     */
    val handler = Handler()

    /**
     * This is final, so subclasses extend onCreate2 instead; the view is stored before onCreate2
     * runs so that method can inspect it.
     */
    final override fun attachView(view: V) {
        Tools.Static.logDebug(TAG, "onAttach()")
        this.view = view
        onCreate2()
    }

    protected open fun onCreate2() {
        Tools.Static.logDebug(TAG, "onCreate()")
        // A permission manager is created only for views that implement IPermissionManager, as
        // BaseFragment does; otherwise the manager stays null.
        if (view is IPermissionManager) {
            val view = this.view as IPermissionManager
            this.permissionManager = PermissionManager.create(view)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tools.Static.logDebug(TAG, "onActivityResult($requestCode, $resultCode)")
    }

    override fun onDestroy() {
        Tools.Static.logDebug(TAG, "onDestroy()")
        permissionManager?.release()
        // The observer is removed using the view's lifecycle owner, the same kind of view check
        // used when the manager was created.
        if (view is IPermissionManager) {
            val view = this.view as IPermissionManager
            PermissionManager.removeServiceObserver(view.getLifecycleOwner())
        }
    }

    override fun onPause() {
        Tools.Static.logDebug(TAG, "onPause()")
    }

    override fun onResume() {
        Tools.Static.logDebug(TAG, "onResume()")
    }

    override fun onStart() {
        Tools.Static.logDebug(TAG, "onStart()")
    }

    override fun onStop() {
        Tools.Static.logDebug(TAG, "onStop()")
    }


    fun runDelayed(delayMillis: Long, action: Runnable): Boolean {

        Tools.Static.logDebug(TAG, "runDelayed($delayMillis)")
        // Returns false when the handler's looper is exiting, in which case the action will not
        // run.
        return handler.postDelayed(action, delayMillis)
    }

    fun cancelRunnable(action: Runnable) {

        Tools.Static.logDebug(TAG, "cancelRun()")
        // This removes only pending posts of this exact Runnable instance, so callers must pass
        // the same object they gave to runDelayed.
        handler.removeCallbacks(action)
    }
}
