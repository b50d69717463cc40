/*
 * Renders one row of an expandable trash list. Assigning model redraws the row: onUpdateView picks
 * one of four layout states from the item's type, level and process list. Each state then applies
 * the same helpers for background, margins, icon, title, description, counters and size. Taps on
 * the row's views become numbered actions sent to listener: 8 for expand, 9 for select, 10 or 14
 * for turn-on, and 11 for info. Expand taps also rotate the indicator. Each bind registers the
 * view as the item's ItemListener.
 */
package code.data.items

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import code.data.TrashType
import code.utils.bindView
import code.utils.setMargins
import code.utils.setPaddings
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.tools.loadAny
import code.utils.tools.Tools

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R

/**
 * Child views are resolved by id through bindView. prepareView attaches their click handlers.
 */
class TrashExpandableItemView : BaseTrashItemView<ExpandableItem>, ItemListener {
    private val selectedList  : AppCompatImageView by bindView(R.id.selectedList)
    private val rlContent     : RelativeLayout by bindView(R.id.rlContent)
    private val expandedBtn   : AppCompatImageView by bindView(R.id.expandedBtn)
    private val btnOn         : AppCompatButton by bindView(R.id.btnOn)
    private val rlBtnOn       : RelativeLayout by bindView(R.id.rlBtnOn)
    private val rlExpand      : RelativeLayout by bindView(R.id.rlExpand)
    private val rlAction      : RelativeLayout by bindView(R.id.rlAction)
    private val expandedIndicator     : AppCompatImageView by bindView(R.id.expandedIndicator)
    private val divider : View by bindView(R.id.divider)
    private val itemsCount    : TextView by bindView(R.id.itemsCount)
    private val description   : AppCompatTextView by bindView(R.id.description)
    private val trashTypeName : AppCompatTextView by bindView(R.id.trashTypeName)
    private val clearingSize  : AppCompatTextView by bindView(R.id.clearingSize)
    override var listener: IModelView.Listener? = null

    /**
     * Every assignment triggers a redraw, including null. A null model leaves the views showing
     * whatever they showed before, because onUpdateView does nothing for null.
     */
    override var model: ExpandableItem? = null
        set(value) {
            field = value
            onUpdateView()
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun prepareView() {
        // The handlers are not attached in the layout editor preview.
        if (!isInEditMode){
            selectedList?.setOnClickListener  (onClickSelectListener)
            rlContent?.setOnClickListener     (onClickExpandListener)
            expandedBtn?.setOnClickListener   (onClickExpandListener)
            btnOn?.setOnClickListener         (onClickOnListener)
            rlBtnOn?.setOnClickListener       (onClickOnListener)
            description?.setOnClickListener   (onClickExpandListener)
        }
    }

    /**
     * The selection checkbox is exposed to the base class as the selectable view.
     */
    override val selectableView: AppCompatImageView
        get() = selectedList

    fun getContentView(): RelativeLayout? = rlContent

    fun getExpandView(): RelativeLayout? = rlExpand

    fun getDescriptionView(): AppCompatTextView? = description

    fun getTitleView(): AppCompatTextView? = trashTypeName

    override fun onUpdateView() {
        // The when branches are tried from the top. Hidden cache or unused apps with an empty
        // process list always get the off state, whatever the level. Duplicates at any level above
        // 0, and app data at exactly level 1, get the preview state. Any remaining level 0 item
        // gets the top-level state. Everything else goes to setupAllOtherState, for example app
        // data at level 2.
        model?.let {item->
            val trashType = item.trashItem
            /**set visibility rlExpand*/
            if (item.isAdvancedList) {
                // In non-advanced lists both views are hidden here. setupRlAction then leaves them
                // alone, because it only acts when isAdvancedList is true.
                rlExpand.visibility = View.VISIBLE
                selectedList.visibility = View.VISIBLE
            } else {
                rlExpand.visibility = View.GONE
                selectedList.visibility = View.GONE
            }
            /**init item*/
            when {
                (trashType.isHiddenCache() && trashType.processList.isEmpty()) -> setupOffItemState(item)
                (trashType.isUnusedApps() && trashType.processList.isEmpty()) -> setupOffItemState(item)
                (trashType.isDuplicate() && item.level > 0) || (trashType.isAppData() && item.level == 1) -> setupItemWithPreviewState(item)
                item.level == 0 -> setupTopLevelState(item)
                else -> setupAllOtherState(item)
            }
            // Runs on every bind, so the item's later callbacks reach the view that displayed it
            // most recently.
            item.listener = this@TrashExpandableItemView
        }
    }

    /**
     * Identical to the top-level state except that setupRlAction gets visibleBtnOn = true. In
     * advanced lists this shows the turn-on button in place of the selection checkbox.
     */
    private fun setupOffItemState(item: ExpandableItem) {
        val padding = resources.getDimensionPixelSize(R.dimen.height_bottom_expandable_trash_item)
        setupView(R.drawable.bg_section_item_clear_trash_top,
            margin = padding)
        setupPreviewIcon(View.GONE, 0)
        setupRlContent(padding, 0)
        setupRlAction(item.selected, padding, true, item.isAdvancedList)
        setupTitle(text = item.trashItem.name,
            allCaps = true,
            textSizeRes = R.dimen.text_size_title_clear_memory_large,
            icon = R.drawable.ic_info_small,
            listener = onClickInfoListener)
        setupDescription(item.note)
        setExpanded(item.expanded, item.trashItem.size > 0)
        setupCount(item)
        setupSize(item.trashItem, item.isAdvancedList)
        divider.visibility = View.GONE
    }

    /**
     * The section header row has the section background drawable and a top margin. It has no
     * preview icon and its content is indented by that same dimension. Its uppercase large title
     * carries an info icon, and tapping the title sends action 11.
     */
    private fun setupTopLevelState(item: ExpandableItem) {
        val padding = resources.getDimensionPixelSize(R.dimen.height_bottom_expandable_trash_item)
        setupView(R.drawable.bg_section_item_clear_trash_top,
            margin = padding)
        setupPreviewIcon(View.GONE, 0)
        setupRlContent(padding, 0)
        setupRlAction(item.selected, padding, isAdvancedList = item.isAdvancedList)
        setupTitle(text = item.trashItem.name,
            allCaps = true,
            textSizeRes = R.dimen.text_size_title_clear_memory_large,
            icon = R.drawable.ic_info_small,
            listener = onClickInfoListener)
        setupDescription(item.note)
        setExpanded(item.expanded, item.trashItem.size > 0)
        setupCount(item)
        setupSize(item.trashItem, item.isAdvancedList)
        divider.visibility = View.GONE
    }

    /**
     * Nested rows get a level-based background colour and an unpadded preview icon. Their content
     * gets bottom padding instead of a left margin, the title expands the row on tap, and the
     * divider is shown.
     */
    private fun setupItemWithPreviewState(item: ExpandableItem) {
        setupView(backgroundLevel = item.level)
        setupPreviewIcon(View.VISIBLE, 0, item.trashItem)
        setupRlContent(0, resources.getDimensionPixelSize(R.dimen.height_bottom_expandable_trash_item))
        setupRlAction(item.selected, 0, isAdvancedList = item.isAdvancedList)
        setupTitle(text = item.trashItem.name,
            allCaps = false,
            textSizeRes = R.dimen.text_size_title_clear_memory,
            icon = 0,
            listener = onClickExpandListener)
        setupDescription(item.note)
        setExpanded(item.expanded, item.trashItem.size > 0)
        setupCount(item)
        setupSize(item.trashItem, item.isAdvancedList)
        divider.visibility = View.VISIBLE
    }

    /**
     * Differs from the preview state only in padding the icon by padding_icon_trash_item on all
     * sides.
     */
    private fun setupAllOtherState(item: ExpandableItem) {
        setupView(backgroundLevel = item.level)
        setupPreviewIcon(View.VISIBLE, resources.getDimensionPixelSize(R.dimen.padding_icon_trash_item), item.trashItem)
        setupRlContent(0, resources.getDimensionPixelSize(R.dimen.height_bottom_expandable_trash_item))
        setupRlAction(item.selected, 0, isAdvancedList = item.isAdvancedList)
        setupTitle(text = item.trashItem.name,
            allCaps = false,
            textSizeRes = R.dimen.text_size_title_clear_memory,
            icon = 0,
            listener = onClickExpandListener)
        setupDescription(item.note)
        setExpanded(item.expanded, item.trashItem.size > 0)
        setupCount(item)
        setupSize(item.trashItem, item.isAdvancedList)
        divider.visibility = View.VISIBLE
    }

    /**
     * The text shows "selected/total" as formatted sizes, and only in advanced lists. A total of 0
     * hides it even when visibility is true.
     */
    private fun setupSize(trashItem: TrashType, visibility: Boolean) {
        val size = trashItem.size
        if (size == 0L) {
            clearingSize.visibility = View.GONE
        } else {
            if (visibility) {
                clearingSize.visibility = View.VISIBLE
                clearingSize.text =
                    Res.Static.formatFileSize2(trashItem.selectedSize) + "/" + Res.Static.formatFileSize2(size)
            } else {
                clearingSize.visibility = View.GONE
            }
        }
    }

    /**
     * The denominator comes from expandableItemsList when it is non-empty, otherwise from
     * processList. For example, 3 sub-items with chooseCount 1 show "1/3". item.selected is then
     * overwritten from chooseCount, so the row counts as selected when any child is chosen. This
     * replaces the selection state setupRlAction applied earlier in the same state setup.
     */
    private fun setupCount(item: ExpandableItem) {
        val trashItem = item.trashItem
        val size = if (trashItem.expandableItemsList.isNotEmpty()) {
            trashItem.expandableItemsList.size
        } else {
            trashItem.processList.size
        }
        if (size > 0) {
            itemsCount?.text = "${trashItem.chooseCount}/$size"
            itemsCount?.visibility = View.VISIBLE
        } else {
            itemsCount?.visibility = View.GONE
        }
        item.selected = item.trashItem.chooseCount > 0
        selectedList.isSelected = item.selected
    }

    /**
     * A rotation of 180 marks expanded and 0 marks collapsed, the same end angles animateExpand
     * uses. The indicator is hidden when the item's size is 0.
     */
    private fun setExpanded(expanded: Boolean, visibility: Boolean) {
        if (visibility) {
            expandedIndicator?.rotation = if (expanded) 180F else 0F
            expandedIndicator?.visibility = View.VISIBLE
        } else {
            expandedIndicator?.visibility = View.GONE
        }

    }

    private fun setupRlContent(leftMargin: Int, bottomPadding: Int) {
            rlContent?.setMargins(left = leftMargin)
            rlContent?.setPaddings(paddingBottom = bottomPadding)
    }

    /**
     * The text is cleared when the note is empty, so a note from a previously assigned model does
     * not remain.
     */
    private fun setupDescription(note: String) {
        if (note.isNotEmpty()) {
            description.text = note
            description.visibility = View.VISIBLE
        } else {
            description.text = ""
            description.visibility = View.GONE
        }
    }

    /**
     * visibleBtnOn swaps the selection checkbox for rlBtnOn. Only the off state passes true.
     */
    private fun setupRlAction(selected: Boolean, paddingTop: Int, visibleBtnOn: Boolean = false, isAdvancedList: Boolean) {
        if (isAdvancedList) {
            selectedList?.isSelected = selected
            rlAction?.setPaddings(paddingTop = paddingTop)
            if (visibleBtnOn) {
                rlBtnOn?.visibility = View.VISIBLE
                selectedList?.visibility = View.GONE
            } else {
                rlBtnOn?.visibility = View.GONE
                selectedList?.visibility = View.VISIBLE
            }
        }
    }

    private fun setupTitle(
        text: String,
        allCaps: Boolean,
        textSizeRes: Int,
        @DrawableRes icon: Int,
        listener: OnClickListener?
    ) {
        trashTypeName.text = text
        trashTypeName.isAllCaps = allCaps
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is not
        // scaled twice.
        trashTypeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(textSizeRes))
        // An icon value of 0 removes the end drawable, as in the nested states.
        trashTypeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
        trashTypeName.setOnClickListener(listener)
    }

    /**
     * A non-zero icon sets a drawable background and ignores backgroundLevel. Otherwise a level
     * colour is used, and the default level -1 gives transparent.
     */
    private fun setupView(
        @DrawableRes icon: Int = 0,
        backgroundLevel: Int = -1,
        margin: Int = 0
    ) {
        if (icon != 0) {
            setBackgroundResource(icon)
        } else {
            setupBackground(backgroundLevel)
        }
        this@TrashExpandableItemView.setMargins(top = margin)
    }

    /**
     * Levels 1 and 2 map to two colours. Any other level, including 0 and -1, is transparent.
     */
    private fun setupBackground(level: Int) {
        setBackgroundColor(Res.Static.getColor2(when (level) {
            1 -> R.color.bg_cleaner_item_3
            2 -> R.color.bg_cleaner_item_2
            else -> R.color.transparent
        }))
    }

    /**
     * loadIcon still runs when trashItem is null, which leaves the default app icon in
     * expandedBtn.
     */
    private fun setupPreviewIcon(visibility: Int, padding: Int, trashItem: TrashType? = null) {
        expandedBtn?.visibility = visibility
        expandedBtn?.setPadding(padding, padding, padding, padding)
        loadIcon(trashItem)
        Tools.Static.logInfo(TAG, "loadIcon FINISH")
    }

    /**
     * Sends action 11 so the listener can show information for the current item.
     */
    private val onClickInfoListener = OnClickListener {
        Tools.Static.log(TAG, "onClickInfoListener())")
        model?.let {
            listener?.onModelAction(11, it)
        }
    }

    /**
     * If needExpandFirstTime returns true for this type code and expanded flag, the row expands
     * before the selection flips. Action 9 is then sent with the already flipped selected value.
     */
    private val onClickSelectListener = object : OnClickListener {
        override fun onClick(v: View) {
            Tools.Static.log(TAG, "onClickSelectListener())")
            model?.let { expendableItem->
                if (needExpandFirstTime(expendableItem.trashItem.trashType.code, expendableItem.expanded, TAG)) {
                    toExpand()
                }
                expendableItem.selected = !expendableItem.selected
                selectedList.isSelected = expendableItem.selected
                listener?.onModelAction(9, expendableItem)
            }
        }
    }

    /**
     * Attached to the content area, preview icon, description and nested titles.
     */
    private val onClickExpandListener = object : OnClickListener {
        override fun onClick(v: View) {
            Tools.Static.log(TAG, "onClickExpandListener()")
            toExpand()
        }
    }

    /**
     * Hidden cache rows with an empty process list never expand. Otherwise the indicator animates
     * using the item's current expanded value before action 8 is sent. The expanded flag is not
     * changed here.
     */
    private fun toExpand() {
        model?.let { item ->
            if (!item.trashItem.isHiddenCache()
                || item.trashItem.processList.isNotEmpty()
            ) {
                animateExpand(item.expanded)
                listener?.onModelAction(8, item)
            }
        }

    }

    /**
     * The turn-on button and its container send 14 for unused apps and 10 for every other type.
     */
    private val onClickOnListener = object : OnClickListener {
        override fun onClick(v: View) {
            Tools.Static.log(TAG, "onClickOnListener()")
            model?.let {
                when (it.trashItem.trashType) {
                    TrashType.Type.UNUSED_APPS -> {
                        listener?.onModelAction(14, it)
                    }
                    else -> {
                        listener?.onModelAction(10, it)
                    }
                }
            }
        }
    }

    /**
     * Loads the preview through Glide with objectKey as the signature, so a different key is
     * treated as a new image. The placeholder and the error image are both the default app icon.
     * The return after a successful request stops the default drawable below from overwriting it.
     * Any throwable during setup falls through to setting the default drawable directly.
     */
    private fun loadIcon(
        trashItem: TrashType?
    ) {
        if (trashItem != null
            && trashItem.preview != null
        ) {
            try {
                val options = RequestOptions()
                    .signature(trashItem.objectKey)
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                    .error(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                    .priority(Priority.HIGH)
                loadAny(context, trashItem.preview, expandedBtn, options)
                return
            } catch (t: Throwable){
                // falls back to the default icon below
            }
        }
        expandedBtn.setImageDrawable(Res.Static.getContext().getDrawable(R.drawable.ic_app_default))
    }

    /**
     * Rotates over 400 ms to 180 degrees when expanded is true, or back to 0 when false.
     */
    override fun animateExpand(expanded: Boolean) {
        if (expanded) {
            expandedIndicator.animate()
                .setDuration(400)
                .rotation(180.0f)
                .start()
        } else {
            expandedIndicator.animate()
                .setDuration(400)
                .rotation(0.0f)
                .start()
        }
    }

}
