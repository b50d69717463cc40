/*
 * Renders one InteriorItem row with an icon, the app name, a selection mark and a background
 * colour chosen by nesting level. Assigning model runs updateView and then registers this view as
 * the item's listener, so the item holds a reference back to it. onUpdateView later refreshes only
 * the selection mark from the current model. The icon comes from a file-type preview picked
 * through FileTools, or from loadIConFromValue when the item already has a preview, has no path or
 * has an unmatched type code; that loader falls back to the default app drawable on any error.
 */
package code.data.items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.lazyView
import code.utils.tools.FileTools
import code.utils.tools.loadAny
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R
import java.io.File

class InteriorProcessItemView : BaseTrashItemView<InteriorItem>, InteriorItemListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val selectedApp: ImageView by lazyView(R.id.selectedApp)
    private val iconApp: ImageView by lazyView(R.id.iconApp)
    private val nameApp: TextView by lazyView(R.id.nameApp)

    /**
     * Setting null only clears the field: the widgets keep showing the previous item, and that
     * item still points to this view as its listener.
     */
    override var model: InteriorItem? = null
        set(value) {
            field = value
            if (value != null) {
                updateView(value)
                value.listener = this
            }
        }

    override var listener: IModelView.Listener? = null

    /**
     * The objectKey signature becomes part of Glide's cache key, so a changed key forces a fresh
     * load instead of a cached image. The default app drawable is both placeholder and error
     * image, and it is set directly if the call throws.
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
        if (!isInEditMode) {

        }
    }

    fun updateView(data: InteriorItem) {
        // Only the first path is inspected. With an empty list, file is null, so a non-duplicate
        // icon comes from loadIConFromValue.
        val file = if (data.process.pathList.isEmpty()) null else File(data.process.pathList[0])
        //iconApp visability setup
        if (data.isDuplicate()) {
            iconApp.visibility = View.GONE
        } else {
            iconApp.visibility = View.VISIBLE
            iconApp.alpha = 1F
            if (data.process.preview == null && file != null) {
                // Codes 0, 1 and 4 go to the video, image and app preview calls, and 3, 5 and 6 to
                // fixed drawables. Any other code uses the stored preview.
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
        selectedApp.isSelected = data.selected
        // Level 1 rows get the third background colour, and every other level gets the second.
        if (data.level == 1) {
            setBackgroundColor(Res.statics.getColor(R.color.bg_cleaner_item_3))
        } else {
            setBackgroundColor(Res.statics.getColor(R.color.bg_cleaner_item_2))
        }
    }
}
