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

open class TutorialBase {

    private val defaultPadding = 40
    private val defaultOffset = 50
    private val defaultDuration = 100

    protected fun setupTutorialViewText(
        view: View,
        paddingTop: Int = 0,
        paddingBottom: Int = 0,
        paddingLeft: Int = 0,
        paddingRight: Int = 0,
        gravity: Int,
        titleRes: Int? = null,
        textMessage: String,
        buttonRes: Int = R.string.tutorial_btn_next): View {

        // Parameters come in top, bottom, left, right order, but setPadding takes left, top,
        // right, bottom, so they are reordered here.
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        // The same gravity goes to the container, the title and the message, so all the text lines
        // up the same way.
        view.findViewById<LinearLayout>(R.id.llTutorialBase).gravity = gravity

        val title = view.findViewById<AppCompatTextView>(androidx.media.R.id.title)
        // Without a title resource, the title is removed from the layout rather than shown blank.
        if (titleRes == null) {
            title.visibility = View.GONE
        } else {
            title.visibility = View.VISIBLE
            title.text = Res.getString(titleRes)
            title.gravity = gravity
        }

        val message: TextView = view.findViewById<AppCompatTextView>(R.id.message)
        message.text = textMessage
        message.gravity = gravity

        val button = view.findViewById<AppCompatButton>(R.id.btnNext)
        button.text = Res.getString(buttonRes)
        // A tap anywhere on the tutorial view acts like the "next" button
        view.setOnClickListener {
            performButtonClick(button, it)
        }

        return view
    }

    protected fun setupTutorialViewRes(
        view: View,
        paddingTop: Int = 0,
        paddingBottom: Int = 0,
        paddingLeft: Int = 0,
        paddingRight: Int = 0,
        gravity: Int,
        titleRes: Int? = null,
        messageRes: Int,
        buttonRes: Int = R.string.tutorial_btn_next): View {
        // Resolves the message resource to a string and delegates; the defaults match
        // setupTutorialViewText.
        return setupTutorialViewText(view, paddingTop, paddingBottom, paddingLeft, paddingRight, gravity, titleRes, Res.getString(messageRes), buttonRes)
    }

    protected fun inflateView(context: Context, layoutRes: Int): View {
        val root = FrameLayout(context)
        val layoutInflater = LayoutInflater.from(context)
        // With a non-null root, inflate attaches the layout to root and returns root, so the
        // caller gets the FrameLayout wrapper, not the layout's own top view.
        val view = layoutInflater.inflate(layoutRes, root)
        return view
    }

    /**
     * Builds a target around anchor with the given shape; either callback is skipped when null.
     */
    protected fun createShapeTarget(
        context: Activity,
        anchor: View,
        overlay: View,
        shape: Shape,
        onTargetStarted: (() -> Unit)? = null,
        onTargetEnded: (() -> Unit)? = null
    ): Target {
        return CustomTarget.Builder(context)
            .g(anchor)
            .h(shape)
            .c(100L)
            .b(DecelerateInterpolator(0.5f))
            .k(overlay)
            .d(object : OnTargetStateChangedListener<CustomTarget> {
                override fun a(target: CustomTarget) {
                    onTargetStarted?.invoke()
                }

                override fun b(target: CustomTarget) {
                    onTargetEnded?.invoke()
                }

            })
            .i()
    }

    /**
     * Like createShapeTarget, but always a circle whose size is paddingDp converted to pixels.
     */
    protected fun createViewTarget(
        context: Activity,
        anchor: View,
        overlay: View,
        paddingDp: Int,
        onTargetStarted: (() -> Unit)? = null,
        onTargetEnded: (() -> Unit)? = null
    ): Target {
        return CustomTarget.Builder(context)
            .g(anchor)
            .h(Circle(Res.dpToPx(paddingDp)))
            .c(100L)
            .b(DecelerateInterpolator(0.5f))
            .k(overlay)
            .d(object : OnTargetStateChangedListener<CustomTarget> {
                override fun a(target: CustomTarget) {
                    onTargetStarted?.invoke()
                }

                override fun b(target: CustomTarget) {
                    onTargetEnded?.invoke()
                }

            })
            .i()
    }

    /**
     * Like createViewTarget, but placed at screen coordinates x, y instead of on a view.
     */
    protected fun createPointTarget(
        context: Activity,
        x: Float,
        y: Float,
        overlay: View,
        paddingDp: Int,
        onTargetStarted: (() -> Unit)? = null,
        onTargetEnded: (() -> Unit)? = null
    ): Target {
        return CustomTarget.Builder(context)
            .e(x, y)
            .h(Circle(Res.dpToPx(paddingDp)))
            .c(100L)
            .b(DecelerateInterpolator(0.5f))
            .k(overlay)
            .d(object : OnTargetStateChangedListener<CustomTarget> {
                override fun a(target: CustomTarget) {
                    onTargetStarted?.invoke()
                }

                override fun b(target: CustomTarget) {
                    onTargetEnded?.invoke()
                }

            })
            .i()
    }

    protected fun addTarget(
        context: Activity,
        targets: ArrayList<Target>,
        anchor: View?,
        overlay: View,
        paddingDp: Int,
        onTargetStarted: (() -> Unit)? = null,
        onTargetEnded: (() -> Unit)? = null) {
        // A null anchor adds nothing, so later targets move up one index; startSpotlight wires the
        // buttons by list index.
        if (anchor != null) {
            targets.add(createViewTarget(context, anchor, overlay, paddingDp, onTargetStarted, onTargetEnded))
        }
    }

    protected fun startSpotlight(
        baseViewOwner: TutorialViewsOwner,
        targets: ArrayList<Target>) {
        val spotlight = Spotlight.x(baseViewOwner.getTutorialActivity())
            .r(R.color.tutorial_background)
            .p(10L)
            .n(DecelerateInterpolator(0.5f))
            .s(targets)
            .o(false)
            .q(object : OnSpotlightStateChangedListener {

                override fun a() {
                }

                override fun b() {
                    baseViewOwner.onTutorialFinished()
                }
            })
        spotlight.u()

        // The copy keeps the listeners' indices fixed even if the caller later changes targets.
        val targetsSave = ArrayList<Target>()
        targetsSave.addAll(targets)

        // Each target's "next" button moves the spotlight on and shows only the following overlay
        val count = targetsSave.size - 1
        // With an empty list the range is 0..-1, so nothing is wired. The last target's listener
        // passes size as the position, which matches no index, so every overlay ends up hidden.
        for (i in 0..count) {
            val clickListener = View.OnClickListener {
                spotlight.i()
                showOnlyTarget(i + 1, targetsSave)
            }
            // Every overlay must contain a view with id btnNext, or this call fails.
            val nextButton = targetsSave[i].d().findViewById<View>(R.id.btnNext)
            nextButton.setOnClickListener(clickListener)
        }
    }

    /**
     * Shows the overlay at position and hides all others; a position outside 0 until size hides
     * every overlay.
     */
    protected fun showOnlyTarget(position: Int, targets: ArrayList<Target>) {
        val count = targets.size - 1
        for (i in 0..count) {
            if (i == position) {
                val targetView = targets[i].d()
                targetView.visibility = View.VISIBLE
            } else {
                val targetView = targets[i].d()
                targetView.visibility = View.GONE
            }
        }
    }

    /**
     * Returns 0 when targetView is null, because the array starts zeroed.
     */
    protected fun getScreenY(targetView: View?): Int {
        val location = IntArray(2)
        targetView?.getLocationOnScreen(location)
        return location[1]
    }

    protected fun getDefaultPadding(): Int {
        return defaultPadding
    }

    protected fun getDefaultOffset(): Int {
        return defaultOffset
    }

    companion object {

        /**
         * A null button makes this do nothing.
         */
        private fun performButtonClick(button: AppCompatButton?, view: View) {
            button?.performClick()
        }
    }
}
