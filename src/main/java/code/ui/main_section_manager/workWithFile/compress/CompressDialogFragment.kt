/*
 * Lets the user name one zip archive for files chosen before this fragment was created, and hands
 * the work to the injected presenter. The list passed to newInstance is kept in the companion
 * object and read both when filling the default name and by the button handlers. The layout
 * switches between a name-input area and a duplicate-name prompt. The prompt appears when the
 * presenter reports a clash, and from there the user can rename or keep both archives.
 */
package code.ui.main_section_manager.workWithFile.compress

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import code.data.FileItem
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.bindView
import com.belreren.R
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject

@SuppressLint("ValidFragment")
/**
 * Compress selected files and folders to one zip archive
 */
class CompressDialogFragment : BaseListFragment<IFlexible<*>>(), CompressDialogContract.View {
    companion object {
        fun newInstance(compressFileItems: ArrayList<FileItem>?): CompressDialogFragment {
            // The list goes into a companion field, not into fragment arguments, so every instance
            // reads whichever list was passed last.
            selectedFiles = compressFileItems
            return CompressDialogFragment()
        }

        private var selectedFiles: ArrayList<FileItem>? = null
    }

    /**
     * Meets the contract's nullable FragmentActivity context, and is null while the fragment is
     * not attached.
     */
    override fun getContext(): FragmentActivity? = activity

    private val layoutId = R.layout.dialog_fragment_compress_files
    private val tag = this::class.java.simpleName
    private val inputNameArea by bindView<LinearLayoutCompat>(id = R.id.inputNameArea)
    private val duplicateNameErrorArea by bindView<LinearLayoutCompat>(id = R.id.duplicateNameErrorArea)
    private val btnSecond by bindView<AppCompatButton>(id = R.id.btnSecond)
    private val btnOk by bindView<AppCompatButton>(id = R.id.btnOk)
    private val inputCompressedFileName by bindView<EditText>(id = R.id.inputCompressedFileName)
    private val btnRename by bindView<AppCompatButton>(id = R.id.btnRename)
    private val btnStayBoth by bindView<AppCompatButton>(id = R.id.btnStayBoth)

    private fun fillDefaultName() {
        // Only the first selected item shapes the name, and a null list leaves the field as it is.
        val defaultName = selectedFiles?.get(0)?.let { presenter.getDefaultZipName(it) }
        defaultName?.let { inputCompressedFileName?.setText(it) }
    }

    @Inject
    lateinit var presenter: CompressDialogContract.Presenter

    /**
     * Does nothing unless the host is a FileWorkActivity.
     */
    override fun showProgress(isShowing: Boolean) {
        (activity as? FileWorkActivity)?.showLoadingDialog(isShowing)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // The presenter must already be injected here, because reading an unset lateinit property
        // throws.
        setPresenter(presenter)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so text the user typed is replaced by a fresh default name
        // each time the fragment comes back.
        fillDefaultName()
    }

    override fun getLayoutResId(): Int = layoutId

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // Each new view starts in the name-input state with the duplicate prompt hidden.
        inputNameArea?.visibility = View.VISIBLE
        duplicateNameErrorArea?.visibility = View.GONE

        // Closes the whole host activity, not only this fragment.
        btnSecond?.setOnClickListener { activity?.finish() }
        btnOk?.setOnClickListener {
            inputCompressedFileName?.text?.toString()?.let {
                // False means an archive of this name already sits beside the first file. A true
                // result leaves the dialog unchanged.
                if (!presenter.compressIfNotExists(selectedFiles, it)) {
                    inputNameArea?.visibility = View.GONE
                    duplicateNameErrorArea?.visibility = View.VISIBLE
                }
            }
        }
        btnRename?.setOnClickListener {
            inputNameArea?.visibility = View.VISIBLE
            duplicateNameErrorArea?.visibility = View.GONE
        }
        // Keeps the existing archive: the new one takes a free name next to it ("name (1).zip").
        btnStayBoth?.setOnClickListener {
            // The field still holds the name that clashed, because hiding the input area keeps its
            // text.
            inputCompressedFileName?.text?.toString()?.let {
                presenter.compressFiles(selectedFiles, it)
            }
        }
    }

    override fun initViews() {
        // Gives the presenter this fragment as the view it uses for progress and for reaching the
        // host activity.
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectCompressDialogFragment(this)
    }
}
