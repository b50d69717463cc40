/*
 * Shows one ItemDouble as a pair of lock-screen and home-screen thumbnails and reports taps to the
 * listener. Assigning model loads both thumbnails, and prepareView wires the row click.
 * setIsAnimationPlay starts a looping preview in which startAnim slides the home-screen image up
 * and animReturnLock pops it back in, each step scheduling the other. The isPlayAnim flag is the
 * only state the two steps share, and each step checks it both before it starts and when it ends.
 */
package code.data.adapters.wallpaper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.tools.Tools
import code.utils.tools.loadUrl

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R

@SuppressLint("ViewConstructor")
class ItemDoubleView : BaseRelativeLayout, IModelView<ItemDouble> {

    override var listener: IModelView.Listener? = null
    /**
     * Gate for the animation loop: setting it false ends the loop at the next check, but it does
     * not cancel a slide or scale that is already running.
     */
    private var isPlayAnim = false

    private val viewImageLockScreen: ImageView by lazy { findViewById(R.id.viewImageLockScreen) }

    private val viewImageHomeScreen: ImageView by lazy { findViewById(R.id.viewImageHomeScreen) }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override var model: ItemDouble? = null
        set(model) {
            field = model
            // A null model only clears the field, so the image views keep whatever they showed
            // last.
            model?.let {
                // A missing image or thumbnail falls back to an empty string, and loadUrl is still
                // called with it.
                val previewLock = model.imageLockScreen?.imgThumb ?: ""
                val previewHome = model.imageHomeScreen?.imgThumb ?: ""
                // Both loads share one options object, so both are centre-cropped and requested at
                // high priority.
                val options = RequestOptions().centerCrop().priority(Priority.HIGH)
                loadUrl(context, previewLock, viewImageLockScreen, options)
                loadUrl(context, previewHome, viewImageHomeScreen, options)
            }
        }

    /**
     * Resolves the theme's selectableItemBackground and sets it as the foreground when the Tools
     * check passes, or as the background otherwise. It is only called from the click handler, so
     * the drawable is attached on the first click.
     */
    private fun setClickableAnimation(context: Context, view: View?) {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        if (Tools.isImmutableFlagSupported()) {
            view?.foreground =
                Res.getResources().getDrawable(outValue.resourceId, context.theme)
        } else {
            view?.setBackgroundResource(outValue.resourceId)
        }
    }

    override fun prepareView() {
        setOnClickListener { view ->
            view.context.run {
                setClickableAnimation(this, view)
            }
            model?.let { item ->
                listener?.run {
                    // Reports a tap on the whole item with action code 4 and the current model; if
                    // model or listener is null, nothing is reported.
                    onModelAction(4, item)
                }
            }
        }
    }

    /**
     * Passing false only clears the flag, and pending steps then stop when they see it. Passing
     * true starts a new cycle from startAnim.
     */
    fun setIsAnimationPlay(isAnimationPlay: Boolean) {
        this.isPlayAnim = isAnimationPlay
        if (isAnimationPlay)
            startAnim()
    }

    /**
     * First half of the loop: after 3000 ms, resets the home image to its rest position and slides
     * it 700 pixels up over 300 ms, then hands off to animReturnLock if the flag is still set.
     */
    internal fun startAnim() {
        viewImageHomeScreen?.postOnAnimationDelayed({
            if (isPlayAnim) {
                viewImageHomeScreen?.translationY = 0f
                Tools.log(TAG, "-animStart-")
                viewImageHomeScreen?.animate()
                    ?.translationY(-700f)
                    ?.setDuration(300)
                    ?.setStartDelay(0)
                    ?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            if (isPlayAnim) {
                                animReturnLock()
                            }
                        }
                    })?.start()
            }
        }, 3000)
    }

    /**
     * Second half of the loop: after 2500 ms, the home image is set to zero scale and grown back
     * to full size over 80 ms, and then startAnim runs again. One full cycle therefore lasts about
     * 3000 + 300 + 2500 + 80 = 5880 ms.
     */
    internal fun animReturnLock() {
        viewImageHomeScreen?.postOnAnimationDelayed({
            if (isPlayAnim) {
                // This reset is needed because the slide leaves the image at a translation of
                // -700.
                viewImageHomeScreen?.translationY = 0f
                viewImageHomeScreen?.scaleX = 0f
                viewImageHomeScreen?.scaleY = 0f
                viewImageHomeScreen?.animate()?.setDuration(80)?.scaleY(1f)?.scaleX(1f)
                    ?.setStartDelay(0)
                    ?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            if (isPlayAnim) {
                                startAnim()
                            }
                        }
                    })
                    ?.start()
            }
        }, 2500)
    }

}
