/*
 * Builds and shows a toast with a custom inflated view whose icon, title and message are filled in
 * from a Type and the caller's arguments. show7 supplies defaults and shows what makeToast builds.
 * makeToast sets duration and gravity, inflates view_toast, fills its parts and sizes the icon
 * margin from how many text parts are visible. When the message is shown, the margin is set again
 * after layout by a posted callback that shares one Ref.IntRef counter with the first pass, so the
 * message's line count is added on top.
 */
package code.utils.tools

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import code.utils.Res
import code.utils.ifTrue
import code.utils.setMargins
import com.belreren.R
import kotlin.jvm.internal.Ref

class CustomToast {
    companion object {
        val TAG = CustomToast::class.java.simpleName

        /**
         * Adds the message's extra lines to the shared counter and reapplies the icon margin with
         * the new total. The extra lines are lineCount minus one, or zero when the flag is false
         * or the view is missing. The counter changes in place, so each call adds on top of
         * earlier ones.
         */
        private fun Ref.IntRef.updateIconMargins(isShowBrutTitle: Boolean, tToast: View) {
            this.element += when (isShowBrutTitle) {
                true -> {
                    val title = tToast.findViewById<TextView>(R.id.tvText)
                    val titleLines: Int = title?.lineCount ?: 1
                    titleLines - 1
                }
                false -> 0
            }
            this.element.also { index ->
                tToast.findViewById<View>(R.id.ivIcon).setIconMargin2(index)
            }
        }

        /**
         * Maps a count to a margin: 0 leaves the margins untouched, 1 clears them, 2 uses
         * medium_margin and anything higher uses normal_margin; a null view is ignored.
         */
        private fun View?.setIconMargin2(index: Int) {
            Tools.Static.logDebug(TAG, "setIconMargin($index)")
            // icon margin grows with the number of visible text lines
            val result = when (index) {
                0 -> return
                1 -> 0 //нет отступа
                2 -> Res.Static.getDimensionPixelSize2(R.dimen.medium_margin)
                else -> Res.Static.getDimensionPixelSize2(R.dimen.normal_margin)
            }
            this?.setMargins(result)


        }

        fun makeToast(
            type: Type,
            message: String,
            longShow: Boolean,
            brutTitle: String,
            isShowBrutTitle: Boolean,
            gravity: Int,
        ): Toast {
            val res = Res.Static
            val toastContext = res.getContext()
            // Duration is LENGTH_LONG when longShow is true, otherwise 0, which is
            // Toast.LENGTH_SHORT; the empty text is replaced by the custom view set below.
            val toast = Toast.makeText(toastContext, "", ifTrue(longShow) { Toast.LENGTH_LONG } ?: 0)
            // Only bottom toasts get a vertical offset of offset_toast pixels; every other gravity
            // is placed with no offset.
            if (gravity == Gravity.BOTTOM) {
                toast.setGravity(
                    gravity,
                    0,
                    res.getDimensionPixelSize2(R.dimen.offset_toast),
                )
            } else {
                toast.setGravity(gravity, 0, 0)
            }
            // Any failure while inflating or filling the view is logged, and the toast is still
            // returned, then without the custom view.
            try {
                val layoutInflater = LayoutInflater.from(toastContext)

                val tToast = layoutInflater.inflate(R.layout.view_toast, null).apply {
                    findViewById<ImageView>(R.id.ivIcon)?.apply {
                        type.getIconDrawable(toastContext)?.also {
                            setImageDrawable(it)
                            visibility = View.VISIBLE
                        }
                        // The pulse animation starts even when the type has no icon drawable.
                        startAnimation(
                            AnimationUtils.loadAnimation(context, R.anim.pulse)
                        )
                    }
                    if (message.isNotBlank()) {
                        findViewById<TextView>(R.id.tvText)?.apply {
                            text = message
                            visibility = View.VISIBLE
                        }
                    }
                    // DEFAULT never gets a title. Other types show one when asked to or when
                    // brutTitle is non-blank, using brutTitle when it is non-blank and the type's
                    // own title string otherwise.
                    if (type != Type.DEFAULT && (isShowBrutTitle || brutTitle.isNotBlank())) {
                        findViewById<TextView>(R.id.tvTitle)?.apply {
                            type.color?.also {
                                setTextColor(res.getColor2(it))
                            }
                            text = brutTitle.takeIf { it.isNotBlank() } ?: type.getTitleText()
                            visibility = View.VISIBLE
                        }
                    }
                    val isShowTitle = (findViewById<TextView>(R.id.tvTitle)?.visibility == View.VISIBLE)
                    val isShowText = (findViewById<TextView>(R.id.tvText)?.visibility == View.VISIBLE)

                    if (isShowTitle
                        || isShowText
                    ) {
                        // Counts the visible text parts: 1 for a title or message alone, 2 for
                        // both, which picks the first icon margin.
                        val iconsIndex = Ref.IntRef()
                            .apply {
                                if (isShowTitle) {
                                    this.element++
                                }
                                if (isShowText) {
                                    this.element++
                                }
                            }
                        findViewById<View>(R.id.ivIcon).setIconMargin2(iconsIndex.element)

                        // lineCount is only known after layout, so the posted pass adds the
                        // message's extra lines to the same counter. For example, a title plus a
                        // three-line message goes from 2 (medium_margin) to 4 (normal_margin), and
                        // a lone two-line message goes from 1 (no margin) to 2.
                        if (isShowText) {
                            this.post {
                                iconsIndex.updateIconMargins(isShowText, this)
                            }
                        }
                    } else {
                        // With no title and no message, the content container is removed from the
                        // layout.
                        findViewById<LinearLayout>(R.id.llContent)?.visibility = View.GONE
                    }
                }
                toast.setView(tToast)
            } catch (throwable: Throwable) {
                Tools.Static.logCrash(TAG, "ERROR!!! makeToast($message)", throwable)
            }
            return toast
        }

        /**
         * Every argument has a default, so a bare call shows a short, bottom-placed DEFAULT toast
         * with no title or message.
         */
        fun show7(
            type: Type = Type.DEFAULT,
            message: String = "",
            longShow: Boolean = false,
            brutTitle: String = "",
            isShowBrutTitle: Boolean = false,
            gravity: Int = Gravity.BOTTOM

        ) {
            makeToast(type, message, longShow, brutTitle, isShowBrutTitle, gravity).show()
        }

        /**
         * value is a label string; color, iconRes and titleRes are resource ids, and all three are
         * null for DEFAULT, so that type gets no color, icon or title.
         */
        enum class Type(
            val value: String,
            @ColorRes
            val color: Int?,
            @DrawableRes
            val iconRes: Int?,
            @StringRes
            val titleRes: Int?,
        ) {
            DEFAULT(
                "",
                null,
                null,
                null,
            ),
            SUCCESS(
                "SUCCESS",
                R.color.success_color,
                R.drawable.ic_check_green,
                R.string.toast_type_success
            ),
            ERROR(
                "FAILED",
                R.color.error_color,
                R.drawable.ic_error_,
                R.string.toast_type_error
            ),
            WARNING(
                "WARNING",
                R.color.warning_color,
                R.drawable.ic_warning_yellow,
                R.string.toast_type_warning
            ),
            INFO(
                "INFO",
                R.color.info_color,
                R.drawable.ic_info_blue,
                R.string.toast_type_info
            ),
            NO_INTERNET(
                "NO INTERNET",
                R.color.no_connection_color,
                R.drawable.ic_no_internet,
                R.string.toast_type_no_internet
            ),
            ;

            /**
             * Returns null when the type has no icon resource; makeToast then leaves the icon view
             * as the layout defines it.
             */
            fun getIconDrawable(ctx: Context): Drawable? {
                return iconRes?.let { id ->
                    ContextCompat.getDrawable(ctx, id)
                }
            }

            /**
             * Falls back to an empty string when the type has no title resource.
             */
            fun getTitleText(): String {
                return titleRes?.let { id ->
                    Res.Static.getStringById(id)
                } ?:""
            }
        }
    }
}
