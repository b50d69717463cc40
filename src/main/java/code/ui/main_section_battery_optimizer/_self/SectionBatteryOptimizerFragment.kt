/*
 * Renders the battery optimizer section and forwards user input to its injected presenter. The
 * presenter is attached in initViews and registered in onCreateView. Pull-to-refresh starts a new
 * analysis, and the clean button asks the presenter to open the system power usage screen. The
 * presenter then moves the screen between normal, loading and warning states and pushes battery
 * level, thermometer image, scan percent and a recommended action. A flag set on the first clean
 * click keeps the recommended optimization view hidden from then on.
 */
package code.ui.main_section_battery_optimizer._self

import android.annotation.SuppressLint
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import code.data.TrueAction
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.widget.RecommendedOptimizationView
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.hideView
import code.utils.interfaces.ITagImpl
import code.utils.showView
import code.utils.tools.Tools

import com.belreren.R

import javax.inject.Inject

@SuppressLint("ValidFragment")
class SectionBatteryOptimizerFragment : PresenterFragment(),
        SectionBatteryOptimizerContract.View, SwipeRefreshLayout.OnRefreshListener {

    override fun getLayoutResId(): Int = R.layout.fragment_section_battery_optimizer
    /**
     * Views are looked up lazily through bindView and typed nullable, so most updates use safe
     * calls and do nothing when a view is absent.
     */
    private val btnBatteryOptimizer: AppCompatButton? by bindView(R.id.btnBatteryOptimizer)
    private val flContainerProgress: FrameLayout? by bindView(R.id.flContainerProgress)
    private val iconView: AppCompatImageView? by bindView(R.id.iconView)
    private val pbLoading: ProgressBar? by bindView(R.id.pbLoading)
    private val pbScan: ContentLoadingProgressBar? by bindView(R.id.pbScan)
    private val rlControls: RelativeLayout? by bindView(R.id.rlControls)
    private val rlProlongBatteryLife: RelativeLayout? by bindView(R.id.rlProlongBatteryLife)
    private val swipeRefreshLayout: SwipeRefreshLayout? by bindView(R.id.swipeRefreshLayout)
    private val tvBatteryLevel: AppCompatTextView? by bindView(R.id.tvBatteryLevel)
    private val tvItemText: AppCompatTextView? by bindView(R.id.tvItemText)
    private val tvProlongBatteryLife: AppCompatTextView? by bindView(R.id.tvProlongBatteryLife)
    private val tvScanProgress: AppCompatTextView? by bindView(R.id.tvScanProgress)
    private val tvTitleProlongBatteryLife: AppCompatTextView? by bindView(R.id.tvTitleProlongBatteryLife)
    private val vRecommendedOptimization: RecommendedOptimizationView? by bindView(R.id.vRecommendedOptimization)

    @Inject
    lateinit var presenter: SectionBatteryOptimizerContract.Presenter

    /**
     * Set on the clean click and never cleared in this class, so after the first click the
     * recommended optimization view stays hidden for this fragment instance.
     */
    private var isCleanRequested: Boolean = false

    companion object Static : ITagImpl {
        fun newInstance(): SectionBatteryOptimizerFragment {
            Tools.logDebug(TAG, "create()")
            return SectionBatteryOptimizerFragment().apply {
                this.arguments = Bundle()
            }
        }
    }

    override fun getContext(): FragmentActivity? = activity

    override fun getTitle(): String = Res.getString(R.string.text_battery_usage)
    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectSectionBatteryOptimizerFragment(this)
    }

    /**
     * Attaches this fragment as the presenter's view; it relies on injection having already filled
     * the lateinit presenter.
     */
    override fun initViews() = presenter.attachView(this)

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener(this)

        // The flag is set after clickClean so that the next onResume, after the system screen was
        // opened, hides the recommended view.
        btnBatteryOptimizer?.setOnClickListener {
            presenter.clickClean()
            isCleanRequested = true
        }

        logScreenOpen()

        // The health info is a pair whose first value fills the temperature text and second the
        // health text; both views are dereferenced with !! so they must exist in the layout.
        Tools.getBatteryHealthInfo(requireContext()).apply {
            tvTitleProlongBatteryLife!!.text = getString(R.string.temperature_, first)
            tvProlongBatteryLife!!.text = getString(R.string.health, second)
        }
    }

    /**
     * Clamps the percent into 0..100 before setting it, e.g. -5 shows 0, 150 shows 100, 42 stays
     * 42; the label is then built from the bar's stored progress, so it matches what the bar
     * shows.
     */
    private fun updateProgress(value: Int) {
        pbScan?.progress = when {
            value <= 0 -> 0
            value >= 100 -> 100
            else -> value
        }
        tvScanProgress?.text = getString(R.string.text_battery_analyzing, pbScan?.progress)
    }

    private fun startAnimation(imageView: AppCompatImageView) {
        val mDrawable = imageView.drawable
        if (mDrawable is Animatable) (mDrawable as Animatable).start()
    }

    fun logScreenOpen() {
        Action.screenOpenName().apply {
            val bundle = Bundle()
            bundle.putString("screen_name", ScreenName.screenName())
            bundle.putString("category", Category.categoryName())
            bundle.putString("label", ScreenName.screenName())
            Tools.trackAction(this, bundle)
        }
    }

    override fun showNormalState() {
        swipeRefreshLayout?.isRefreshing = false
        swipeRefreshLayout?.isEnabled = true
        rlProlongBatteryLife?.visibility = View.INVISIBLE
        tvItemText?.visibility = View.GONE
        pbLoading?.visibility = View.INVISIBLE
        rlControls?.visibility = View.INVISIBLE
    }

    /**
     * Disables pull-to-refresh while a scan runs, so a second analysis cannot be started by
     * swiping; it also hides the clean button and resets the scan bar and label to 0.
     */
    override fun showLoadingState() {
        swipeRefreshLayout?.isRefreshing = false
        swipeRefreshLayout?.isEnabled = false
        rlProlongBatteryLife?.visibility = View.INVISIBLE
        tvItemText?.setTextColor(Res.getColor(R.color.white))
        tvItemText?.visibility = View.VISIBLE
        pbLoading?.visibility = View.VISIBLE
        rlControls?.visibility = View.VISIBLE
        flContainerProgress?.visibility=View.VISIBLE
        btnBatteryOptimizer?.visibility=View.GONE
        updateAnalyzingProgress("",0)
    }

    /**
     * The problems count is only logged; the layout change does not depend on it.
     */
    override fun showWarningState(problems: Int) {
        Tools.logInfo(TAG, "showWarningState($problems)")
        swipeRefreshLayout?.isRefreshing = false
        swipeRefreshLayout?.isEnabled = true
        rlProlongBatteryLife?.visibility = View.VISIBLE
        tvItemText?.visibility = View.GONE
        pbLoading?.visibility = View.INVISIBLE
        rlControls?.visibility = View.VISIBLE
        flContainerProgress?.visibility=View.GONE
        btnBatteryOptimizer?.visibility=View.VISIBLE
    }

    override fun onRefresh() = presenter.startBatteryAnalyzing()

    override fun showBatteryLevel(batteryLevel: Int) {
        tvBatteryLevel?.text = getString(R.string.percent, batteryLevel)
    }

    override fun showThermometer(imageRes: Int) {
        Tools.logDebug(TAG, "startThermometerAnimation()")

        iconView?.run {
            setImageResource(imageRes)
            // Starting is posted to the view's queue, so it runs on a later loop pass rather than
            // inside this call.
            post {
                startAnimation(this)
            }
        }
    }

    override fun setRefreshing(show: Boolean) {
        swipeRefreshLayout?.isRefreshing = show
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Hands the injected presenter to the base fragment once the view has been created.
        setPresenter(presenter)
        return view
    }

    override fun showRecommendedAction(nextAction: TrueAction) {
        this.vRecommendedOptimization?.setNextAction(nextAction)
        // The action is always stored, but the view is only shown if no clean has been requested.
        if(!isCleanRequested) this.vRecommendedOptimization?.showView()
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the visibility on every resume, since the flag may have changed while the
        // system screen was open.
        if(isCleanRequested) this.vRecommendedOptimization?.hideView()
        else this.vRecommendedOptimization?.showView()

    }

    /**
     * The app name is ignored; only the percent reaches the progress bar and label.
     */
    override fun updateAnalyzingProgress(appName: String, percent: Int) {
        updateProgress(percent)
    }
}
