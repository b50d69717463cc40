/*
 * Lists the app's languages and applies the one the user taps. The injected presenter is attached
 * in initViews and passed to the base class in onCreateView. It sends the rows and the preselected
 * position back through showItems and setSelectedPosition. A tap checks the row via
 * updateSelection, then calls presenter.selectLanguage, which calls back into close and finishes
 * the host activity.
 */
package code.ui.main_section_setting.language

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import code.data.adapters.itemlanguage.ItemLanguageInfo
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject

@SuppressLint("ValidFragment")
class LanguageFragment : BaseListFragment<IFlexible<*>>(),
    LanguageContract.View,
    FlexibleAdapter.OnItemClickListener {

    @Inject
    lateinit var presenter: LanguageContract.Presenter

    override val TAG: String = LanguageFragment::class.java.simpleName

    override fun getLayoutResId(): Int = R.layout.fragment_language_settings

    override fun getTitle(): String =
        Res.getStringById(R.string.language)

    /**
     * Adapter position of the checked language, -1 until the presenter or a tap sets it; with no
     * header row it equals the language's index in the presenter's list.
     */
    private var selectedPosition = -1

    private fun trackScreen() {
        val action = Action.screenViewAction()
        val bundle = Bundle()
        bundle.putString("screen_name", ScreenName.languageSettingName())
        bundle.putString("category", Category.currentName())
        bundle.putString("label", ScreenName.languageSettingName())
        Tools.trackAction(action, bundle)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        trackScreen()
        swipeRefreshLayout?.isEnabled = false
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun showItems(list: List<IFlexible<*>>) {
        onItemsUpdated(list.toMutableList(), list.size)
    }

    override fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectLanguageFragment(this)
    }

    /**
     * Sets checked to true only on the ItemLanguageInfo at position and to false on all others,
     * then rebinds every row so both the old and the new checkmark redraw.
     */
    private fun updateSelection(position: Int) {
        selectedPosition = position
        adapter?.apply {
            currentItems?.forEachIndexed { index, item ->
                (item as? ItemLanguageInfo)?.let { info ->
                    info.model?.checked = index == position
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment for options menu callbacks.
        setHasOptionsMenu(true)
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // A repeated tap on the checked row skips the redraw, yet the language is still applied
        // again below.
        if (position != selectedPosition || selectedPosition == -1)
            updateSelection(position)
        val item = adapter?.getItem(position) as? ItemLanguageInfo
        item?.let { info ->
            info.model?.let { item ->
                presenter.selectLanguage(item)
            }
        }
        // Reports every click as handled, even when the row is not an ItemLanguageInfo.
        return true
    }

    override fun close() {
        // Ends the whole host activity, not only this fragment.
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return v
    }
}
