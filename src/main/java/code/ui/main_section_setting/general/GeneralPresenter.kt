/*
 * Builds the general settings list when the presenter is created and pushes it to the attached
 * view. The list is a header row followed by section rows, each tagged with an integer type. The
 * row whose type equals the stored selected section is checked, and its adapter position is
 * reported before the list is shown. Two rows appear only when remote config enables VPN or an
 * external SD card is present, so the positions of later rows depend on both.
 */
package code.ui.main_section_setting.general

import code.data.adapters.itemsection.ItemSection
import code.data.adapters.itemsection.ItemSectionInfo
import code.data.adapters.itemtop.ItemTop
import code.data.adapters.itemtop.ItemTopInfo
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.RemoteConfUtils
import code.utils.Res
import code.utils.tools.StorageTools
import com.belreren.R
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.disposables.CompositeDisposable

class GeneralPresenter : BasePresenter<GeneralContract.View>(), GeneralContract.Presenter {

    private var disposables = CompositeDisposable()

    override fun onCreate2() {
        super.onCreate2()
        loadItems()
    }

    /**
     * Every call builds fresh item objects; both view calls are null-safe, so with no attached
     * view nothing is shown.
     */
    fun loadItems() {
        val list = ArrayList<IFlexible<*>>()
        // Header row at adapter position 0, so every section row sits one position below its index
        // in items.
        list.add(
            ItemTopInfo(
                ItemTop(
                    R.drawable.ic_menu_terms_of_us,
                    Res.getStringById(R.string.label_item_description_basic_setting)
                )
            )
        )

        val items = ArrayList<ItemSection>()
        items.add(
            ItemSection(
                Res.getStringById(R.string.text_apps_usage),
                24
            )
        )
        items.add(
            ItemSection(
                Res.getStringById(R.string.text_clear_memory),
                21
            )
        )
        items.add(
            ItemSection(
                Res.getStringById(R.string.text_battery_usage),
                20
            )
        )
        // Conditional row: when it is absent every later row moves up one position, e.g. the
        // manager row goes from position 5 to 4.
        if (RemoteConfUtils.isVpnEnabled()) {
            items.add(
                ItemSection(
                    Res.getStringById(R.string.vpn),
                    9
                )
            )
        }
        items.add(
            ItemSection(
                Res.getStringById(R.string.text_manager),
                3
            )
        )
        // This label and the ones below carry an eight-space prefix, unlike the rows above and the
        // final row.
        items.add(
            ItemSection(
                "        " + Res.getStringById(R.string.text_internal_memory),
                10
            )
        )
        if (StorageTools.hasExternalSDCard()) {
            items.add(
                ItemSection(
                    "        " + Res.getStringById(R.string.text_flash_memory),
                    11
                )
            )
        }
        items.add(
            ItemSection(
                "        " + Res.getStringById(R.string.text_notification_blocker),
                23
            )
        )
        items.add(
            ItemSection(
                "        " + Res.getStringById(R.string.text_main_section_music),
                12
            )
        )
        items.add(
            ItemSection(
                "        " + Res.getStringById(R.string.text_main_section_video),
                13
            )
        )
        items.add(
            ItemSection(
                "        " + Res.getStringById(R.string.text_main_section_apps),
                14
            )
        )
        items.add(
            ItemSection(
                "        " + Res.getStringById(R.string.text_main_section_images),
                15
            )
        )
        items.add(
            ItemSection(
                "        " + Res.getStringById(R.string.text_main_section_cloud),
                16
            )
        )
        items.add(
            ItemSection(
                "        " + Res.getStringById(R.string.text_main_section_file_pc),
                17
            )
        )
        items.add(
            ItemSection(
                "        " + Res.getStringById(R.string.text_main_saved_wallpapers),
                18
            )
        )
        items.add(
            ItemSection(
                Res.getStringById(R.string.text_wallpapers),
                2
            )
        )

        // All types in this list are distinct, so at most one row is checked; if none matches the
        // stored section, e.g. it is the VPN type while VPN is off, nothing is checked and
        // setSelectedPosition is never called.
        items.forEachIndexed { index, item ->
            if (item.type == Preferences.selectedSection()) {
                item.checked = true
                // +1 accounts for the header item at the top of the list
                view?.setSelectedPosition(index + 1)
            }
            list.add(ItemSectionInfo(item))
        }
        view?.showItems(list)
    }

    /**
     * clear disposes anything held but keeps the container usable if the presenter starts again.
     */
    override fun onStop() {
        disposables.clear()
        super.onStop()
    }
}
