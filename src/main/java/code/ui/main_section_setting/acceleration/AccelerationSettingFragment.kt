/*
 * Shows a settings screen with three force-stop switches, each mirroring an integer flag in
 * Preferences. When the view is ready it logs a screen-open event, fills the header, loads each
 * switch from its stored flag, and then attaches listeners that write every change back as 1 or 0.
 * Tapping the card around a switch flips that switch, which reaches storage through the same
 * switch listener. The injected presenter is attached to this view in initViews and handed to the
 * base class in onCreateView.
 */
package code.ui.main_section_setting.acceleration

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

class AccelerationSettingFragment : PresenterFragment(), BaseContract.View {

    /**
     * Filled by injectDependencies; as a lateinit property, reading it before injection throws.
     */
    @Inject
    lateinit var presenter: AccelerationSettingContract.Presenter

    override fun getLayoutResId(): Int = R.layout.fragment_acceleration_settings

    /**
     * Nullable, so the safe call in onViewReady leaves the header unset when this binding yields
     * null.
     */
    private val viewTop: ItemTopView? by bindView(R.id.viewTop)

    /**
     * The cards are nullable, so a missing card only skips its tap-to-toggle wiring, while the
     * switches below are non-null and used directly.
     */
    private val cvForceStopLast: CardView? by bindView(R.id.cvForceStopLast)
    private val cvForceStopNeverUsed: CardView? by bindView(R.id.cvForceStopNeverUsed)
    private val cvForceStopUnused: CardView? by bindView(R.id.cvForceStopUnused)

    private val scForceStopLast: SwitchCompat by bindView(R.id.scForceStopLast)
    private val scForceStopNeverUsed: SwitchCompat by bindView(R.id.scForceStopNeverUsed)
    private val scForceStopUnused: SwitchCompat by bindView(R.id.scForceStopUnused)

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun getTitle() = Res.getString(R.string.text_acceleration_phone)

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
        presenterComponent.injectAccelerationSettingFragment(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        logScreenView()
        viewTop?.model = ItemTop(R.drawable.ic_menu_terms_of_us, Res.getString(R.string.label_item_description_acceleration_setting))
        // A card tap changes only the switch state; the switch listener attached below is what
        // persists it, so taps and direct toggles are stored the same way.
        cvForceStopLast?.setOnClickListener {
            scForceStopLast.isChecked = !scForceStopLast.isChecked
        }

        cvForceStopNeverUsed?.setOnClickListener {
            scForceStopNeverUsed.isChecked = !scForceStopNeverUsed.isChecked
        }

        cvForceStopUnused?.setOnClickListener {
            scForceStopUnused.isChecked = !scForceStopUnused.isChecked
        }

        // Only a stored 1 counts as on, so 0 or any other number shows the switch off. The state
        // is set before the listener is attached, so loading does not write the value straight
        // back.
        scForceStopLast.isChecked = Preferences.getForceStopLast() == 1
        scForceStopLast
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setForceStopLast(if (isChecked) 1 else 0)
            }

        scForceStopNeverUsed.isChecked = Preferences.getForceStopNeverUsed() == 1
        scForceStopNeverUsed
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setForceStopNeverUsed(if (isChecked) 1 else 0)
            }

        scForceStopUnused.isChecked = Preferences.getForceStopUnused() == 1
        scForceStopUnused
            .setOnCheckedChangeListener { buttonView, isChecked ->
                Preferences.setForceStopUnused(if (isChecked) 1 else 0)
            }
    }

    /**
     * Sends the same screen constant as both screen_name and label, under the screen-open
     * category.
     */
    private fun logScreenView() {
        Tools.trackAction(Action.OPEN_SCREEN, Bundle().apply {
            putString("screen_name", ScreenName.A_SETTING_ACCELERATION_PHONE)
            putString("category", Category.CATEGORY_SCREEN_OPEN)
            putString("label", ScreenName.A_SETTING_ACCELERATION_PHONE)
        })
    }
}
