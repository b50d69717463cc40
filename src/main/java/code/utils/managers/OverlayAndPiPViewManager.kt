/*
 * Helpers for drawing a view over other apps through the WindowManager, and for sending the user
 * to system settings for the overlay and picture-in-picture permissions. The overlay hint itself
 * is shown by starting OverlayViewService and hidden by stopping it, and isShowing tracks which of
 * the two was last requested. onStatisticsRequestStart and onStatisticsRequestEnd bracket a visit
 * to the usage-access settings. The hint starts only when drawing over apps is already allowed,
 * and it is stopped only if it was started there.
 */
package code.utils.managers

import code.utils.Res
import android.provider.Settings
import android.net.Uri
import android.content.Intent
import android.content.Context
import android.graphics.PixelFormat
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import code.jobs.services.OverlayViewService
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

class OverlayAndPiPViewManager {
    companion object Static : ITagImpl {

        fun inflateLayout(ctx: Context, layoutRes: Int): View {
            val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent, so the root's layout params in the XML are not applied. The
            // caller gets a detached view meant for addOverlayView, which supplies window params
            // instead.
            return inflater.inflate(layoutRes, null)
        }

        fun addOverlayView(ctx: Context, view: View?, gravity: Int, height: Int) {
            // A null view is ignored. If the window service does not cast to WindowManager, the
            // view is silently not added.
            view?.also {
                val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                val wmLayoutParams = createLayoutParams(gravity, height)
                wm?.addView(view, wmLayoutParams)
            }
        }

        private fun createLayoutParams(gravity: Int, height: Int): WindowManager.LayoutParams {
            // Full width with the caller's height. The window type is TYPE_APPLICATION_OVERLAY
            // when Tools.isFeatureEnabled is true, otherwise the older TYPE_PHONE.
            // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath, and the translucent
            // format lets the view have transparent areas.
            return WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    height,
                    if (Tools.isFeatureEnabled())
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    else
                        WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            ).also {
                it.gravity = gravity
            }
        }

        fun isPipSupported(): Boolean = Tools.isPipSupported()

        /** The PiP hint over the accessibility settings needs picture-in-picture. */
        fun isPipHintDisabled(): Boolean = !isPipSupported()

        /** Opens the system screen where the user lets the app draw over other apps. */
        fun prepareOverlayRequest(objContext: Any?) {
            val pkg = Res.getAppContext().packageName
            // The package: URI opens the settings screen on this app's own entry rather than on
            // the list of all apps.
            Tools.startActivityForResultSafe(
                objContext, Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$pkg")), -1
            )
        }

        /** Opens the system screen where the user allows picture-in-picture for the app. */
        fun preparePipRequest(objContext: Any?) {
            val pkg = Res.getAppContext().packageName
            // Same pattern as prepareOverlayRequest, using the picture-in-picture settings action
            // string.
            Tools.startActivityForResultSafe(
                objContext, Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse("package:$pkg")), -1
            )
        }

        /** The overlay hint is on the screen. */
        var isShowing: Boolean = false
            /**
             * Only showView and hideView change it. It records what was last requested, not
             * whether the service actually runs.
             */
            private set

        fun showView(ctx: Context) {
            startOverlayService(ctx)
            isShowing = true
        }

        fun hideView(ctx: Context) {
            stopOverlayService(ctx)
            isShowing = false
        }

        /** While the user looks for the app in the usage-access settings, the overlay hint shows (if allowed). */
        fun onStatisticsRequestStart(ctx: Context) {
            // Without the overlay permission nothing starts and isShowing stays false, so the
            // matching end call then does nothing.
            if (Settings.canDrawOverlays(ctx)) showView(ctx)
        }

        fun onStatisticsRequestEnd(ctx: Context) {
            if (isShowing) hideView(ctx)
        }

        /**
         * Calling startOverlayService or stopOverlayService directly leaves isShowing unchanged.
         * Only showView and hideView keep it in step with the service.
         */
        fun startOverlayService(ctx: Context) {
            OverlayViewService.start(ctx)
        }

        fun stopOverlayService(ctx: Context) {
            OverlayViewService.stop(ctx)
        }

    }
}
