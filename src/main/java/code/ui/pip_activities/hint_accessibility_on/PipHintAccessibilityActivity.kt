/*
 * Plays a looping picture-in-picture hint in which an animated hand shows how to turn on the app's
 * cache-clearing accessibility service. The activity keeps itself in PiP on create, pause and
 * resume, and finishes its task affinity when PiP is left or entering it fails. initScreen writes
 * the service label into a mock list row and a mock switch screen. A chain of delayed animations
 * then moves the hand to the row, cross-fades to the switch screen, moves the hand onto the switch
 * and clicks it, and posts the next cycle. hintCount limits the loop: once two cycles have
 * started, the next one requests finishAffinity. The companion starts the activity in a new task
 * and closes it through a package-scoped ACTION_FINISH broadcast.
 */
package code.ui.pip_activities.hint_accessibility_on

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import code.ui.base.BaseActivity
import code.utils.Res
import code.utils.animateAlphaFadeIn
import code.utils.animateAlphaFadeOut
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITagImpl
import code.utils.startPulseAnimation
import code.utils.tools.Tools

import com.belreren.R

class PipHintAccessibilityActivity : BaseActivity() {

    /**
     * Sends one open-screen event that uses the PiP hint screen name as both the screen name and
     * the label.
     */
    override fun sendAnalytics() {
        Tools.trackEvent(Action.openScreen(), Bundle().apply {
            putString("screen_name", ScreenName.pipHintAccessibility())
            putString("category", Category.screen())
            putString("label", ScreenName.pipHintAccessibility())
        })
    }

    override val layoutId: Int get() = R.layout.activity_pip_hint_accessibility

    private val pipParamsBuilder = PictureInPictureParams.Builder()
    private val titleViewLazy by bindView<AppCompatTextView>(R.id.tvTitle)
    private val appNameLazy by bindView<AppCompatTextView>(R.id.appName)
    private val nameSwitchLazy by bindView<AppCompatTextView>(R.id.nameAppSwitch)
    private val accessibilityRowLazy by bindView<RelativeLayout>(R.id.rlAppAccessibility)
    private val firstRowLazy by bindView<RelativeLayout>(R.id.rlFirst)
    private val secondRowLazy by bindView<RelativeLayout>(R.id.rlSecond)
    private val handIconLazy by bindView<AppCompatImageView>(R.id.iconHandAccessibility)
    private val rootContainerLazy by bindView<RelativeLayout>(R.id.rootContainer)
    private val switcherLazy by bindView<SwitchCompat>(R.id.switcherAccessibility)
    private val rippleViewLazy by bindView<View>(R.id.vRippleSwitchAccessibility)

    /**
     * Counts hint cycles that have started; showAccessibilityOverlay resets it and every cycle
     * compares it with maxHintCount.
     */
    private var hintCount = 0
    private val maxHintCount = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        // PiP is requested before super.onCreate and again on pause and resume, so the hint only
        // ever shows as a floating window.
        if (!isInPictureInPictureMode()) {
            enterPictureInPicture()
        }
        super.onCreate(savedInstanceState)

        // Companion-level flag read through isOpened; onDestroy clears it.
        isRunning = true
        registerCloseBroadcastReceiver()
    }

    override fun onDestroy() {
        isRunning = false
        unregisterCloseBroadcastReceiver()
        super.onDestroy()
    }

    override fun onPause() {
        if (!isInPictureInPictureMode()) {
            enterPictureInPicture()
        }
        super.onPause()
    }

    override fun onPictureInPictureModeChanged(
            isInPictureInPictureMode: Boolean,
            newConfig: Configuration
    ) {
        Tools.logError(TAG, "onPictureInPictureModeChanged($isInPictureInPictureMode)")
        if (!isInPictureInPictureMode) {
            // Expanding the window out of PiP ends the task instead of showing the hint full
            // screen.
            finishAffinity()
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onResume() {
        super.onResume()

        if (!isInPictureInPictureMode()) {
            enterPictureInPicture()
        }
    }

    /**
     * Unlike onResume, this method does not re-enter PiP.
     */
    override fun onStart() {
        super.onStart()
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        showCleanerOverlay()
    }

    private fun getAppNameView() = appNameLazy

    private fun getHandIcon() = handIconLazy

    private fun getNameSwitch() = nameSwitchLazy

    private fun getAccessibilityRow() = accessibilityRowLazy

    private fun getFirstRow() = firstRowLazy

    private fun getRootContainer() = rootContainerLazy

    private fun getSecondRow() = secondRowLazy

    private fun getSwitchCompat() = switcherLazy

    private fun getTitleView() = titleViewLazy

    private fun getRippleView() = rippleViewLazy

    /**
     * Any exception while entering PiP closes the activity.
     */
    private fun enterPictureInPicture() {
        try {
            enterPictureInPictureMode(pipParamsBuilder.build())
        } catch (e: Throwable) {
            closeActivity()
        }
    }

    private fun registerCloseBroadcastReceiver() {
        // Listens only for ACTION_FINISH and is not exported, matching the package-scoped
        // broadcast sent by close().
        ContextCompat.registerReceiver(this, closeBroadcastReceiver,
            IntentFilter("ACTION_FINISH"),
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterCloseBroadcastReceiver() {
        try {
            // unregisterReceiver throws if the receiver was never registered; the exception is
            // logged so that onDestroy can complete.
            unregisterReceiver(closeBroadcastReceiver)
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "!!ERROR unregisterReceiver(closeBroadcastReceiver)", e)
        }
    }

    /**
     * A property initializer runs during construction, so the receiver already exists when
     * onCreate registers it, even though it is declared further down.
     */
    private var closeBroadcastReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Tools.logDebug(TAG, "closeBroadcastReceiver onReceive($intent)")
            when (intent?.action) {
                "ACTION_FINISH" -> {
                    finishAffinity()
                }
            }
        }
    }

    private fun showAccessibilityOverlay(serviceName: String) {
        Tools.logDebug(TAG, "showAccessibilityHintOverlayView($serviceName)")
        try {
            // The same label appears in the list row and on the switch screen, so both steps of
            // the hint name the same service.
            getAppNameView()?.text = serviceName
            getNameSwitch()?.text = serviceName
            getAccessibilityRow()?.setOnClickListener { onOverlayClick(it) }

            // Restarts the count and posts the first cycle with no delay.
            hintCount = 0
            postMoveHandToItem()
        } catch (e: Throwable) {
            // A failure here is logged and no hint animation starts.
            Tools.logCrash2(TAG, "ERROR!!! showAccessibilityHintOverlayView($serviceName)", e)
        }
    }

    private fun showCleanerOverlay() {
        Tools.logDebug(TAG, "showCleanerAccessibilityHintOverlayView()")
        showAccessibilityOverlay(getString(
                R.string.clear_cache_accessibility_service_label))
    }

    private fun onOverlayClick(view: View) {

    }

    /**
     * Each cycle checks the limit, increments the count, and starts the hand move with a 3000 ms
     * delay. The first cycle takes hintCount from 0 to 1 and the second from 1 to 2. On the third
     * entry 2 >= 2, so finishAffinity is requested.
     */
    private fun postMoveHandToItem(startFrom: Long = 0L) {
        getRootContainer()?.postOnAnimationDelayed( {
            if (hintCount >= maxHintCount) {
                finishAffinity()
            }

            hintCount ++
            animateMoveHandToItem(3000)
        }, startFrom)
    }

    private fun animateMoveHandToItem(startFrom: Long) {
        Tools.logDebug(TAG, "animationMoveHandToItemAndClickAccessibility($startFrom)")
        // Resets the views after the previous cycle: the first row is shown, the second is hidden,
        // and the hand is made fully opaque.
        getFirstRow()?.run {
            visibility = View.VISIBLE
        }
        getFirstRow()?.run {
            alpha = 1f
        }
        getSecondRow()?.run {
            visibility = View.GONE
        }
        getSecondRow()?.run {
            alpha = 1f
        }

        getHandIcon()?.run {
            visibility = View.VISIBLE
        }
        getHandIcon()?.run {
            alpha = 1f
        }

        getTitleView()?.text = getString(R.string.title_hint_accessibility_1)

        getHandIcon()?.run {
            // The hand starts at 224,134 dp (converted by Res.dpToPx) and slides to 60,74 dp over
            // 1000 ms, after the startFrom delay.
            translationX = Res.dpToPx(224).toFloat()
            translationY = Res.dpToPx(134).toFloat()
            visibility = View.VISIBLE

            animate()
                    .translationX(Res.dpToPx(60).toFloat())
                    .translationY(Res.dpToPx(74).toFloat())
                    .setStartDelay(startFrom)
                    .setDuration(1000)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // When the hand arrives, the row pulses and the switch-screen step is
                            // scheduled with a 1000 ms delay.
                            getAccessibilityRow()?.startPulseAnimation(400L)
                            animateChangeScreenOn(1000)
                        }
                    })
        }
    }

    private fun animateChangeScreenOn(startFrom: Long) {
        Tools.logDebug(TAG, "animationChangeScreenOnWithSwitchAccessibility($startFrom)")

        // The switch is unchecked first so that the later performClick turns it on in every cycle.
        getSwitchCompat()?.isChecked = false
        getHandIcon()?.animateAlphaFadeOut(startFrom, 200L)
        // Switches the title 100 ms after the startFrom delay, during the cross-fade of the rows.
        getRootContainer()?.postOnAnimationDelayed({
            getTitleView()?.text = getString(R.string.title_hint_accessibility_2)
        }, 100 + startFrom)
        getFirstRow()?.animateAlphaFadeOut(startFrom, 300L)
        // The trailing lambda of the second row's fade-in chains to the move onto the switch.
        getSecondRow()?.animateAlphaFadeIn(startFrom, 300L) {
            animateMoveHandToSwitch(1500)
        }
    }

    private fun animateMoveHandToSwitch(startFrom: Long) {
        Tools.logDebug(TAG, "animationMoveHandToSwitchAndClickAccessibility($startFrom)")
        getHandIcon()?.run {
            // The hand restarts at 109,134 dp and slides to 140,74 dp over 500 ms, after a 1500 ms
            // delay.
            translationX = Res.dpToPx(109).toFloat()
            translationY = Res.dpToPx(134).toFloat()
            visibility = View.VISIBLE
            alpha = 1f
            animate()
                    .translationX(Res.dpToPx(140).toFloat())
                    .translationY(Res.dpToPx(74).toFloat())
                    .setStartDelay(startFrom)
                    .setDuration(500)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            getRippleView()?.startPulseAnimation(350L)
                            // 400 ms after the ripple starts, the switch is clicked and the next
                            // cycle is queued with a 1000 ms delay.
                            postOnAnimationDelayed({
                                getSwitchCompat()?.performClick()
                                postMoveHandToItem(1000)
                            }, 400)
                        }
                    })
        }
    }

    private fun closeActivity() {
        Tools.logDebug(TAG, "closeActivity()")
        try {
            finishAffinity()
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "!!ERRoR finishAffinity()", e)
        }
    }

    companion object Static : ITagImpl {
        private var isRunning = false

        fun open(ctx: Any? = Res.getContext()) {
            Tools.logDebug(TAG, "open()")
            // The intent is built from the application context with FLAG_ACTIVITY_NEW_TASK. The
            // ctx argument, which may be any object, only goes to startActivityForResultSafe.
            val intent = Intent(Res.getContext(), PipHintAccessibilityActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Tools.startActivityForResultSafe(ctx, intent, ActivityRequestCode.PIP_HINT_ACCESSIBILITY_ACTIVITY.code)
        }

        fun close(ctx: Context = Res.getContext()) {
            Tools.logError(TAG, "close()")
            // Limited to this app's package so that the non-exported ACTION_FINISH receiver
            // accepts it.
            ctx.sendBroadcast(Intent("ACTION_FINISH").setPackage(ctx.packageName))
        }

        fun isOpened() = isRunning
    }

}
