/*
 * A tab fragment for the acceleration section that acts as a thin view over an injected presenter.
 * injectDependencies fills the presenter and hands it to the base class, and initViews then
 * attaches this view to it. Pull-to-refresh starts a scan, while a long press on the refresh text
 * or a tap on the button calls the presenter's action. The presenter reports back through
 * showScanning, showAccelerationState and showPercent, which switch the loading label, progress
 * bar and action layout. A screen-open event is tracked each time the view becomes ready.
 */
package code.ui.main_section_acceleration._self

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.R
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.tools.Tools
import javax.inject.Inject

@SuppressLint("ValidFragment")
class SectionAccelerationFragment : PresenterFragment(), SectionAccelerationContract.View, ITabView, SwipeRefreshLayout.OnRefreshListener {

    @Inject
    lateinit var presenter: SectionAccelerationContract.Presenter

    /**
     * The JVM name keeps this private getter from clashing with the getPresenter accessor that
     * Kotlin generates for the lateinit property.
     */
    @JvmName("presenterOrNull")
    private fun getPresenter(): SectionAccelerationContract.Presenter = presenter

    /**
     * Each getter calls findViewById on every access and yields null while there is no view, so
     * the safe calls below do nothing then.
     */
    private val swipeRefreshLayout get() = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    private val tvRefreshData get() = view?.findViewById<TextView>(R.id.tvRefreshData)
    private val btnUrl get() = view?.findViewById<Button>(R.id.btnUrl)
    private val tvDataFrom get() = view?.findViewById<TextView>(R.id.tvDataFrom)
    private val progressBar get() = view?.findViewById<ProgressBar>(R.id.progressBar)
    private val llFrom get() = view?.findViewById<LinearLayout>(R.id.llFrom)
    private val tvCurrentPercent get() = view?.findViewById<TextView>(R.id.tvCurrentPercent)
    private val layoutCommonAcceleration get() = view?.findViewById<View>(R.id.layoutCommonAcceleration)

    override fun getLayoutResId(): Int = R.layout.fragment_section_accelerator

    override fun getTitle() = Res.getString(R.string.main_title_acceleration)

    /**
     * A new scan begins here; the refresh spinner is cleared later in showAccelerationState.
     */
    override fun onRefresh() {
        getPresenter().startScanning()
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorAccent)
        swipeRefreshLayout?.setOnRefreshListener(this)

        // Returning true consumes the long press, so it is not also handled as a click.
        tvRefreshData?.setOnLongClickListener { getPresenter().onActionClick(); true }

        btnUrl?.setOnClickListener { getPresenter().onActionClick() }

        trackScreenView()
    }

    fun trackScreenView() {
        Tools.trackEvent(
            Action.OPEN_SCREEN, Bundle().apply {
                putString("screen_name", ScreenName.SECTION_ACCELERATION)
                putString("category", Category.SECTION)
                putString("label", ScreenName.SECTION_ACCELERATION)
            }
        )
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectSectionAccelerationFragment(this)
        // Injection must come first, since reading the lateinit presenter earlier throws
        // UninitializedPropertyAccessException.
        setPresenter(presenter)
    }

    override fun initViews() {
        getPresenter().attachView(this)
    }

    override fun showScanning() {
        tvDataFrom?.text = Res.getString(R.string.main_label_loading)
        progressBar?.visibility = View.VISIBLE

        llFrom?.visibility = View.VISIBLE
        // The action layout is hidden during a scan and is shown again only if the result needs
        // acceleration.
        setLayoutVisibility(View.INVISIBLE)
    }

    override fun showAccelerationState(needAcceleration: Boolean) {
        // The pull-to-refresh spinner is cleared whatever the scan found.
        swipeRefreshLayout?.isRefreshing = false
        progressBar?.visibility = View.GONE

        // The common layout with the action is shown only when the phone needs acceleration. Else
        // it stays hidden, as showScanning left it.
        if (needAcceleration) {

            tvDataFrom?.text = Res.getString(R.string.section_cpu_acceleration_data_from_not)

            setLayoutVisibility(View.VISIBLE)

        } else {

            tvDataFrom?.text = Res.getString(R.string.section_cpu_acceleration_data_from)

            setLayoutVisibility(View.INVISIBLE)

        }

    }

    override fun showPercent(percent: String) {
        // The percent string fills the format argument of the resource text, for example "30" in
        // place of its placeholder.
        tvCurrentPercent?.text = Res.getString(R.string.main_cpu_cooling_cool_text, percent)
    }

    override fun getFragment(): BaseFragment = this

    /**
     * Returns the hosting activity, or null while the fragment is detached.
     */
    override fun getContext(): FragmentActivity? = activity

    /**
     * The parameter is a View visibility constant such as VISIBLE or INVISIBLE.
     */
    private fun setLayoutVisibility(int: Int) {
        layoutCommonAcceleration?.visibility = int
    }

    companion object {
        /**
         * Takes no arguments; the presenter arrives later through injectDependencies.
         */
        fun newInstance() = SectionAccelerationFragment()
    }
}
