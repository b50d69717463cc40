/*
 * Extensions for views, plus small helpers. They cover lazy lookup of views by id, visibility,
 * padding and margin changes, short animations, drawable-to-bitmap, and some time, permission and
 * app-flag checks. All the bind aliases end in LazyView, which runs a findViewById closure when
 * the property is read. The view helpers take a nullable receiver and do nothing on null, so a
 * caller may pass a view that is absent.
 */
package code.utils

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

// ---------------------------------------------------------------- lazy view binding

/** A view found by id on first read and kept; the type may be nullable when the view can be absent. */
private class LazyView<V>(private val finder: () -> View?) : ReadOnlyProperty<Any?, V> {
    private var found = false
    private var value: Any? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        // A null result is not kept: the finder runs again on the next read. So a fragment view
        // read before onCreateView gives null, and it is found once the view exists.
        if (!found || value == null) {
            value = finder()
            found = true
        }
        return value as V
    }
}

fun <V> View.bindView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = LazyView { findViewById(id) }
fun <V> Activity.bindView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = LazyView { findViewById(id) }
/**
 * Searches the fragment's view, which is null before onCreateView returns and after onDestroyView.
 */
fun <V> Fragment.bindView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = LazyView { view?.findViewById(id) }
fun <V> Dialog.bindView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = LazyView { findViewById(id) }
fun <V> RecyclerView.ViewHolder.bindView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = LazyView { itemView.findViewById(id) }

fun <V> View.bind(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)
fun <V> Activity.bind(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)
fun <V> Fragment.bind(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)

fun <V> View.e(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)

fun <V> View.findLazyView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)
fun <V> Activity.findLazyView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)
fun <V> Fragment.findLazyView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)

fun <V> View.lazyFindView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)
fun <V> Activity.lazyFindView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)
fun <V> Fragment.lazyFindView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)

fun <V> Activity.bindActivityView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)
fun <V> Fragment.bindFragmentView(@IdRes id: Int): ReadOnlyProperty<Any?, V> = bindView(id)

fun <V> lg(activity: Activity, @IdRes id: Int): ReadOnlyProperty<Any?, V> = activity.bindView(id)

// ---------------------------------------------------------------- visibility

fun View?.show() {
    this?.visibility = View.VISIBLE
}

fun View?.hide() {
    this?.visibility = View.GONE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

/**
 * Each takes any number of views, nulls included, and applies the one-view form to each of them.
 */
fun show(vararg views: View?) = views.forEach { it.show() }
fun hide(vararg views: View?) = views.forEach { it.hide() }
fun gone(vararg views: View?) = views.forEach { it.gone() }

fun View?.showView() = show()
fun View?.hideView() = hide()

fun View?.setVisible(visible: Boolean) {
    // Hiding uses GONE, so the view gives up its space in the layout.
    this?.visibility = if (visible) View.VISIBLE else View.GONE
}

// ---------------------------------------------------------------- sizes, paddings, margins

fun View?.setHeight(height: Int) {
    this ?: return
    // A view with no layout params gets new ones with width MATCH_PARENT. Assigning layoutParams
    // again makes the view request a new layout.
    layoutParams = layoutParams?.also { it.height = height }
        ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
}

fun View?.setViewHeight(height: Int) = setHeight(height)

/**
 * The defaults read the current padding at call time, so naming one side keeps the other three.
 */
fun View?.setPaddings(
    paddingLeft: Int = this?.paddingLeft ?: 0,
    paddingTop: Int = this?.paddingTop ?: 0,
    paddingRight: Int = this?.paddingRight ?: 0,
    paddingBottom: Int = this?.paddingBottom ?: 0,
) {
    this?.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}

/**
 * Without JvmName, this top-level function would clash on the JVM with the extension above, which
 * compiles to a static method with the same parameter types.
 */
@JvmName("setPaddingsOf")
fun setPaddings(view: View?, paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) =
    view.setPaddings(paddingLeft, paddingTop, paddingRight, paddingBottom)

fun View?.applyPadding(left: Int, top: Int, right: Int, bottom: Int) = setPaddings(left, top, right, bottom)

fun View?.updatePadding(
    left: Int = this?.paddingLeft ?: 0,
    top: Int = this?.paddingTop ?: 0,
    right: Int = this?.paddingRight ?: 0,
    bottom: Int = this?.paddingBottom ?: 0,
) = setPaddings(left, top, right, bottom)

fun View?.setPaddingTop(value: Int) = updatePadding(top = value)
fun View?.setPaddingBottom(value: Int) = updatePadding(bottom = value)

/** Sets the same margin on all four sides. */
fun View?.setMargins(all: Int) = setMargins(all, all, all, all)

/** Sets the given margins; a null side keeps its margin. */
fun View?.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // Only margin-aware layout params are changed; other params, or a null view, leave everything
    // as it was.
    val lp = this?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
    lp.setMargins(left ?: lp.leftMargin, top ?: lp.topMargin, right ?: lp.rightMargin, bottom ?: lp.bottomMargin)
    // Setting the params again is what makes the view lay itself out with the new margins.
    layoutParams = lp
}

fun View?.updateMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setMargins(left, top, right, bottom)

// ---------------------------------------------------------------- animations

fun View?.fadeIn(duration: Long) {
    this ?: return
    // Alpha starts from 0, so a view that fadeOut left at alpha 0 fades back in. setListener(null)
    // drops any listener left on the view's shared animator by an earlier animation.
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).setListener(null).start()
}

fun View?.fadeOut(duration: Long) {
    this ?: return
    // The view becomes GONE only when the fade ends, so it keeps its space while fading; its alpha
    // stays at 0 afterwards.
    animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.GONE }.start()
}

fun View?.showWithAnimation(duration: Int) = fadeIn(duration.toLong())
fun View?.hideWithAnimation(duration: Int) = fadeOut(duration.toLong())

fun View?.animateAlphaFadeIn(startDelay: Long, duration: Long, onEnd: (() -> Unit)? = null) {
    this ?: return
    alpha = 0f
    visibility = View.VISIBLE
    // onEnd runs only when the animation ends normally; withEndAction skips its action when the
    // animation is cancelled.
    animate().alpha(1f).setStartDelay(startDelay).setDuration(duration).withEndAction { onEnd?.invoke() }.start()
}

fun View?.animateAlphaFadeOut(startDelay: Long, duration: Long, onEnd: (() -> Unit)? = null) {
    this ?: return
    animate().alpha(0f).setStartDelay(startDelay).setDuration(duration).withEndAction { onEnd?.invoke() }.start()
}

/** Blinks the view once (fades down and back) to draw the eye. */
fun View?.animateHighlight(duration: Long) {
    this ?: return
    // Alpha goes from 1 to 0.3 and back to 1, all within one duration.
    ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.3f, 1f).setDuration(duration).start()
}

/** Scales the view up and back, then reports whether the animation ran to its end. */
fun View?.animateView(duration: Long = 300L, finishCallback: ((Boolean) -> Unit)? = null) {
    this ?: return
    // Scale rises from 1 to 1.1 and returns to 1 within duration, on both axes together.
    val animator = ValueAnimator.ofFloat(1f, 1.1f, 1f).setDuration(duration)
    animator.addUpdateListener {
        val v = it.animatedValue as Float
        scaleX = v
        scaleY = v
    }
    animator.addListener(object : AnimatorListenerAdapter() {
        // onAnimationEnd is also called after a cancel, so this flag tells the two apart: the
        // callback gets false after a cancel and true after a full run.
        private var canceled = false
        override fun onAnimationCancel(animation: Animator) {
            canceled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            finishCallback?.invoke(!canceled)
        }
    })
    animator.start()
}

/** Pulses the view's size without end, one beat per duration. */
fun View?.startPulseAnimation(duration: Long) {
    this ?: return
    // With REVERSE, one pass grows the scale from 1 to 1.08 over duration and the next pass
    // shrinks it back, so a full pulse takes twice duration.
    ValueAnimator.ofFloat(1f, 1.08f).apply {
        this.duration = duration
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            val v = it.animatedValue as Float
            this@startPulseAnimation.scaleX = v
            this@startPulseAnimation.scaleY = v
        }
    }.start()
}

/** Draws the drawable into a bitmap of its own size. */
fun Drawable.toBitmap(): Bitmap {
    // A drawable with no intrinsic size, such as a colour drawable that reports -1, gets a 1×1
    // bitmap.
    val width = intrinsicWidth.takeIf { it > 0 } ?: 1
    val height = intrinsicHeight.takeIf { it > 0 } ?: 1
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Changes the drawable's own bounds, and they stay changed after the call.
    setBounds(0, 0, width, height)
    draw(canvas)
    return bitmap
}

// ---------------------------------------------------------------- small helpers

/** value when this is true, else null. */
fun <T> Boolean.ifTrue(value: T): T? = if (this) value else null
/** block's value when condition holds, else null. */
fun <T> ifTrue(condition: Boolean, block: () -> T): T? = if (condition) block() else null

/**
 * Both evaluate value before the check, unlike the ifTrue that takes a block, which runs the block
 * only when the condition holds.
 */
fun <T> Boolean.nullableBoolean(value: T): T? = ifTrue(value)
fun <T> Boolean.resolveBoolean(value: T): T? = ifTrue(value)

fun Boolean.runIfTrue(block: () -> Unit) {
    if (this) block()
}

fun getCurrentTime(): Long = System.currentTimeMillis()
fun currentTime(): Long = System.currentTimeMillis()
fun currentTimeMillis(): Long = System.currentTimeMillis()
fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
fun getExactTimeMillis(): Long = System.currentTimeMillis()

fun postDelayedRunnable(runnable: Runnable, handler: Handler, delayMillis: Long) {
    // Removing first means a repeated call restarts the delay instead of queuing a second run.
    handler.removeCallbacks(runnable)
    handler.postDelayed(runnable, delayMillis)
}

fun runDelayed(block: () -> Unit, handler: Handler, delayMillis: Long) {
    // Nothing is removed first, so each call adds another pending run, even for the same block.
    handler.postDelayed(block, delayMillis)
}

fun getUsageStatsManager(ctx: Context): UsageStatsManager =
    ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

/** The storage permission this Android version asks for. */
fun getStoragePermissionName(): String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
    else Manifest.permission.WRITE_EXTERNAL_STORAGE

/**
 * On Android 11 and later, all-files access is enough on its own; below that, only the runtime
 * permission counts. On Android 13 and later, the permission checked is READ_MEDIA_IMAGES.
 */
fun isStoragePermissionGranted(ctx: Context = Res.getAppContext()): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager() ||
        ContextCompat.checkSelfPermission(ctx, getStoragePermissionName()) == PackageManager.PERMISSION_GRANTED
    else ContextCompat.checkSelfPermission(ctx, getStoragePermissionName()) == PackageManager.PERMISSION_GRANTED

fun ApplicationInfo.isSystemApp(): Boolean =
    flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0

/**
 * The system sets FLAG_STOPPED for an app that has been force-stopped or never launched.
 */
fun ApplicationInfo.isStoppedApp(): Boolean = flags and ApplicationInfo.FLAG_STOPPED != 0

/** A user app that is running (not stopped) and not this app: one that can be force-stopped. */
fun ApplicationInfo.isKillable(): Boolean =
    !isSystemApp() && !isStoppedApp() && packageName != Res.getAppContext().packageName
