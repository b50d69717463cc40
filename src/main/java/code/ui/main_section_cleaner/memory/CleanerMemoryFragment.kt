/*
 * Renders the memory-cleaner tab in one of three states: an initial state without storage
 * permission, a loading state while no size is stored, and a state showing the found size on the
 * clean button. The presenter is injected, then attached in initPresenter. After that it calls
 * showMemorySize and showStatus as its observed data changes. Swipe-to-refresh and the clean
 * button route back into the presenter. Permission results go to the presenter first and fall back
 * to the default handling.
 */
package code.ui.main_section_cleaner.memory

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.PresenterFragment
import code.ui.dialogs.SimpleDialog
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.managers.StoragePermissionManager
import code.utils.tools.Tools
import com.belreren.R
import javax.inject.Inject

@SuppressLint("ValidFragment")
class CleanerMemoryFragment : PresenterFragment<CleanerMemoryContract.View>(),
        CleanerMemoryContract.View, SwipeRefreshLayout.OnRefreshListener, ITabView {

    private val tag = CleanerMemoryFragment::class.java.simpleName
    /**
     * Set by presenterComponent.inject in injectPresenter; because it is lateinit, reading it
     * before that throws.
     */
    @Inject
    override lateinit var presenter: CleanerMemoryContract.Presenter

    override val layoutId: Int
        get() = R.layout.layout_7f0d0066

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun initPresenter() {
        presenter.attach(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        logScreenView()
        this.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setColorSchemeResources(R.color.color_7f06004a)
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        this.view?.findViewById<AppCompatButton>(R.id.btnMemClean)?.setOnClickListener({ presenter.clickClean() })
    }

    /**
     * Re-checks storage permission on each pull, so after the permission is granted a swipe shows
     * the stored result or starts loading instead of the initial state.
     */
    override fun onRefresh() {
        Tools.log(tag, "onRefresh()")
        if (StoragePermissionManager.hasPermission()) {
            showMemoryInfo()
        } else {
            showInitialState()
        }
    }

    override fun onTabShown() {
        super<ITabView>.onTabShown()
    }

    override fun onTabHidden() {
        super<ITabView>.onTabHidden()
    }

    /**
     * Without permission the size is ignored and the button always shows its prompt label. With
     * permission, a positive size such as 1048576 is passed through Res.getMemorySize into the
     * label. A size of 0 leaves the button's visibility unchanged and only hides the progress bar.
     */
    private fun showMemoryButton(size: Long) {
        if (!StoragePermissionManager.hasPermission()) {
            view?.findViewById<AppCompatButton>(R.id.btnMemClean)?.text = getString(R.string.string_7f110023)
            view?.findViewById<FrameLayout>(R.id.flButton)?.visibility = View.VISIBLE
        } else {
            if (size > 0) {
                view?.findViewById<FrameLayout>(R.id.flButton)?.visibility = View.VISIBLE
                view?.findViewById<AppCompatButton>(R.id.btnMemClean)?.text =
                        getString(R.string.string_7f110215, Res.getMemorySize(size))
            }
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }
    }

    /**
     * A stored size of 0 means there is no result yet, so the loading state is shown. Otherwise
     * the stored size and usage text are shown at once. refreshTrashScan is called in both
     * branches.
     */
    override fun showMemoryInfo() {
        if (presenter.getStoredSize() == 0L) {
            showLoadingState()
            presenter.refreshTrashScan()
        } else {
            showMemoryButton(presenter.getStoredSize())
            presenter.refreshTrashScan()
            view?.findViewById<LinearLayoutCompat>(R.id.llStatusLoading)?.visibility = View.INVISIBLE
            view?.findViewById<AppCompatTextView>(R.id.tvPercent)?.text = presenter.getUsageText()
        }
    }

    /**
     * Used when storage permission is missing or refused: it stops the refresh spinner and hides
     * the status panel. showMemoryButton(0) then picks the button state from the current
     * permission.
     */
    override fun showInitialState() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        view?.findViewById<LinearLayoutCompat>(R.id.llStatusLoading)?.visibility = View.INVISIBLE
        showMemoryButton(0L)
        view?.findViewById<AppCompatTextView>(R.id.tvPercent)?.text = getString(R.string.string_7f1102aa)
    }

    /**
     * showFromSettings selects the message and confirm label. Cancel falls back to the initial
     * state, while confirm runs the presenter's ok lambda, which opens settings or requests the
     * permission.
     */
    override fun showPermissionDialog(showFromSettings: Boolean, ok: () -> Unit) {
        val title: String = getString(R.string.string_7f11027d)
        val message: String
        val okBtn: String
        val cancel: String = getString(R.string.string_7f110096)
        val action: String?
        if (showFromSettings) {
            message = Res.getString(R.string.string_7f11027e)
            okBtn = Res.getString(R.string.string_7f11009a)
            action = Label.PERMISSIONS
        } else {
            message = getString(R.string.string_7f11027f)
            okBtn = getString(R.string.string_7f110098)
            action = Label.PERMISSIONS
        }
        SimpleDialog.start(getTransaction(), title, message, okBtn, cancel,
                object : SimpleDialog.Callback {
                    override fun cancel() {
                        showInitialState()
                    }

                    override fun apply() {
                        ok()
                    }
                }, null, action)
    }

    /**
     * Fed by the scan's current-path LiveData, and it stops the refresh spinner in every case. A
     * null or blank path hides the status panel, but if no size is stored yet the loading state
     * shows it again with its fixed text. A non-blank path is shown together with the progress
     * bar.
     */
    override fun showStatus(status: String?) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        if (status.isNullOrBlank()) {
            view?.findViewById<LinearLayoutCompat>(R.id.llStatusLoading)?.visibility = View.INVISIBLE
            if (presenter.getStoredSize() == 0L) {
                showLoadingState()
            }
        } else {
            view?.findViewById<AppCompatTextView>(R.id.tvStatusText)?.text = status
            view?.findViewById<LinearLayoutCompat>(R.id.llStatusLoading)?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        }
    }

    override fun showMemorySize(size: Long) {
        showMemoryButton(size)
    }

    /**
     * Narrows the return type to FragmentActivity so the presenter can cast it to activity
     * interfaces such as the ads manager provider or the apologies dialog.
     */
    override fun getContext(): FragmentActivity? {
        return getFragmentActivity()
    }

    override fun getFragment(): BaseFragment? = this

    /**
     * INVISIBLE keeps the button's layout space while it is hidden. The progress bar stays hidden
     * here and only appears once showStatus receives a non-blank path.
     */
    private fun showLoadingState() {
        view?.findViewById<FrameLayout>(R.id.flButton)?.visibility = View.INVISIBLE
        view?.findViewById<AppCompatTextView>(R.id.tvPercent)?.text = presenter.getUsageText()

        view?.findViewById<LinearLayoutCompat>(R.id.llStatusLoading)?.visibility = View.VISIBLE
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        view?.findViewById<AppCompatTextView>(R.id.tvStatusText)?.text = getString(R.string.string_7f110277)
    }

    /**
     * The presenter sees the result first; super runs only when the presenter reports it as not
     * consumed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        if (!presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Reports the screen view under Action.MEMORY with a bundle holding the screen name, category
     * and label.
     */
    private fun logScreenView() {
        Tools.logScreenView(Action.MEMORY, Bundle().apply {
            putString("screen_name", ScreenName.MEMORY)
            putString("category", Category.SERVICES)
            putString("label", ScreenName.MEMORY)
        })
    }

    companion object {
        fun create() = CleanerMemoryFragment()
    }
}
