/*
 * Shows the progress state and then the finished state of a battery optimization run for one app.
 * Either setStatus overload stores a status paired with an app icon bitmap, and prepareView
 * redraws from that stored pair, switching between the progress and finish panels; setNextAction
 * also triggers a redraw. setActivate sets both the view's visibility and the active flag, and
 * isCleaningFinished reports a finished run only while the view is active.
 */
package code.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import code.data.CleaningStatus
import code.data.TrueAction
import code.ui.base.BaseStatusView
import code.utils.Res
import code.utils.consts.isDarkTheme
import code.utils.hideView
import code.utils.lazyFindView
import code.utils.showView
import code.utils.tools.AppTools
import code.utils.tools.Tools
import com.belreren.R

@SuppressLint("SetTextI18n")
class BatteryOptimizerStatusView : BaseStatusView {

    @LayoutRes
    override val layoutToInflate: Int = R.layout.content_view_battery_optimizer_status

    /**
     * Last status received together with the app icon shown during progress; while it is null,
     * prepareView does nothing.
     */
    private var cleaningStatusPair: Pair<CleaningStatus, Bitmap?>? = null
    private var active = false
    /**
     * Set on the first in-progress redraw so that later progress updates do not restart the
     * rotation animation on ivLoading.
     */
    private var animationStarted = false

    private val ivLoading: AppCompatImageView? by lazyFindView(R.id.ivLoading)
    private val tvDoneProgress: AppCompatTextView? by lazyFindView(R.id.tvDoneProgress)
    private val tvDoneTitle: AppCompatTextView? by lazyFindView(R.id.tvDoneTitle)
    private val ivBackground: AppCompatImageView? by lazyFindView(R.id.ivBackground)
    private val btnDone: AppCompatButton? by lazyFindView(R.id.btnDone)
    private val vRecommendedOptimization: RecommendedOptimizationView? by lazyFindView(R.id.vRecommendedOptimization)
    private val iconToolbar: AppCompatImageView? by lazyFindView(R.id.iconToolbar)
    private val vStatusBar: View? by lazyFindView(R.id.vStatusBar)
    private val ivApp: AppCompatImageView? by lazyFindView(R.id.ivApp)
    private val stateProgress: NestedScrollView? by lazyFindView(R.id.stateProgress)
    private val stateFinish: NestedScrollView? by lazyFindView(R.id.stateFinish)
    private val ivLoadingFinish: AppCompatImageView? by lazyFindView(R.id.ivLoadingFinish)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initProperties(attrs)
    }

    override fun setStatus(cleaningStatus: CleaningStatus) {
        // Derives the icon bitmap from the status payload, then redraws.
        cleaningStatusPair = cleaningStatus to AppTools.getAppIconBitmap(cleaningStatus.payload ?: "")
        prepareView()
    }

    fun setStatus(status: Pair<CleaningStatus, Bitmap?>) {
        cleaningStatusPair = status
        prepareView()
    }

    override fun setStatusBarVisibility(visibility: Int) {
        vStatusBar?.visibility = visibility
    }

    override fun setOnCancelListener(callback: () -> Unit) {
        iconToolbar?.setOnClickListener { callback() }
    }

    /**
     * The done button hands the callback whatever doneCallBack the recommended-optimization view
     * holds at click time, which is null if that view is absent.
     */
    override fun setOnDoneClickListener(callback: (Function0<Unit>?) -> Unit) {
        btnDone?.setOnClickListener {
            callback(vRecommendedOptimization?.doneCallBack)
        }
    }

    override fun isCleaningFinished(): Boolean {
        // A null status or an inactive view gives false, so a finished run counts only while this
        // view is shown through setActivate(true).
        return active && cleaningStatusPair?.first?.isFinished == true
    }

    override fun prepareView() {
        cleaningStatusPair?.let { status ->
            ivBackground?.alpha = if (isDarkTheme()) 0.2f else 1f
            if (status.first.inProgress()) {
                if (!animationStarted) {
                    animationStarted = true
                    ivLoading?.startAnimation(
                            AnimationUtils.loadAnimation(
                                    context,
                                    R.anim.rotate_center
                            )
                    )
                }
                ivApp?.setImageBitmap(status.second)
                // Progress reads as cleaned over total, for example cleanedSize 3 and totalSize 10
                // give "3/10".
                tvDoneProgress?.text = status.first.cleanedSize.toString() +
                        "/" + status.first.totalSize.toString()
                tvDoneTitle?.text =
                    Res.getString(R.string.text_battery_optimizer_detail_progress, status.first.text)
                stateProgress?.visibility = View.VISIBLE
                stateFinish?.visibility = View.GONE
                vRecommendedOptimization?.showView()
            } else {
                // The finish drawable's animation is started in a posted task that runs on a later
                // UI-thread pass; drawables that are not Animatable are skipped by the safe cast.
                ivLoadingFinish?.let {
                    it.post {
                        (it.drawable as? Animatable)?.start()
                    }
                }
                // Stopping the spinner here pairs with the start above, though animationStarted
                // stays true.
                ivLoading?.clearAnimation()
                stateProgress?.visibility = View.GONE
                stateFinish?.visibility = View.VISIBLE
                vRecommendedOptimization?.hideView()
            }
        }
    }

    fun setActivate(active: Boolean) {
        this.active = active
        // GONE rather than INVISIBLE, so an inactive view takes no layout space.
        visibility = if (active) View.VISIBLE else View.GONE
    }

    fun setNextAction(nextAction: TrueAction) {
        Tools.logDebug(TAG, "onReadyNextAction($nextAction)")
        vRecommendedOptimization?.setNextAction(nextAction)
        prepareView()
    }
}
