/*
 * Renders one InteriorItem row of a trash list with an icon, name, location line, size label,
 * selection checkbox and level-based background. Assigning model runs updateView and registers
 * this view as the item's listener, and onUpdateView later resyncs only the checkbox. prepareView
 * wires the click handlers, which either toggle selection or forward the item to the IModelView
 * listener with an action code. updateView takes the labels mostly from item.process, and for
 * unused apps it replaces the location line with a last-used date.
 */
package code.data.items

import android.content.Context
import android.graphics.Typeface
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import code.data.TrashType
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.lazyView
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getParentPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getStorageRoot
import code.utils.tools.FileTools
import code.utils.tools.loadAny
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R
import java.io.File
import java.util.Date

class InteriorTrashItemView : BaseTrashItemView<InteriorItem>, InteriorItemListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Both faces are loaded once per view at construction and are swapped onto sizeApp depending
     * on whether a real size is known.
     */
    private val typefaceRegular: Typeface? = ResourcesCompat.getFont(context, R.font.roboto_regular)
    private val typefaceMedium: Typeface? = ResourcesCompat.getFont(context, R.font.roboto_medium)
    private val selectedApp: AppCompatImageView by lazyView(R.id.selectedApp)
    private val iconApp: ImageView by lazyView(R.id.iconApp)
    private val nameApp: TextView by lazyView(R.id.nameApp)
    private val baseLevel: RelativeLayout by lazyView(R.id.baseLevel)
    private val path: TextView by lazyView(R.id.path)
    private val sizeApp: TextView by lazyView(R.id.sizeApp)

    override var model: InteriorItem? = null
        set(value) {
            field = value
            if (value != null) {
                updateView(value)
                value.listener = this
            }
        }

    override var listener: IModelView.Listener? = null

    override val selectableView: AppCompatImageView
        get() = selectedApp

    /**
     * Glide keys the cache on objectKey and shows the default app drawable while loading or on
     * failure. If the call throws, the same drawable is set directly.
     */
    private fun loadIConFromValue(value: InteriorItem) {
        try {
            loadAny(context, value.process.preview, iconApp, RequestOptions()
                    .centerCrop()
                    .signature(value.process.objectKey)
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                    .error(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                    .priority(Priority.HIGH)
            )
        } catch (throwable: Throwable) {
            iconApp.setImageDrawable(Res.statics.resources().getDrawable(R.drawable.ic_app_default))
        }
    }

    override fun onUpdateView() {
        model?.let {
            selectedApp.isSelected = it.selected
        }
    }

    override fun prepareView() {
        // Listeners are attached only outside the layout editor, and both clicks do nothing until
        // a model is set.
        if (!isInEditMode) {
            selectedApp.setOnClickListener {
                model?.let {
                    // Selection is flipped on the model first, so the indicator and the listener,
                    // which gets action code 9, both see the new state.
                    it.selected = !it.selected
                    selectedApp.isSelected = it.selected
                    listener?.onModelAction(9, it)
                }
            }
            baseLevel.setOnClickListener {
                model?.let {
                    // Tapping the row body reports action code 16 with the item and leaves
                    // selection unchanged.
                    listener?.onModelAction(16, it)
                }
            }
        }
    }

    fun updateView(data: InteriorItem) {
        // Only the first path is used. An empty list leaves file null, so the icon comes from
        // loadIConFromValue.
        val file = if (data.process.pathList.isEmpty()) null else File(data.process.pathList[0])
        //iconApp visability setup
        if (data.isDuplicate()) {
            iconApp.visibility = View.GONE
        } else {
            iconApp.visibility = View.VISIBLE
            iconApp.alpha = 1F
            if (data.process.preview == null && file != null) {
                // Codes 0, 1 and 4 go to the video, image and app preview calls, and 3, 5 and 6 to
                // the folder, music and file drawables. Any other code uses the stored preview.
                when (FileTools.getFileType(file)) {
                    0 -> FileTools.setPreviewForVideo(file.path, context, iconApp)
                    1 -> FileTools.setPreviewForImage(file.path, context, iconApp)
                    3 -> FileTools.setIconPreview(iconApp, context, R.drawable.ic_folder_def, null, FileTools.getTransparent(file.path))
                    4 -> FileTools.setPreviewForApp(file.path, context, iconApp)
                    5 -> FileTools.setIconPreview(iconApp, context, R.drawable.ic_music_file, null, FileTools.getTransparent(file.path))
                    6 -> FileTools.setIconPreview(iconApp, context, R.drawable.ic_file_def, null, FileTools.getTransparent(file.path))
                    else -> loadIConFromValue(data)
                }
            } else {
                loadIConFromValue(data)
            }
        }
        nameApp.text = data.process.appName
        // A file entry with no package shows its parent folder relative to the storage root, with
        // a trailing slash. For example, parent /root/Download and root /root give /Download/. Any
        // entry with a package shows the temp-files text instead.
        if (data.process.pathList.isNotEmpty() && data.process.appPackage.isEmpty()) {
            path.text = "${data.process.pathList[0].getParentPath().replace(context.getStorageRoot(), "")}/"
            path.visibility = View.VISIBLE
        } else if (data.process.appPackage.isNotEmpty()) {
            path.text = Res.statics.getString(R.string.text_temp_files_apps)
            path.visibility = View.VISIBLE
        } else {
            path.visibility = View.GONE
        }
        selectedApp.isSelected = data.selected
        if (data.process.size > 0) {
            sizeApp.visibility = View.VISIBLE
            sizeApp.text = Res.statics.formatSize(data.process.size)
        } else {
            sizeApp.visibility = View.GONE
        }
        when {
            data.process.size == 0L -> {
                sizeApp.visibility = View.GONE
            }
            data.process.size == -1L -> {
                sizeApp.visibility = View.VISIBLE
                sizeApp.text = Res.statics.getString(R.string.calculated)
                sizeApp.typeface = typefaceRegular
                sizeApp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F)
            }
            else -> {
                sizeApp.visibility = View.VISIBLE
                sizeApp.text = Res.statics.formatSize(data.process.size)
                sizeApp.typeface = typefaceMedium
                sizeApp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
            }
        }
        // Level 1 rows get the third background colour, and every other level gets the second.
        if (data.level == 1) {
            setBackgroundColor(Res.statics.getColor(R.color.bg_cleaner_item_3))
        } else {
            setBackgroundColor(Res.statics.getColor(R.color.bg_cleaner_item_2))
        }
        if (data.trashType == TrashType.Type.UNUSED_APPS) {
            // A lastTimeUsed of -1 keeps the location text set above. Values above the threshold
            // are formatted as month, day and year, and other values show the never text. The
            // visibility of path is left as set earlier.
            if (-1L != data.process.lastTimeUsed) {
               if (data.process.lastTimeUsed > 1222117200000L){
                   path.text = DateFormat.format("MMM dd yyyy",  Date(data.process.lastTimeUsed))
               } else {
                   path.text = Res.statics.getString(R.string.text_never)
               }
            }
        }
    }
}
