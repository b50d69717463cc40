/*
 * Hosts a folder browser in which the user picks a destination for copying files chosen earlier,
 * and hands the copy or a new-folder request to its presenter. The selection sits in a companion
 * list that createForItems fills before the fragment is created. When the view is ready, the back
 * stack is reset and a root MultimediaFragment is added under backStackTag. Browsing further
 * replaces that child with new entries stacked above it. Each child reports its folder through
 * setupList, which sets currentPath and currentCloudData. Those two values then drive both the OK
 * button and the create-folder dialog.
 */
package code.ui.main_section_manager.workWithFile.copy

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isInSubtree
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.interfaces.IMultimedia
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.belreren.R
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.File
import javax.inject.Inject

@SuppressLint("ValidFragment")
class CopyDialogFragment : BaseListFragment<IFlexible<*>>(),
        CopyDialogContract.View,
        IMultimedia {

    private val tag: String = CopyDialogFragment::class.java.simpleName

    override val TAG: String
        get() = tag

    /**
     * The cast throws if this fragment is hosted by any activity other than FileWorkActivity.
     */
    override fun getContext(): FileWorkActivity {
        return activity as FileWorkActivity
    }

    /**
     * Marks the root browser entry on the back stack, so the view setup can clear it and the back
     * button can stop there.
     */
    private val backStackTag: String = "COPY_FRAGMENT"

    private val layoutId = R.layout.dialog_fragment_copy

    override fun getLayoutResId(): Int = layoutId

    @Inject
    lateinit var presenter: CopyDialogContract.Presenter

    private val cancelButton: AppCompatButton? by bindView(R.id.fileActionCancelBtn)
    private val okButton: AppCompatButton by bindView(R.id.fileActionOkBtn)
    private val pathTitleView: AppCompatTextView? by bindView(R.id.pathTitle)
    private val containerLayout: RelativeLayout? by bindView(R.id.faContainer)
    private val backButton: AppCompatImageView? by bindView(R.id.navigationBackBtn)
    private val createFolderButton: AppCompatImageView? by bindView(R.id.createFolderBtn)

    /**
     * Takes priority over the shown path title when OK picks the destination.
     */
    private var typedPath: String = ""
    private var currentPath: String = ""
    private var currentCloudData: String = ""
    /**
     * The browser now in faManagerContainer, which is refreshed after a folder is created and is
     * re-read after the back button pops a level.
     */
    private var multimediaFragment: MultimediaFragment? = null

    /**
     * True if any selected item's path starts with destination + "/" + its name, or if the
     * destination is the item itself or lies inside it. For example, an
     * item /a/b named b with destination /a gives "/a/b", so it is true. An empty selection gives
     * false.
     */
    private fun allItemsInDestination(destinationPath: String): Boolean {
        // Ors across every item, so a single match is enough to block the whole copy.
        var result = false
        for (item in selectedItems) {
            result = result || item.path.startsWith(destinationPath + "/" + item.name) ||
                    destinationPath.isInSubtree(item.path)
        }
        return result
    }

    private fun replaceFragment(fragment: BaseFragment) {
        val fragmentManager = fragmentManager
        fragmentManager?.let {
            // Adds an unnamed back stack entry, so the back button can pop this level and uncover
            // the one below.
            it.beginTransaction()
                    .replace(R.id.faManagerContainer, fragment)
                    .addToBackStack(null)
                    .commit()
        }
    }

    override fun showProgress(isShowing: Boolean) {
        context.showLoadingDialog(isShowing)
    }

    override fun showDirectoryName(nameDir: String?) {
        Tools.log(TAG, "updateAfterCreateDir")
        // Reloads the visible folder so the new directory appears before the toast is shown.
        multimediaFragment?.let { fragment -> fragment.refreshList(true) }
        val msg: String = nameDir?.takeIf { it.isNotEmpty() }?.let { nonNullName ->
            getString(R.string.create_folder_success_dialog_title, nonNullName)
        } ?: getString(R.string.message_success_action)
        Tools.showToast(msg)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // setPresenter runs after super.onCreateView, so the presenter is wired only once the base
        // class has built the view.
        val rootView: View? = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return rootView
    }

    private fun showCreateFolderDialog() {
        val dialog: TextEditDialog = TextEditDialog()
        dialog.setTitle(R.string.create_folder_dialog_title)
        dialog.setHint(R.string.create_folder_dialog_hint)
        dialog.setFolderPath(currentPath)
        dialog.setListener(object : TextEditDialog.CreateFolderDialogListener {
            override fun onConfirm(dialog: TextEditDialog) {
                val dirName: String = dialog.getText()
                // Reads currentPath when the user confirms, not when the dialog opens, so the
                // folder goes into whatever folder is being browsed at that moment; an empty path
                // creates nothing.
                val pathToCreate: String = currentPath
                if (pathToCreate.isNotEmpty())
                    presenter.createDirectory(pathToCreate, dirName, currentCloudData)
            }

            override fun onCancel(dialog: TextEditDialog) {
            }
        })
        dialog.show(parentFragmentManager, "createFolder")
    }

    private fun logScreen() {
        val screenLabel: String = Label.getCopyScreen()
        val currentScreenName: String = Action.getOpenScreen()
        // The screen name is the copy label, a space, then the selected items joined with the
        // default separator.
        val title: String = StringBuilder().apply {
            append(screenLabel).append(" ")
            selectedItems.joinTo(
                this
            )
        }.toString()
        val args = Bundle().apply {
            putString("screen_name", title)
            putString("category", Category.getScreenCategory())
            putString("label", screenLabel)
        }
        Tools.trackAction(currentScreenName, args)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        logScreen()

        cancelButton?.setOnClickListener {
            activity?.finish()
        }

        okButton.setOnClickListener {
            // The destination is typedPath when it is non-empty, otherwise the title text, which
            // setupList sets to "/" for an empty path.
            var dest:String
            if(typedPath.isNotEmpty()){
                dest = typedPath
            }
            else{
                dest= pathTitleView?.text.toString()
            }
            selectedItems.let {
                if (it.isNotEmpty()) {
                    // Only the first item's parent is compared, so a selection such as /s/a/x.txt
                    // with destination /s/a is rejected here before any copy starts.
                    val sourcePath: String? = File(it[0].path).parent
                    if (sourcePath == dest) {
                        Tools.showToast(Res.getString(R.string.text_source_and_destination_same))
                        return@setOnClickListener
                    }
                    // Catches the case of copying into the folder itself or a folder below it,
                    // which the parent check above misses.
                    if (allItemsInDestination(dest)) {
                        Tools.showToast(Res.getString(R.string.text_source_and_destination_same))
                        return@setOnClickListener
                    }
                    // Nothing is copied once the fragment is detached, since the presenter reaches
                    // the activity through this view.
                    if (activity != null) {
                        presenter.copyFiles(it, dest, currentCloudData)
                    }
                }
            }
        }

        containerLayout?.visibility = View.VISIBLE
        val pathTitle = pathTitleView
        if (pathTitle != null) {
            // Shows internal storage until the first setupList call replaces it with the browsed
            // path.
            pathTitle.text = StorageTools.getInternalStoragePathM()
        }

        val fragmentManager: FragmentManager? = fragmentManager
        // Pops any earlier root entry and everything above it, so a new root is never stacked on
        // leftover browsers.
        fragmentManager?.popBackStack(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // Passes this fragment as the IMultimedia host, which is how setupList and openFragment
        // get called back.
        multimediaFragment = MultimediaFragment.createForType(18, null, this)
        multimediaFragment?.let { fragment ->
                fragmentManager?.beginTransaction()
                ?.add(R.id.faManagerContainer, fragment)
                ?.addToBackStack(backStackTag)
                ?.commit()

        }

        backButton?.setOnClickListener {
            // Pops one browsing level, back toward the root browser, and keeps the root browser.
            fragmentManager?.let { fm ->
                if (fm.backStackEntryCount > 0 && !fm.isTopEntry(backStackTag)) {
                    // Pops at once rather than queuing, so findFragmentById on the next line
                    // already sees the uncovered browser.
                    fm.popBackStackImmediate()
                    multimediaFragment = fm.findFragmentById(R.id.faManagerContainer) as? MultimediaFragment
                }
            }
        }

        createFolderButton?.setOnClickListener {
            showCreateFolderDialog()
        }
    }

    override fun isBackAllowed(): Boolean {
        return super.isBackAllowed()
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectCopyDialogFragment(this)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    /**
     * Only path and cloudData are kept; the list, swipe, fab and other arguments are ignored here.
     */
    override fun setupList(swipe: SwipeRefreshLayout?, list: RecyclerView?, fab: FloatingActionButton?, typeFragment: Int?, title: String, path: String, albumName: String?, cloudData: String, withFastExit: Boolean?) {
        currentPath = path
        currentCloudData = cloudData
        pathTitleView?.setText(if (currentPath.isEmpty()) "/" else currentPath)
    }

    override fun openFragment(typeFragment: Int, path: String, name: String, cloudData: String) {
        // Each folder opened gets a new browser on top of the current one instead of reusing the
        // old fragment.
        multimediaFragment = MultimediaFragment.createForType(typeFragment, path, this, name, cloudData)
        replaceFragment(multimediaFragment as BaseFragment)
    }

    companion object {
        /**
         * Static storage, so the selection outlives fragment recreation and is shared by all
         * instances.
         */
        private val selectedItems = ArrayList<FileItem>()

        fun itemsList(): ArrayList<FileItem> {
            return selectedItems
        }

        fun createForItems(actionList: ArrayList<FileItem>?): CopyDialogFragment {
            // A null or empty list leaves the previous selection in place, so the new fragment
            // copies whatever was stored last.
            actionList?.takeIf(MutableList<FileItem>::isNotEmpty)?.let {
                itemsList().clear()
                val collection = ArrayList<Boolean>(it.size)
                for (item in it) {
                    collection.add(itemsList().add(item))
                }
            }
            return CopyDialogFragment()
        }
    }

    override fun onRefresh() {
        super.onRefresh()
    }

    override fun onSearchQuery(query: String) {
        super.onSearchQuery(query)
    }

    override fun onSelectionChanged(isSelectionUnderway: Boolean) {
        super.onSelectionChanged(isSelectionUnderway)
    }

    override fun openPath(path: InteractivePath, withBack: Boolean, isSinglePath: Boolean) {
        super.openPath(path, withBack, isSinglePath)
    }

    override fun onPathChanged(newPath: String) {
        super.onPathChanged(newPath)
    }

    override fun onPositionChanged(position: Int) {
        super.onPositionChanged(position)
    }

    override fun onScrollTo(dist: Int) {
        super.onScrollTo(dist)
    }

    override fun onItemSelected(item: FileItemInfo?) {
        super.onItemSelected(item)
    }
}
