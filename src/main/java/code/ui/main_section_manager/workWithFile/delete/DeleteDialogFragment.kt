/*
 * Shows a confirmation dialog for deleting file items and hands the confirmed list to the injected
 * presenter. newInstance copies the items into a list held in the companion object, so every
 * instance reads whatever list the last newInstance call left. Once the view is ready, the
 * fragment logs an analytics event, fills in a pluralized description and wires the buttons:
 * cancel finishes the host activity, OK asks the presenter to delete. The presenter reports
 * progress back through showLoading.
 */
package code.ui.main_section_manager.workWithFile.delete

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import code.data.FileItem
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.main_section_manager.workWithFile._self.FileWorkContract
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject

@SuppressLint("ValidFragment")
class DeleteDialogFragment : BaseListFragment<IFlexible<*>>(), DeleteDialogContract.View {

    override val TAG: String = DeleteDialogFragment::class.java.simpleName

    override fun getLayoutResId(): Int = R.layout.dialog_fragment_delete

    override fun getContext(): FragmentActivity? = activity

    private val cancelButton: AppCompatButton? by bindView(R.id.fileActionCancelBtn)
    private val okButton: AppCompatButton by bindView(R.id.fileActionOkBtn)
    private val descriptionView: AppCompatTextView by bindView(R.id.fileActionDescription)

    @Inject
    lateinit var presenter: DeleteDialogContract.Presenter

    override fun showLoading(isShowing: Boolean) {
        // Any other host activity makes this a no-op, so no loading indicator appears.
        if (activity is FileWorkActivity) {
            (activity as FileWorkContract.View).showLoadingDialog(isShowing)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflaterView = super.onCreateView(inflater, container, savedInstanceState)
        // presenter is lateinit, so injection must have happened by this point or this access
        // throws.
        setPresenter(presenter)
        return inflaterView
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectDeleteDialogFragment(this)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        logDeleteEvent()
        cancelButton?.setOnClickListener { activity?.finish() }
        val count = deleteList.size
        // For example, three items select the plural form for 3, formatted with 3, and that text
        // is then substituted into the description string.
        val quantityString = resources.getQuantityString(R.plurals.fileItems, count, count)
        val format = resources.getString(R.string.text_description_dialog_delete)
        descriptionView.text = String.format(format, quantityString)
        // The shared companion list itself is passed, so a newInstance call made before the click
        // changes what this dialog deletes.
        okButton.setOnClickListener { presenter.deleteItems(deleteList) }
    }

    companion object {

        private val deleteList: ArrayList<FileItem> = arrayListOf()

        fun newInstance(deleteList: ArrayList<FileItem>?): DeleteDialogFragment {
            // A null or empty list leaves the dialog with nothing to delete, not the last list it
            // was given.
            DeleteDialogFragment.deleteList.clear()
            if (!deleteList.isNullOrEmpty()) {
                deleteList.forEach { DeleteDialogFragment.deleteList.add(it) }
            }
            return DeleteDialogFragment()
        }
    }

    private fun logDeleteEvent() {
        // joinToString renders each FileItem through its toString, separated by commas.
        val screenName = "${Label.deleteFile()} ${deleteList.joinToString()}"
        val bundle = Bundle().apply {
            putString("screen_name", screenName)
            putString("category", Category.file())
            putString("label", Label.deleteFile())
        }
        Tools.trackAction(Action.openScreen(), bundle)
    }
}
