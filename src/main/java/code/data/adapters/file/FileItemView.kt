/*
 * Draws one list row for a FileItemWrapper and reports taps on it back to a listener. Assigning
 * model calls bindModel, which first sets the selection box from selectedMode and hides the play
 * and badge icons. It then branches on file.type to set the name text, the sizes of the icon
 * container and icon, and the icon itself, through setupItem, Glide options or FileTools preview
 * helpers. A folder that matches no known storage directory can also get a badge with the icon of
 * the app whose package folders contain its path. prepareView must run once to attach the click
 * handlers, and setActivated keeps the selection box in step with the view's activated state.
 */
package code.data.adapters.file

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import code.data.FileItem
import code.ui.widget.BaseLinearLayout
import code.utils.Res
import code.utils.consts.getPackageFolders
import code.utils.bindView
import code.utils.interfaces.IModelView
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import code.utils.tools.loadAny
import code.utils.tools.loadUrl
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R
import java.io.File

class FileItemView : BaseLinearLayout, IModelView<FileItemWrapper> {

    /**
     * The setter stores the value and then rebinds, so every assignment redraws the row, even one
     * that repeats the current model.
     */
    override var model: FileItemWrapper? = null
        set(value) {
            field = value
            bindModel(value)
        }
    override var listener: IModelView.Listener? = null

    private val selectedFile: ImageView by bindView(R.id.selectedFile)
    private val iconPlay: ImageView by bindView(R.id.iconPlay)
    private val additionalIconFile: ImageView by bindView(R.id.additionalIconFile)
    private val iconFile: ImageView by bindView(R.id.iconFile)
    private val rlIconFile: RelativeLayout by bindView(R.id.rlIconFile)
    private val nameFile: TextView by bindView(R.id.nameFile)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun bindModel(value: FileItemWrapper?) {
        // A null model is still stored, so model reads null, but the views keep whatever the
        // last non-null model drew.
        value ?: return

        // Any selectedMode other than 0 or 1 leaves the selection box as the previous bind left
        // it.
        when (value.selectedMode) {
            0 -> selectedFile.visibility = View.GONE
            1 -> selectedFile.visibility = View.VISIBLE
        }

        // Both icons are hidden at the start of every bind, so an icon shown for an earlier model
        // does not carry over. Only the type 0 branch and trySetAdditionalIcon turn them back on.
        iconPlay?.visibility = View.GONE
        additionalIconFile?.visibility = View.GONE

        when (value.file.type) {
            2 -> {
                // The child count is appended only when it is above zero, so a name "Camera" with
                // 12 children shows as "Camera (12)". The preview is then loaded as a URL string.
                setupItem(value.file.name, R.dimen.size_icon_big_with_selection, R.dimen.size_icon_big,
                        size = value.file.countChildren, filePath = value.file.path)
                // Glide crops to the center, uses the same large default image as placeholder and
                // error drawable, and runs the load at high priority.
                val options = RequestOptions()
                        .centerCrop()
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_image_def_big))
                        .error(ContextCompat.getDrawable(context, R.drawable.ic_image_def_big))
                        .priority(Priority.HIGH)
                loadUrl(context, value.file.preview as String, iconFile, options)
            }
            0 -> {
                iconPlay?.visibility = View.VISIBLE
                setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small, filePath = value.file.path)
                // An empty String preview falls back to the file path, so the video preview is
                // built from the file itself. Any other preview value is passed on unchanged.
                val preview = if (value.file.preview is String && (value.file.preview as String).isEmpty()) {
                    value.file.path
                } else value.file.preview
                FileTools.setPreviewForVideo(preview, context, iconFile)
            }
            4 -> {
                // The default app icon is set before setupItem. If the preview below resolves to
                // null, no preview load is started.
                iconFile?.setImageResource(R.drawable.ic_app_default)
                setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small, filePath = value.file.path)
                // isBlank treats a whitespace-only preview as missing too. In that case the icon
                // is read from the APK at the file path.
                val preview = if (value.file.preview is String && (value.file.preview as String).isBlank()) {
                    FileTools.getApkIconByPath(value.file.path)
                } else value.file.preview
                if (preview != null) {
                    FileTools.setPreviewForApp(preview, context, iconFile)
                }
            }
            5 -> setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small, R.drawable.ic_music_file, filePath = value.file.path)
            1 -> {
                setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small, filePath = value.file.path)
                val filePath = value.file.path
                // An empty path gives no File, which forces the loadIconFromValue branch below.
                val file = if (filePath.isEmpty()) null else File(filePath)
                iconFile.visibility = View.VISIBLE
                iconFile?.alpha = 1f
                // Any preview other than "" is loaded directly, including null or non-String
                // values. Only an empty preview with a usable path asks getFileType which preview
                // helper to use.
                if (value.file.preview != "" || file == null) {
                    loadIconFromValue(value.file)
                } else {
                    // Codes 0, 1, 3, 4, 5 and 6 each pick a preview helper or a fixed icon. Code 2
                    // and any other code fall back to loadIconFromValue.
                    when (FileTools.getFileType(file)) {
                        0 -> FileTools.setPreviewForVideo(file.path, context, iconFile)
                        1 -> FileTools.setPreviewForImage(file.path, context, iconFile)
                        3 -> FileTools.setIconPreview(iconFile, context, R.drawable.ic_folder_def, null, FileTools.getTransparent(file.path))
                        4 -> FileTools.setPreviewForApp(file.path, context, iconFile)
                        5 -> FileTools.setIconPreview(iconFile, context, R.drawable.ic_music_file, null, FileTools.getTransparent(file.path))
                        6 -> FileTools.setIconPreview(iconFile, context, R.drawable.ic_file_def, null, FileTools.getTransparent(file.path))
                        else -> loadIconFromValue(value.file)
                    }
                }
            }
            3 -> {
                val path = value.file.path
                // The path must equal one of the cache directory paths exactly. A subfolder or a
                // differently written path does not match and goes to setFolderIcon. The
                // ringtones, alarms, notifications and podcasts directories share the music folder
                // icon.
                when (path) {
                    StorageTools.getCacheDCIMDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_pictures_folder, filePath = value.file.path)
                    }
                    StorageTools.getCacheDownloadsDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_download_folder, filePath = value.file.path)
                    }
                    StorageTools.getCacheMoviesDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_movies_folder, filePath = value.file.path)
                    }
                    StorageTools.getCachePicturesDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_images_folder, filePath = value.file.path)
                    }
                    StorageTools.getCacheAndroidDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_settings_folder, filePath = value.file.path)
                    }
                    StorageTools.getCacheDocumentsDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_documents_folder, filePath = value.file.path)
                    }
                    StorageTools.getCacheMusicDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_music_folder, filePath = value.file.path)
                    }
                    StorageTools.getCacheRingtonesDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_music_folder, filePath = value.file.path)
                    }
                    StorageTools.getCacheAlarmsDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_music_folder, filePath = value.file.path)
                    }
                    StorageTools.getCacheNotificationsDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_music_folder, filePath = value.file.path)
                    }
                    StorageTools.getCachePodcastsDirPath() -> {
                        setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                                iconPreview = R.drawable.ic_music_folder, filePath = value.file.path)
                    }
                    else -> {
                        // This is the only branch that can show the owning-app badge.
                        setFolderIcon(value.file.path, value.file.name)
                    }
                }
            }
            // Section rows ignore the file name and path. They show a localized title at the
            // larger section dimensions.
            7 -> setupItem(Res.getStringById(R.string.text_main_section_music), R.dimen.size_icon_manager_section_item_with_selection, R.dimen.size_icon_manager_section_item, iconPreview = R.drawable.ic_music)
            8 -> setupItem(Res.getStringById(R.string.text_main_section_video), R.dimen.size_icon_manager_section_item_with_selection, R.dimen.size_icon_manager_section_item, iconPreview = R.drawable.ic_videos)
            9 -> setupItem(Res.getStringById(R.string.text_main_section_images), R.dimen.size_icon_manager_section_item_with_selection, R.dimen.size_icon_manager_section_item, iconPreview = R.drawable.ic_images)
            10 -> setupItem(Res.getStringById(R.string.text_main_section_apps), R.dimen.size_icon_manager_section_item_with_selection, R.dimen.size_icon_manager_section_item, iconPreview = R.drawable.ic_apps)
            11 -> setupItem(Res.getStringById(R.string.text_internal_memory), R.dimen.size_icon_manager_section_item_with_selection, R.dimen.size_icon_manager_section_item, iconPreview = R.drawable.ic_folder_internal_memory)
            12 -> setupItem(Res.getStringById(R.string.text_flash_memory), R.dimen.size_icon_manager_section_item_with_selection, R.dimen.size_icon_manager_section_item, iconPreview = R.drawable.ic_folder_sdcard)
            13 -> setupItem(Res.getStringById(R.string.text_main_section_cloud), R.dimen.size_icon_manager_section_item_with_selection, R.dimen.size_icon_manager_section_item, iconPreview = R.drawable.ic_cloud)
            14 -> {
                // The cloud entry is chosen by comparing the name with localized string resources.
                // Any other name gets the generic file icon. Type 17 below uses the same test with
                // different drawables.
                when (value.file.name) {
                    Res.getStringById(R.string.one_drive_name) -> setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                            iconPreview = R.drawable.ic_one_drive_folder, filePath = value.file.path)
                    Res.getStringById(R.string.drop_box_name) -> setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                            iconPreview = R.drawable.ic_drop_box_folder, filePath = value.file.path)
                    else -> setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                            iconPreview = R.drawable.ic_file_def, filePath = value.file.path)
                }
            }
            15 -> setupItem(Res.getStringById(R.string.text_main_section_file_pc), R.dimen.size_icon_manager_section_item_with_selection, R.dimen.size_icon_manager_section_item, iconPreview = R.drawable.ic_files_pc)
            16 -> setupItem(Res.getStringById(R.string.text_main_section_cloud), R.dimen.size_icon_manager_section_item_with_selection, R.dimen.size_icon_manager_section_item, iconPreview = R.drawable.ic_cloud)
            17 -> {
                when (value.file.name) {
                    Res.getStringById(R.string.one_drive_name) -> setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                            iconPreview = R.drawable.ic_onedrive, filePath = value.file.path)
                    Res.getStringById(R.string.drop_box_name) -> setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                            iconPreview = R.drawable.ic_dropbox_icon, filePath = value.file.path)
                    else -> setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                            iconPreview = R.drawable.ic_file_def, filePath = value.file.path)
                }
            }
            19 -> setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small, iconPreview = R.drawable.ic_folder_def, filePath = value.file.path)
            20 -> setupItem(Res.getStringById(R.string.text_main_saved_wallpapers), R.dimen.size_icon_manager_section_item_with_selection, R.dimen.size_icon_manager_section_item, iconPreview = R.drawable.ic_folder_wallpaper)
            // Type 21 sets nothing more, so the name and icon keep whatever the previous bind
            // drew.
            21 -> {
            }
            else -> setupItem(value.file.name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small, R.drawable.ic_file_def, filePath = value.file.path)
        }
    }

    /**
     * Returns the first element of the first pair from getPackageFolders where folderPath contains
     * the internal storage root, "/" and one of that pair's relative paths. It returns "" when
     * nothing matches. Because it uses contains, deeper subfolders match too: with root
     * "/storage/emulated/0" and relative path "Foo", "/storage/emulated/0/Foo/bar" matches.
     */
    private fun checkIfFolderBelongsApp(folderPath: String): String {
        val sharedPath = StorageTools.getInternalStoragePathM()
        getPackageFolders().forEach { packageData ->
            packageData.second.forEach { path ->
                if (folderPath.contains(sharedPath + "/" + path)) return packageData.first
            }
        }
        return ""
    }

    /**
     * The Glide signature comes from getObjectKey, so cached images are keyed by it as well as by
     * the source. Any Throwable thrown while starting the load puts a fixed drawable into the icon
     * instead.
     */
    private fun loadIconFromValue(value: FileItem) {
        try {
            loadAny(context, value.preview, iconFile, RequestOptions()
                    .centerCrop()
                    .signature(value.getObjectKey())
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                    .error(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                    .priority(Priority.HIGH)
            )
        } catch (ignored: Throwable) {
            iconFile.setImageDrawable(Res.getContext().getDrawable(R.drawable.bg_btn_action_selected))
        }
    }

    private fun setFolderIcon(path: String, name: String) {
        // The generic folder icon is always set first. The badge is then layered on top only when
        // an owning app is found.
        setupItem(name, R.dimen.size_icon_small_with_selection, R.dimen.size_icon_small,
                iconPreview = R.drawable.ic_folder_def, filePath = path)
        trySetAdditionalIcon(path)
    }

    // Shows the icon of the app that owns the folder, if any
    private fun trySetAdditionalIcon(path: String) {
        // An empty string means no owner. A null icon from getAppIcon also leaves the badge
        // hidden, as bindModel left it.
        val folder2 = checkIfFolderBelongsApp(path)
        if (folder2.isNotEmpty()) {
            val bmp = Tools.getAppIcon(folder2)
            if (bmp != null) {
                additionalIconFile?.visibility = View.VISIBLE
                FileTools.setPreviewForApp(bmp, context, additionalIconFile)
            }
        }
    }

    /**
     * The icon is resized only when its layout params are RelativeLayout params. A null drawable
     * changes the size alone and leaves the image and alpha as they were.
     */
    private fun setIconPreview(res: Drawable?, size: Int, alpha: Float = 1f) {
        val params = iconFile?.layoutParams as? RelativeLayout.LayoutParams
        params?.height = size
        params?.width = size
        iconFile?.layoutParams = params
        iconFile?.invalidate()
        res?.let {
            iconFile?.setImageDrawable(it)
            iconFile.alpha = alpha
        }
    }

    private fun setParentPreview(size: Int) {
        // Sizes the square container around the icon in pixels. The cast expects a LinearLayout
        // parent.
        val params = rlIconFile?.layoutParams as? LinearLayout.LayoutParams
        params?.height = size
        params?.width = size
        rlIconFile?.layoutParams = params
    }

    /**
     * Dimension ids are turned into pixels with getDimension and truncated by toInt, so 40.6 px
     * becomes 40. The icon drawable and size go to FileTools.setIconPreview, and iconPreview may
     * be null there.
     */
    private fun setupItem(text: String, sizeParent: Int, sizeIcon: Int, iconPreview: Int? = null, size: Int = 0, filePath: String? = null) {
        var name = text
        if (size > 0) name += " ($size)"
        nameFile?.text = name
        setParentPreview(Res.getResources2().getDimension(sizeParent).toInt())
        FileTools.setIconPreview(iconFile, context, iconPreview, Res.getResources2().getDimension(sizeIcon).toInt())
    }

    /**
     * Works like setupItem but takes a Drawable and shows no count. It sizes the icon through the
     * local setIconPreview.
     */
    private fun setupItemDr(text: String, sizeParent: Int, sizeIcon: Int, iconPreview: Drawable? = null) {
        var name = text
        nameFile?.text = name
        setParentPreview(Res.getResources2().getDimension(sizeParent).toInt())
        setIconPreview(iconPreview, Res.getResources2().getDimension(sizeIcon).toInt())
    }

    override fun prepareView() {
        // Skips attaching listeners in the layout editor preview.
        if (isInEditMode) return

        // Both handlers read model at click time, so listeners attached once serve every model
        // bound later.
        selectedFile.setOnClickListener {
            model?.let {
                // Action code 5 is sent on every selection tap. The box only toggles itself when
                // selectedSide is 0; otherwise its state is not changed here.
                listener?.onModelAction(5, it)
                if (it.selectedSide == 0) {
                    val wasSelected = selectedFile?.isSelected ?: false
                    selectedFile?.isSelected = !wasSelected
                    // Calling super skips the override below, so the override does not set
                    // visibility or selection a second time. isSelected has already been flipped
                    // on the line above.
                    super.setActivated(!wasSelected)
                }
            }
        }

        setOnClickListener {
            model?.let {
                // A tap on the row sends the row's own type number as the action code.
                listener?.onModelAction(it.file.type, it)
            }
        }
    }

    /**
     * Activating also shows a selection box that selectedMode had hidden. Deactivating clears only
     * the selected state and leaves visibility alone.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        if (activated) {
            if (selectedFile.visibility == View.GONE) selectedFile.visibility = View.VISIBLE
            selectedFile?.isSelected = true
        } else {
            selectedFile?.isSelected = false
        }
    }

}
