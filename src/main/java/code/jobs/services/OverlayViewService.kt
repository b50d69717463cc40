/*
 * Keeps one hint view on screen as an overlay for as long as this started service lives. onCreate
 * inflates the accessibility hint layout and adds it at the top through OverlayAndPiPViewManager,
 * and onDestroy removes it from the WindowManager. The companion's start and stop are how callers
 * drive that lifetime.
 */
package code.jobs.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.ViewGroup
import code.utils.interfaces.ITagImpl
import code.utils.managers.OverlayAndPiPViewManager
import code.utils.tools.Tools
import com.belreren.R

/**
 * Overlay fallback of the PiP accessibility hint (devices without PiP): keeps the hint view above
 * the Settings screen while the user turns the accessibility service on.
 */
class OverlayViewService : Service() {

    companion object Static : ITagImpl {
        /**
         * Any Throwable from startService is logged and swallowed, so callers never see a failure.
         */
        fun start(ctx: Context) {
            Tools.logDebug(TAG, "start()")
            try {
                ctx.startService(Intent(ctx, OverlayViewService::class.java))
            } catch (t: Throwable) {
                Tools.logErrorWithThrowable(TAG, "ERROR!!! start()", t)
            }
        }

        fun stop(ctx: Context) {
            Tools.logDebug(TAG, "stop()")
            ctx.stopService(Intent(ctx, OverlayViewService::class.java))
        }
    }

    private var overlayView: View? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Repeated start calls on a running service skip onCreate, so only one view is added per
        // lifetime.
        overlayView = OverlayAndPiPViewManager.inflateLayout(this, R.layout.activity_pip_hint_accessibility).also {
            OverlayAndPiPViewManager.addOverlayView(this, it, Gravity.TOP, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDestroy() {
        // Removal errors are ignored, so destruction always completes and the field is cleared.
        overlayView?.let { view ->
            runCatching { (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view) }
        }
        overlayView = null
        super.onDestroy()
    }
}
