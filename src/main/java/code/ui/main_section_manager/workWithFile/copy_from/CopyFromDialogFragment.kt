/*
 * Hosts a file browser inside a container, lets the user select files, and passes those files with
 * a target item to the presenter for copying. The target comes from a companion field that
 * create() sets before building the instance, so create() must run before OK is pressed. Browser
 * fragments call back through the multimedia interface: setupList hands over the current list and
 * its adapter, and the selection callbacks toggle positions in that adapter. On OK,
 * getSelectedFiles reads the adapter's selected positions back into file items.
 */
package code.ui.main_section_manager.workWithFile.copy_from

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.widget.SelectedItemActionMenuView
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isTopEntry
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.interfaces.IMultimedia
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject

class CopyFromDialogFragment : PresenterFragment(), IMultimedia, CopyFromDialogContract.View {
    private val layoutId = R.layout.dialog_fragment_copy_from
    private val tag = CopyFromDialogFragment::class.java.simpleName

    private val faContainer: RelativeLayout? by bindView(R.id.faContainer)

    private val cancelButton: AppCompatButton? by bindView(R.id.fileActionCancelBtn)

    private val okButton: AppCompatButton by bindView(R.id.fileActionOkBtn)

    private val menuView: SelectedItemActionMenuView? by bindView(R.id.llMenuAction)

    private val backButton: AppCompatImageView? by bindView(R.id.navigationBackBtn)

    private val pathTitle: AppCompatTextView? by bindView(R.id.pathTitle)

    companion object {
        // Copy target, set by create() for the instance it returns
        private var file: FileItem? = null

        // The item goes into a shared companion field rather than into fragment arguments, so a
        // later call replaces the target for any instance still open.
        fun create(item: FileItem): CopyFromDialogFragment {
            file = item
            return CopyFromDialogFragment()
        }
    }

    override fun getContext(): FileWorkActivity? = activity as? FileWorkActivity
    /**
     * Back is refused while the shown browser type is 17, 23 or 26; fragmentType is kept current
     * by openFragment and setupList.
     */
    override fun isBackAllowed(): Boolean =
            17 != fragmentType && 23 != fragmentType && 26 != fragmentType

    private var fragmentType = 0
    /**
     * Replaces the browser in the container with one of the requested type and records that type
     * for isBackAllowed.
     */
    override fun openFragment(typeFragment: Int, path: String, name: String, cloudData: String) {
        fragmentType = typeFragment
        multimediaFragment = MultimediaFragment.createForType(typeFragment, path, this, name, cloudData)
        replaceFragment(multimediaFragment as BaseFragment)
    }

    private var multimediaFragment: MultimediaFragment? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: FlexibleAdapter<IFlexible<*>>? = null
    @Inject lateinit var presenter: CopyFromDialogContract.Presenter

    /**
     * The presenter is a lateinit, so injectDependencies must have filled it before this point,
     * since reading an unset lateinit throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return view
    }

    override fun getLayoutResId(): Int = layoutId

    /**
     * Attaching here lets the presenter's later view calls reach showLoading and getContext.
     */
    override fun initViews() {
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectCopyFromDialogFragment(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        cancelButton?.setOnClickListener { onCancelClick() }
        okButton.setOnClickListener { onOkClick() }
        faContainer?.visibility = View.VISIBLE
        pathTitle?.setText(StorageTools.getInternalStoragePathM())

        // Clears any earlier copy-from stack up to and including its tagged entry, then adds a
        // fresh root browser of type 18 under the same tag; onBackClick refuses to pop that tagged
        // entry.
        val manager = fragmentManager
        val tag = fragmentTag
        manager?.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        multimediaFragment = MultimediaFragment.createForType(18, null, this)
        if (multimediaFragment != null && manager != null) {
            manager.beginTransaction()
                    ?.add(R.id.faManagerContainer, multimediaFragment as Fragment)
                    ?.addToBackStack(tag)?.commit()
        }
        backButton?.setOnClickListener { onBackClick(manager) }
        sendAnalytics()
    }

    /**
     * Back-stack name of the root browser, shared by onViewReady and onBackClick.
     */
    private val fragmentTag = "COPY_FROM_FRAGMENT"


    /**
     * Each replacement gets an unnamed back-stack entry, so onBackClick can step back through
     * opened views one at a time.
     */
    private fun replaceFragment(fragment: BaseFragment) {
        fragmentManager?.beginTransaction()
                ?.replace(R.id.faManagerContainer, fragment)
                ?.addToBackStack(null)?.commit()
    }

    /**
     * Cancel finishes the whole host activity, not just this fragment.
     */
    private fun onCancelClick() {
        activity?.finish()
    }

    /**
     * Nothing happens when no file is selected or when no target was set through create().
     */
    private fun onOkClick() {
        with(getSelectedFiles()) {
            if (isNotEmpty() && file != null) {
                presenter.copyFiles(
                        this,
                        file!!
                )
            }
        }
    }

    private fun onBackClick(manager: FragmentManager?) {
        // The root browser stays, so the container never goes empty.
        if (manager?.isTopEntry(fragmentTag) == true) return
        manager?.popBackStack()
    }


    /**
     * Keeps the list, swipe layout and adapter of whichever browser is currently shown, so the
     * selection callbacks and getSelectedFiles act on that browser.
     */
    override fun setupList(swipe: SwipeRefreshLayout?, list: RecyclerView?,
                           fab: FloatingActionButton?, typeFragment: Int?, title: String, path: String,
                           albumName: String?, cloudData: String, withFastExit: Boolean?) {
        currentPath = path
        this.recyclerView = list
        if (null != typeFragment) {
            fragmentType = typeFragment
        }
        @Suppress("UNCHECKED_CAST")
        adapter = list?.getAdapter() as FlexibleAdapter<IFlexible<*>>
        this.swipeRefreshLayout = swipe
        pathTitle?.text = if (currentPath.isEmpty()) "/" else currentPath
    }

    private var currentPath = ""

    /**
     * Sends an open-screen event. The screen name joins the label and the target's name, and it
     * reads "null" when no target was set.
     */
    private fun sendAnalytics() {
        val action = Action.openScreen()
        val bundle = Bundle()
        bundle.putString("screen_name", Label.copyFromDialog().toString() + " " + file?.name)
        bundle.putString("category", Category.screen())
        bundle.putString("label", Label.copyFromDialog())
        Tools.Static.trackAction(action, bundle)
    }

    /**
     * Maps each selected position to the file inside its FileItemWrapper model. Positions whose
     * item or model has another type are skipped, so the result can be shorter than the selection.
     */
    fun getSelectedFiles(): ArrayList<FileItem> {
        val items = ArrayList<FileItem>()
        adapter?.selectedPositions?.forEach {
            with(adapter?.getItem(it) as FileItemInfo?) {
                (this?.model as? FileItemWrapper)?.file?.also { items.add(it) }
            }
        }
        return items
    }

    /**
     * Does nothing when the fragment is not attached to a FileWorkActivity.
     */
    override fun showLoading(isShowing: Boolean) {
        getContext()?.showLoadingDialog(isShowing)
    }

    /**
     * Flips the selection of one row; notifyDataSetChanged then redraws every row, not just this
     * one.
     */
    override fun onPositionChanged(position: Int) {
        adapter?.toggleSelection(position)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Switches the adapter between mode 2 and mode 0 and marks every wrapper to match. The action
     * menu is hidden and pull-to-refresh is disabled in both cases.
     */
    override fun onSelectionChanged(selection: Boolean) {
        if (selection) adapter?.mode = 2
        else adapter?.mode = 0
        updateSelectionModes(selection)
        menuView?.visibility = View.GONE
        swipeRefreshLayout?.isEnabled = false
    }

    /**
     * Sets selectedSide to 1 and selectedMode to 1 or 0 on every current wrapper, then redraws the
     * list; items of other types are left as they are.
     */
    private fun updateSelectionModes(isSelector: Boolean) {
        adapter?.also { flexibleAdapter ->
            flexibleAdapter.currentItems.forEach {
                (it as? FileItemInfo)?.model?.also {
                    (it as? FileItemWrapper)?.also {
                        it.selectedSide = 1
                        it.selectedMode = if (isSelector) 1 else 0
                    }
                }
            }
            flexibleAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Pull-to-refresh first clears any selection; it pops the activity's fragment back stack only
     * when nothing is selected.
     */
    override fun onRefresh() {
        if (getSelectedFiles().isNotEmpty()) {
            adapter?.selectedPositions?.forEach { adapter?.toggleSelection(it) }
            adapter?.notifyDataSetChanged()
        } else {
            activity?.supportFragmentManager?.also { it.popBackStack() }
        }
    }

}
