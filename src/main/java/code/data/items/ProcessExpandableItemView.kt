/*
 * Renders one row of an expandable trash list from an ExpandableItem and reports taps to an
 * IModelView.Listener as numeric action codes. Assigning model re-renders the row: onUpdateView
 * shows or hides the advanced-list controls, then picks one of four setup routines from the trash
 * item's kind, its process list and the row's nesting level. Each setup routine calls the same
 * helpers in the same order: background and top margin, icon, content spacing, action area, title,
 * description, expand indicator, then count. The click listeners are attached once in prepareView.
 * Those listeners change the model's selected flag and the indicator's rotation in place, without
 * a full re-render.
 */
package code.data.items

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import code.data.TrashType
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.tools.Tools
import code.utils.tools.loadAny
import code.utils.updateMargins
import code.utils.updatePadding
import code.utils.bindView
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R

class ProcessExpandableItemView : BaseTrashItemView<ExpandableItem>, ItemListener {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val selectedList: ImageView by bindView(R.id.selectedList)
    private val rlContent: RelativeLayout by bindView(R.id.rlContent)
    private val expandedBtn: AppCompatImageView by bindView(R.id.expandedBtn)
    private val btnOn: AppCompatButton by bindView(R.id.btnOn)
    private val rlBtnOn: RelativeLayout by bindView(R.id.rlBtnOn)
    private val rlExpand: RelativeLayout by bindView(R.id.rlExpand)
    private val rlAction: RelativeLayout by bindView(R.id.rlAction)
    private val expandedIndicator: AppCompatImageView by bindView(R.id.expandedIndicator)
    private val divider: View by bindView(R.id.divider)
    private val itemsCount: TextView by bindView(R.id.itemsCount)
    private val description: TextView by bindView(R.id.description)
    private val trashTypeName: TextView by bindView(R.id.trashTypeName)
    /**
     * Every assignment re-renders the row. Assigning null leaves the previous content on screen,
     * because onUpdateView does nothing without a model.
     */
    override var model: ExpandableItem? = null
        set(value) {
            field = value
            onUpdateView()
        }

    override var listener: IModelView.Listener? = null

    /**
     * Sends code 14 for UNUSED_APPS items and code 10 for any other type. Nothing is sent while
     * model is null.
     */
    private val onClickOnListener = OnClickListener {
        Tools.log(TAG, "onClickOnListener()")
        model?.let {
            when (it.trashItem.trashType) {
                TrashType.Type.UNUSED_APPS -> {
                    listener?.onModelAction(14, it)
                }
                else -> listener?.onModelAction(10, it)
            }
        }
    }

    private val onClickExpandListener = OnClickListener {
        Tools.log(TAG, "onClickExpandListener()")
        toExpand()
    }

    /**
     * Only setupTopLevelState and setupOffForceStopState give this listener to the title, so only
     * those rows send code 11.
     */
    private val onClickInfoListener = OnClickListener {
        Tools.log(TAG, "onClickInfoListener())")
        model?.let {
            listener?.onModelAction(11, it)
        }
    }

    /**
     * If needExpandFirstTime returns true for the type code and the current expanded flag, the row
     * expands before the toggle. The new selected value is stored and shown on the checkbox before
     * code 9 is sent, so the listener sees the updated flag.
     */
    private val onClickSelectListener = OnClickListener {
        Tools.log(TAG, "onClickSelectListener())")
        model?.let {
            if (needExpandFirstTime(it.trashItem.trashType.code, it.expanded, TAG)) {
                toExpand()
            }
            it.selected = !it.selected
            selectedList.isSelected = it.selected
            listener?.onModelAction(9, it)
        }
    }

    /**
     * Does nothing for a hidden-cache item with an empty process list. This method does not change
     * the expanded flag. It rotates the indicator from the flag as it is now, then reports code 8.
     */
    private fun toExpand() {
        model?.let {
            if (!it.trashItem.isHiddenCache() || it.trashItem.processList.isNotEmpty()) {
                animateExpand(it.expanded)
                listener?.onModelAction(8, it)
            }
        }
    }

    /**
     * Skipped in edit mode so the layout preview does not bind listeners. The row body and the
     * icon share the expand listener, and the button and its container share the same action
     * listener.
     */
    override fun prepareView() {
        if (!isInEditMode) {
            selectedList.setOnClickListener(onClickSelectListener)
            rlContent.setOnClickListener(onClickExpandListener)
            expandedBtn.setOnClickListener(onClickExpandListener)
            btnOn.setOnClickListener(onClickOnListener)
            rlBtnOn?.setOnClickListener(onClickOnListener)
        }
    }

    override fun onUpdateView() {
        model?.let {
            // The branches below are checked in order and the first match wins. A force-stop item
            // with no processes gets the off state even at level 0. A duplicate at level 1 or 2
            // gets the preview state. App data uses the preview state only at level 1, and at
            // level 0 it falls to the top-level state.
            val trashItem = it.trashItem

            // The expand area and checkbox appear only in advanced lists. The setup routines below
            // leave them hidden otherwise, because setupRlAction does nothing when isAdvancedList
            // is false.
            if (it.isAdvancedList) {
                rlExpand.visibility = View.VISIBLE
                selectedList.visibility = View.VISIBLE
            } else {
                rlExpand.visibility = View.GONE
                selectedList.visibility = View.GONE
            }

            when {
                (trashItem.isForceStopApp() && trashItem.processList.isEmpty()) -> setupOffForceStopState(it)
                (trashItem.isDuplicate() && it.level > 0) || (trashItem.isAppData() && it.level == 1) -> setupItemWithPreviewState(it)
                (it.level == 0) -> setupTopLevelState(it)
                else -> setupAllOtherState(it)
            }

            // Registered after each render so the model can call back into this view.
            it.listener = this
        }
    }

    /**
     * Runs a 400 ms animation to 180 degrees for true and to 0 degrees for false. setExpanded sets
     * the same angles without animation.
     */
    override fun animateExpand(expanded: Boolean) {
        if (expanded) {
            expandedIndicator.animate().setDuration(400).rotation(180f).start()
        } else {
            expandedIndicator.animate().setDuration(400).rotation(0f).start()
        }
    }

    // setup items methods
    private fun setupAllOtherState(model: ExpandableItem) {
        // Used for nested rows that match no other branch. These rows get a level-based
        // background, a padded preview icon, a bottom padding and a visible divider.
        setupView(level = model.level)
        setupPreviewIcon(View.VISIBLE, context.resources.getDimensionPixelSize(R.dimen.padding_icon_trash_item), model.trashItem)
        setupRlContent(marginLeft = 0, paddingBottom = context.resources.getDimensionPixelSize(R.dimen.height_bottom_expandable_trash_item))
        setupRlAction(model.selected, 0, isAdvancedList = model.isAdvancedList)
        setupTitle(model.trashItem.name, false, R.dimen.text_size_title_clear_memory, 0, onClickExpandListener)
        setupDescription(model.note)
        setExpanded(model.expanded, !model.trashItem.processList.isEmpty())
        setupCount(model)
        divider.visibility = View.VISIBLE
    }

    /**
     * A non-zero drawableRes takes precedence over level. The default level -1 gives a transparent
     * background. The top margin is always written, so passing 0 clears a margin left over from an
     * earlier bind of this view.
     */
    private fun setupView(drawableRes: Int = 0, level: Int = -1, marginTop: Int = 0) {
        if (drawableRes != 0) {
            setBackgroundResource(drawableRes)
        } else {
            setupBackground(level)
        }
        updateMargins(top = marginTop)
    }

    /**
     * Level 1 uses bg_cleaner_item_3, level 2 uses bg_cleaner_item_2, and every other level is
     * transparent.
     */
    private fun setupBackground(level: Int) {
        val bgId = when (level) {
            1 -> R.color.bg_cleaner_item_3
            2 -> R.color.bg_cleaner_item_2
            else -> R.color.transparent
        }
        setBackgroundColor(Res.getColor(bgId))
    }

    /**
     * expandedBtn serves as the preview icon. Top-level states pass no model, so loadIcon puts the
     * default icon into the hidden view.
     */
    private fun setupPreviewIcon(visible: Int, padding: Int, model: TrashType? = null) {
        expandedBtn?.visibility = visible
        expandedBtn?.setPadding(padding, padding, padding, padding)
        loadIcon(model)
    }

    /**
     * The request signature is the item's objectKey, so a different key leads to a fresh load
     * rather than a reuse of a cached image for the same preview. A null preview, or any exception
     * while starting the load, falls through to the default icon.
     */
    private fun loadIcon(model: TrashType?) {
        if (model?.preview != null) {
            try {
                val option = RequestOptions()
                        .signature(model.objectKey)
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                        .error(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                        .priority(Priority.HIGH)

                loadAny(context, model.preview, expandedBtn, option)
                return
            } catch (ignored: Throwable) {
            }
        }
        // no preview or it failed to load: show the default app icon
        expandedBtn.setImageDrawable(Res.getResources().getDrawable(R.drawable.ic_app_default))
    }

    private fun setupRlContent(marginLeft: Int, paddingBottom: Int) {
        rlContent?.updateMargins(left = marginLeft)
        rlContent?.updatePadding(bottom = paddingBottom)
    }

    /**
     * Has no effect outside advanced lists. When visibleBtnOn is true the action button replaces
     * the checkbox. Only setupOffForceStopState passes true.
     */
    private fun setupRlAction(isSelected: Boolean, paddingTop: Int, visibleBtnOn: Boolean = false, isAdvancedList: Boolean) {
        if (isAdvancedList) {
            selectedList?.isSelected = isSelected
            rlAction?.updatePadding(top = paddingTop)
            if (!visibleBtnOn) {
                rlBtnOn?.visibility = View.GONE
                selectedList?.visibility = View.VISIBLE
            } else {
                rlBtnOn?.visibility = View.VISIBLE
                selectedList?.visibility = View.GONE
            }
        }
    }

    /**
     * The text size is applied in pixels from the given dimension resource. An endIcon of 0 means
     * no trailing drawable. The click listener decides whether a title tap expands the row or
     * opens info.
     */
    private fun setupTitle(text: String, allCaps: Boolean, res: Int, endIcon: Int, onClickListener: OnClickListener) {
        trashTypeName.text = text
        trashTypeName.isAllCaps = allCaps
        trashTypeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(res))
        trashTypeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, endIcon, 0)
        trashTypeName.setOnClickListener(onClickListener)
    }

    /**
     * The denominator is the size of the expandable items list, or of the process list if that is
     * empty. For example, a chooseCount of 2 with 5 expandable items shows "2/5", and a size of 0
     * hides the counter. The selected flag is then recomputed from chooseCount > 0, so the next
     * render overwrites a toggle made by the select listener.
     */
    private fun setupCount(model: ExpandableItem) {
        val trashItem = model.trashItem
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
        model.selected = trashItem.chooseCount > 0
        selectedList.isSelected = model.selected
    }

    /**
     * An empty note clears and hides the description, so a reused view shows no stale text.
     */
    private fun setupDescription(text: String) {
        val isEmpty = text.isEmpty()
        if (!isEmpty) {
            description?.text = text
            description?.visibility = View.VISIBLE
        } else {
            description?.text = ""
            description?.visibility = View.GONE
        }
    }

    /**
     * The section drawable replaces the level background. The row's top margin and the content's
     * left margin both use the bottom-height dimension, and the same value is used as the action
     * area's top padding.
     */
    private fun setupTopLevelState(model: ExpandableItem) {
        val heightBottom = context.resources.getDimensionPixelSize(R.dimen.height_bottom_expandable_trash_item)
        setupView(R.drawable.bg_section_item_clear_trash_top, marginTop = heightBottom)
        setupPreviewIcon(View.GONE, 0)
        setupRlContent(marginLeft = heightBottom, paddingBottom = 0)
        setupRlAction(model.selected, heightBottom, isAdvancedList = model.isAdvancedList)
        setupTitle(model.trashItem.name, true, R.dimen.text_size_title_clear_memory_large, R.drawable.ic_info_small, onClickInfoListener)
        setupDescription(model.note)
        setExpanded(model.expanded, !model.trashItem.processList.isEmpty())
        setupCount(model)
        divider.visibility = View.GONE
    }

    /**
     * Identical to the top-level state except that the action button replaces the checkbox and the
     * expand indicator is always hidden.
     */
    private fun setupOffForceStopState(model: ExpandableItem) {
        val heightBottom = context.resources.getDimensionPixelSize(R.dimen.height_bottom_expandable_trash_item)
        setupView(R.drawable.bg_section_item_clear_trash_top, marginTop = heightBottom)
        setupPreviewIcon(View.GONE, 0)
        setupRlContent(marginLeft = heightBottom, paddingBottom = 0)
        setupRlAction(model.selected, heightBottom, true, model.isAdvancedList)
        setupTitle(model.trashItem.name, true, R.dimen.text_size_title_clear_memory_large, R.drawable.ic_info_small, onClickInfoListener)
        setupDescription(model.note)
        setExpanded(model.expanded, false)
        setupCount(model)
        divider.visibility = View.GONE
    }

    /**
     * Like setupAllOtherState, but the preview icon has no padding.
     */
    private fun setupItemWithPreviewState(model: ExpandableItem) {
        setupView(level = model.level)
        setupPreviewIcon(View.VISIBLE, 0, model.trashItem)
        setupRlContent(marginLeft = 0, paddingBottom = context.resources.getDimensionPixelSize(R.dimen.height_bottom_expandable_trash_item))
        setupRlAction(model.selected, 0, isAdvancedList = model.isAdvancedList)
        setupTitle(model.trashItem.name, false, R.dimen.text_size_title_clear_memory, 0, onClickExpandListener)
        setupDescription(model.note)
        setExpanded(model.expanded, !model.trashItem.processList.isEmpty())
        setupCount(model)
        divider.visibility = View.VISIBLE
    }

    /**
     * When visibility is false the indicator is hidden and its rotation is left unchanged.
     */
    private fun setExpanded(expanded: Boolean, visibility: Boolean) {
        if (visibility) {
            expandedIndicator?.rotation = if (expanded) 180f else 0f
            expandedIndicator?.visibility = View.VISIBLE
        } else {
            expandedIndicator?.visibility = View.GONE
        }
    }
}
