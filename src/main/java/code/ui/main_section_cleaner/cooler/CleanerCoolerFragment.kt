/*
 * Renders the cooler screen and passes its user actions to the injected presenter. On setup it
 * logs the screen open, shows the initial status with the cooling button hidden, and starts a
 * countdown whose values are written into the percent label. When a value reaches 0, the button is
 * hidden and the presenter computes the CPU temperature, while the timer's other callback asks the
 * presenter to refresh the temperature, which comes back through showTemperature or
 * showCoolingResult. Pressing the cooling button or long-pressing the icon starts the clean flow,
 * and returning from the cooling detail screen refreshes the temperature again.
 */
package code.ui.main_section_cleaner.cooler

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import code.R.id
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.tools.Tools
import code.utils.tools.setClickListener
import com.belreren.R
import io.reactivex.functions.Consumer
import javax.inject.Inject

@SuppressLint("ValidFragment")
class CleanerCoolerFragment(
) : PresenterFragment(), CleanerCoolerContract.View {

    /**
     * Filled by injectComponent, and read by requirePresenter and attachView, so those two only
     * work after injection has run.
     */
    @Inject
    lateinit var presenter: CleanerCoolerContract.Presenter

    override fun getLayoutResId(): Int = R.layout.layout_7f0d0065

    companion object {
        fun newInstance(): CleanerCoolerFragment = CleanerCoolerFragment()
    }

    override fun requirePresenter(): CleanerCoolerContract.Presenter = presenter

    override fun injectComponent(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun attachView() {
        requirePresenter().attach(this)
    }

    override fun getContext(): FragmentActivity? = getFragmentActivity()

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        logScreenOpen()
        updateViewState(0)
        startCoolingTimer()
        // Returning true consumes the long press, so no ordinary click follows it.
        requireView().findViewById<AppCompatImageView>(id.ivIcon).setOnLongClickListener {
            requirePresenter().onCleanClick()
            true
        }
        requireView().findViewById<AppCompatButton>(id.btnCooling).setClickListener(View.OnClickListener {
            requirePresenter().onCleanClick()
        })
    }

    override fun showTemperature(temperature: Float, statusMessageRes: Int) {
        requireView().findViewById<AppCompatTextView>(id.tvPercent).text = formatTemperature(temperature)
        requireView().findViewById<AppCompatTextView>(id.tvStatusText).text =
            Res.getString(statusMessageRes)
        requireView().findViewById<AppCompatButton>(id.btnCooling).visibility = View.VISIBLE
    }

    override fun showCoolingResult(temperature: Float, statusMessageRes: Int) {
        requireView().findViewById<AppCompatTextView>(id.tvPercent).text = formatTemperature(temperature)
        requireView().findViewById<AppCompatTextView>(id.tvStatusText).text =
            Res.getString(statusMessageRes)
        // Unlike showTemperature, the result state hides the cooling button, though the icon's
        // long press still calls onCleanClick.
        requireView().findViewById<AppCompatButton>(id.btnCooling).visibility = View.INVISIBLE
    }

    override fun getFragment(): BaseFragment? {
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the cooling detail request code triggers a temperature refresh, and every other
        // code just goes on to the superclass.
        when (requestCode) {
            ActivityRequestCode.COOLING_DETAIL_ACTIVITY.code -> {
                requirePresenter().updateTemperature()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * State 0 is the initial layout, with the percent label shown and the button hidden; any other
     * value hides the label and shows the button.
     */
    private fun updateViewState(state: Int) {
        when (state) {
            0 -> {
                requireView().findViewById<AppCompatTextView>(id.tvPercent).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(id.tvStatusText).text =
                    Res.getString(R.string.string_7f1102af)
                requireView().findViewById<AppCompatButton>(id.btnCooling).visibility = View.INVISIBLE

            }
            else -> {
                requireView().findViewById<AppCompatTextView>(id.tvPercent).visibility = View.INVISIBLE
                requireView().findViewById<AppCompatButton>(id.btnCooling).visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun startCoolingTimer() {
        Tools.getCountDownTimer(40L)
            .a(io.reactivex.functions.Action {
                // Timer callbacks may arrive after the view is destroyed, and without this check
                // requireView would throw IllegalStateException.
                if (view == null) return@Action
                requirePresenter().updateTemperature()
            })
            .b(Consumer<Long> { percent: Long ->
                if (view == null) return@Consumer
                // Each value is shown with a percent sign, so 12 becomes "12%", and reaching 0
                // ends the countdown display.
                requireView().findViewById<AppCompatTextView>(id.tvPercent).text =
                    "$percent%"
                if (percent == 0L) {
                    onCoolingComplete()
                }
            })
    }

    /**
     * Hides the button and starts the CPU lookup, which only stores readings in preferences; the
     * labels change only when updateTemperature is called.
     */
    private fun onCoolingComplete() {
        requireView().findViewById<AppCompatButton>(id.btnCooling).visibility = View.INVISIBLE
        requirePresenter().findCpuTemp()
    }

    private fun formatTemperature(temperature: Float): String {
        // Inserts the Float into the format string resource.
        return getString(R.string.string_7f1102e6, temperature)
    }

    /**
     * Sends the generic screen-open event, using the cooler screen name as both screen_name and
     * label.
     */
    private fun logScreenOpen() {
        val eventName: String = Action.getOpenScreen()
        val bundle: Bundle = Bundle()
        bundle.putString("screen_name", ScreenName.getCooler())
        bundle.putString("category", Category.getCooler())
        bundle.putString("label", ScreenName.getCooler())
        Tools.logAnalyticsEvent(eventName, bundle)
    }
}
