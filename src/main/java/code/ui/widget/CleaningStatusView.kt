/*
 * Shows the progress and result of a memory cleaning run, redrawn from a stored CleaningStatus.
 * setStatus and onReadyNextAction each update state and then call prepareView, which picks one of
 * three layouts: in progress with a percentage, loading with an indeterminate bar, or finished
 * with the cleaned size and a done button. Nothing is drawn until a status has been set. The done
 * button hands the recommended optimization view's doneCallBack to the host callback, so the host
 * decides what runs after cleaning.
 */
package code.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import code.data.CleaningStatus
import code.data.TrueAction
import code.ui.base.BaseStatusView
import code.utils.Res
import code.utils.bindView
import code.utils.consts.isDarkTheme
import code.utils.hide
import code.utils.show
import code.utils.tools.Tools
import com.belreren.R

class CleaningStatusView(
        context: Context, attrs: AttributeSet?
) : BaseStatusView(context, attrs) {

    private val layoutRes = R.layout.content_view_cleaning_status
    override val layoutToInflate: Int
        get() = layoutRes

    //-------------------------------------
    // private properties
    //-------------------------------------

    private val titleView by bindView<AppCompatTextView>(R.id.tvTitle)
    private val doneProgressView by bindView<AppCompatTextView>(R.id.tvDoneProgress)
    private val doneTitleView by bindView<AppCompatTextView>(R.id.tvDoneTitle)
    private val doneTextView by bindView<AppCompatTextView>(R.id.tvDoneText)
    private val backgroundView by bindView<AppCompatImageView>(R.id.ivBackground)
    private val doneButton by bindView<AppCompatButton>(R.id.btnDone)
    private val recommendedOptimizationView by bindView<RecommendedOptimizationView>(R.id.vRecommendedOptimization)
    private val iconToolbarView by bindView<AppCompatImageView>(R.id.iconToolbar)
    private val statusBarView by bindView<View>(R.id.vStatusBar)
    private val progressBarView by bindView<ProgressBar>(R.id.progressBar)
    /**
     * Latest status from setStatus; it stays null until the first call, and while it is null
     * prepareView leaves the views untouched.
     */
    private var status: CleaningStatus? = null
    /**
     * Starts true, so isCleaningFinished can report true before setActivate is ever called.
     */
    private var active = true

    /**
     * True only when the view is active and a status exists with isFinished set; a null status
     * gives false.
     */
    override fun isCleaningFinished(): Boolean = active && status?.isFinished == true

    override fun setStatusBarVisibility(visibility: Int) {
        statusBarView?.visibility = visibility
    }

    init {
        //prepare properties from styled attributes
        initProperties(attrs)
    }

    override fun setOnCancelListener(callback: (() -> Unit)) {
        iconToolbarView?.setOnClickListener { callback() }
    }

    /**
     * The callback receives doneCallBack, which may be null, read when the button is clicked
     * rather than when the listener is set, so a next action set later is still picked up.
     */
    override fun setOnDoneClickListener(callback: ((() -> Unit)?) -> Unit) {
        Tools.log(TAG, "setOnDoneClickListener()")
        doneButton?.setOnClickListener {
            Tools.log(TAG, "setOnDoneClickListener().invoke()")
            callback(recommendedOptimizationView?.doneCallBack)
        }
    }

    /**
     * Passes the next action to the recommended view, then redraws so the finished state can show
     * it; with no status yet the redraw does nothing.
     */
    fun onReadyNextAction(nextAction: TrueAction) {
        Tools.log(TAG, "onReadyNextAction($nextAction)")
        recommendedOptimizationView?.setNextAction(nextAction)
        prepareView()
    }

    override fun setStatus(cleaningStatus: CleaningStatus) {
        status = cleaningStatus
        prepareView()
    }

    override fun prepareView() {
        // The title is set to the formatted total size on every redraw; the loading branch then
        // replaces it with the loading text.
        status?.also { status ->
            titleView?.text = resources.getString(R.string.text_back_arrow_memory_detail, Res.formatFileSize2(status.totalSize))
            backgroundView.alpha = if (isDarkTheme()) 0.2F else 1F
            when {
                // Order matters: inProgress is tested before isLoading, so a status that reports
                // both shows the progress layout.
                status.inProgress() -> {
                    //show progress
                    doneTitleView?.text = resources.getString(R.string.text_finish_scanning_memory_title_progress)
                    doneTitleView?.visibility = View.VISIBLE
                    doneProgressView?.text = status.progressInPercent.toString() + "%"
                    doneProgressView?.visibility = View.VISIBLE
                    doneTextView?.text = resources.getString(R.string.text_progress_cleaning_memory_progress, status.text)
                    doneTextView?.visibility = View.VISIBLE
                    doneButton?.visibility = View.INVISIBLE
                    recommendedOptimizationView?.hide()
                    progressBarView?.visibility = View.VISIBLE
                    // progress bar max may be larger than 100, so scale the percent value
                    val scaleProgress = progressBarView.max / 100
                    progressBarView?.isIndeterminate = false
                    progressBarView?.setProgress(status.progressInPercent * scaleProgress)
                }
                // Loading hides the text views and button and makes the bar indeterminate, but
                // leaves the recommended view as the previous redraw left it.
                status.isLoading -> {
                    titleView?.text = resources.getString(R.string.loading)
                    doneTitleView?.visibility = View.INVISIBLE
                    doneProgressView?.visibility = View.INVISIBLE
                    doneTextView?.visibility = View.INVISIBLE
                    doneButton?.visibility = View.INVISIBLE
                    progressBarView?.visibility = View.VISIBLE
                    progressBarView?.isIndeterminate = true
                }
                else -> {
                    //show cleaned realCleanedSize
                    doneTitleView?.text = resources.getString(R.string.text_finish_scanning_memory_title_end)
                    doneTitleView?.visibility = View.VISIBLE
                    // Finished or canceled: shows the size actually freed, not the total size
                    // shown in the title.
                    doneProgressView?.text = Res.formatFileSize2(status.realCleanedSize.toLong())
                    doneProgressView?.visibility = View.VISIBLE
                    // The cancel message appears only for a canceled run; a normal finish hides
                    // the text line.
                    if (status.isCanceled) {
                        doneTextView?.text = resources.getString(R.string.text_cancel_cleaning_memory_progress)
                        doneTextView?.visibility = View.VISIBLE
                    } else {
                        doneTextView?.visibility = View.INVISIBLE
                    }
                    //show button and next action view (if it was prepared)
                    doneButton?.visibility = View.VISIBLE
                    recommendedOptimizationView?.show()
                    progressBarView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Inactive hides the view with GONE and makes isCleaningFinished return false whatever the
     * status says.
     */
    fun setActivate(active: Boolean) {
        this.active = active
        if (active)
            visibility = View.VISIBLE
        else
            visibility = View.GONE
    }

}
