/*
 * Loads a saved color theme and paints it onto the premium and contact-support screens. Themes are
 * stored as Gson JSON in the private preferences file "theme_prefs" under "dark_theme" or
 * "light_theme". currentTheme reads the device night flag to pick one of these keys, and loadTheme
 * parses the stored value. The caller then hands the result to applyPremiumTheme or
 * applySupportTheme, which look up views by id, so the activity's layout must already be set. All
 * colors are strings turned into ints by Color.parseColor.
 */
package com.telriro.premiumhelper.util.theme

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

import com.google.gson.Gson
import com.telriro.premium.base.PremiumActivity
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.support.ContactSupportActivity

class PHThemeHelper(
    private val context: Context
) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Walks the view tree depth first. A ViewGroup only recurses, an ImageView gets a color
     * filter, and an AppCompatTextView gets its text and compound drawables colored. Any other
     * view is left alone. ViewGroup is tested first so that containers are never treated as
     * leaves.
     */
    private fun applyMainColor(view: View, mainColor: Int) {
        when (view) {
            is ViewGroup -> {
                // If view is a ViewGroup, recursively apply to its children
                for (i in 0 until view.childCount) {
                    applyMainColor(view.getChildAt(i), mainColor)
                }
            }

            is ImageView -> {
                view.setColorFilter(mainColor)
            }

            is AppCompatTextView -> {
                view.setTextColor(mainColor)

                view.tintCompoundDrawables(mainColor)
            }
        }
    }

    /**
     * compoundDrawables always has four slots (left, top, right, bottom); empty slots are null and
     * are skipped.
     */
    private fun TextView.tintCompoundDrawables(color: Int) {
        // Get the compound drawables: drawable left, top, right, bottom
        val drawables = compoundDrawables

        // Iterate over each drawable and change its tint color
        drawables.forEach { drawable ->
            drawable?.let {
                // Obtain a wrapped drawable for compatibility
                val wrappedDrawable = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrappedDrawable, color)
                it.mutate()
            }
        }
    }

    /**
     * Touches only the send button, and sets each of its two colors only when the theme supplies
     * one, so a partial theme leaves the other color as the layout set it; if the button is absent
     * nothing happens.
     */
    fun applySupportTheme(activity: ContactSupportActivity, phTheme: PHTheme) {
        activity.findViewById<Button>(R.id.send_button)?.let {
            val bgColor = phTheme.supportSendBtnBgColor
            if (bgColor != null) {
                ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(Color.parseColor(bgColor)))
            }

            val textColor = phTheme.supportSendBtnTextColor
            if (textColor != null) {
                it.setTextColor(Color.parseColor(textColor))

            }
        }
    }

    /**
     * Order matters here: applyMainColor paints every AppCompatTextView in the tree with the icon
     * color. The title and secondary texts are colored after it so that their own colors win.
     */
    fun applyPremiumTheme(activity: PremiumActivity, phTheme: PHTheme) {

        activity.findViewById<TextView>(R.id.premium_cta_button)?.apply {
            setTextColor(Color.parseColor(phTheme.premiumCtaTextColor))
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(Color.parseColor(phTheme.premiumCtaBackgroundColor)))
        }

        // The first child of the content frame is the root of the layout passed to setContentView.
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        rootView.setBackgroundColor(Color.parseColor(phTheme.premiumBackgroundColor))
        // premiumIconsColor must be set; a null here throws NullPointerException before any icon
        // is colored.
        val mainColor = Color.parseColor(phTheme.premiumIconsColor!!)

        activity.findViewById<ImageView>(R.id.premium_icon)?.setColorFilter(mainColor)
        applyMainColor(rootView, mainColor)

        activity.findViewById<TextView>(R.id.premium_title)?.setTextColor(Color.parseColor(phTheme.premiumPrimaryTextColor))
        activity.findViewById<TextView>(R.id.premium_title)?.setTextColor(Color.parseColor(phTheme.premiumPrimaryTextColor))

        // All three secondary text views are expected to be present; the cast does not filter out
        // a missing one.
        for (item in listOf(
            activity.findViewById<TextView>(R.id.secondary_text_1),
            activity.findViewById<TextView>(R.id.secondary_text_2),
            activity.findViewById<TextView>(R.id.secondary_text_3),
        ) as List<TextView>) {
            item.setTextColor(Color.parseColor(phTheme.premiumSecondaryTextColor))
        }

        // The indeterminate spinner is tinted with the secondary text color.
        with(activity.findViewById<ProgressBar>(R.id.premium_progress)) {
            indeterminateDrawable?.let { drawable ->
                DrawableCompat.wrap(drawable).apply {
                    DrawableCompat.setTint(
                        this,
                        Color.parseColor(phTheme.premiumSecondaryTextColor)
                    )
                }
            }
        }
    }

    /**
     * uiMode packs the night bits and the device type together, so it is masked first. For
     * example, 0x21 (night yes 0x20 plus normal type 0x01) masked with 0x30 gives 0x20, which
     * means dark.
     */
    fun currentTheme(): PHTheme? {
        val isDarkMode =
            context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        return loadTheme(isDarkMode)
    }

    /**
     * Returns null when nothing is stored under the key; stored text that is not valid JSON makes
     * Gson throw.
     */
    fun loadTheme(isDarkMode: Boolean): PHTheme? {
        val key = if (isDarkMode) "dark_theme" else "light_theme"
        val themeJson = sharedPreferences.getString(key, null)
        return themeJson?.let {
            gson.fromJson(it, PHTheme::class.java)
        }
    }
}
