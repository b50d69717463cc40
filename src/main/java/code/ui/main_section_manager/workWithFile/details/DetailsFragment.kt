/*
 * Shows the details of one file item: its path, type, size, last-modified date, resolution, object
 * count and a preview image, along with buttons to open the file or close the screen. The item
 * comes from newInstance, which stores it in the companion object, so each instance shows the item
 * most recently passed. Once the view is ready, the fragment fills each field through a presenter
 * callback and hides rows whose value is absent. It then loads the preview and logs an analytics
 * event. The host must be a FileWorkActivity, because getContext casts the activity to that type.
 */
package code.ui.main_section_manager.workWithFile.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import code.data.FileItem
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.FileTools
import code.utils.tools.loadAny
import code.utils.tools.loadUrl
import code.utils.tools.Tools
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.common.util.IOUtils
import com.belreren.R
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.InputStream
import javax.inject.Inject

class DetailsFragment : BaseListFragment<IFlexible<*>>(), DetailsContract.View {

    override val TAG: String = DetailsFragment::class.java.simpleName
    override fun getLayoutResId(): Int = R.layout.dialog_fragment_detail

    private val cancelButton: AppCompatButton by bindView(R.id.fileActionCancelBtn)
    private val openButton: AppCompatButton by bindView(R.id.fileActionOpenBtn)

    private val pathValue: AppCompatTextView by bindView(R.id.pathValue)
    private val copyPathButton: AppCompatImageView by bindView(R.id.iconCopyPathBtn)

    private val typeValue: AppCompatTextView by bindView(R.id.typeValue)

    private val sizeLine: LinearLayoutCompat by bindView(R.id.sizeLine)
    private val sizeValue: AppCompatTextView by bindView(R.id.sizeValue)

    private val changeValue: AppCompatTextView by bindView(R.id.changeValue)

    private val resolutionLine: LinearLayoutCompat by bindView(R.id.resolutionLine)
    private val resolutionValue: AppCompatTextView by bindView(R.id.resolutionValue)

    private val objectCountLine: LinearLayoutCompat by bindView(R.id.objectCountLine)
    private val objectCountValue: AppCompatTextView by bindView(R.id.objectCountValue)

    private val iconFile: AppCompatImageView by bindView(R.id.iconFile)

    @Inject
    lateinit var presenter: DetailsContract.Presenter

    /**
     * A null or different activity makes this cast throw.
     */
    override fun getContext(): FileWorkActivity = activity as FileWorkActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflaterView = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return inflaterView
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectDetailsFragment(this)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        cancelButton.setOnClickListener { activity?.finish() }
        // A false result from openFile closes the hosting activity.
        openButton.setOnClickListener { if (!presenter.openFile(currentItem)) activity?.finish() }
        updateButtons()
        // A null item passes a null path to the clipboard helper.
        copyPathButton.setOnClickListener { Tools.copyToClipboard(getContext(), currentItem?.path, getString(R.string.text_copy_to_clipboard)) }
        pathValue.text = currentItem?.path
        presenter.getType(currentItem) { typeValue.text = it }
        presenter.getSize(currentItem) {
            // Items of type 3 with no positive size hide the row. For example, 0 bytes on an item
            // of type 3 is hidden, while 0 bytes on an item of any other type shows as a formatted
            // zero.
            if (it <= 0L && currentItem?.type == 3) {
                sizeLine.visibility = View.GONE
            } else {
                val context: FileWorkActivity? = getContext()
                if (context != null) {
                    sizeLine.visibility = View.VISIBLE
                    sizeValue.text = FileTools.humanReadableByteCount(context, it)
                }
            }
        }
        presenter.getLastModified(currentItem, getContext()) { changeValue.text = it }
        presenter.getResolution(currentItem) {
            // A null result hides the whole row instead of showing an empty value.
            if (it != null) {
                resolutionLine.visibility = View.VISIBLE
                resolutionValue.text = it
            } else {
                resolutionLine.visibility = View.GONE
            }
        }
        presenter.getObjectCount(currentItem) {
            if (it != null) {
                objectCountLine.visibility = View.VISIBLE
                objectCountValue.text = it
            } else {
                objectCountLine.visibility = View.GONE
            }
        }
        loadPreview()
        logDetailsEvent()
    }

    private fun updateButtons() {
        // Without an item, the buttons keep the texts and visibility from the layout.
        currentItem ?: return
        if (presenter.canOpen(currentItem ?: return)) {
            openButton.text = Res.getString(R.string.desc_open_features_file_dialog)
            cancelButton?.visibility = View.VISIBLE
        } else {
            // When the file cannot be opened, the open button takes the cancel label and the
            // separate cancel button is hidden, but its click still goes through openFile.
            openButton.text = Res.getString(R.string.btn_cancel)
            cancelButton?.visibility = View.GONE
        }
    }

    private fun loadPreview() {
        val cont: FileWorkActivity? = getContext()

        // A preview is shown only for items of type 0 or 1 that carry one; in every other case the
        // icon is hidden.
        if (currentItem?.preview != null && cont != null && (currentItem?.type == 1 || currentItem?.type == 0)) {
            iconFile.visibility = View.VISIBLE
            // Placeholder and error share the default image drawable, so a failed load looks the
            // same as one still in progress.
            val options = RequestOptions()
                    .centerCrop()
                    .placeholder(ContextCompat.getDrawable(cont, R.drawable.ic_image_def))
                    .error(ContextCompat.getDrawable(cont, R.drawable.ic_image_def))
                    .priority(Priority.HIGH)
            val any = currentItem?.preview
            // Any other preview type leaves the icon visible with no load started.
            when (any) {
                is String -> {
                    // an empty preview path falls back to the file's own path
                    val path = any.takeIf { it.isNotEmpty() } ?: currentItem!!.path
                    loadUrl(cont, path, iconFile, options)
                }
                is InputStream -> {
                    // The stream is read to its end into memory before the bytes are handed to the
                    // loader.
                    val bytes = IOUtils.toByteArray(any)
                    loadAny(cont, bytes, iconFile, options)
                }
                is ByteArray -> {
                    loadAny(cont, any, iconFile, options)
                }
            }
        } else {
            iconFile.visibility = View.GONE
        }
    }

    private fun logDetailsEvent() {
        // A null item puts the literal text null into the screen name.
        val screenName = "${Label.fileDetails()} ${currentItem?.name}"
        val bundleDedic = Bundle().apply {
            putString("screen_name", screenName)
            putString("category", Category.file())
            putString("label", Label.fileDetails())
        }
        Tools.trackAction(Action.openScreen(), bundleDedic)
    }

    companion object {
        private var currentItem: FileItem? = null

        fun newInstance(fileItem: FileItem?): DetailsFragment {
            // Passing null leaves the screen with no item: the buttons keep their defaults, the
            // path is empty and the preview is hidden.
            currentItem = fileItem
            return DetailsFragment()
        }
    }
}
