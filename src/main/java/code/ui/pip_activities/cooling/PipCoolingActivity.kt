/*
 * Shows cleaning progress in a picture-in-picture window that exists only while it stays in that
 * mode. The activity asks for PiP on create, start, resume and pause. It finishes its task
 * affinity when PiP is left, when the activity stops, or when entering PiP throws. Progress comes
 * from a CleaningStatus read first from the launch intent and then replaced by each
 * ACTION_CHANGE_STATUS broadcast. updateUI turns that status into a clamped percentage and a
 * cleaned/total label, and closes when no status can be found. A companion flag records whether an
 * instance is alive, and close sends the package-scoped broadcast that the receiver treats as a
 * close request.
 */
package code.ui.pip_activities.cooling

import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import code.data.CleaningStatus
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterActivity
import code.utils.Res
import code.utils.bindView
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

import com.belreren.R

import javax.inject.Inject

class PipCoolingActivity : PresenterActivity(), BaseContract.View {

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectPipCoolingActivity(this)
    }

    override val layoutId: Int get() = R.layout.activity_pip_cooling

    /**
     * One builder is shared by every PiP request; no aspect ratio or actions are set on it here,
     * so each entry uses the builder's defaults.
     */
    private val pipParamsBuilder = PictureInPictureParams.Builder()
    private val titleViewLazy by bindView<AppCompatTextView>(R.id.tvTitle)
    private val iconViewLazy by bindView<AppCompatImageView>(R.id.iconView)
    private val loadingViewLazy by bindView<AppCompatImageView>(R.id.ivLoading)
    private val doneProgressLazy by bindView<AppCompatTextView>(R.id.tvDoneProgress)
    private val progressBarLazy by bindView<ProgressBar>(R.id.progressBar)

    /**
     * Cached status; while it is null, loadCleaningStatus falls back to the launch intent's extra.
     */
    private var cleaningStatus: CleaningStatus? = null
    /**
     * Makes sure the loading-icon animation starts at most once, on the first update that comes
     * from a broadcast.
     */
    private var doneAnimationStarted = false

    @Inject
    lateinit var presenter: PipCoolingPresenter

    /**
     * Registered in onCreate for ACTION_CHANGE_STATUS and ACTION_CLOSE. Every action other than
     * ACTION_CHANGE_STATUS, ACTION_CLOSE included, closes the activity.
     */
    private var statusReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Tools.logDebug(TAG, "changeStatusBroadcastReceiver onReceive($intent)")
            when (intent?.action) {
                "ACTION_CHANGE_STATUS" -> {
                    // A broadcast without the extra stores null here, so the updateUI call below
                    // reads the status from the launch intent again.
                    cleaningStatus = if (intent != null) {
                        intent.getParcelableExtra("CLEARING_STATUS")
                    } else null
                    updateUI(false)
                }
                else -> closeActivity()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Tools.logInfo(TAG, "onConfigurationChanged($newConfig)")
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!isInPictureInPictureMode) {
            enterPictureInPicture()
        }
        super.onCreate(savedInstanceState)

        // The flag lives in the companion, so it is shared by all instances and read through
        // isOpened; onDestroy clears it.
        isRunning = true
        registerChangeStatusBroadcastReceiver()
    }

    override fun onDestroy() {
        isRunning = false
        unregisterStatusReceiver()
        super.onDestroy()
    }

    override fun onPause() {
        if (!isInPictureInPictureMode) {
            enterPictureInPicture()
        }
        super.onPause()
    }

    override fun onPictureInPictureModeChanged(
            isInPictureInPictureMode: Boolean,
            newConfig: Configuration) {

        Tools.logInfo(TAG, "onPictureInPictureModeChanged($isInPictureInPictureMode)")
        // Expanding the PiP window to full screen ends the activity instead of showing it full
        // size.
        if (!isInPictureInPictureMode) {
            closeActivity()
        }

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onResume() {
        super.onResume()

        if (!isInPictureInPictureMode) {
            enterPictureInPicture()
        }
    }

    override fun onStart() {
        super.onStart()

        if (!isInPictureInPictureMode) {
            enterPictureInPicture()
        }
    }

    override fun onStop() {
        super.onStop()

        // Finishing on stop keeps the activity from staying in the background once its window is
        // no longer visible.
        closeActivity()
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        getTitleView()?.text = getString(R.string.wrapper_colon,
                getString(R.string.text_cooler))

        // post runs the drawable start from the UI thread's queue after this setup step, once the
        // view is attached.
        getIconView()?.run {
            post {
                startDrawableAnimation(this)
            }
        }

        // isStart = true draws the first progress without starting the loading animation.
        updateUI(true)
    }

    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    /**
     * Returns the cached status if there is one, otherwise the launch intent's CLEARING_STATUS
     * parcelable, otherwise null. A found value is cached for later calls.
     */
    private fun loadCleaningStatus(): CleaningStatus? {
        if (cleaningStatus == null) {
            val extras = intent?.extras
            cleaningStatus = if (extras != null) {
                extras.getParcelable<CleaningStatus>("CLEARING_STATUS")
            } else {
                null
            }
        }
        return cleaningStatus
    }

    private fun getIconView() = iconViewLazy

    private fun getLoadingView() = loadingViewLazy

    private fun getProgressBar() = progressBarLazy

    private fun getDoneProgressView() = doneProgressLazy

    private fun getTitleView() = titleViewLazy

    /**
     * Any exception while entering PiP closes the activity rather than leaving it full screen.
     */
    private fun enterPictureInPicture() {
        try {
            enterPictureInPictureMode(pipParamsBuilder.build())
        } catch (e: Throwable) {
            closeActivity()
        }
    }

    private fun registerChangeStatusBroadcastReceiver() {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which matches close()
        // addressing its own package.
        ContextCompat.registerReceiver(this, statusReceiver,
            IntentFilter().apply {
                addAction("ACTION_CHANGE_STATUS")
                addAction("ACTION_CLOSE")
            },
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterStatusReceiver() {
        // Building this log message also fills the cached status as a side effect.
        Tools.logDebug(TAG, "unregisterAllReceivers(${loadCleaningStatus()})")
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is logged
            // so that onDestroy still reaches super.onDestroy.
            unregisterReceiver(statusReceiver)
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! unregisterReceiver(changeStatusBroadcastReceiver)", e)
        }
    }

    private fun updateUI(isStart: Boolean) {
        Tools.logDebug(TAG, "updateUI($isStart, ${loadCleaningStatus()})")
        val status = loadCleaningStatus()
        if (status != null) {
            if (!isStart && !doneAnimationStarted) {
                doneAnimationStarted = true
                getLoadingView()?.run {
                    post {
                        startIconAnimation(this)
                    }
                }
            }

            // Float division, for example cleanedSize 30 with totalSize 120 gives 25. If both are
            // 0 the result is NaN, which becomes 0. A positive cleanedSize over 0 is Infinity,
            // which becomes Int.MAX_VALUE.
            val percent = (status.cleanedSize / status.totalSize.toFloat() * 100).toInt()
            // Caps overshoot, for example 150 of 120 gives 125, which is shown as 100.
            getProgressBar()?.progress = if (percent <= 100) percent else 100

            getDoneProgressView()?.text = getString(R.string.text_acceleration_count,
                    status.cleanedSize.toString(),
                    status.totalSize.toString())
        } else {
            closeActivity()
        }
    }

    private fun closeActivity() {
        Tools.logDebug(TAG, "closeActivity(${loadCleaningStatus()})")
        try {
            // finishAffinity also removes activities below this one in the task that share its
            // affinity; a failure is only logged.
            finishAffinity()
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "!!ERRoR finishAffinity()", e)
        }
    }

    companion object Static : ITagImpl {
        private var isRunning = false

        /**
         * The intent is limited to this app's package so that the non-exported receiver accepts
         * it.
         */
        fun close(ctx: Context = Res.getContext()) = ctx.sendBroadcast(Intent("ACTION_CLOSE").setPackage(ctx.packageName))

        fun isOpened() = isRunning

        /**
         * Starts the drawable only if it implements Animatable; any other drawable is left as it
         * is.
         */
        private fun startIconAnimation(view: AppCompatImageView) {
            (view.drawable as? Animatable)?.start()
        }

        private fun startDrawableAnimation(view: AppCompatImageView) {
            (view.drawable as? Animatable)?.start()
        }
    }

}
