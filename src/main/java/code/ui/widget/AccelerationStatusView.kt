/*
 * Displays the progress and result of an acceleration run inside an inflated status layout.
 * setStatus stores a CleaningStatus, and prepareView redraws from it. It switches between an
 * in-progress panel with a percentage and a finished panel with an app count, the done button and
 * the recommendation view. setActivate and setAnimate control whether the view is shown and
 * whether the done icon's drawable animates. isCleaningFinished combines the active flag with the
 * stored status, and the toolbar icon and done button forward clicks to callbacks supplied by the
 * caller.
 */
package code.ui.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import code.data.CleaningStatus
import code.data.TrueAction
import code.ui.base.BaseStatusView
import code.utils.Res
import code.utils.consts.isDarkTheme
import code.utils.hide
import code.utils.lazyView
import code.utils.show
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.belreren.R

class AccelerationStatusView: BaseStatusView {

    /**
     * Each child view is looked up by id through a lazy delegate, so it is resolved on first use
     * after the layout has been inflated rather than at construction.
     */
    private val titleLazy = lazyView<AppCompatTextView>(R.id.tvTitle)
    private val tvTitle by titleLazy
    private val doneProgressLazy = lazyView<AppCompatTextView>(R.id.tvDoneProgress)
    private val tvDoneProgress by doneProgressLazy
    private val doneTitleLazy = lazyView<AppCompatTextView>(R.id.tvDoneTitle)
    private val tvDoneTitle by doneTitleLazy
    private val doneTextLazy = lazyView<AppCompatTextView>(R.id.tvDoneText)
    private val tvDoneText by doneTextLazy
    private val backgroundLazy = lazyView<AppCompatImageView>(R.id.ivBackground)
    private val ivBackground by backgroundLazy
    private val doneButtonLazy = lazyView<AppCompatButton>(R.id.btnDone)
    private val btnDone by doneButtonLazy
    private val recommendedOptimizationLazy = lazyView<RecommendedOptimizationView>(R.id.vRecommendedOptimization)
    private val vRecommendedOptimization by recommendedOptimizationLazy
    private val iconToolbarLazy = lazyView<AppCompatImageView>(R.id.iconToolbar)
    private val iconToolbar by iconToolbarLazy
    private val statusBarLazy = lazyView<View>(R.id.vStatusBar)
    private val vStatusBar by statusBarLazy
    private val doneIconLazy = lazyView<AppCompatImageView>(R.id.ivDoneIcon)
    private val ivDoneIcon by doneIconLazy
    private val freedMemoryLazy = lazyView<AppCompatTextView>(R.id.tvFreedMemory)
    private val tvFreedMemory by freedMemoryLazy
    override val layoutToInflate = R.layout.content_view_acceleration_status
    /**
     * Null until setStatus is first called; prepareView does nothing while it is null.
     */
    private var cleaningStatus: CleaningStatus? = null
    /**
     * Starts true; setActivate(false) clears it, which also makes isCleaningFinished report false.
     */
    private var activated = true


    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs) {
        initProperties(attrs)
    }

    /**
     * False when no status has been set, when the view is deactivated, or when the stored status
     * is not finished.
     */
    override fun isCleaningFinished(): Boolean =
        activated && cleaningStatus?.isFinished == true

    fun onReadyNextAction(nextAction: TrueAction?) {
        Tools.log(TAG, "onReadyNextAction($nextAction)")
        // A null action keeps whatever action the recommendation view already had; the view is
        // redrawn from the stored status either way.
        nextAction?.let { vRecommendedOptimization?.setNextAction(it) }
        prepareView()
    }

    fun showFreedMemory(freeMemoryAtBeginning: Long) {
        val ramInfo = StorageTools.getRamInfo(context)
        // Clamped at zero. If the free RAM is 1500 and the start value was 2000, 0 is shown instead of
        // -500.
        val freed = Math.max(0L, ramInfo.third - freeMemoryAtBeginning)
        // The freed amount is formatted as a file size and placed into the success string; the
        // done title is hidden so this text takes its place.
        tvFreedMemory.text = context.getString(R.string.text_finish_cleaning_acceleration_succeed, Res.formatFileSize2(freed))
        tvFreedMemory.visibility = View.VISIBLE
        tvDoneTitle.visibility = View.GONE
        btnDone.visibility = View.VISIBLE
        vRecommendedOptimization?.show()
    }

    override fun prepareView() {
        val status = cleaningStatus ?: return
        tvTitle?.text = resources.getString(R.string.text_clean_2, status.totalSize.toString())

        ivBackground.alpha = if (isDarkTheme()) 0.2f else 1f
        // While in progress the done button is INVISIBLE rather than GONE, so it keeps its space
        // and the panel does not shift when it reappears.
        if (status.inProgress()) { // done icon with progress
            tvDoneTitle?.text = resources.getString(R.string.text_finish_acceleration_title_progress)
            tvDoneProgress?.text = status.progressInPercent.toString() + "%"
            tvDoneText?.text = status.text
            tvDoneText?.visibility = View.VISIBLE
            btnDone?.visibility = View.INVISIBLE
            vRecommendedOptimization?.hide()

        } else { // done icon
            // The finished panel never animates, so the done icon's drawable is stopped here.
            setAnimate(false)

            tvDoneTitle?.text = resources.getString(R.string.text_finish_acceleration_title_end)
            // cleanedSize is used as the number of apps and serves as both the plural quantity and
            // the format argument, so a cleanedSize of 3 picks the plural form and shows 3.
            val count = status.cleanedSize.toInt()
            tvDoneProgress?.text = resources.getQuantityString(R.plurals.apps, count, count)
            if (status.isCanceled) {
                tvDoneText?.text = resources.getString(R.string.text_cancel_acceleration_progress)
                tvDoneText?.visibility = View.VISIBLE
            } else {
                // On normal completion the text is INVISIBLE rather than GONE, keeping its slot so
                // the layout matches the canceled case.
                tvDoneText?.visibility = View.INVISIBLE
            }
            btnDone?.visibility = View.VISIBLE
            vRecommendedOptimization?.show()
        }
    }

    fun setActivate(active: Boolean) {
        Tools.log(TAG, "setActivate($active)")
        activated = active
        if (active) {
            visibility = View.VISIBLE
        } else {
            // The animation is stopped before the view is hidden, so a hidden view does not keep
            // animating.
            setAnimate(false)
            visibility = View.GONE
        }
    }

    fun setAnimate(animate: Boolean) {
        Tools.log(TAG, "setAnimate($animate)")
        (ivDoneIcon?.drawable as? Animatable)?.also {
            // Only drawables that implement Animatable are affected; start is skipped when the
            // animation is already running, so it is not restarted.
            if (!animate) it.stop() else if (!it.isRunning) it.start()
        }
    }

    override fun setOnCancelListener(callback: () -> Unit) {
        iconToolbar?.setOnClickListener { callback() }
    }

    override fun setOnDoneClickListener(callback: ((() -> Unit)?) -> Unit) {
        Tools.log(TAG, "setOnDoneClickListener()")
        btnDone?.setOnClickListener {
            Tools.log(TAG, "setOnDoneClickListener().invoke()")
            // The recommendation view's doneCallBack is read at click time, so whatever value it
            // holds then is passed on, possibly null.
            callback(vRecommendedOptimization?.doneCallBack)
        }
    }

    override fun setStatus(cleaningStatus: CleaningStatus) {
        // Each call replaces the previous status completely and redraws from it.
        this.cleaningStatus = cleaningStatus
        prepareView()
    }

    override fun setStatusBarVisibility(visibility: Int) {
        vStatusBar?.visibility = visibility
    }
}
