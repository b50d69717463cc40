/*
 * Shows the user's ignored apps in a list that the injected presenter fills and changes. Once the
 * presenter is injected and attached to this view, it pushes lists into showIgnoredApps, which
 * refills the adapter and switches the placeholder view between loading, empty and ready. Load
 * failures come back through showError as a snackbar whose retry button asks the presenter to load
 * again. Row actions from the adapter arrive in onModelAction, and the delete action is handed to
 * the presenter.
 */
package code.ui.main_section_notifcations_manager.ignored_apps

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.ignoredApps.IgnoredAppInfo
import code.data.adapters.ignoredApps.IgnoredAppItem
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.widget.NoListDataView
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import javax.inject.Inject

class IgnoredAppsActivity : PresenterActivity(), IgnoredAppsContract.View, IModelView.Listener {

    companion object : ITagImpl {
        private val activityClass = IgnoredAppsActivity::class.java
        val targetClass get() = activityClass
        private val requestCode = ActivityRequestCode.IGNORED_APPS_ACTIVITY.code

        /**
         * Builds the intent from the application context and starts this screen for a result,
         * using the ignored-apps request code.
         */
        fun open(objContext: Any?) {
            Tools.Static.tagD(TAG, "open()")
            val intent = Intent(Res.getAppContext(), targetClass)
            Tools.Static.startActivityForResult(objContext, intent, requestCode)
        }

        /**
         * Calls loadIgnoredApps again on the presenter, which adds a new subscription to the
         * presenter's disposables.
         */
        private fun retryLoad(activity: IgnoredAppsActivity) =
                activity.presenter.loadIgnoredApps()
    }

    // ======== Other fields ========
    override val layoutId: Int get() = R.layout.activity_ignored_apps
    @Inject
    lateinit var presenter: IgnoredAppsContract.Presenter

    /**
     * Stays null until setupViews creates it, so every use goes through a safe call.
     */
    private var adapter: FlexibleAdapter<IgnoredAppInfo>? = null

    private val noListDataView: NoListDataView? by bindView(R.id.listNoData)
    private val recyclerView: RecyclerView? by bindView(R.id.list)
    private val toolbar: Toolbar? by bindView(R.id.toolbar)

    // ======== Base methods ========
    override fun injectDependencies(presenterComponent: PresenterComponent)
            = presenterComponent.injectIgnoredAppsActivity(this)

    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this) // After setPresenter()
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        //setup ActionBar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            // The result of onBack() is dropped and true is returned, so the Up button press is
            // consumed here.
            return onBack().let{ true }
        return super.onOptionsItemSelected(item)
    }

    private fun setupViews() {
        // Starts with an empty list, and the activity is passed as listener so row actions reach
        // onModelAction.
        adapter = FlexibleModelAdapter(mutableListOf(), this, this)
        recyclerView?.apply {
            layoutManager = SmoothScrollLinearLayoutManager(this@IgnoredAppsActivity)
            adapter = this@IgnoredAppsActivity.adapter
            itemAnimator = DefaultItemAnimator()
        }
        noListDataView?.apply {
            setEmptyMessageText(getString(R.string.text_empty_list))
            canShowLoadingView = true
            // Shows loading until the presenter's first showIgnoredApps call changes the state.
            state = ItemListState.LOADING
        }
    }

    //  ======== Realization contract interface  methods ========
    override fun showIgnoredApps(list: List<IgnoredAppInfo>) {
        adapter?.updateDataSet(list)
        // For an empty list, the state depends on the adapter's item count after updateDataSet:
        // EMPTY if there is no adapter or it holds 0 items, otherwise ALL_READY. A list of 3 apps
        // always gives ALL_READY.
        if (list.isEmpty()) {
            if (adapter == null || adapter?.itemCount == 0) noListDataView?.state = ItemListState.EMPTY
            else noListDataView?.state = ItemListState.ALL_READY
        } else noListDataView?.state = ItemListState.ALL_READY
    }

    override fun showError() {
        val text = getString(R.string.message_error_and_retry)
        // The retry action runs retryLoad from the companion object, which reloads through the
        // presenter.
        showSnackbar(text, getString(R.string.btn_retry), {
            retryLoad(this)
        })
    }

    // ======== Additional methods ========
    override fun sendAnalytics() {
        val params = Bundle().apply {
            putString("screen_name", ScreenName.ignoredApps)
            putString("category", Category.activity)
            putString("label", ScreenName.ignoredApps)
        }
        val event = Action.screenView
        Tools.Static.logEvent(event, params)
    }

    /**
     * Any other action, or a model that is not an IgnoredAppItem, is ignored. The row is not
     * removed here; the list changes only when the presenter sends a new list.
     */
    override fun onModelAction(action: Int, model: Any?) {
        when (action) {
            // Action 18 removes the app from the ignored list
            18 ->
                if (model is IgnoredAppItem) {
                    presenter.deleteIgnoredApp(model)
                }
        }
    }
}
