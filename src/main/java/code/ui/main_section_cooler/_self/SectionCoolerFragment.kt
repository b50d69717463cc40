/*
 * Runs the cooler screen, which shows a temperature readout, a progress bar with percent text, a
 * state message, a thermometer animation, and retry and refresh controls. Dependencies are
 * injected first, and then initViews attaches the fragment to the presenter. From then on the
 * presenter drives the screen through the contract callbacks: showAnalyzing, setProgress,
 * showTemperature, setCoolingEnabled, and one of showItems, showEmptyState or showError. User
 * input goes back to the presenter as retry or changeScale calls; it comes from a swipe refresh,
 * the retry button, a header tap or the toolbar toggle. The temperature scale is read from
 * Preferences each time the temperature is drawn and each time the menu is prepared.
 */
package code.ui.main_section_cooler._self

import android.annotation.SuppressLint
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import code.R
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import javax.inject.Inject

@SuppressLint("ValidFragment")
class SectionCoolerFragment : PresenterFragment(), SectionCoolerContract.View,
        SwipeRefreshLayout.OnRefreshListener {

    override fun getLayoutResId(): Int = R.layout.fragment_main_section_cooler
    override fun getTitle(): String = Res.getString(R.string.section2)

    @Inject
    lateinit var presenter: SectionCoolerContract.Presenter

    companion object Static : ITagImpl {
        /**
         * Takes no arguments and only logs before building a new instance, so all setup happens
         * later in the lifecycle callbacks.
         */
        fun createFragment(): SectionCoolerFragment {
            Tools.log(TAG, "create()")
            return SectionCoolerFragment()
        }
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        // The presenter field is lateinit, so injection must come before setPresenter; reading it
        // earlier would throw UninitializedPropertyAccessException.
        presenterComponent.injectSectionCoolerFragment(this)
        setPresenter(presenter)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    //create toolbar menu items
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflates the cooler items before calling super, so the base class sees them already in
        // the menu.
        inflater.inflate(R.menu.menu_fragment_cooler, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    //called each time the menu is now opened
    override fun onPrepareOptionsMenu(menu: Menu) {
        // Runs again after every invalidateOptionsMenu, so the toggle is resynced with the stored
        // scale each time.
        menu.findItem(R.id.action_scale_celsius)?.let { it1 ->
            if (it1.actionView != null) {
                val button = it1.actionView?.findViewById<AppCompatToggleButton>(R.id.btnValue)
                button?.let {
                    // Checked means the Celsius preference is off, that is, the toggle shows the
                    // Fahrenheit state.
                    it.isChecked = !Preferences.getUseCelsiusScaleTemperatureCpu()

                    // The listener is attached only after isChecked is set, so the programmatic
                    // sync above does not fire onToggleChanged; each prepare replaces the single
                    // listener.
                    it.setOnCheckedChangeListener(::onToggleChanged)
                }
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        //show toolbar menu items
        setHasOptionsMenu(true)

        //layout refresh
        this.view?.findViewById<SwipeRefreshLayout>(R.id.refresher)?.apply {
            // Only sets the colour of the refresh spinner; the listener is attached by the
            // separate lookup below.
            setColorSchemeResources(R.color.colorPrimary)
        }
        this.view?.findViewById<SwipeRefreshLayout>(R.id.refresher)?.apply {
            setOnRefreshListener(this@SectionCoolerFragment)
        }

        this.view?.findViewById<Button>(R.id.button_retry)?.setOnClickListener(::onRetryClicked)
        // A tap on the header row is a second way to change the scale, besides the toolbar toggle.
        this.view?.findViewById<RelativeLayout>(R.id.layout_toggle)?.setOnClickListener(::onHeaderClicked)

        // Sends one open-screen analytics event each time the view becomes ready.
        trackScreenView()
    }

    private fun trackScreenView() {
        Tools.sendEvent(
                Action.openScreen(),
                Bundle().apply {
                    // The screen name is sent both as screen_name and as label.
                    putString("screen_name", ScreenName.sectionCooler())
                    putString("category", Category.screen())
                    putString("label", ScreenName.sectionCooler())
                }
        )
    }

    private fun onHeaderClicked(v: View) {
        // Acts only while a reading is shown: showTemperature hides this text whenever the
        // temperature is 0.
        if (view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp)?.visibility == View.VISIBLE) {
            presenter.changeScale(true)
            //Menu item invalidate
            activity?.invalidateOptionsMenu()
        }
    }

    private fun onToggleChanged(compoundButton: CompoundButton, b: Boolean) {
        val iv = view?.findViewById<AppCompatImageView>(R.id.iv_thermometer)?.drawable
        // only when the thermometer animation exists and is not running
        val running = (iv as? Animatable)?.isRunning == false
        presenter.changeScale(running)
    }

    private fun onRetryClicked(v: View) {
        presenter.retry()
    }

    //temperature. if 0, not received yet
    override fun showTemperature(temperature: Float) {
        // Exact comparison with 0f marks "no reading yet"; both text views are hidden but still
        // keep their layout space.
        if (temperature == 0f) {
            view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp)?.apply {
                visibility = View.INVISIBLE
            }
            view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp_scale)?.apply {
                visibility = View.INVISIBLE
            }
        } else {
            view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp)?.apply {
                visibility = View.VISIBLE
            }
            view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp_scale)?.apply {
                visibility = View.VISIBLE
            }
            // The scale is read again on every call, so the next reading after a scale change is
            // drawn in the new unit.
            if (Preferences.getUseCelsiusScaleTemperatureCpu()) {
                view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp)?.apply {
                    text = String.format("%.1f", temperature)
                }
                view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp_scale)?.apply {
                    text = getString(R.string.cooler_celsius_short)
                }
            } else {
                // Converts Celsius to Fahrenheit, e.g. 36.6 * 9 / 5 + 32 = 97.88, shown as "97.9".
                // String.format uses the default locale, so the decimal separator may be a comma.
                val grad: Float = temperature * 9 / 5 + 32
                view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp)
                        ?.apply {
                            text = String.format("%.1f", grad)
                        }
                view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp_scale)
                        ?.apply {
                            text = getString(R.string.cooler_fahrenheit_short)
                        }
            }
        }
    }

    //loading cooler state
    override fun showAnalyzing() {
        //text from view
        view?.findViewById<AppCompatTextView>(R.id.tv_state)?.apply {
            // Resets the state text and the temperature colours to primaryDark, which undoes the
            // error colouring set by showError or showItems.
            text = getString(R.string.cooler_calculating)
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_state)?.apply {
            setTextColor(Res.getColor(R.color.colorPrimaryDark))
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp)?.apply {
            setTextColor(Res.getColor(R.color.colorPrimaryDark))
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp_scale)?.apply {
            setTextColor(Res.getColor(R.color.colorPrimaryDark))
        }
        //progress visibility
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        //loading progress visibility
        view?.findViewById<RelativeLayout>(R.id.layout_progress)?.visibility = View.VISIBLE
        //show thermometer
        view?.findViewById<FrameLayout>(R.id.layout_thermometer)?.visibility = View.VISIBLE
        //button retry no
        view?.findViewById<Button>(R.id.button_retry)?.visibility = View.GONE
        //start progress
        setProgress(0)
        //temperature init
        showTemperature(0f)
    }

    /**
     * The safe cast makes this a no-op when the drawable is not Animatable.
     */
    private fun startAnimation(thisRun: AppCompatImageView) {
        (thisRun.drawable as? Animatable)?.start()
    }

    //thermometer animation for warming temperature
    override fun setCoolingEnabled(needCooling: Boolean) {
        // needCooling is passed straight through as the warming flag.
        startThermometerAnimation(needCooling)
    }

    private fun startThermometerAnimation(warming: Boolean) {
        Tools.log(TAG, "startThermometerAnimation($warming)")

        view?.findViewById<AppCompatImageView>(R.id.iv_thermometer)?.apply {
            // true loads the cooling-to-warm drawable and false loads the warm-to-cooling one.
            setImageResource(
                    if (warming) R.drawable.vd_colling_to_warm else R.drawable.vd_warm_to_colling)
            // The start is posted instead of called directly, so it runs on a later pass of the UI
            // thread after the new drawable is set.
            post { startAnimation(this) }
        }
    }

    //progress value and percent text
    override fun setProgress(progressInt: Int) {
        view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.apply {
            // Clamps the value to 0..100, e.g. -5 becomes 0, 150 becomes 100 and 42 stays 42.
            progress = if (progressInt <= 0) 0 else if (progressInt >= 100) 100 else progressInt
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_percent)?.apply {
            // Reads back the bar's progress, so the percent text shows the clamped value; if the
            // bar is not found, null is passed to the format.
            val text = getString(R.string.cooler_percents,
                    view?.findViewById<ProgressBar>(R.id.progress_bar)?.progress)
            this.text = text
        }
    }

    //show no info found
    override fun showEmptyState() {
        // Also stops the swipe spinner; the thermometer and retry button keep whatever visibility
        // they had before.
        setRefreshing(false)
        //text from view
        view?.findViewById<AppCompatTextView>(R.id.tv_state)?.apply {
            text = getString(R.string.cooler_none)
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_state)?.apply {
            setTextColor(Res.getColor(R.color.colorPrimaryDark))
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp)?.apply {
            setTextColor(Res.getColor(R.color.colorPrimaryDark))
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp_scale)?.apply {
            setTextColor(Res.getColor(R.color.colorPrimaryDark))
        }
        // INVISIBLE hides both progress views but keeps their layout space.
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE
        //progress visibility
        view?.findViewById<RelativeLayout>(R.id.layout_progress)?.visibility = View.INVISIBLE
    }

    //update refresh layout
    override fun showProgressBar(show: Boolean) {
        // Only the swipe refresh spinner shows progress here; the in-layout progress views are set
        // by the state methods.
        setRefreshing(show)
    }

    private fun setRefreshing(isRefreshing: Boolean) {
        view?.findViewById<SwipeRefreshLayout>(R.id.refresher)?.isRefreshing = isRefreshing
    }

    //apps that heat the phone were found
    override fun showItems() {
        // Only the state text turns to the error colour here; the temperature colours are left as
        // they were.
        setRefreshing(false)
        view?.findViewById<AppCompatTextView>(R.id.tv_state)?.apply {
            text = getString(R.string.description_cooling_apps)
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_state)?.apply {
            setTextColor(Res.getColor(R.color.colorError))
        }
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE
        view?.findViewById<RelativeLayout>(R.id.layout_progress)?.visibility = View.INVISIBLE
    }

    /**
     * Not part of the overridden contract methods; it is public and can be called on the fragment
     * directly.
     */
    fun showError() {
        setRefreshing(false)
        //text from view
        view?.findViewById<AppCompatTextView>(R.id.tv_state)?.apply {
            text = getString(R.string.cooler_error)
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_state)?.apply {
            setTextColor(Res.getColor(R.color.colorError))
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp)?.apply {
            setTextColor(Res.getColor(R.color.colorError))
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_cooler_temp_scale)?.apply {
            setTextColor(Res.getColor(R.color.colorError))
        }
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE
        //progress visibility
        view?.findViewById<RelativeLayout>(R.id.layout_progress)?.visibility = View.VISIBLE
        //hide thermometer
        view?.findViewById<FrameLayout>(R.id.layout_thermometer)?.visibility = View.GONE
        //button retry
        view?.findViewById<Button>(R.id.button_retry)?.visibility = View.VISIBLE
    }

    /**
     * Narrows the context to the host FragmentActivity, which is null while the fragment is
     * detached.
     */
    override fun getContext(): FragmentActivity? {
        return activity
    }

    override fun onRefresh() {
        // A swipe refresh triggers the same presenter retry as the retry button.
        presenter.retry()
    }
}
