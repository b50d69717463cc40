/*
 * Displays the acceleration screen and forwards user input to an injected presenter, which calls
 * back into the display methods. Dagger fills the presenter through injectComponent, and
 * attachPresenter then hands it this fragment as its view. A pull-to-refresh or the tab's
 * startScanning call starts a scan, which shows the loading state. The presenter then reports the
 * outcome through showCleanResult and setPercent. Tapping the clean button or long-pressing the
 * icon both go to clickClean.
 */
package code.ui.main_section_cleaner.acceleration

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.tools.Tools

import com.belreren.R

import javax.inject.Inject


@SuppressLint("ValidFragment")
class CleanerAccelerationFragment : PresenterFragment<CleanerAccelerationContract.Presenter>(), CleanerAccelerationContract.View, ITabView, SwipeRefreshLayout.OnRefreshListener{

    // Views of the layout, looked up by id (formerly kotlinx.android.synthetic properties).
    private val swipeRefreshLayout get() = view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    private val btnClean get() = requireView().findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btnClean)
    /**
     * Each getter below looks the view up again on every access and returns null when the fragment
     * has no view, so the safe-call setters do nothing then.
     */
    private val ivIcon get() = view?.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.ivIcon)
    private val tvPercent get() = view?.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvPercent)
    private val llStatusLoading get() = view?.findViewById<android.widget.LinearLayout>(R.id.llStatusLoading)
    private val progressBar get() = view?.findViewById<android.widget.ProgressBar>(R.id.progressBar)
    private val flButton get() = view?.findViewById<android.widget.FrameLayout>(R.id.flButton)
    private val tvStatusText get() = view?.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvStatusText)

    companion object {

        fun newInstance(): CleanerAccelerationFragment {
            return CleanerAccelerationFragment()
        }
    }

    @Inject
    override lateinit var presenter: CleanerAccelerationContract.Presenter

    /**
     * Returns the hosting activity, which the presenter casts to its ad-manager and dialog
     * interfaces when the user taps clean.
     */
    override fun getContext(): FragmentActivity = getFragmentActivity()

    override fun getFragment(): BaseFragment = this

    override val layoutId: Int = R.layout.layout_7f0d0064

    override fun attachPresenter() {
        presenter.attachView(this)
    }

    override fun injectComponent(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    fun sendScreenAnalytics() {
        // Logs the open-screen event with the acceleration screen name as both screen_name and
        // label. It runs once per initView.
        Tools.trackEvent(Action.getOpenScreen(), Bundle().apply {
            putString("screen_name", ScreenName.getAcceleration())
            putString("category", Category.getAcceleration())
            putString("label", ScreenName.getAcceleration())
        })
    }

    override fun showLoading() {
        // Only the status text, spinner and loading row change here. The clean button keeps
        // whatever visibility the last result gave it.
        tvStatusText?.text = Res.getString(R.string.string_7f11020d)
        progressBar?.visibility = View.VISIBLE
        llStatusLoading?.visibility = View.VISIBLE
    }

    override fun startScanning() {
        presenter.startScanning()
    }

    override fun showCleanResult(result: Boolean) {
        // Stops the pull-to-refresh spinner, which a swipe-started scan would otherwise leave
        // running.
        swipeRefreshLayout?.isRefreshing = false
        progressBar?.visibility = View.GONE
        if (result) {
            tvStatusText?.text = Res.getString(R.string.string_7f110273)
            flButton?.visibility = View.VISIBLE
        } else {
            tvStatusText?.text = Res.getString(R.string.string_7f110251)
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the screen
            // does not shift between results.
            flButton?.visibility = View.INVISIBLE
        }
    }

    override fun setPercent(percent: String) {
        // The presenter passes the value with its percent sign already attached, for example
        // "63%", and it is put into a formatted string resource.
        tvPercent?.text = Res.getFormattedString(R.string.string_7f11030d, percent)
    }

    override fun onRefresh() {
        // A swipe starts the same scan as the initial load. showCleanResult turns the refresh
        // indicator off again.
        presenter.startScanning()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        swipeRefreshLayout?.setColorSchemeResources(R.color.color_7f06004a)
        swipeRefreshLayout?.setOnRefreshListener(this)
        ivIcon?.setOnLongClickListener {
            presenter.clickClean()
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
        btnClean?.setOnClickListener { presenter.clickClean() }
        sendScreenAnalytics()
    }

}
