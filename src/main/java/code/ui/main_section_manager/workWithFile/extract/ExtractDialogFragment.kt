/*
 * Lets the user choose a folder to extract the archive set by createInstance, and offers skip,
 * replace or rename when the target name is taken. onViewReady clears any earlier browser from the
 * back stack and adds a root MultimediaFragment under FRAGMENT_TAG into faManagerContainer.
 * openFragment pushes deeper browsers, and the back button pops them but not the root. The
 * fragment field is kept pointing at the browser in view so a new folder refreshes it. setupList
 * records basePath and cloudData and shows the target in pathTitle, which getDestinationPath reads
 * back for OK, replace and rename.
 */
package code.ui.main_section_manager.workWithFile.extract

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.FileItem
import code.data.InteractivePath
import code.data.adapters.file.FileItemInfo
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.BaseListFragment
import code.ui.dialogs.TextEditDialog
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isTopEntry
import code.utils.Res
import code.utils.interfaces.IMultimedia
import code.utils.bindView
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.belreren.R
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject

@SuppressLint("ValidFragment")
class ExtractDialogFragment : BaseListFragment<IFlexible<*>>(),
    ExtractDialogContract.View,
    IMultimedia {

    /**
     * The host activity must be a FileWorkActivity; the cast throws otherwise.
     */
    override fun getContext(): FileWorkActivity {
        return activity as FileWorkActivity
    }

    @Inject
    lateinit var presenter: ExtractDialogContract.Presenter

    /**
     * Tags the root browser's back stack entry, so onViewReady can clear it and back navigation
     * can recognise it.
     */
    private val FRAGMENT_TAG = "EXTRACT_FRAGMENT"

    override fun getLayoutResId(): Int = R.layout.dialog_fragment_extract_files

    private val cancelButton by bindView<AppCompatButton?>(R.id.fileActionCancelBtn)
    private val okButton by bindView<AppCompatButton?>(R.id.fileActionOkBtn)
    private val messageText by bindView<AppCompatTextView?>(R.id.tvMessage)
    private val skipButton by bindView<AppCompatButton?>(R.id.btnSkip)
    private val replaceButton by bindView<AppCompatButton?>(R.id.btnReplace)
    private val renameButton by bindView<AppCompatButton?>(R.id.btnRename)
    private val duplicateNameArea by bindView<LinearLayoutCompat?>(R.id.duplicateNameArea)
    private val extractToArea by bindView<RelativeLayout?>(R.id.extractToArea)
    // Container
    private val containerLayout by bindView<RelativeLayout?>(R.id.faContainer)
    private val pathTitle by bindView<AppCompatTextView?>(R.id.pathTitle)
    private val navigationBackButton by bindView<AppCompatImageView?>(R.id.navigationBackBtn)
    private val createFolderButton by bindView<AppCompatImageView?>(R.id.createFolderBtn)

    /**
     * When non-empty, getDestinationPath uses this instead of pathTitle.
     */
    private var extractToDir: String = ""

    /**
     * Folder last reported through setupList. It stays empty until then, and while empty, folder
     * creation does nothing.
     */
    private var basePath: String = ""
    private var cloudData: String = ""
    /**
     * Browser currently in faManagerContainer, refreshed by onFolderCreated.
     */
    private var fragment: MultimediaFragment? = null

    /**
     * Replace main fragment
     */
    private fun replaceFragment(fragment: BaseFragment) {
        // Each pushed browser gets its own unnamed back stack entry, so the navigation back button
        // removes one level at a time.
        fragmentManager?.apply {
            beginTransaction()
                .replace(R.id.faManagerContainer, fragment)
                .addToBackStack(null)
                .commit()
        }
    }

    override fun setupList(
        swipe: SwipeRefreshLayout?,
        list: RecyclerView?,
        fab: FloatingActionButton?,
        typeFragment: Int?,
        title: String,
        path: String,
        albumName: String?,
        cloudData: String,
        withFastExit: Boolean?
    ) {
        basePath = path
        this.cloudData = cloudData
        // An empty path stands for internal storage. With path "/sdcard/Docs" and archive
        // "photos.zip", the title becomes "/sdcard/Docs/photos".
        val basePathReal = if (path.isEmpty()) StorageTools.getInternalStoragePathM() else basePath
        val extractToPath = "$basePathReal/${getFileNameWithoutExtension()}"
        pathTitle?.text = extractToPath
    }

    override fun openFragment(typeFragment: Int, path: String, title: String, cloudData: String) {
        // Keeps the new browser so a later folder creation refreshes the list now in view.
        fragment = MultimediaFragment.createForType(typeFragment, path, this@ExtractDialogFragment, title, cloudData)
        replaceFragment(fragment as BaseFragment)
    }

    override fun showLoading(isShowing: Boolean) {
        getContext().showLoadingDialog(isShowing)
    }

    override fun onFolderCreated(nameDir: String?) {
        Tools.logError(TAG, "updateAfterCreateDir")
        // Refreshes whichever browser is current. The snackbar names the folder when a name was
        // given and otherwise shows a generic success message.
        fragment?.refreshList(true)
        Tools.showSnackbar(
            if (!nameDir.isNullOrEmpty()) {
                getString(
                    R.string.create_folder_success_dialog_title,
                    nameDir
                )
            } else {
                getString(R.string.message_success_action)
            }
        )
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares it, and the last createInstance call
         * decides which archive all of them work on.
         */
        private var selectedItem: FileItem? = null

        /**
         * Create an instance of fragment for extracting the given archive
         */
        fun createInstance(fileItem: FileItem?): ExtractDialogFragment {
            // Must run before the views are built, since onViewReady already reads the name
            // through getDefaultExtractPath.
            selectedItem = fileItem
            return ExtractDialogFragment()
        }

        /**
         * Click on cancel button
         */
        private fun onCancelClick(extractFragment: ExtractDialogFragment, view: View) {
            extractFragment.activity?.finish()
        }

        /**
         * Click on ok button
         */
        private fun onOkClick(extractFragment: ExtractDialogFragment, view: View) {
            // With no selected archive path, the name counts as available and the screen does not
            // change.
            val isAvailable = selectedItem?.path?.let { zipFile ->
                extractFragment.presenter.isNameAvailable(
                    zipFile,
                    extractFragment.getDestinationPath()
                )
            }?:true
            if (!isAvailable) {
                // On a clash, the target picker is hidden and the skip, replace and rename choices
                // appear, with the archive name in the message.
                extractFragment.messageText?.text = Res.getFormattedString(
                    R.string.extract_duplicate_name_explain_text,
                    extractFragment.getFileNameWithoutExtension()
                )
                extractFragment.extractToArea?.visibility = View.GONE
                extractFragment.duplicateNameArea?.visibility = View.VISIBLE
            }
        }

        /**
         * Click on skip name
         */
        private fun onSkipClick(extractFragment: ExtractDialogFragment, view: View) {
            extractFragment.activity?.finish()
        }

        /**
         * Click on replace file
         */
        private fun onReplaceClick(extractFragment: ExtractDialogFragment, view: View) {
            // Passes the archive and the same destination the OK check used; nothing happens
            // without a selected path.
            selectedItem?.path?.let { zipFile ->
                extractFragment.presenter.replaceFile(zipFile, extractFragment.getDestinationPath())
            }
        }

        /**
         * Click on rename button
         */
        private fun onRenameClick(extractFragment: ExtractDialogFragment, view: View) {
            // Same inputs as replace, passed to renameAndExtract instead.
            selectedItem?.path?.let { zipFile ->
                extractFragment.presenter.renameAndExtract(zipFile, extractFragment.getDestinationPath())
            }
        }

        private fun onNavigateBackClick(extractFragment: ExtractDialogFragment, fragmentManager: FragmentManager?, view: View) {
            // The root browser stays, and the list shown after the pop is the one a new folder refreshes.
            if (fragmentManager?.isTopEntry(extractFragment.FRAGMENT_TAG) == true) return
            fragmentManager?.popBackStackImmediate()
            // The container now holds the previous browser; the safe cast leaves null if it is not
            // a MultimediaFragment.
            extractFragment.fragment = fragmentManager?.findFragmentById(R.id.faManagerContainer) as? MultimediaFragment
        }

        private fun onCreateFolderClick(extractFragment: ExtractDialogFragment, view: View) {
            extractFragment.showCreateFolderDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val currentView = super.onCreateView(inflater, container, savedInstanceState)
        // presenter is lateinit, so injectDependencies must have run before this point or the
        // access throws.
        setPresenter(presenter)
        return currentView
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectExtractDialogFragment(this)
    }

    override fun initViews() {
        // Attaches this fragment as the presenter's view so the presenter can reach it.
        presenter.attachView(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // Starts in folder-picking mode with the duplicate-name choices hidden.
        extractToArea?.visibility = View.VISIBLE
        duplicateNameArea?.visibility = View.GONE
        cancelButton?.setOnClickListener { onCancelClick(this, it) }
        okButton?.setOnClickListener { onOkClick(this, it) }
        skipButton?.setOnClickListener { onSkipClick(this, it) }
        replaceButton?.setOnClickListener { onReplaceClick(this, it) }
        renameButton?.setOnClickListener { onRenameClick(this, it) }
        containerLayout?.visibility = View.VISIBLE
        // Shows internal storage plus the archive name until setupList reports a browsed folder.
        pathTitle?.text = getDefaultExtractPath()
        val manager = fragmentManager
        // Remove all items from back stack
        manager?.popBackStack(FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // add main fragment
        fragment = MultimediaFragment.createForType(17, StorageTools.getInternalStoragePathM(), this)
        // The inclusive pop above removes any earlier root and everything above it, so only the
        // new root carries FRAGMENT_TAG after this add.
        if (fragment != null && manager != null) {
            manager.beginTransaction()
                .add(R.id.faManagerContainer, fragment as Fragment)
                .addToBackStack(FRAGMENT_TAG)
                .commit()
        }
        // Uses the manager captured here, so back navigation works on the same stack the root was
        // added to.
        navigationBackButton?.setOnClickListener { onNavigateBackClick(this, manager, it) }
        createFolderButton?.setOnClickListener { onCreateFolderClick(this, it) }
    }

    private fun getDefaultExtractPath(): String {
        return "${StorageTools.getInternalStoragePathM()}/${getFileNameWithoutExtension()}"
    }

    /**
     * Get not extension file name
     */
    private fun getFileNameWithoutExtension(): String {
        // Drops only the last extension: "a.tar.gz" gives "a.tar", a name without a dot stays
        // whole, and a missing item gives "file".
        return selectedItem?.name?.let {
            it.substringBeforeLast('.')
        } ?: "file"
    }

    /**
     * Show dialog for display create new folder
     */
    private fun showCreateFolderDialog() {
        val createDirectoryDialog = TextEditDialog()
        createDirectoryDialog.setTitle(R.string.create_folder_dialog_title)
        createDirectoryDialog.setHint(R.string.create_folder_dialog_hint)
        createDirectoryDialog.setFolderPath(basePath)
        createDirectoryDialog.setListener(object : TextEditDialog.CreateFolderDialogListener {
            override fun onConfirm(dialog: TextEditDialog) {
                val nameDir: String = dialog.getText()
                // Check storage path
                if (basePath.isNotEmpty()) {
                    // Runs only once setupList has supplied a folder; with basePath empty, a
                    // confirmed name is ignored.
                    presenter.createFolder(basePath, nameDir, cloudData)
                }
            }

            override fun onCancel(dialog: TextEditDialog) {
            }
        })
        createDirectoryDialog.show(parentFragmentManager, "createFolder")
    }

    override fun isBackAllowed(): Boolean {
        // super<IMultimedia> picks the interface's default body explicitly; onItemSelected and
        // openPath below do the same.
        return super<IMultimedia>.isBackAllowed()
    }

    override fun onItemSelected(info: FileItemInfo?) {
        super<IMultimedia>.onItemSelected(info)
    }

    override fun openPath(path: InteractivePath, showLoading: Boolean, forceReload: Boolean) {
        super<IMultimedia>.openPath(path, showLoading, forceReload)
    }

    /**
     * Get current destination path
     */
    private fun getDestinationPath(): String {
        // A non-empty extractToDir wins, with the archive name appended. Otherwise the destination
        // is whatever pathTitle shows: the default path or the last setupList result.
        return if (extractToDir.isNotEmpty()) {
            "$extractToDir/${getFileNameWithoutExtension()}"
        } else {
            pathTitle?.text.toString()
        }
    }
}
