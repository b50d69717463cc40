/*
 * Renders the clear-memory section and sends user input to an injected presenter. The presenter
 * drives the screen back through onStateReady, showPermissionDenied, updateNextAction and the size
 * and button setters. onCreateView reads presenter after its super call, so injection must already
 * have happened, because reading an unset lateinit throws there. Scanning can wait on a one-shot
 * receiver for the tutorial-completed broadcast, which is registered on request and removed on
 * first delivery or in onDestroyView.
 */
package code.ui.main_section_clear_memory._self

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.TrueAction
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.widget.RecommendedOptimizationView
import code.utils.Res
import code.utils.bindView
import code.utils.consts.BroadcastRequestName
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.belreren.R
import javax.inject.Inject

/**
 * Section 21: free space of the phone, the size the junk scan found, the "clean" button that opens
 * the junk-clean screen, and the recommended next optimization.
 */
@SuppressLint("ValidFragment")
class SectionCleanerMemoryFragment : PresenterFragment(), SectionCleanerMemoryContract.View,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each view is nullable and used through ?., so a missing view is skipped instead of failing.
     */
    private val swipeRefreshLayout: SwipeRefreshLayout? by bindView(R.id.swipeRefreshLayout)
    private val tvScanSummary: AppCompatTextView? by bindView(R.id.tvScanSummary)
    private val tvCleanSize: AppCompatTextView? by bindView(R.id.tvCleanSize)
    private val btnClear: AppCompatButton? by bindView(R.id.btnClear)
    private val vRecommendedOptimization: RecommendedOptimizationView? by bindView(R.id.vRecommendedOptimization)

    @Inject
    lateinit var presenter: SectionCleanerMemoryContract.Presenter

    /**
     * Non-null exactly while a receiver is registered; it blocks a second registration and tells
     * unregisterTutorialReceiver whether there is anything to remove.
     */
    private var tutorialReceiver: BroadcastReceiver? = null

    companion object Static : ITagImpl {
        fun newInstance(): SectionCleanerMemoryFragment {
            Tools.logDebug(TAG, "create()")
            return SectionCleanerMemoryFragment().apply {
                this.arguments = Bundle()
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_section_clear_memory

    override fun getTitle(): String = Res.getString(R.string.text_clear_memory)

    override val baseFragment: Fragment?
        get() = this

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectSectionCleanerMemoryFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return view
    }

    override fun initViews() = presenter.attachView(this)

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener(this)
        btnClear?.setOnClickListener { presenter.onClearClick() }
        // Text and size come from the presenter's current values, so a recreated view shows the
        // last result without rescanning.
        tvScanSummary?.text = presenter.getScanSummaryText()
        showAdvancedCleanSize(presenter.memorySize)
    }

    override fun onRefresh() {
        // The spinner stops at once, so refreshData runs without the pull indicator showing
        // progress.
        swipeRefreshLayout?.isRefreshing = false
        presenter.refreshData()
    }

    override fun onStateReady() {
        tvScanSummary?.text = presenter.getScanSummaryText()
        presenter.startScan()
    }

    override fun showPermissionDenied() {
        tvScanSummary?.text = presenter.getScanSummaryText()
        // With no permission there is nothing to clean, so the button is hidden.
        setClearButtonVisible(false)
    }

    override fun registerTutorialReceiver() {
        if (tutorialReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Unregisters first, so each registration fires at most once, then does what
                // onStateReady does: refresh the text and start the scan.
                unregisterTutorialReceiver()
                onStateReady()
            }
        }
        tutorialReceiver = receiver
        // RECEIVER_NOT_EXPORTED takes only broadcasts from this app, and requireContext throws if
        // the fragment is not attached.
        ContextCompat.registerReceiver(requireContext(), receiver,
                IntentFilter(BroadcastRequestName.BROADCAST_TUTORIAL_COMPLETED_RECEIVER.getName()),
                ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterTutorialReceiver() {
        tutorialReceiver?.let { context?.unregisterReceiver(it) }
        // Cleared even when context is null, so a later registerTutorialReceiver call can register
        // again.
        tutorialReceiver = null
    }

    override fun updateNextAction(nextAction: TrueAction) {
        vRecommendedOptimization?.setNextAction(nextAction)
    }

    override fun setClearButtonVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the button gives up its layout space.
        btnClear?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showAdvancedCleanSize(size: Long) {
        tvCleanSize?.text = Res.formatFileSize(size)
    }

    override fun onDestroyView() {
        // Removed before the base teardown, so a late broadcast cannot reach views that are being
        // destroyed.
        unregisterTutorialReceiver()
        super.onDestroyView()
    }
}
