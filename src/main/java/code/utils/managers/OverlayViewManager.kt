/*
 * Shows a view drawn over other apps through the WindowManager. The stateless companion helpers
 * cover the steps involved: deciding whether the device allows overlays, opening the system
 * overlay-permission screen, starting or stopping OverlayViewService, and inflating a view and
 * attaching it as a full-width window with a chosen gravity and height.
 */
package code.utils.managers

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import code.jobs.services.OverlayViewService
import code.network.api.AppParams
import code.utils.Preferences
import code.utils.consts.ActivityRequestCode
import code.utils.tools.Tools

@Suppress("DEPRECATION")
class OverlayViewManager {

    companion object {

        /**
         * True when overlays aren't restricted; only on restricted devices is Build.MODEL checked
         * against the list parsed from preferences.
         */
        fun isOverlayAllowed(): Boolean {
            return !Tools.isOverlayRestricted()
                    || AppParams.parseDevicesSupportingOverlay(Preferences.getDevicesSupportingOverlay())
                .contains(Build.MODEL)
        }

        /**
         * Does nothing for a null context or when Tools reports no overlay settings screen.
         */
        fun requestOverlayPermission(context: Context?) {
            context ?: return
            if (Tools.hasOverlayPermissionSettings()) {
                // NEW_TASK lets a non-Activity context launch it; the other flags keep the
                // settings screen out of history and recents.
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                        .parse("package:" + context.packageName)
                )
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .also {
                        Tools.startActivityForResult(
                            context, it, ActivityRequestCode
                                .REQUEST_CODE_MANAGE_OVERLAY_PERMISSION.code
                        )
                    }
            }
        }

        fun stopOverlay(ctx: Context) {
            OverlayViewService.stop(ctx)
        }

        fun startOverlay(ctx: Context) {
            OverlayViewService.start(ctx)
        }

        fun inflateView(ctx: Context, layoutRes: Int): View {
            val inflater = (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                    as LayoutInflater)
            // A null root means the layout's own root size params are ignored; the window params
            // set the size.
            val v = inflater.inflate(layoutRes, null)
            return v
        }

        /**
         * A null view or missing WindowManager is silently skipped; adding an already attached
         * view throws.
         */
        fun addOverlayView(ctx: Context, view: View?, gravity: Int, height: Int) {
            if (view == null)
                return
            val mWindowManager = ctx.getSystemService(Context.WINDOW_SERVICE)
                    as? WindowManager
            val parameters = createLayoutParams(gravity, height)
            mWindowManager?.addView(view, parameters)
        }

        private fun createLayoutParams(gravity: Int, height: Int): WindowManager.LayoutParams {
            // Falls back to the deprecated TYPE_PHONE, which the DEPRECATION suppression covers.
            val type = if (Tools.hasApplicationOverlayType()) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE
            val flags = (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

            // Width always fills the screen; height is the caller's, e.g. WRAP_CONTENT or 200
            // pixels.
            return WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, height,
                type, flags, PixelFormat.TRANSLUCENT
            ).also {
                it.gravity = gravity
            }
        }
    }
}
