/*
 * Builds step-by-step spotlight tutorials on top of the Spotlight library. A subclass inflates an
 * overlay with inflateView and fills its title, message and button with createTutorialView or
 * createTutorialViewWithText. It then wraps each overlay in a CustomTarget through the
 * create*Target helpers or addTarget, and passes the ordered list to showTargets. Each overlay's
 * btnNext closes the current target and leaves only the next overlay visible, and the owner's
 * hideTutorial runs when the spotlight ends.
 */
package code.ui.tutorial

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import code.utils.Res

import com.belreren.R
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.OnTargetStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.Shape
import com.takusemba.spotlight.target.CustomTarget
import com.takusemba.spotlight.target.Target

/**
 * The class holds only constant defaults and no per-tutorial state, so callers build the target
 * list themselves and pass it in.
 */
open class TutorialBase {

    /**
     * getTargetRadius returns this value and getDefaultOffset returns defaultOffset, so subclasses
     * share one radius and one offset.
     */
    private val defaultPadding = 40
    private val defaultOffset = 50
    private val defaultDuration = 100

    /**
     * The view must contain llTutorialBase, title, message and btnNext, or a lookup returns null
     * and the following assignment throws. Padding goes to the given root in pixels, and gravity
     * sets both the layout and the text alignment.
     */
    protected fun createTutorialViewWithText(
        view: View,
        paddingTop: Int = 0,
        paddingBottom: Int = 0,
        paddingLeft: Int = 0,
        paddingRight: Int = 0,
        gravity: Int,
        title: Int? = null,
        message: String,
        buttonId: Int = R.string.tutorial_btn_next): View {

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        view.findViewById<LinearLayout>(R.id.llTutorialBase).gravity = gravity

        val titleView = view.findViewById<AppCompatTextView>(R.id.title)
        // GONE rather than INVISIBLE, so a tutorial with no title lets the message move up instead
        // of leaving a blank row.
        if (title == null) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = Res.getString(title)
            titleView.gravity = gravity
        }

        val messageView: TextView = view.findViewById<AppCompatTextView>(R.id.message)
        messageView.text = message
        messageView.gravity = gravity

        val button = view.findViewById<AppCompatButton>(R.id.btnNext)
        button.text = Res.getString(buttonId)
        // A tap anywhere on the tutorial view acts like the "next" button
        view.setOnClickListener {
            // This only forwards the click; the button has no behaviour until showTargets sets its
            // listener.
            performButtonClick(button, it)
        }

        return view
    }

    protected fun createTutorialView(
        inflater: View,
        paddingTop: Int = 0,
        paddingBottom: Int = 0,
        paddingLeft: Int = 0,
        paddingRight: Int = 0,
        layoutGravity: Int,
        titleId: Int? = null,
        messageId: Int,
        buttonId: Int = R.string.tutorial_btn_next): View {
        // Resolves the message resource to a string and delegates; the defaults match
        // createTutorialViewWithText.
        return createTutorialViewWithText(inflater, paddingTop, paddingBottom, paddingLeft, paddingRight, layoutGravity, titleId, Res.getString(messageId), buttonId)
    }

    /**
     * With a root given, inflate attaches the layout to the FrameLayout and returns that root, so
     * callers get the wrapper. Its findViewById still reaches the inflated children.
     */
    protected fun inflateView(context: Context?, layoutRes: Int): View {
        val root = FrameLayout(context)
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(layoutRes, root)
        return view
    }

    protected fun createShapeTarget(
        context: Activity,
        anchor: View,
        overlay: View,
        shape: Shape,
        onTargetStarted: (() -> Unit)? = null,
        onTargetEnded: (() -> Unit)? = null
    ): Target {
        // The caller supplies any shape here, while the other builders fix a circle; the target's
        // animation lasts 100 ms.
        return CustomTarget.Builder(context)
            .setPoint(anchor)
            .setShape(shape)
            .setDuration(100L)
            .setAnimation(DecelerateInterpolator(0.5f))
            .setOverlay(overlay)
            .setOnSpotlightStartedListener(object : OnTargetStateChangedListener<CustomTarget> {
                // The callbacks are optional, and a null one is simply skipped through the safe
                // call.
                override fun onStarted(target: CustomTarget) {
                    onTargetStarted?.invoke()
                }

                override fun onEnded(target: CustomTarget) {
                    onTargetEnded?.invoke()
                }

            })
            .build()
    }

    protected fun createViewTarget(
        context: Activity,
        anchor: View,
        overlay: View,
        paddingDp: Int,
        onTargetStarted: (() -> Unit)? = null,
        onTargetEnded: (() -> Unit)? = null
    ): Target {
        // The circle's radius is Res.dpToPx(paddingDp) as a Float, centred on the anchor.
        return CustomTarget.Builder(context)
            .setPoint(anchor)
            .setShape(Circle(Res.dpToPx(paddingDp).toFloat()))
            .setDuration(100L)
            .setAnimation(DecelerateInterpolator(0.5f))
            .setOverlay(overlay)
            .setOnSpotlightStartedListener(object : OnTargetStateChangedListener<CustomTarget> {
                override fun onStarted(target: CustomTarget) {
                    onTargetStarted?.invoke()
                }

                override fun onEnded(target: CustomTarget) {
                    onTargetEnded?.invoke()
                }

            })
            .build()
    }

    protected fun createPointTarget(
        context: Activity,
        x: Float,
        y: Float,
        overlay: View,
        paddingDp: Int,
        onTargetStarted: (() -> Unit)? = null,
        onTargetEnded: (() -> Unit)? = null
    ): Target {
        // Takes raw x and y instead of a view, for spots with no single anchor, such as a height
        // read with getViewY.
        return CustomTarget.Builder(context)
            .setPoint(x, y)
            .setShape(Circle(Res.dpToPx(paddingDp).toFloat()))
            .setDuration(100L)
            .setAnimation(DecelerateInterpolator(0.5f))
            .setOverlay(overlay)
            .setOnSpotlightStartedListener(object : OnTargetStateChangedListener<CustomTarget> {
                override fun onStarted(target: CustomTarget) {
                    onTargetStarted?.invoke()
                }

                override fun onEnded(target: CustomTarget) {
                    onTargetEnded?.invoke()
                }

            })
            .build()
    }

    protected fun addTarget(
        activity: Activity?,
        targets: ArrayList<Target>,
        anchor: View?,
        targetView: View,
        radius: Int,
        start: (() -> Unit)? = null,
        end: (() -> Unit)? = null) {
        // A null anchor or activity adds nothing, so later targets move up one index; showTargets
        // wires the buttons by list index.
        if (anchor != null && activity != null) {
            // The radius argument arrives in createViewTarget as paddingDp.
            targets.add(createViewTarget(activity, anchor, targetView, radius, start, end))
        }
    }

    protected fun showTargets(
        baseViewOwner: TutorialViewsOwner,
        targets: ArrayList<Target>) {
        // Without an activity nothing is shown and hideTutorial is never called.
        val activity = baseViewOwner.getActivity2() ?: return
        // The overlay colour is passed as a resource id. Touches outside are not allowed to close
        // targets, so only btnNext moves the tutorial on.
        val spotlight = Spotlight.with(activity)
            .setOverlayColor(R.color.tutorial_background)
            .setDuration(10L)
            .setAnimation(DecelerateInterpolator(0.5f))
            .setTargets(targets)
            .setClosedOnTouchedOutside(false)
            .setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {

                override fun onStarted() {
                }

                override fun onEnded() {
                    // This runs once the last target has closed and ends the tutorial for the
                    // owner.
                    baseViewOwner.hideTutorial()
                }
            })
        spotlight.start()

        // The listeners capture this copy, so later changes to the caller's list cannot shift the
        // indices they use.
        val targetsSave = ArrayList<Target>()
        targetsSave.addAll(targets)

        // Each target's "next" button moves the spotlight on and shows only the following overlay
        val count = targetsSave.size - 1
        // With three targets, count is 2 and the last button calls showOnlyTarget(3). No index
        // matches, so every overlay is hidden while the spotlight closes the last target. An empty
        // list gives the range 0..-1 and wires nothing.
        for (i in 0..count) {
            val clickListener = View.OnClickListener {
                spotlight.closeCurrentTarget()
                showOnlyTarget(i + 1, targetsSave)
            }
            // Every overlay must contain btnNext; a missing one yields null and the listener call
            // throws.
            val nextButton = targetsSave[i].overlay.findViewById<View>(R.id.btnNext)
            nextButton.setOnClickListener(clickListener)
        }
    }

    /**
     * Any position outside the list, negative or past the end, hides every overlay.
     */
    protected fun showOnlyTarget(position: Int, targets: ArrayList<Target>) {
        val count = targets.size - 1
        for (i in 0..count) {
            if (i == position) {
                val targetView = targets[i].overlay
                targetView.visibility = View.VISIBLE
            } else {
                val targetView = targets[i].overlay
                targetView.visibility = View.GONE
            }
        }
    }

    /**
     * A null view leaves the array as zeros, so the result is 0. Otherwise it is the top edge in
     * screen coordinates, not relative to the parent.
     */
    protected fun getViewY(targetView: View?): Int {
        val location = IntArray(2)
        targetView?.getLocationOnScreen(location)
        return location[1]
    }

    protected fun getTargetRadius(): Int {
        return defaultPadding
    }

    protected fun getDefaultOffset(): Int {
        return defaultOffset
    }

    companion object {

        /**
         * A null button makes this a no-op. It is private to the companion, so only this class's
         * click handler reaches it.
         */
        private fun performButtonClick(button: AppCompatButton?, view: View) {
            button?.performClick()
        }
    }
}
