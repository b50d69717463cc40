/*
 * Hosts the apps-usage section tab: it shows the free-memory percent reported by the presenter and
 * forwards user input back to it. The presenter is injected, registered with the base fragment in
 * onCreateView and attached in initViews. Pull-to-refresh and showing the tab both trigger a
 * rescan. A button click or a long press on the icon starts the clean flow. Each percent update
 * also stops the refresh spinner and reveals the button container.
 */
package code.ui.main_section_apps_usage._self

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.utils.PhUtils
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.lazyFindView
import code.utils.tools.Tools
import com.belreren.R

@SuppressLint("ValidFragment")
class SectionAppsUsageFragment : PresenterFragment(), SectionAppsUsageContract.View,
        SwipeRefreshLayout.OnRefreshListener, ITabView {

    companion object {
        fun newInstance() = SectionAppsUsageFragment()
    }

    /**
     * Set only by injectDependencies; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: SectionAppsUsageContract.Presenter

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectSectionAppsUsageFragment(this)
    }

    /**
     * Narrows the return type to the hosting FragmentActivity, which is null while the fragment is
     * detached.
     */
    override fun getContext(): FragmentActivity? {
        return activity
    }

    override fun getFragment(): BaseFragment {
        return this
    }

    private val layoutId = R.layout.fragment_section_apps_usage

    override fun getLayoutResId(): Int = layoutId

    /**
     * Looked up lazily by id and always used through safe calls below.
     */
    private val swipeRefreshLayout by lazyFindView<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    private val iconView by lazyFindView<ImageView>(R.id.ivIcon)
    private val cleanButton by lazyFindView<AppCompatButton>(R.id.btnClean)
    private val buttonContainer by lazyFindView<FrameLayout>(R.id.flButton)
    private val percentView by lazyFindView<TextView>(R.id.tvPercent)

    override fun getTitle() = Res.getStringById(R.string.text_apps_usage)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // Needs the injected presenter, so injection must happen before onCreateView runs.
        setPresenter(presenter)

        return rootView
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener(this)

        // Returning true consumes the long press, so no regular click follows it.
        iconView?.setOnLongClickListener {
            presenter.onClickClean()
            true
        }

        cleanButton?.setOnClickListener {
            presenter.onClickClean()
        }

        sendScreenAnalytics()
    }

    override fun onRefresh() {
        presenter.startScanning()
    }

    fun sendScreenAnalytics() {
        PhUtils.sendAnalyticsEvent("app_usage")
        // The label reuses the screen name rather than a separate label value.
        Tools.trackAction(Action.getAction(), Bundle().apply {
            putString("screen_name", ScreenName.getScreenName())
            putString("category", Category.getCategory())
            putString("label", ScreenName.getScreenName())
        })
    }

    /**
     * The raw percent string is formatted into the available_memory resource. Then the refresh
     * spinner stops and the button container is shown.
     */
    override fun showPercent(percent: String) {
        percentView?.text = Res.getString(R.string.available_memory, percent)
        swipeRefreshLayout?.isRefreshing = false
        setButtonVisibility(View.VISIBLE)
    }

    private fun setButtonVisibility(visibility: Int) {
        buttonContainer?.visibility = visibility
    }

    override fun onTabShown() {
        presenter.startScanning()
    }
}
