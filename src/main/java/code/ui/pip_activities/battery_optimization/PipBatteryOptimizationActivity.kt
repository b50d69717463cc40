/*
 * Shows a picture-in-picture window with the battery level and cleaning progress, and stays only
 * in that mode. The lifecycle steps from onCreate through onResume, plus onPause, try to enter
 * picture-in-picture. Leaving the mode, stopping, or failing to enter it finishes the activity
 * with finishAffinity. Progress arrives through a non-exported receiver: a status-change broadcast
 * replaces the cleaning status and redraws, while any other action, such as the one sent by
 * close(), finishes the activity. The companion flag lets other code ask whether an instance is
 * running.
 */
package code.ui.pip_activities.battery_optimization

import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.animation.AnimationUtils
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
import android.widget.ProgressBar
import com.belreren.R
import javax.inject.Inject

class PipBatteryOptimizationActivity: PresenterActivity(), BaseContract.View {

    companion object Static: ITagImpl{
        /**
         * Lives in the companion, so it is shared by all instances; it is set in onCreate and
         * cleared in onDestroy.
         */
        private var isRunning = false

        /**
         * The broadcast is limited to this app's package, and a running instance handles it in
         * changeStatusReceiver by finishing.
         */
        fun close(ctx: Context = Res.getContext()) = ctx.sendBroadcast(Intent("ACTION_CLOSE").setPackage(ctx.packageName))

        fun isOpened() = isRunning
    }

    @Inject lateinit var presenter: PipBatteryOptimizationPresenter
    private val layoutResId: Int = R.layout.activity_pip_battery_optimization
    /**
     * Each view is looked up on first access, so these getters only work once the layout has been
     * set.
     */
    private val batteryLevelViewLazy: Lazy<AppCompatTextView> = lazy { findViewById(R.id.tvBatteryLevel) }
    private val iconViewLazy: Lazy<AppCompatImageView> = lazy { findViewById(R.id.iconView) }
    private val loadingViewLazy: Lazy<AppCompatImageView> = lazy { findViewById(R.id.ivLoading) }
    private val doneProgressViewLazy: Lazy<AppCompatTextView> = lazy { findViewById(R.id.tvDoneProgress) }
    private val progressBarLazy: Lazy<ProgressBar> = lazy { findViewById(R.id.progressBar) }
    /**
     * Built with default parameters; no aspect ratio or actions are set on it.
     */
    private val pipParamsBuilder = PictureInPictureParams.Builder()
    private var batteryLevel: Int = 0
    // Falls back to the status passed with the launching intent
    private var cleaningStatus: CleaningStatus? = null
        /**
         * The intent extra is read only while the field is null, so a broadcast that carries no
         * status falls back to the launch intent again.
         */
        private get() {
            if (field == null) field = intent?.extras?.getParcelable("CLEARING_STATUS")
            return field
        }
    private var animationStarted = false

    private fun getIconView(): AppCompatImageView? {
        return iconViewLazy.value
    }

    private fun getLoadingView(): AppCompatImageView? {
        return loadingViewLazy.value
    }

    private fun getProgressBar(): ProgressBar? {
        return progressBarLazy.value
    }

    private fun getBatteryLevelView(): AppCompatTextView? {
        return batteryLevelViewLazy.value
    }

    private fun getDoneProgressView(): AppCompatTextView? {
        return doneProgressViewLazy.value
    }

    private fun enterPictureInPicture() {
        // Any exception thrown while entering the mode closes the activity instead of leaving it
        // full screen.
        runCatching {
            enterPictureInPictureMode(pipParamsBuilder.build())
        }.onFailure {
            closeActivity()
        }
    }

    private var changeStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Tools.logDebug(TAG, "changeStatusBroadcastReceiver onReceive($intent)")
            // Any action other than the status change closes the activity, and so does a null
            // intent.
            when(intent?.action) {
                "ACTION_CHANGE_STATUS" -> {
                    cleaningStatus = intent.getParcelableExtra("CLEARING_STATUS")
                    updateUI(false)
                }
                else -> closeActivity()
            }
        }
    }

    private fun unregisterReceivers() {
        Tools.logDebug(TAG, "unregisterAllReceivers($cleaningStatus)")
        // Guarded because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        runCatching {
            unregisterReceiver(changeStatusReceiver)
        }.onFailure {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! unregisterReceiver(changeStatusBroadcastReceiver)", it)
        }
    }


    private fun updateUI(isStart: Boolean) {
        Tools.logDebug(TAG, "updateUI($isStart, $cleaningStatus)")
        val status = cleaningStatus
        if (status != null) {
            // The spinner starts only on the first broadcast update, not on the initial draw from
            // initScreen, and it starts only once.
            if (!isStart && !animationStarted) {
                animationStarted = true
                val animation = AnimationUtils.loadAnimation(this, R.anim.rotate_center)
                getLoadingView()?.startAnimation(animation)
            }

            val cleanedSize: Long = status.cleanedSize
            // The value is cleaned size divided by total size, times 100; for example, 30 of 120
            // gives 25. With a total of 0, a cleaned size of 0 gives NaN, which becomes 0, while a
            // larger cleaned size gives infinity, which is capped to 100 below.
            val progress: Int = ((cleanedSize.div(status.totalSize.toFloat())) * 100).toInt()
            getProgressBar()?.progress = if (progress > 100) 100 else progress
            // Both sizes are shown as raw numbers formatted into the string resource.
            getDoneProgressView()?.setText(getString(R.string.text_acceleration_count, cleanedSize.toString(), status.totalSize.toString()))
        } else {
            // Without a status there is nothing to display, so the activity finishes.
            closeActivity()
        }
    }

    private fun closeActivity() {
        Tools.logDebug(TAG, "closeActivity($cleaningStatus)")
        runCatching {
            // finishAffinity also finishes the activities below this one in the task that share
            // its affinity.
            finishAffinity()
        }.onFailure {
            Tools.logErrorWithThrowable(TAG, "!!ERRoR finishAffinity()", it)
        }
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectPipBatteryOptimizationActivity(this)
    }

    override fun initViews() {
        setPresenter(presenter)
        // The presenter is attached here, so it holds this view for the rest of the activity's
        // life.
        presenter.attachView(this)
    }

    override val layoutId: Int get() = layoutResId

    override fun onConfigurationChanged(newConfig: Configuration) {
        Tools.logInfo(TAG, "onConfigurationChanged($newConfig)")
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Entering happens before super.onCreate, and a failure here closes the activity straight
        // away.
        if (!isInPictureInPictureMode) enterPictureInPicture()
        super.onCreate(savedInstanceState)
        isRunning = true
        // Registered as not exported, so broadcasts from other apps do not reach this receiver.
        ContextCompat.registerReceiver(this, changeStatusReceiver, IntentFilter().apply {
            addAction("ACTION_CHANGE_STATUS")
            addAction("ACTION_CLOSE")
          },
          ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroy() {
        // The flag is cleared before the receiver is unregistered, so isOpened() reports false
        // during teardown.
        isRunning = false
        unregisterReceivers()
        super.onDestroy()
    }

    override fun onPause() {
        if (!isInPictureInPictureMode) enterPictureInPicture()
        super.onPause()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        Tools.logInfo(TAG, "onPictureInPictureModeChanged($isInPictureInPictureMode)")
        // Returning to full screen, for example when the user expands the window, finishes the
        // activity instead of showing it full size.
        if (!isInPictureInPictureMode) closeActivity()
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onResume() {
        super.onResume()
        if (!isInPictureInPictureMode) enterPictureInPicture()
    }

    override fun onStart() {
        super.onStart()
        if (!isInPictureInPictureMode) enterPictureInPicture()
    }

    override fun onStop() {
        super.onStop()
        // Every stop, including dismissing the window, ends the activity, so it is never kept in
        // the background.
        closeActivity()
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        // The battery level is read only once here; later broadcasts update only the cleaning
        // progress.
        batteryLevel = Tools.getBatteryLevel()
        getBatteryLevelView()?.text = getString(R.string.percent, batteryLevel)

        getIconView()?.let {
            it.setImageResource(Tools.getBatteryIconRes(true, batteryLevel))
            // The animation is started in a posted runnable so that it runs after the view is laid
            // out; an icon that is not animatable stays static.
            it.post {
                (it.drawable as? Animatable)?.start()
            }
        }

        // Passing true draws the progress without starting the spinner; a null status closes the
        // activity.
        updateUI(true)
    }
}
