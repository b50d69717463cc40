/*
 * Fragment version of PresenterActivity. Dependencies are injected in onAttach and views are built
 * in onViewCreated through initViews. Each lifecycle event is logged, handled by the superclass,
 * and then forwarded to the presenter if one has been set.
 */
package code.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import code.SuperCleanerApp
import code.di.PresenterComponent
import code.di.PresenterModule
import code.utils.interfaces.IBaseView
import code.utils.interfaces.ITag
import code.utils.tools.Tools

abstract class PresenterFragment : BaseFragment(), BaseContract.View, IBaseView, ITag {

    private var presenter: BaseContract.Presenter<*>? = null

    /**
     * Returns null when the fragment is detached or its host is not a BaseActivity.
     */
    override fun getBaseActivity(): BaseActivity? {
        return if (activity is BaseActivity) {
            activity as BaseActivity
        } else {
            null
        }
    }

    protected abstract fun initViews()

    protected abstract fun injectDependencies(component: PresenterComponent)

    override fun onAttach(context: Context) {
        Tools.logDebug(TAG, "onAttach()")
        super.onAttach(context)
        // Runs on every attach, before the view exists, so injected objects are ready by the time
        // initViews runs.
        injectDependencies(SuperCleanerApp.appComponent.createPresenterComponent(PresenterModule(this)))
    }

    override fun onDestroy() {
        Tools.logDebug(TAG, "onDestroy()")
        super.onDestroy()
        getPresenter()?.onDestroy()
    }

    override fun onPause() {
        Tools.logDebug(TAG, "onPause()")
        super.onPause()
        getPresenter()?.onPause()
    }

    override fun onResume() {
        Tools.logDebug(TAG, "onResume()")
        super.onResume()
        getPresenter()?.onResume()
    }

    override fun onStart() {
        Tools.logDebug(TAG, "onStart()")
        super.onStart()
        getPresenter()?.onStart()
    }

    override fun onStop() {
        Tools.logDebug(TAG, "onStop()")
        super.onStop()
        getPresenter()?.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Tools.logDebug(TAG, "onViewCreated()")
        super.onViewCreated(view, savedInstanceState)
        // Called each time the fragment's view is created, so initViews may run more than once in
        // a fragment's life.
        initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes are forwarded unchanged; unlike PresenterActivity, no 16-bit masking is
        // applied.
        getPresenter()?.onActivityResult(requestCode, resultCode, data)
    }

    fun setPresenter(presenter: BaseContract.Presenter<*>) {
        this.presenter = presenter
    }

    private fun getPresenter(): BaseContract.Presenter<*>? {
        return presenter
    }
}
