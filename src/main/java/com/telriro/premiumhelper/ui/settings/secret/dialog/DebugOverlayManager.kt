/*
 * Floats a debug overlay view over the foreground activity, but only while a check run each time
 * the app comes to the foreground allows it. On each such start, `initialize`'s observer asks
 * `TestyUtils` on the IO dispatcher, then switches back to Main. On success it registers this
 * object for activity callbacks and lazily builds a hidden `DebugModeDialog`. On failure it
 * unregisters, detaches and drops the dialog, and reports the overlay as hidden. Resume and pause
 * callbacks track the current activity weakly and move the dialog between activity windows.
 * `toggleOverlay` does nothing until a dialog exists.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.telriro.premiumhelper.configuration.testy.TestyUtils
import com.telriro.premiumhelper.util.ActivityLifecycleCallbacksAdapter
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DebugOverlayManager(
    private val debugDataManager: DebugDataManager
) : ActivityLifecycleCallbacksAdapter() {

    /**
     * Guards registration so the callbacks are added at most once and removed only when they were
     * added.
     */
    private var registered = false
    private var overlayDialog: DebugModeDialog? = null
    /**
     * Held weakly so a finished activity can be collected; it is cleared when that activity
     * pauses.
     */
    private var activityRef: WeakReference<Activity>? = null

    fun initialize(application: Application, phScope: CoroutineScope) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }

            // Each time the app comes to the foreground, decide whether the debug overlay is available.
            override fun onStart(owner: LifecycleOwner) {
                // The check runs off the main thread, but every field here is read and written on
                // Main, like the activity callbacks.
                phScope.launch(Dispatchers.Main) {
                    val isSecretActivityCouldBeOpened = withContext(Dispatchers.IO) {
                        TestyUtils.canOpenSecretActivity(application)
                    }
                    if (isSecretActivityCouldBeOpened) {
                        if (!registered) {
                            application.registerActivityLifecycleCallbacks(this@DebugOverlayManager)
                            registered = true
                        }

                        if (overlayDialog == null) {
                            overlayDialog = DebugModeDialog(application.applicationContext).apply {
                                // The multiply happens before the integer divide, so a 1080x1920
                                // screen gives width 720 and height 1280, and the third argument
                                // becomes 1080 - 720 - dpToPx(16).
                                val width =
                                    application.applicationContext.resources.displayMetrics.widthPixels * 2 / 3
                                val height =
                                    application.applicationContext.resources.displayMetrics.heightPixels * 2 / 3
                                setSizeAndPosition(
                                    width,
                                    height,
                                    application.applicationContext.resources.displayMetrics.widthPixels - width - dpToPx(
                                        16
                                    ),
                                    dpToPx(16)
                                )
                                // The overlay starts hidden and only `toggleOverlay` shows it.
                                hide()
                            }
                            overlayDialog?.setDebugDataManager(debugDataManager)
                        }
                    } else {
                        if (registered) {
                            application.unregisterActivityLifecycleCallbacks(this@DebugOverlayManager)
                            registered = false
                        }

                        // The dialog is removed only from the decor view of the last resumed
                        // activity it is still attached to; otherwise it is just dropped.
                        overlayDialog?.also { dialog ->
                            val currentActivity = activityRef?.get()
                            val decorView = currentActivity?.window?.decorView
                            if (decorView != null && dialog.parent == decorView && decorView is ViewGroup) {
                                decorView.removeView(dialog)
                            }
                        }
                        overlayDialog = null
                        // Keeps the data manager's visibility flag in step with the dialog being
                        // discarded.
                        debugDataManager.setOverlayVisible(false)
                    }
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }
        })
    }

    /**
     * Uses `isDraggable()` to decide between the hide path and the show path, and reports the
     * result to `debugDataManager`. With no resumed activity, only the visibility changes; the
     * next `onActivityResumed` attaches a draggable dialog.
     */
    fun toggleOverlay() {
        overlayDialog?.apply {
            val currentActivity = activityRef?.get()
            if (isDraggable()) {
                hide()
                val decorView = currentActivity?.window?.decorView
                if (decorView != null && parent == decorView && decorView is ViewGroup) {
                    decorView.removeView(this)
                }
                debugDataManager.setOverlayVisible(false)
            } else {
                show()
                val decorView = currentActivity?.window?.decorView
                // The `parent != decorView` check keeps the view from being added to the same
                // window twice.
                if (decorView != null && parent != decorView && decorView is ViewGroup) {
                    decorView.addView(this)
                    bringToFront()
                }
                debugDataManager.setOverlayVisible(true)
            }
        }

    }

    /**
     * Records the activity and its simple class name as the current screen, then reattaches a
     * draggable dialog that is not already in a window.
     */
    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference(activity)
        debugDataManager.setCurrentScreen(activity::class.java.simpleName)
        overlayDialog?.let { dialog ->
            if (dialog.isDraggable()) {
                // Attaching only when `parent` is null avoids adding a view that already has a
                // parent.
                if (dialog.parent == null) {
                    val decorView = activity.window.decorView as ViewGroup
                    decorView.addView(dialog)
                    dialog.bringToFront()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only when the reference is this same activity, so a newer activity already
        // stored is kept.
        if (activityRef?.get() === activity) {
            activityRef = null
        }
        // Detaches the dialog from whatever parent holds it, so it never stays inside a paused
        // activity's window; resume puts it back.
        overlayDialog?.let { dialog ->
            if (dialog.parent != null) {
                (dialog.parent as? ViewGroup)?.removeView(dialog)
            }
        }
    }
}
