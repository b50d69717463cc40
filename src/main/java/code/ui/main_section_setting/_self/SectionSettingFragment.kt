/*
 * Shows the settings menu and sends each row to its own destination. Rows are bound lazily from
 * fragment_section_setting, and their click listeners are wired in onViewReady. A row opens
 * ContainerActivity with a fixed id, the ignored-apps screen, a PhUtils helper (support, privacy,
 * terms, premium, consent) or WebActivity for account deletion. The injected presenter is attached
 * in initViews and handed to the base class in onCreateView, then pushes the smart-panel state
 * back through setSmartPanelEnabled. Purchase-dependent rows are rechecked on every resume but
 * redrawn only when the purchase state changes.
 */
package code.ui.main_section_setting._self

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import code.di.PresenterComponent
import code.ui.base.PresenterFragment
import code.ui.container_activity.ContainerActivity
import code.ui.ignored_apps_list.IgnoredAppsListActivity
import code.utils.PhUtils
import code.utils.Res
import code.utils.bindFragmentView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.tools.Tools
import com.belreren.R
import javax.inject.Inject

/**
 * Settings view: inflates its layout through PresenterFragment and lets the presenter drive only
 * the smart-panel label.
 */
@SuppressLint("ValidFragment")
class SectionSettingFragment : PresenterFragment(),
    SectionSettingContract.View {

    /**
     * Filled by injectSectionSettingFragment; being lateinit, any read before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: SectionSettingContract.Presenter

    private val generalSetting: RelativeLayout by bindFragmentView(R.id.rlGeneralSetting)

    private val notificationSetting by bindFragmentView<RelativeLayout>(R.id.rlNotificationSetting)
    private val languageSetting by bindFragmentView<RelativeLayout>(R.id.rlLanguageSetting)
    private val accelerationSetting by bindFragmentView<RelativeLayout>(R.id.rlAccelerationSetting)
    private val clearMemorySetting by bindFragmentView<RelativeLayout>(R.id.rlClearMemorySetting)
    private val smartControlPanel by bindFragmentView<RelativeLayout>(R.id.rlSmartControlPanel)
    private val ignoreAppsList by bindFragmentView<RelativeLayout>(R.id.rlIgnoreAppsList)
    private val contactUsSetting by bindFragmentView<RelativeLayout>(R.id.rlContactUsSetting)
    private val privacySetting by bindFragmentView<RelativeLayout>(R.id.rlPrivacySetting)
    private val termsSetting by bindFragmentView<RelativeLayout>(R.id.rlTermsSetting)
    private val deleteAccount by bindFragmentView<RelativeLayout>(R.id.rlDeleteAccount)

    private val removeAds by bindFragmentView<RelativeLayout>(R.id.rlRemoveAds)
    private val consent by bindFragmentView<RelativeLayout>(R.id.rlConsent)


    private val fragmentLayout: ViewGroup by bindFragmentView(R.id.fragmentLayout)
    private val enableSmartControlPanelText: AppCompatTextView by bindFragmentView(R.id.tvEnableSmartControlPanel)
    private val inappPurchaseTitle: AppCompatTextView by bindFragmentView(R.id.tv_inapp_purchase_title)
    private val contactUsSettingsNav: AppCompatTextView by bindFragmentView(R.id.tv_contact_us_settings_nav)

    /**
     * Returns the hosting activity, so it is null while the fragment is detached.
     */
    override fun getContext(): FragmentActivity? = activity


    /**
     * Launches WebActivity, which loads the account-deletion page and may sign the user out.
     */
    private fun openWebPage(){
        val intent = Intent(activity, WebActivity::class.java)
        startActivity(intent)
    }

    companion object {
        fun newInstance(): SectionSettingFragment = SectionSettingFragment()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_section_setting

    override fun getTitle(): String = Res.getString(R.string.text_settings)

    /**
     * Attaching here lets the presenter's onStart reach this view and set the smart-panel label.
     */
    override fun initViews() = presenter.attachView(this)

    override fun injectDependencies(presenterComponent: PresenterComponent) =
        presenterComponent.injectSectionSettingFragment(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after super has inflated the layout, and relies on presenter already being
        // injected.
        setPresenter(presenter)
        return view
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        Tools.addStatusBarPadding(fragmentLayout)
        // Each of these rows passes a fixed id to ContainerActivity.open, which picks the screen
        // to show.
        generalSetting?.setOnClickListener { openContainer(0) }
        notificationSetting?.setOnClickListener { openContainer(1) }
        languageSetting?.setOnClickListener { openContainer(2) }
        accelerationSetting?.setOnClickListener { openContainer(3) }
        clearMemorySetting?.setOnClickListener { openContainer(4) }
        smartControlPanel?.setOnClickListener { openContainer(9) }
        ignoreAppsList?.setOnClickListener { openIgnoredAppsListScreen() }

        //contact us
        contactUsSetting?.setOnClickListener {
            PhUtils.contactSupport(requireActivity())
        }

        //privacy
        privacySetting?.setOnClickListener {
            PhUtils.showPrivacyPolicy(requireActivity())
        }

        //terms
        termsSetting?.setOnClickListener {
            PhUtils.showTermsAndConditions(requireActivity())
        }

        //delete account
        deleteAccount?.setOnClickListener {
            openWebPage()
        }

        // in-app purchase
        removeAds?.setOnClickListener {
            // "settings" is passed as the source of the premium offering.
            PhUtils.showPremiumOffering(requireActivity(), "settings")
        }
        // Consent visibility is checked once per view creation, not again on resume.
        consent?.visibility = if (PhUtils.isConsentRequired()) View.VISIBLE else View.GONE
        consent?.setOnClickListener {
            // The cast requires the host to be an AppCompatActivity, or the click throws
            // ClassCastException.
            PhUtils.showConsentDialog(requireActivity() as AppCompatActivity)
        }
        // Sets the purchase-dependent rows before the screen-view event is logged.
        updateFeatureVisibility()
        logScreenView()
    }

    override fun onResume() {
        super.onResume()
         // Rechecking on resume picks up a purchase made in another screen, such as the premium
         // offering, once the user returns.
         updateFeatureVisibility()
    }

    /**
     * Starts false, so with no active purchase the first call returns early and the rows keep
     * their layout defaults; a later purchase (true) flips them once.
     */
    private var lastPhState: Boolean = false
    private fun updateFeatureVisibility() {
        val showFullFeatures = PhUtils.hasActivePurchase()
        // Skips redrawing when the state is unchanged since the last call.
        if (showFullFeatures == lastPhState) return
        lastPhState = showFullFeatures
        removeAds?.visibility = if (showFullFeatures) View.GONE else View.VISIBLE
        inappPurchaseTitle?.visibility = if (showFullFeatures) View.GONE else View.VISIBLE
        // A purchaser sees the ph_feature_4 text on the contact row instead of customer_support.
        contactUsSettingsNav?.text =
            getString(if (showFullFeatures) R.string.ph_feature_4 else R.string.customer_support)
    }

    override fun setSmartPanelEnabled(enable: Boolean) {
        // Marks the label selected when enabled and shows the on or off string to match.
        enableSmartControlPanelText?.isSelected = enable
        enableSmartControlPanelText?.text = when (enable) {
            true -> getString(R.string.on)
            false -> getString(R.string.off)
        }
    }

    private fun openIgnoredAppsListScreen() {
        IgnoredAppsListActivity.start(this)
    }


    /**
     * Logs an open-screen event, with the settings screen name used as both screen_name and label.
     */
    private fun logScreenView() {
        Tools.trackAction(
            Action.openScreen(), Bundle().apply {
                putString("screen_name", ScreenName.settingsScreen())
                putString("category", Category.settingsCategory())
                putString("label", ScreenName.settingsScreen())
            })
    }

    private fun openContainer(id: Int) {
        // Falls back to passing the fragment itself when no activity is attached.
        ContainerActivity.open(activity ?: this, id)
    }

}
