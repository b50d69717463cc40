/*
 * Lets the user browse to a destination folder and moves the items staged in the companion's
 * shared list there. A root MultimediaFragment is added to faManagerContainer, and deeper folders
 * replace it on the back stack. setupList, an IMultimedia callback, records the current path and
 * cloud data, which drive the title, folder creation and the move target. OK rejects destinations
 * equal to the first item's parent or inside any item before handing the whole list to the
 * presenter.
 */
package code.ui.main_section_manager.workWithFile.move

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.FileItem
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

/**
 * Items to move are kept in a companion list rather than fragment arguments, so every instance
 * shares them and they are not saved in a Bundle.
 */
@SuppressLint("ValidFragment")
class MoveDialogFragment : BaseListFragment<IFlexible<*>>(), MoveDialogContract.View, IMultimedia {

    override val TAG: String = MoveDialogFragment::class.java.simpleName
    override fun getLayoutResId(): Int = R.layout.dialog_fragment_move

    private val fragmentTag = "MOVE_FRAGMENT"

    private val cancelBtn: AppCompatButton? by bindView(R.id.fileActionCancelBtn)
    private val okBtn: AppCompatButton by bindView(R.id.fileActionOkBtn)
    private val container: RelativeLayout? by bindView(R.id.faContainer)
    private val pathTitle: AppCompatTextView? by bindView(R.id.pathTitle)
    private val backBtn: AppCompatImageView? by bindView(R.id.navigationBackBtn)
    private val createFolderBtn: AppCompatImageView? by bindView(R.id.createFolderBtn)

    @Inject
    lateinit var presenter: MoveDialogContract.Presenter

    private var multimediaFragment: MultimediaFragment? = null

    private var destination = ""
    /**
     * Last path reported through setupList. When empty, the title shows "/" and folder creation is
     * skipped.
     */
    private var currentPath = ""
    private var cloudData = ""

    companion object {
        private val moveList = ArrayList<FileItem>()

        val moveItems: ArrayList<FileItem>
            get() = moveList

        /**
         * A null or empty list leaves previously staged items in place; a non-empty list replaces
         * them entirely.
         */
        fun newInstance(actionList: ArrayList<FileItem>?): MoveDialogFragment {
            actionList?.let {
                if (it.isNotEmpty()) {
                    moveItems.clear()
                    actionList.forEach { item ->
                        moveItems.add(item)
                    }
                }
            }
            return MoveDialogFragment()
        }
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectMoveDialogFragment(this)
    }

    /**
     * Valid only while attached to a FileWorkActivity; otherwise the cast throws.
     */
    override fun getContext(): FileWorkActivity {
        return activity as FileWorkActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ret = super.onCreateView(inflater, container, savedInstanceState)

        setPresenter(presenter)

        return ret
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        logScreen()

        cancelBtn?.setOnClickListener {
            activity?.finish()
        }

        okBtn.setOnClickListener {
            var destinationPath: String
            if (destination.isNotEmpty()) {
                destinationPath = destination
            } else {
                // Falls back to the title text, which holds currentPath, "/" for an empty path, or
                // the initial internal storage path.
                destinationPath = pathTitle?.text.toString()
            }
            // With nothing staged, pressing OK does nothing at all.
            if (moveList.isNotEmpty()) {
                val move = moveList[0]
                // Only the first item's parent is compared; for example, moving "/a/x" into "/a"
                // is rejected here.
                if (File(move.path).parent == destinationPath) {
                    Tools.Static.showToast(Res.getString(R.string.text_source_and_destination_same))
                } else if (isInsideDestination(destinationPath)) {
                    Tools.Static.showToast(Res.getString(R.string.text_source_and_destination_same))
                } else {
                    if (activity != null) presenter.moveFiles(moveList, destinationPath, cloudData)
                }
            }
        }

        container?.visibility = View.VISIBLE
        // The title shows internal storage until setupList reports a path.
        pathTitle?.text = StorageTools.internalStoragePathM

        val fragmentManager = fragmentManager

        // Inclusively pops any earlier root browser with this tag, so recreating the view does not
        // stack a second one.
        fragmentManager?.popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        multimediaFragment = MultimediaFragment.createForType(
                18,
                null,
                this
        )

        multimediaFragment?.let {
            // The root browser is added under fragmentTag so onBackClick can recognise it and stop
            // there.
            fragmentManager?.beginTransaction()?.add(R.id.faManagerContainer, it)?.addToBackStack(fragmentTag)?.commit()
        }

        backBtn?.setOnClickListener {
            fragmentManager?.let {
                onBackClick()
            }
        }

        createFolderBtn?.setOnClickListener {
            showCreateFolderDialog()
        }
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun openFragment(typeFragment: Int, path: String, name: String, cloudData: String) {
        // Nested browsers use replace with an untagged back stack entry, so each back press pops
        // exactly one level.
        multimediaFragment = MultimediaFragment.createForType(typeFragment, path, this, name, cloudData)
        showFragment(multimediaFragment as BaseFragment)
    }

    override fun setupList (swipe: SwipeRefreshLayout?,
                            list: RecyclerView?,
                            fab: FloatingActionButton?,
                            typeFragment: Int?,
                            title: String,
                            path: String,
                            albumName: String?,
                            cloudData: String,
                            withFastExit: Boolean?) {
        this.currentPath = path
        this.cloudData = cloudData
        pathTitle?.text =  if (currentPath.isEmpty()) "/" else currentPath
    }

    /**
     * True when an item's path starts with destinationPath + "/" + its name, or when
     * destinationPath equals an item's path or lies below it. For example, item "/a/b" named "b"
     * with destination "/a" or "/a/b/c" matches.
     */
    private fun isInsideDestination(destinationPath: String) = moveList.any {
        it.path.startsWith("$destinationPath/${it.name}") ||
            destinationPath.isInSubtree(it.path)
    }

    private fun onBackClick() {
        // The root browser stays, so the container never goes empty.
        if (fragmentManager?.isTopEntry(fragmentTag) == true) return
        fragmentManager?.popBackStackImmediate()
        // The reference is re-read from the container after the pop, so onFolderCreated refreshes
        // the browser now visible.
        multimediaFragment = fragmentManager?.findFragmentById(R.id.faManagerContainer) as? MultimediaFragment
    }

    private fun showFragment(fragment: BaseFragment) {
        fragmentManager?.beginTransaction()?.replace(R.id.faManagerContainer, fragment)?.addToBackStack(null)?.commit()
    }

    private fun showCreateFolderDialog() {
        val dialog = TextEditDialog()
        dialog.setTitle(R.string.create_folder_dialog_title)
        dialog.setHint(R.string.create_folder_dialog_hint)
        dialog.setFolderPath(currentPath)
        dialog.setListener(object : TextEditDialog.CreateFolderDialogListener {

            override fun onCancel(dialog: TextEditDialog) { }

            override fun onConfirm(dialog: TextEditDialog) {
                val text = dialog.getText()
                // Confirming while currentPath is empty does nothing and shows no message.
                if (currentPath.isNotEmpty()) {
                    presenter.createFolder(currentPath, text, cloudData)
                }
            }
        })
        dialog.show(parentFragmentManager, "createFolder")
    }

    override fun showProgress(isShowing: Boolean) {
        // Progress is shown through the hosting activity's loading dialog rather than in this
        // fragment.
        getContext().showLoadingDialog(isShowing)
    }

    override fun onFolderCreated(nameDir: String?) {
        Tools.Static.logError(TAG, "updateAfterCreateDir")

        // Reloads the visible browser so the new folder appears in the list.
        multimediaFragment?.refreshList(true)

        // A null or empty name, such as when the created folder's name is unavailable, falls back
        // to the generic success message.
        val text = if (!nameDir.isNullOrEmpty()) {
            getString(R.string.create_folder_success_dialog_title, nameDir)
        } else {
            getString(R.string.message_success_action)
        }
        Tools.Static.showToast(text)
    }

    private fun logScreen() {
        Tools.Static.logAction(Action.openScreen(),
            Bundle().apply {
                putString(
                    "screen_name",
                    Label.moveDialog().plus(" ").plus(moveList.joinToString())
                )
                putString(
                    "category",
                    Category.fileManager()
                )
                putString(
                    "label",
                    Label.moveDialog()
                )
            })
    }
}
