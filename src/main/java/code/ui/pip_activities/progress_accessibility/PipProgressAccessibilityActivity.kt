/*
 * Shows a picture-in-picture window with the progress of a cleaning run. open() starts it with a
 * first CleaningStatus, and later changes arrive as broadcasts sent only to this app's package.
 * update() sends ACTION_CHANGE_STATUS, which the receiver registered in onCreate stores in
 * cleaningStatus before calling updateUI. close() sends ACTION_CLOSE, which finishes the activity.
 * The activity asks for picture-in-picture in onCreate, onStart, onResume and onPause, and
 * finishes once it leaves that mode, stops, or fails to enter it.
 */
package code.ui.pip_activities.progress_accessibility

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import code.data.CleaningStatus
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterActivity
import code.utils.Res
import code.utils.bindView
import code.utils.consts.ActivityRequestCode
import code.utils.tools.ClearTools
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.belreren.R
import javax.inject.Inject

@SuppressLint("SetTextI18n")
class PipProgressAccessibilityActivity : PresenterActivity(), BaseContract.View {

    companion object Static : ITagImpl {

        /**
         * Set true in onCreate and false in onDestroy, and read through isOpened().
         */
        private var isActive = false

        fun sendCloseBroadcast(ctx: Context) {
            Tools.logInfo(TAG, "close()")
            val intent = Intent("ACTION_CLOSE").setPackage(ctx.packageName)
            // The receiver treats any action other than ACTION_CHANGE_STATUS as a close request,
            // so it never reads this extra.
            intent.putExtra("CLEARING_STATUS", null as Parcelable?)
            ctx.sendBroadcast(intent)
        }

        /**
         * The window starts from the given status; later statuses reach it through update().
         */
        fun open(ctx: Any? = Res.getContext(), status: CleaningStatus? = ClearTools.cleaningStatusLiveData.value) {
            Tools.logInfo(TAG, "open()")
            // FLAG_ACTIVITY_NEW_TASK lets this intent start from a non-activity context, such as
            // the application context Res.getContext() returns by default.
            val intent = Intent(Res.getContext(), PipProgressAccessibilityActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("CLEARING_STATUS", status)
            Tools.startActivityForResultSafe(ctx, intent, ActivityRequestCode.PIP_PROGRESS_ACCESSIBILITY_ACTIVITY.code)
        }

        fun update(ctx: Context, status: CleaningStatus) {
            // setPackage keeps the broadcast inside the app, which matches the
            // RECEIVER_NOT_EXPORTED registration in onCreate.
            ctx.sendBroadcast(Intent("ACTION_CHANGE_STATUS").setPackage(ctx.packageName).putExtra("CLEARING_STATUS", status))
        }

        fun close(ctx: Context = Res.getContext()) = sendCloseBroadcast(ctx)

        fun isOpened() = isActive
    }

    override val layoutId: Int get() = R.layout.activity_pip_progress_accessibility

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectPipProgressAccessibilityActivity(this)
    }

    @Inject
    lateinit var presenter: PipProgressAccessibilityPresenter

    /**
     * When the field is null, the getter falls back to the launch intent's status. For example, an
     * ACTION_CHANGE_STATUS broadcast without an extra stores null, and the next read returns the
     * first status again.
     */
    private var cleaningStatus: CleaningStatus? = null
        get() {
            if (field == null) {
                field = intent?.extras?.getParcelable("CLEARING_STATUS")
            }
            return field
        }
    /**
     * No options are set, so every build() yields default picture-in-picture parameters.
     */
    private val pipParamsBuilder = PictureInPictureParams.Builder()

    private val progressBar by bindView<ProgressBar>(R.id.progressBar)
    private val tvText by bindView<AppCompatTextView>(R.id.tvText)
    private val tvDoneProgress by bindView<AppCompatTextView>(R.id.tvDoneProgress)

    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        // Passing true makes updateUI show the "begins" texts instead of the per-app text.
        updateUI(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Tools.logInfo(TAG, "onConfigurationChanged($newConfig)")
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        isActive = false
        unregisterStatusReceiver()

        super.onDestroy()
    }

    override fun onPause() {
        // Moves the window into picture-in-picture when the user leaves it, instead of letting it
        // go to the background.
        if (!isInPictureInPictureMode) {
            enterPipMode()
        }

        super.onPause()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        Tools.logInfo(TAG, "onPictureInPictureModeChanged($isInPictureInPictureMode)")
        // Leaving picture-in-picture, for example by expanding to full screen, ends the activity
        // instead of keeping a full-size progress screen.
        if (!isInPictureInPictureMode) {
            closeActivity()
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onResume() {
        super.onResume()
        if (!isInPictureInPictureMode) {
            enterPipMode()
        }
    }

    override fun onStart() {
        super.onStart()
        if (!isInPictureInPictureMode) {
            enterPipMode()
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismissing the picture-in-picture window stops the activity, so this also tears it down.
        closeActivity()
    }

    private fun enterPipMode() {
        // enterPictureInPictureMode throws when picture-in-picture is not available, and in that
        // case the activity finishes instead of staying full screen.
        runCatching {
            enterPictureInPictureMode(pipParamsBuilder.build())
        }.onFailure {
            closeActivity()
        }
    }

    private fun closeActivity() {
        Tools.logDebug(TAG, "closeActivity($cleaningStatus)")
        try {
            // finishAffinity also finishes activities below this one in its task that share its
            // affinity. Failures are only logged.
            finishAffinity()
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "!!ERRoR finishAffinity()", e)
        }
    }

    private fun unregisterStatusReceiver() {
        Tools.logDebug(TAG, "unregisterAllReceivers($cleaningStatus)")
        try {
            // unregisterReceiver throws if the receiver is not registered. The error is logged so
            // that onDestroy still reaches super.onDestroy().
            unregisterReceiver(changeStatusBroadcastReceiver)
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! unregisterReceiver(changeStatusBroadcastReceiver)", e)
        }
    }

    private var changeStatusBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Tools.logDebug(TAG, "changeStatusBroadcastReceiver onReceive($intent)")
            // ACTION_CLOSE, and any other action that reaches here, falls to the close branch.
            when (intent?.action) {
                "ACTION_CHANGE_STATUS" -> {
                    cleaningStatus = intent?.getParcelableExtra("CLEARING_STATUS")
                    updateUI(false)
                }
                else -> {
                    closeActivity()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!isInPictureInPictureMode) {
            enterPipMode()
        }
        super.onCreate(savedInstanceState)
        isActive = true
        val filter = IntentFilter().apply {
            addAction("ACTION_CHANGE_STATUS")
            addAction("ACTION_CLOSE")
        }
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app, such as those sent by
        // update() and close().
        ContextCompat.registerReceiver(this, changeStatusBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun updateUI(isStart: Boolean) {
        Tools.logDebug(TAG, "updateUI($isStart, $cleaningStatus)")
        val cleaningStatus = cleaningStatus
        // With no status from either a broadcast or the launch intent, there is nothing to show,
        // so the window closes.
        if (cleaningStatus == null) {
            closeActivity()
            return
        }
        // Example: 3 cleaned of 8 gives 0.375 and a progress of 37. A totalSize of 0 gives
        // Infinity, which toInt turns into Int.MAX_VALUE and the clamp cuts to 100; 0/0 gives NaN,
        // which becomes 0.
        val progressF = (cleaningStatus.cleanedSize.toFloat() / cleaningStatus.totalSize.toFloat())
        val progress = (progressF * 100).toInt()
        // Only the upper bound is clamped; a negative ratio passes through unchanged.
        val progressSafe = if (progress <= 100) progress else 100

        progressBar?.progress = progressSafe

        when (cleaningStatus.typeWork) {
            CleaningStatus.Companion.TypeWork.FORCE_STOP -> {
                // Uses the per-app text only after the first draw; the initial draw shows the
                // generic start message.
                tvText?.text = if (!isStart) getString(R.string.accelerating_force_stop_app, cleaningStatus.text)
                    else getString(R.string.text_acceleration_begins)

                // For force-stop, the counts are shown as plain numbers of apps.
                val str = getString(R.string.text_acceleration_count, cleaningStatus.cleanedSize.toString(),
                        cleaningStatus.totalSize.toString())
                tvDoneProgress?.text = getString(R.string.stopped, str)
            }
            CleaningStatus.Companion.TypeWork.CLEAR_CACHE -> {
                tvText?.text = if (!isStart) getString(R.string.clearing_hidden_cache_app, cleaningStatus.text)
                    else getString(R.string.text_cleaning_begins)

                // For cache clearing, the same sizes are formatted as file sizes.
                val str = getString(R.string.text_acceleration_count,
                        Res.formatShortFileSize2(cleaningStatus.cleanedSize),
                        Res.formatShortFileSize2(cleaningStatus.totalSize))

                tvDoneProgress?.text = getString(R.string.text_finish_cleaning_memory_progress, str)
            }
            else -> {
                // Any other work type shows a loading text and blanks the counter.
                tvText?.text = getString(R.string.loading)
                tvDoneProgress?.text = ""
            }
        }
    }

}
