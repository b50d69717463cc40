/*
 * Shows a settings screen of nine clear-memory switches (hidden cache, app data, largest files,
 * duplicate files, screenshots, thumbnails, downloads, APKs and unused apps), each mirroring an
 * integer flag kept in Preferences. When the view is ready it logs a screen-open event, sets the
 * header and wires every card to flip its switch. It then loads each switch from its flag before
 * attaching a listener that stores 1 or 0 on change. A card tap therefore reaches storage only
 * through its switch's listener. The injected presenter is attached in initViews and passed to the
 * base class in onCreateView.
 */
package code.ui.main_section_setting.clear_memory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import code.data.adapters.itemtop.ItemTop
import code.data.adapters.itemtop.ItemTopView
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterFragment
import code.utils.Preferences
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.tools.Tools
import com.belreren.R
import javax.inject.Inject

class ClearMemorySettingFragment : PresenterFragment(), BaseContract.View {

    /**
     * Filled by injectDependencies; as a lateinit property, reading it before injection throws.
     */
    @Inject
    lateinit var presenter: ClearMemorySettingContract.Presenter

    override fun getLayoutResId(): Int = R.layout.fragment_clear_memory_settings

    private val viewTop: ItemTopView? by bindView(R.id.viewTop)

    /**
     * The cards are nullable, so a missing card only loses its tap-to-toggle wiring; the switches
     * below are non-null and are used without checks.
     */
    private val cvHiddenCache: CardView? by bindView(R.id.cvHiddenCache)
    private val cvAppData: CardView? by bindView(R.id.cvAppData)
    private val cvLargestFiles: CardView? by bindView(R.id.cvLargestFiles)
    private val cvDuplicateFiles: CardView? by bindView(R.id.cvDuplicateFiles)
    private val cvScreenShots: CardView? by bindView(R.id.cvScreenShots)
    private val cvThumbnails: CardView? by bindView(R.id.cvThumbnails)
    private val cvDownloads: CardView? by bindView(R.id.cvDownloads)
    private val cvClearApks: CardView? by bindView(R.id.cvClearApks)
    private val cvUnusedApps: CardView? by bindView(R.id.cvUnusedApps)

    /**
     * Each switch pairs with the card of the same suffix and with one Preferences getter and
     * setter pair. Adding or renaming an option means touching the field, its card click handler
     * and its load-then-listen block.
     */
    private val scHiddenCache: SwitchCompat by bindView(R.id.scHiddenCache)
    private val scAppData: SwitchCompat by bindView(R.id.scAppData)
    private val scLargestFiles: SwitchCompat by bindView(R.id.scLargestFiles)
    private val scDuplicateFiles: SwitchCompat by bindView(R.id.scDuplicateFiles)
    private val scScreenShots: SwitchCompat by bindView(R.id.scScreenShots)
    private val scThumbnails: SwitchCompat by bindView(R.id.scThumbnails)
    private val scDownloads: SwitchCompat by bindView(R.id.scDownloads)
    private val scClearApks: SwitchCompat by bindView(R.id.scClearApks)
    private val scUnusedApps: SwitchCompat by bindView(R.id.scUnusedApps)

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun getTitle() = Res.getString(R.string.text_clear_memory)

    /**
     * Returns the base view unchanged; apply only registers the presenter with the base class, and
     * it runs even when the view is null because apply accepts a nullable receiver.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            setPresenter(presenter)
        }
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectClearMemorySettingFragment(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        logScreenView()
        viewTop?.model = ItemTop(R.drawable.ic_menu_terms_of_us, Res.getString(R.string.label_item_description_clear_memory_setting))
        // Every card handler negates the current state, so repeated taps alternate on and off.
        // Persistence happens in the matching switch listener set further down, not here.
        cvHiddenCache?.setOnClickListener {
            scHiddenCache.isChecked = !scHiddenCache.isChecked
        }

        cvAppData?.setOnClickListener {
            scAppData.isChecked = !scAppData.isChecked
        }

        cvLargestFiles?.setOnClickListener {
            scLargestFiles.isChecked = !scLargestFiles.isChecked
        }

        cvDuplicateFiles?.setOnClickListener {
            scDuplicateFiles.isChecked = !scDuplicateFiles.isChecked
        }

        cvScreenShots?.setOnClickListener {
            scScreenShots.isChecked = !scScreenShots.isChecked
        }

        cvThumbnails?.setOnClickListener {
            scThumbnails.isChecked = !scThumbnails.isChecked
        }

        cvDownloads?.setOnClickListener {
            scDownloads.isChecked = !scDownloads.isChecked
        }

        cvClearApks?.setOnClickListener {
            scClearApks.isChecked = !scClearApks.isChecked
        }

        cvUnusedApps?.setOnClickListener {
            scUnusedApps.isChecked = !scUnusedApps.isChecked
        }

        //HIDDEN_CACHE
        scHiddenCache.isChecked = Preferences.getClearHiddenCache() == 1
        // The listener is attached only after the stored flag has been applied, so the initial
        // load does not trigger a write. From here on, each change stores 1 for on and 0 for off.
        scHiddenCache
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setClearHiddenCache(if (isChecked) 1 else 0)
            }
        //APP_DATA
        scAppData.isChecked = Preferences.getClearAppData() == 1
        // Example: with the flag stored as 1 the switch shows on; tapping the app-data card sets
        // isChecked to false, this listener fires and 0 is stored.
        scAppData.setOnCheckedChangeListener { buttonView, isChecked ->
            Preferences.setClearAppData(if (isChecked) 1 else 0)
        }
        //LARGEST_FILES
        scLargestFiles.isChecked = Preferences.getClearLargestFiles() == 1
        scLargestFiles
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setClearLargestFiles(if (isChecked) 1 else 0)
            }
        //DUPLICATE_FILES
        scDuplicateFiles.isChecked =
            Preferences.getClearDuplicateFiles() == 1
        // Loading compares with == 1, so a stored 0 or any other number shows the switch off, and
        // the first user change then overwrites it with 0 or 1.
        scDuplicateFiles
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setClearDuplicateFiles(if (isChecked) 1 else 0)
            }
        //SCREENSHOT
        scScreenShots.isChecked =
            Preferences.getClearScreenshots() == 1
        scScreenShots
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setClearScreenshots(if (isChecked) 1 else 0)
            }
        //THUMB
        scThumbnails.isChecked =
            Preferences.getClearThumbnails() == 1
        scThumbnails
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setClearThumbnails(if (isChecked) 1 else 0)
            }
        //DOWNLOAD
        scDownloads.isChecked = Preferences.getClearDownloads() == 1
        scDownloads
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setClearDownloads(if (isChecked) 1 else 0)
            }
        //APKS
        scClearApks.isChecked = Preferences.getClearApks() == 1
        scClearApks
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setClearApks(if (isChecked) 1 else 0)
            }
        //UNUSEDAPP
        scUnusedApps.isChecked = Preferences.getClearUnusedApps() == 1
        // This is the last of the nine pairs; every block keeps the same read-then-listen order,
        // and any new option should keep it too.
        scUnusedApps
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setClearUnusedApps(if (isChecked) 1 else 0)
            }

    }

    /**
     * Sends the same screen constant as both screen_name and label, under the screen-open
     * category.
     */
    private fun logScreenView() {
        Tools.trackAction(Action.OPEN_SCREEN, Bundle().apply {
            putString("screen_name", ScreenName.A_SETTING_CLEAR_MEMORY)
            putString("category", Category.CATEGORY_SCREEN_OPEN)
            putString("label", ScreenName.A_SETTING_CLEAR_MEMORY)
        })
    }
}
