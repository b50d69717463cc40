/*
 * Renders one trash category as a card with a title showing its name and size, plus a four-column
 * grid of preview tiles, or a locked message with a button when the category has no entries.
 * Setting a non-null model calls updateView, which builds the tile list and swaps it into the
 * adapter. prepareView creates that adapter and wires the clicks, so it must run before a model is
 * set, or the tile list is built and then dropped. Taps on the card and actions from tiles all
 * reach the listener as action 17 with the current model. Only the enable button sends other
 * codes.
 */
package code.data.items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import code.data.FileItem
import code.data.ProcessInfo
import code.data.TrashType
import code.data.TrashType.Type.APP_DATA
import code.data.TrashType.Type.CACHE
import code.data.TrashType.Type.DUPLICATE_FILES
import code.data.TrashType.Type.HIDDEN_CACHE
import code.data.TrashType.Type.UNUSED_APPS
import code.data.adapters.base.FlexibleModelAdapter
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.bindView
import code.utils.interfaces.IModelView
import code.utils.interfaces.IModelView.Listener
import code.utils.permissions.PermissionType
import code.utils.tools.FileTools
import code.utils.tools.Tools

import com.belreren.R

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager

import java.io.File

class OfferClearTrashItemView<T : OfferClearTrashItem> : BaseRelativeLayout, IModelView<T>, Listener, ItemListener {

    private val findingList: RecyclerView by bindView(R.id.findingList)
    private val itemContent: LinearLayoutCompat by bindView(R.id.itemContent)
    private val vRecyclerOverlay: View by bindView(R.id.vRecyclerOverlay)
    private val itemTitle: AppCompatTextView by bindView(R.id.itemTitle)

    private val btnOn: AppCompatButton by bindView(R.id.btnOn)
    private val lockText: TextView by bindView(R.id.lockText)

    /**
     * Stays null until prepareView or setAdapter sets it. While it is null, updateView still sets
     * the title and visibilities but never shows the tiles.
     */
    private var adapter: FlexibleModelAdapter<FileItemInfo>? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    /**
     * A null model is stored without touching the views, so the card keeps showing the previous
     * content.
     */
    override var model: T? = null
        set(value) {
            field = value
            if (value != null) {
                updateView(value)
            }
        }

    override var listener: Listener? = null

    /**
     * Categories CACHE, APP_DATA, HIDDEN_CACHE and UNUSED_APPS get type 4 without reading the
     * disk. Any other category reads its first path, so it needs at least one entry in pathList. A
     * path that no longer exists gets type 6 instead of a detected type.
     */
    private fun convertProcessInfoToFileItem(pInfo: ProcessInfo, trashType: TrashType): FileItem {
        val fileType: Int = when (trashType.trashType) {
            CACHE, APP_DATA, HIDDEN_CACHE, UNUSED_APPS -> 4
            else -> {
                val pathFile = File(pInfo.pathList.get(0))
                if (pathFile.exists()) FileTools.getFileType(pathFile)
                else 6
            }
        }
        val fileItem = FileItem(pInfo.pathList.firstOrNull() ?: "", type = fileType, name = pInfo.appName)
        pInfo.preview?.let { fileItem.preview = it }
        return fileItem
    }

    /**
     * Builds a tile with no path for an APP_DATA sub-entry, named after the trash type and showing
     * its preview when one exists.
     */
    private fun convertTrashTypeToFileItem(trashType: TrashType): FileItem {
        val fileType: Int = when (trashType.trashType) {
            CACHE, APP_DATA, HIDDEN_CACHE -> 4
            else -> 6
        }
        val fileItem = FileItem("", type = fileType, name = trashType.name)
        trashType.preview?.let { fileItem.preview = it }
        return fileItem
    }

    /**
     * Returns true when the caller must not add the tile itself. The count comes from
     * expandableItemsList for APP_DATA and DUPLICATE_FILES, and from processList otherwise. With 7
     * entries, calls 1 to 3 return false and add normal tiles. Call 4 sees three tiles and adds a
     * counter tile with moreFiles 7 - 3 = 4. Calls 5 to 7 return true. With exactly 4 entries, all
     * four tiles are normal.
     */
    private fun tryAddMoreItem(itemList: ArrayList<FileItemInfo>, fileItem: FileItem, trashType: TrashType): Boolean {
        val size: Int
        when (trashType.trashType) {
            APP_DATA,
            DUPLICATE_FILES -> size = trashType.expandableItemsList.size
            else -> size = trashType.processList.size
        }
        // with more than four entries the fourth tile shows the count of the remaining ones
        if (size > 4 && 3 == itemList.size) {
            // The fourth entry's own file item becomes the picture behind the counter tile.
            val moreFileItem = fileItem
            val currentItem = FileItemWrapper(file = moreFileItem,
                    moreFiles = (size - 3))
            itemList.add(FileItemInfo(currentItem))
            return true
        }
        // entries after the counter tile are covered by its count and are not shown
        if (size > 4 && itemList.size > 3) {
            return true
        }
        return false
    }

    /**
     * Expansion is only logged and changes no views.
     */
    override fun animateExpand(expanded: Boolean) {
        Tools.log(TAG, "animateExpand")
    }

    fun getAdapter(): FlexibleModelAdapter<FileItemInfo>? {
        return adapter
    }

    /**
     * Every action from a tile is replaced by action 17 carrying this card's model. The incoming
     * action and model are ignored, and nothing is sent if the model or the listener is null.
     */
    override fun onModelAction(action: Int, model: Any?) {
        Tools.log(TAG, "-onModelAction- (" + action + ")")
        when (action) {
            else -> {
                this.model?.apply model@{
                    this@OfferClearTrashItemView.listener?.apply {
                        val type = 17
                        this.onModelAction(type, this@model)
                    }
                }
            }
        }
    }

    override fun onUpdateView() {
        Tools.log(TAG, "onUpdateView")
    }

    /**
     * The adapter gets this view as both of its callback arguments, so tile events come back to
     * onModelAction. The grid uses 4 spans, which matches the four-tile cap in tryAddMoreItem.
     */
    override fun prepareView() {
        Tools.log(TAG, "prepareView")
        adapter = FlexibleModelAdapter(ArrayList(), this, this)
        findingList?.run {
            val spanCount = 4
            layoutManager = SmoothScrollGridLayoutManager(this@OfferClearTrashItemView.context, spanCount)
        }
        findingList?.run {
            adapter = this@OfferClearTrashItemView.adapter
        }
        findingList?.run {
            setHasFixedSize(true)
        }
        findingList?.run {
            itemAnimator = DefaultItemAnimator()
        }
        findingList?.run {
            // Adds an offset of 4 around view_file_item tiles, including the outer edges of the
            // grid.
            addItemDecoration(
                    FlexibleItemDecoration(this@OfferClearTrashItemView.context).addItemViewType(R.layout.view_file_item, 4).withEdge(true))
        }
        itemContent?.run {
            setOnClickListener {
                model?.apply model@{
                    this@OfferClearTrashItemView.listener?.apply {
                        val type = 17
                        this.onModelAction(type, this@model)
                    }
                }
            }
        }
        // The overlay covers the grid, so a tap on the tiles opens the category just like a tap on
        // the content does.
        vRecyclerOverlay?.run {
            setOnClickListener {
                model?.apply model@{
                    this@OfferClearTrashItemView.listener?.apply {
                        val type = 17
                        this.onModelAction(type, this@model)
                    }
                }
            }
        }
    }

    fun setAdapter(adapter: FlexibleModelAdapter<FileItemInfo>?) {
        this.adapter = adapter
    }

    /**
     * Picks one of three states: processList when it is non-empty, otherwise expandableItemsList,
     * otherwise the locked state. Both list states show the grid and overlay and hide the lock
     * text and button.
     */
    fun updateView(item: OfferClearTrashItem) {
        Tools.log(TAG, "updateView")
        itemTitle?.run {
            // Non-breaking spaces keep the size number and its unit on the same line.
            text = Res.getStringFormatted(R.string.name_with_size, item.name,
                    FileTools.humanReadableByteCountSimple(this@OfferClearTrashItemView.context, item.size)
                            .replace(" ", "\u00a0"))
        }
        val itemList = ArrayList<FileItemInfo>()
        if (item.trashType.processList.isNotEmpty()) {
            lockText?.run {
                visibility = View.GONE
            }
            findingList?.run {
                visibility = View.VISIBLE
            }
            vRecyclerOverlay?.run {
                visibility = View.VISIBLE
            }
            itemTitle?.run {
                visibility = View.VISIBLE
            }
            btnOn?.run {
                visibility = View.GONE
            }
            for (info in item.trashType.processList) {
                val fileItem = convertProcessInfoToFileItem(info, item.trashType)
                if (tryAddMoreItem(itemList, fileItem, item.trashType)) {
                    continue
                }
                val currentItem = FileItemWrapper(file = fileItem)
                itemList.add(FileItemInfo(currentItem))
            }
        } else if (item.trashType.expandableItemsList.isNotEmpty()) {
            lockText?.run {
                visibility = View.GONE
            }
            findingList?.run {
                visibility = View.VISIBLE
            }
            vRecyclerOverlay?.run {
                visibility = View.VISIBLE
            }
            itemTitle?.run {
                visibility = View.VISIBLE
            }
            btnOn?.run {
                visibility = View.GONE
            }
            // Each APP_DATA sub-entry becomes a tile from its own name and preview. Each
            // DUPLICATE_FILES group is shown by its first process, so every group needs a
            // non-empty processList. Other categories add no tiles here.
            for (type in item.trashType.expandableItemsList) {
                when (item.trashType.trashType) {
                    APP_DATA -> {
                        val fileItem = convertTrashTypeToFileItem(type)
                        if (tryAddMoreItem(itemList, fileItem, item.trashType)) {
                            continue
                        }
                        val currentItem = FileItemWrapper(file = fileItem)
                        itemList.add(FileItemInfo(currentItem))
                    }
                    DUPLICATE_FILES -> {
                        val fileItem = convertProcessInfoToFileItem(type.processList[0], item.trashType)
                        if (tryAddMoreItem(itemList, fileItem, item.trashType)) {
                            continue
                        }
                        val currentItem = FileItemWrapper(file = fileItem)
                        itemList.add(FileItemInfo(currentItem))
                    }
                    else -> {
                    }
                }
            }
        } else {
            // In the locked state itemList stays empty, so the adapter update below clears any
            // earlier tiles.
            lockText?.run {
                visibility = View.VISIBLE
            }
            btnOn?.run {
                visibility = View.VISIBLE
            }
            lockText?.text = Res.getStringById(R.string.on_statistics_for_memory_description)
            findingList?.run {
                visibility = View.GONE
            }
            vRecyclerOverlay?.run {
                visibility = View.GONE
            }
            // The generic description is replaced by one that names the item when the usage
            // statistics permission is missing.
            if (!PermissionType.STATISTICS.isGranted(context)) {
                lockText?.text = Res.getStringFormatted(R.string.on_statistics_for_memory_with_item_name_description,
                        item.name)
            }
            itemTitle?.run {
                visibility = View.GONE
            }
            btnOn?.run {
                // Sends action 14 for UNUSED_APPS and 10 for every other category. The clicked
                // button is passed in place of the model.
                setOnClickListener {
                    when (item.trashType.trashType) {
                        UNUSED_APPS ->
                            listener?.onModelAction(14, it)
                        else ->
                            listener?.onModelAction(10, it)
                    }
                }
            }
        }
        // Each update registers this view as the item's listener, replacing any earlier one.
        item.listener = this
        // This runs for every state, so an empty list clears the grid when there is nothing to
        // show.
        adapter?.run {
            updateDataSet(itemList)
        }
    }

}
