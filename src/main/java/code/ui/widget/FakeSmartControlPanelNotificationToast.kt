/*
 * Shows a long toast pinned to the top of the screen. Its view is the panel notification's
 * RemoteViews layout applied into an inflated container, so the notification content appears
 * inside the app. show() is the entry point; it makes sure createToast(), which calls getView(),
 * runs on the main thread.
 */
package code.ui.widget

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.tools.Tools
import com.belreren.R

class FakeSmartControlPanelNotificationToast {
    companion object Static : ITagImpl {
        //region create
        @SuppressLint("ShowToast")
        private fun createToast(): Toast {
            // The empty text is never seen, because the custom view set below replaces the default
            // toast view.
            val toast = Toast.makeText(Res.getContext(), "", Toast.LENGTH_LONG)
            // Top gravity combined with FILL_HORIZONTAL stretches the toast across the screen
            // width, 4 dp below the top edge.
            toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, Res.dpToPx(4))
            toast.view = getView()
            return toast
        }

        //endregion create
        //region methods
        private fun showInBackground() {
            Tools.logDebug(TAG, "showFakeSmartControlPanelNotification(in background threat)")
            // Reached only through the main-looper post in show(), so creating and showing still
            // happen on the main thread.
            createToast().show()
        }

        private fun getView(): View? {
            try {
                val context = Res.getContext()
                val layoutInflater = LayoutInflater.from(context)

                val viewGroup = layoutInflater.inflate(R.layout.view_toast_fake_smart_control_panel_notification, null) as? ViewGroup

                val remoteView = SmartControlPanelNotificationManager.buildRemoteViews(context)
                // Replaces the background of the root view inside the remote layout with the panel
                // colour.
                remoteView.setInt(R.id.root, "setBackgroundResource", R.color.bg_panel_notification)
                // apply() inflates the remote layout with viewGroup as parent but does not attach
                // it, which is why addView follows.
                val notificationView = remoteView.apply(Res.getContext(), viewGroup)
                viewGroup?.addView(notificationView)

                return viewGroup
            } catch (ex: Throwable) {
                // Any failure while inflating or applying is logged, and the toast then gets a
                // null view.
                Tools.logCrash2(TAG, "ERROR!!! getView()", ex)
            }
            return null
        }

        //endregion methods
        //region launch
        fun show() {
            if (Tools.isMainThread()) {
                Tools.logDebug(TAG, "showFakeSmartControlPanelNotification(in UI threat)")
                createToast().show()
            } else {
                Handler(Looper.getMainLooper()).post {
                    showInBackground()
                }
            }
        }

        //endregion launch
    }
}
