/*
 * Shows the top block of a file-manager list in one of two layouts, chosen by an integer model.
 * Value 0 shows a main menu with internal storage and SD card usage. Values 1 to 3 show a
 * two-button sub-menu whose icons depend on the value. Setting model switches the layout at once.
 * Each click handler reads the current model and passes a fixed pair of integers to the attached
 * listener, so nothing is reported while listener is null.
 */
package code.data.adapters.manager.menu.top

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import code.ui.widget.BaseLinearLayout
import code.utils.PhUtils
import code.utils.Res
import code.utils.bindView
import code.utils.interfaces.IModelView
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.belreren.R

class ManagerTopMenuView : BaseLinearLayout, IModelView<Int> {

    private val tvInternalPercent: AppCompatTextView by bindView(R.id.tvInternalPercent)

    private val tvInternalMemoryValue: AppCompatTextView by bindView(R.id.tvInternalMemoryValue)

    private val tvFirstMenu: AppCompatTextView by bindView(R.id.tvFirstMenu)

    private val tvSdCarTitle: AppCompatTextView by bindView(R.id.tvSdCarTitle)

    private val tvSdCardMemoryValue: AppCompatTextView by bindView(R.id.tvSdCardMemoryValue)

    private val tvSdCarPercent: AppCompatTextView by bindView(R.id.tvSdCarPercent)

    private val tvSecondMenu: AppCompatTextView by bindView(R.id.tvSecondMenu)

    private val tvDownloadsMenu: AppCompatTextView by bindView(R.id.tvDownloadsMenu)

    private val llMainInternalMenu: LinearLayoutCompat by bindView(R.id.llMainInternalMenu)

    private val llMainSdCardMenu: LinearLayoutCompat by bindView(R.id.llMainSdCardMenu)

    private val llMainMenu: LinearLayoutCompat by bindView(R.id.llMainMenu)

    private val llSubMenu: LinearLayoutCompat by bindView(R.id.llSubMenu)

    /*Variables*/
    override var listener: IModelView.Listener? = null
    /**
     * Only 0, 1, 2 and 3 change the layout. Null or any other value is stored without touching the
     * views. The click handlers read this stored value later, so it also decides which action
     * codes a tap sends.
     */
    override var model: Int? = null
        set(value) {
            field = value
            if (value != null) {
                when (value) {
                    0 -> setupMainMenu()
                    1, 2, 3 -> setupSubMenu(value)
                }
            }
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun prepareView() {
        // isInEditMode is true in the layout editor preview, so no listeners are attached there.
        if (!isInEditMode) {
            tvFirstMenu            ?.setOnClickListener  { clickFirstMenu          (context, it, model)}
            tvSecondMenu           ?.setOnClickListener  { clickSecondMenu         (context, it, model)}
            tvDownloadsMenu        ?.setOnClickListener  { clickDownloadsMenu      (context, it)      }
            llMainInternalMenu     ?.setOnClickListener  { clickMainInternalMenu   (context, it)      }
            llMainSdCardMenu       ?.setOnClickListener  { clickMainSdCardMenu     (context, it)      }
            // Returning true consumes the long press, so the ordinary click handler on the same
            // layout does not also fire.
            llMainSdCardMenu       ?.setOnLongClickListener { longClickMainSdCardMenu(context); true }
        }
    }

    /**
     * Sends action 3 with a code that depends on the sub-menu type: 1 gives 8, 2 gives 10 and 3
     * gives 12. Model 0, null or any other value sends nothing, but the ripple is still applied.
     */
    private fun clickFirstMenu(context: Context, view: View, model: Int?) {
        setClickableAnimation(context, view)
        when (model) {
            1 -> listener?.onModelAction(3, 8)
            2 -> listener?.onModelAction(3, 10)
            3 -> listener?.onModelAction(3, 12)
        }
    }

    /**
     * Uses the same scheme as clickFirstMenu, with codes 7, 9 and 11 for types 1, 2 and 3.
     */
    private fun clickSecondMenu(context: Context, view: View, model: Int?) {
        setClickableAnimation(context, view)
        when (model) {
            1 -> listener?.onModelAction(3, 7)
            2 -> listener?.onModelAction(3, 9)
            3 -> listener?.onModelAction(3, 11)
        }
    }

    /**
     * Reads the model property directly instead of taking a parameter. Type 3 maps to 19, lower
     * than the codes for types 1 and 2.
     */
    private fun clickDownloadsMenu(context: Context, view: View) {
        setClickableAnimation(context, view)
        when (model) {
            1 -> listener?.onModelAction(3, 20)
            2 -> listener?.onModelAction(3, 21)
            3 -> listener?.onModelAction(3, 19)
        }
    }

    private fun clickMainInternalMenu(context: Context, view: View) {
        setClickableAnimation(context, view)
        listener?.onModelAction(3, 13)
    }

    private fun clickMainSdCardMenu(context: Context, view: View) {
        setClickableAnimation(context, view)
        // When no external card is detected, tapping the SD card block only shows the ripple.
        if (StorageTools.hasExternalSDCard()) {
            listener?.onModelAction(3, 14)
        }
    }

    /**
     * Opens the system memory card settings screen, then records through PhUtils that settings
     * were opened.
     */
    private fun longClickMainSdCardMenu(context: Context) {
        context.startActivity(Intent(Settings.ACTION_MEMORY_CARD_SETTINGS))
        PhUtils.markSettingsOpened()
    }

    /**
     * Resolves the theme's selectableItemBackground on every click. When
     * Tools.isImmutableFlagSupported() is true, the drawable goes on the foreground and the
     * existing background is kept. Otherwise it replaces the background.
     */
    private fun setClickableAnimation(context: Context, view: View?) {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        if (Tools.isImmutableFlagSupported()) {
            view?.foreground = Res.resources2.getDrawable(outValue.resourceId, context.theme)
        } else {
            view?.setBackgroundResource(outValue.resourceId)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupMainMenu() {
        llMainMenu.visibility = View.VISIBLE
        llSubMenu.visibility = View.GONE

        // The percentage is truncated, not rounded. For example, 40 GB used of 64 GB gives 62.5,
        // which is shown as 62%.
        val usedMemoryPercent = (Tools.usedStorageBytes.toDouble() / Tools.totalStorageBytes * 100).toInt()
        tvInternalMemoryValue?.text = "${Res.formatShortFileSize(Tools.usedStorageBytes)}/${Res.formatShortFileSize(Tools.totalStorageBytes)}"
        tvInternalPercent?.text = "$usedMemoryPercent%"

        // Without a card, the size line is hidden and the percentage is fixed at "0%", so the
        // card's busy and total space are not read.
        if (StorageTools.hasExternalSDCard()) {
            tvSdCarTitle?.text = Res.getStringById(R.string.text_flash_memory)
            tvSdCardMemoryValue?.visibility = View.VISIBLE
            val usedMemoryExternalPercent = (StorageTools.SDCardBusySpace.toDouble() / StorageTools.SDCardTotalSpace * 100).toInt()
            tvSdCardMemoryValue?.text = "${Res.formatShortFileSize(StorageTools.SDCardBusySpace)}/${Res.formatShortFileSize(StorageTools.SDCardTotalSpace)}"
            tvSdCarPercent?.text = "$usedMemoryExternalPercent%"
        } else {
            tvSdCarTitle?.text = Res.getStringById(R.string.text_no_flash_memory)
            tvSdCardMemoryValue?.visibility = View.GONE
            tvSdCarPercent?.text = "0%"
        }
    }

    private fun setupSubMenu(type: Int) {
        llSubMenu.visibility = View.VISIBLE
        llMainMenu.visibility = View.GONE
        // In setCompoundDrawablesWithIntrinsicBounds, 0 means no drawable, so any type outside 1
        // to 3 would clear both icons.
        var firstDrawable = 0
        var secondDrawable = 0

        when (type) {
            1 -> {
                firstDrawable = R.drawable.ic_last_played_file
                secondDrawable = R.drawable.ic_last_created_file
            }
            2 -> {
                firstDrawable = R.drawable.ic_last_played_file
                secondDrawable = R.drawable.ic_last_created_file
            }
            3 -> {
                // Only type 3 sets the second label's text. Types 1 and 2 leave whatever text that
                // label already shows.
                tvSecondMenu.setText(R.string.text_last_opened_files)
                firstDrawable = R.drawable.ic_last_created_image
                secondDrawable = R.drawable.ic_last_opened_file
            }
        }

        // Both icons go in the top slot, above each label's text.
        tvFirstMenu.setCompoundDrawablesWithIntrinsicBounds(0, firstDrawable, 0, 0)
        tvSecondMenu.setCompoundDrawablesWithIntrinsicBounds(0, secondDrawable, 0, 0)
    }
}
