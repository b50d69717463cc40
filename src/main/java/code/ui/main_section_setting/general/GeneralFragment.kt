/*
 * Shows the general settings list as a list screen without pull-to-refresh and saves the section
 * the user taps. The injected presenter is attached in initViews and handed to the base class in
 * onCreateView. It sends the built rows through showItems and the preselected adapter position
 * through setSelectedPosition. Taps reach onItemClick, which moves the checkmark across the
 * section rows via updateSelection and saves the tapped row's type to Preferences, ignoring the
 * header row.
 */
package code.ui.main_section_setting.general

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import code.data.adapters.itemsection.ItemSectionInfo
import code.data.adapters.itemtop.ItemTopInfo
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.utils.Preferences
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
class GeneralFragment : BaseListFragment<IFlexible<*>>(),
    GeneralContract.View,
    FlexibleAdapter.OnItemClickListener {

    @Inject
    lateinit var presenter: GeneralContract.Presenter

    override fun getLayoutResId(): Int = R.layout.fragment_general_settings

    override fun getTitle(): String =
        Res.getStringById(R.string.label_item_basic_general_setting_new)

    /**
     * Adapter position of the checked row, or -1 while none is known; set by the presenter on load
     * and by updateSelection on taps.
     */
    private var selectedPosition = -1

    private fun trackScreen() {
        val action = Action.screenViewAction()
        val bundle = Bundle()
        bundle.putString("screen_name", ScreenName.generalSettingName())
        bundle.putString("category", Category.currentName())
        bundle.putString("label", ScreenName.generalSettingName())
        Tools.trackAction(action, bundle)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        trackScreen()
        // Turns off pull-to-refresh and clears any spinner the base list screen may show.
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
        presenterComponent.injectGeneralFragment(this)
    }

    /**
     * Checks only the ItemSectionInfo at the given adapter position and unchecks every other one;
     * non-section rows such as the header fall out at the safe cast. The full notifyDataSetChanged
     * rebinds every row so both the old and the new checkmark redraw.
     */
    private fun updateSelection(position: Int) {
        selectedPosition = position
        adapter?.apply {
            currentItems?.forEachIndexed { index, item ->
                (item as? ItemSectionInfo)?.let { info ->
                    info.model?.checked = index == position
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // The header row is not selectable; returning false reports the click as unhandled.
        if (adapter?.getItem(position) is ItemTopInfo) {
            return false
        }
        // Re-tapping the already checked row skips the redraw, but its section is still saved
        // below.
        if (position != selectedPosition || selectedPosition == -1)
            updateSelection(position)
        val item = adapter?.getItem(position) as? ItemSectionInfo
        item?.let { info ->
            info.model?.let { item ->
                Preferences.saveSection(item.type)
            }
        }
        return true
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return v
    }
}
