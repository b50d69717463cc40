/*
 * Base activity that ties a presenter to the activity lifecycle. onCreate injects dependencies
 * through a presenter component built for this view, then calls initViews. The presenter stored by
 * setPresenter receives start, resume, pause, stop, destroy and activity-result events after the
 * superclass has handled each one. Every forward is skipped while no presenter is set.
 */
package code.ui.base

import android.content.Intent
import android.os.Bundle
import code.SuperCleanerApp
import code.di.PresenterComponent
import code.di.PresenterModule
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.IBaseView
import code.utils.interfaces.ITag
import code.utils.permissions.PermissionManager

abstract class PresenterActivity : BaseActivity(), BaseContract.View, IBaseView, ITag {

    private var presenter: BaseContract.Presenter<*>? = null

    override fun getBaseActivity(): BaseActivity? = this

    protected abstract fun initViews()

    abstract fun injectDependencies(component: PresenterComponent)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before initViews, so code in initViews can use what injection provided.
        injectDependencies(SuperCleanerApp.appComponent.createPresenterComponent(PresenterModule(this)))
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        getPresenter()?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        getPresenter()?.onPause()
    }

    override fun onResume() {
        super.onResume()
        getPresenter()?.onResume()
        // Each return to the foreground also stops the permission-check service.
        PermissionManager.stopCheckPermissionsService()
    }

    override fun onStart() {
        super.onStart()
        getPresenter()?.onStart()
    }

    override fun onStop() {
        super.onStop()
        getPresenter()?.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes above the last ActivityRequestCode keep only their low 16 bits, so 0x00010005
        // becomes 5 and the presenter sees the plain code. This relies on the last enum constant
        // having the highest code.
        val code = if (requestCode > ActivityRequestCode.values().last().code)
            requestCode and 0x0000FFFF
        else
            requestCode
        getPresenter()?.onActivityResult(code, resultCode, data)
    }

    fun setPresenter(presenter: BaseContract.Presenter<*>) {
        this.presenter = presenter
    }

    private fun getPresenter(): BaseContract.Presenter<*>? {
        return presenter
    }
}
