/*
 * Shows the rename dialog. It fills a text field with the pending item's name, sends the trimmed
 * input to the injected presenter on OK, and finishes the host activity on the second button. The
 * item to rename sits in a companion-object field set by newInstance. That field is shared by
 * every instance and must be set before the dialog is shown.
 */
package code.ui.main_section_manager.workWithFile.rename

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import code.data.FileItem
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.findLazyView
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject

@SuppressLint("ValidFragment")
class RenameDialogFragment : BaseListFragment<IFlexible<*>>(), RenameDialogContract.View {

    companion object {

        /**
         * If this is null, the input stays empty and OK does nothing.
         */
        private var pendingFile: FileItem? = null
        fun newInstance(renameFile: FileItem) : RenameDialogFragment {
            pendingFile = renameFile
            return RenameDialogFragment()
        }

    }

    override val TAG: String = RenameDialogFragment::class.java.simpleName
    override fun getLayoutResId(): Int = R.layout.dialog_fragment_file_wok_rename

    @Inject
    lateinit var presenter: RenameDialogContract.Presenter
    private val nameInput: EditText? by findLazyView(R.id.inputFileNewName)

    private val secondButton: AppCompatButton? by findLazyView(R.id.btnSecond)
    private val okButton: AppCompatButton by findLazyView(R.id.btnOk)

    override fun getContext(): FragmentActivity? {
        return activity
    }

    override fun showLoading(isShowing: Boolean) {
        // Any other host ignores the loading request.
        if (activity is FileWorkActivity) {
            (activity as FileWorkActivity).showLoadingDialog(isShowing)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Registers the injected presenter with the base fragment after the base view is created.
        setPresenter(presenter)
        return view
    }

    override fun initViews() {
        // Attaching lets the presenter reach this view, and through getContext the activity, for
        // loading and result calls.
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectRenameDialogFragment(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        logScreenEvent()

        //Set events
        nameInput?.setText(pendingFile?.name)

        secondButton?.setOnClickListener(::onSecondClick)
        okButton.setOnClickListener(::onOkClick)
    }

    private fun onOkClick(view: View) {
        // Trimmed, so " a.txt " is sent as "a.txt".
        val newName: String = nameInput?.text.toString().trim()
        pendingFile?.let {
            val context = activity
            // Skips the rename when the fragment has no activity.
            if (context != null) {
                presenter.renameFile(it, newName)
            }
        }
    }

    private fun onSecondClick(view: View) {
        // Closes the whole host activity, not only this fragment.
        activity?.finish()
    }

    private fun logScreenEvent() {
        val screenEvent = Action.openScreen()
        val bundle = Bundle()
        // The screen name joins the rename label with the pending item's string form.
        bundle.putString("screen_name", "${Label.renameFile()} $pendingFile")
        bundle.putString("category", Category.screen())
        bundle.putString("label", Label.renameFile())
        Tools.Static.trackAction(screenEvent, bundle)
    }
}
