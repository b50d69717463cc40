/*
 * Shows a CPU cooling run as two swappable panels: a progress panel with an animated loading
 * image, the count of handled items and the current item's text, and a finish panel with a finish
 * animation and the CPU temperature. Each setStatus overload stores a status paired with an app
 * icon bitmap, and onReadyNextAction updates the recommended view; all of them then call
 * prepareView to redraw. The finish panel first shows the last saved temperature and a second
 * later a freshly computed one, in Celsius or Fahrenheit according to the stored preference.
 * setActivate controls both visibility and whether isCleaningFinished can return true.
 */
package code.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import code.data.CleaningStatus
import code.data.TrueAction
import code.jobs.task.cooler.CoolerAnalyzingTask
import code.ui.base.BaseStatusView
import code.utils.Preferences
import code.utils.Res
import code.utils.bindView
import code.utils.consts.isDarkTheme
import code.utils.hide
import code.utils.show
import code.utils.tools.AppTools
import code.utils.tools.Tools
import com.belreren.R

class CoolerStatusView(
        context: Context, attrs: AttributeSet?
) : BaseStatusView(context, attrs) {

    private val layoutRes = R.layout.content_view_cooler_status
    override val layoutToInflate: Int
        get() = layoutRes

    //-----------------------------------------
    //region private props
    //-----------------------------------------

    private val loadingView by bindView<AppCompatImageView>(R.id.ivLoading)
    private val doneProgressView by bindView<AppCompatTextView>(R.id.tvDoneProgress)
    private val doneTitleView by bindView<AppCompatTextView>(R.id.tvDoneTitle)
    private val backgroundView by bindView<AppCompatImageView>(R.id.ivBackground)
    private val doneButton by bindView<AppCompatButton>(R.id.btnDone)
    private val recommendedOptimizationView by bindView<RecommendedOptimizationView>(R.id.vRecommendedOptimization)
    private val iconToolbarView by bindView<AppCompatImageView>(R.id.iconToolbar)
    private val statusBarView by bindView<View>(R.id.vStatusBar)

    private val stateProgressView by bindView<NestedScrollView>(R.id.stateProgress)
    private val stateFinishView by bindView<NestedScrollView>(R.id.stateFinish)
    private val loadingFinishView by bindView<AppCompatImageView>(R.id.ivLoadingFinish)
    private val temperatureView by bindView<AppCompatTextView>(R.id.tvTemperature)
    private val symbolView by bindView<AppCompatTextView>(R.id.tvSymbol)

    /**
     * Current status and icon; it stays null until a setStatus overload runs, and prepareView does
     * nothing while it is null.
     */
    private var statusPair: Pair<CleaningStatus, Bitmap?>? = null
    /**
     * Starts false, so isCleaningFinished stays false until setActivate(true) is called.
     */
    private var active: Boolean = false
    /**
     * Guards the loading animation so only the first in-progress redraw starts it; nothing in this
     * class sets it back to false.
     */
    private var animationStarted = false

    //endregion

    //-----------------------------------------
    //region ovveride props
    //-----------------------------------------

    override fun setStatusBarVisibility(visibility: Int) {
        statusBarView?.visibility = visibility
    }

    override fun setOnCancelListener(callback: (() -> Unit)) {
        iconToolbarView?.setOnClickListener { callback() }
    }

    override fun setOnDoneClickListener(callback: ((() -> Unit)?) -> Unit) {
        // doneCallBack is read at click time, so a next action set after this listener is attached
        // still reaches the host.
        doneButton?.setOnClickListener { callback(recommendedOptimizationView?.doneCallBack) }
    }

    fun setStatus(status: Pair<CleaningStatus, Bitmap?>) {
        this.statusPair = status
        prepareView()
    }

    override fun setStatus(cleaningStatus: CleaningStatus) {
        // A missing payload is passed as an empty string so the icon lookup always gets a value;
        // the status is stored with whatever bitmap comes back.
        val bitmap = AppTools.getAppIconBitmap(cleaningStatus.payload ?: "")
        this.statusPair = Pair(cleaningStatus, bitmap)
        prepareView()
    }

    //endregion

    override fun isCleaningFinished(): Boolean = active && statusPair?.first?.isFinished == true

    init {
        initProperties(attrs)
    }

    fun onReadyNextAction(nextAction: TrueAction) {
        Tools.log(TAG, "onReadyNextAction($nextAction)")
        recommendedOptimizationView?.setNextAction(nextAction)
        prepareView()
    }

    @SuppressLint("SetTextI18n")
    override fun prepareView() {
        statusPair?.also { statusPair ->
            backgroundView?.alpha = if (isDarkTheme()) 0.2F else 1F
            if (statusPair.first.inProgress()) {


                // The start is posted to the view's message queue, so it runs later on the UI
                // thread instead of inside this redraw.
                if (!animationStarted){
                    animationStarted = true
                    loadingView?.post {
                        val d = loadingView.drawable
                        if (d is Animatable) d.start()
                    }
                }

                //show progress
                doneTitleView?.text = "${statusPair.first.cleanedSize}/${statusPair.first.totalSize}"
                doneProgressView?.text = Res.getStringFormatted(R.string.title_cooling_action_app, statusPair.first.text)

                stateProgressView?.visibility = View.VISIBLE
                stateFinishView?.visibility = View.GONE

                recommendedOptimizationView?.hide()
            } else {
                // Every finished redraw restarts the finish animation and queues another delayed
                // temperature update, so repeated calls repeat both.
                loadingView?.clearAnimation()

                loadingFinishView?.post {
                    val d = loadingFinishView.drawable
                    if (d is Animatable) d.start()
                }

                // The saved reading fills the panel at once; one second later it is replaced with
                // the result of computeTemperature.
                setTemperatureCPU(Preferences.getLastTemperatureCPU())
                this.postDelayed({
                    setTemperatureCPU(CoolerAnalyzingTask.computeTemperature())
                }, 1000)

                stateProgressView?.visibility = View.GONE
                stateFinishView?.visibility = View.VISIBLE

                recommendedOptimizationView?.show()
            }
        }
    }

    fun setActivate(active: Boolean) {
        this.active = active
        this.visibility = if (active) View.VISIBLE else View.GONE
    }

    fun setTemperatureCPU(temperature: Float) {
        // A reading of exactly zero counts as no reading and hides both the number and the unit
        // while keeping their space.
        if (temperature == 0.0F){
            temperatureView?.visibility = View.INVISIBLE
            symbolView?.visibility = View.INVISIBLE
        }else {
            temperatureView?.visibility = View.VISIBLE
            symbolView?.visibility = View.VISIBLE

            if (Preferences.isTemperatureCelsius()) {
                // celsius
                temperatureView?.text = String.format("%.1f", temperature)
                symbolView?.text = Res.getStringById(R.string.celsius)
            } else {
                // fahrenheit
                val fahrenheit = (temperature * 9 / 5 + 32)
                temperatureView?.text = String.format("%.1f", fahrenheit)
                symbolView?.text = Res.getStringById(R.string.fahrenheit)
            }
        }
    }

}
