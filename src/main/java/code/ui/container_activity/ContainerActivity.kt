/*
 * Hosts one settings screen per launch. open() packs a screen code and an optional notification
 * type and text into the Intent. initScreen reads the code back through cached getters and swaps
 * the matching fragment into R.id.container, or finishes when no code arrives. The toolbar serves
 * as the action bar, and its Up arrow leads to onBack. The injected ContainerPresenter is attached
 * in initViews, and hosted fragments reach the notification permission requester through
 * getPermissionRequester.
 */
package code.ui.container_activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import code.di.PresenterComponent
import code.ui.base.BaseFragment
import code.ui.base.PresenterActivity
import code.ui.main_section_setting.acceleration.AccelerationSettingFragment
import code.ui.main_section_setting.clear_memory.ClearMemorySettingFragment
import code.ui.main_section_setting.general.GeneralFragment
import code.ui.main_section_setting.language.LanguageFragment
import code.ui.main_section_setting.notifications.NotificationsFragment
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingFragment
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Label
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager
import code.utils.tools.Tools
import com.belreren.R
import com.telriro.permissions.PermissionRequester
import javax.inject.Inject

class ContainerActivity : PresenterActivity(), ContainerContract.View {

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectContainerActivity(this)
    }

    companion object {

        /**
         * Result code for the activity that open() starts, taken from the SETTINGS_ITEM_ACTIVITY
         * entry.
         */
        val requestCode = ActivityRequestCode.SETTINGS_ITEM_ACTIVITY.code

        /**
         * The Intent is built on Res.context, while objContext goes to
         * Tools.startActivityForResultSafe with requestCode. The notification type travels as its
         * enum name, which getTypeNotification reads back.
         */
        fun open(objContext: Any, fragmentTag: Int? = null, typeNotification: LocalNotificationManager.NotificationObject? = null, textNotification: String? = null) {
            Tools.logDebug(ContainerActivity::class.java.simpleName, "open()")
            val intent = Intent(Res.context, ContainerActivity::class.java)
                    .putExtra("FRAGMENT_TAG", fragmentTag)
                    .putExtra("TEXT_NOTIFICATION", textNotification)
                    .putExtra("TYPE_NOTIFICATION", typeNotification?.name)
            Tools.startActivityForResultSafe(objContext, intent, requestCode)
        }
    }

    override val TAG = ContainerActivity::class.java.simpleName
    override val layoutId = R.layout.frame_conteiner

    @Inject
    lateinit var presenter: ContainerPresenter

    /**
     * Built as a field, so it exists before onCreate runs; it covers only POST_NOTIFICATIONS.
     */
    private val permissionRequester = PermissionRequester(
        this, Manifest.permission.POST_NOTIFICATIONS
    )

    fun getPermissionRequester(): PermissionRequester {
        return permissionRequester
    }

    private var fragmentTag: Int? = null
    private var textNotification: String? = null
    private var typeNotification: LocalNotificationManager.NotificationObject? = null

    /**
     * Reads the extra once and caches it. A missing or non-Int extra stays null, so the next call
     * reads the Intent again.
     */
    private fun getFragmentTag(): Int? {
        if (fragmentTag == null) fragmentTag = intent?.extras?.get("FRAGMENT_TAG") as? Int
        return fragmentTag
    }

    private fun getTextNotification(): String? {
        if (textNotification == null) textNotification = intent?.extras?.getString("TEXT_NOTIFICATION")
        return textNotification
    }

    private fun getTypeNotification(): LocalNotificationManager.NotificationObject? {
        // With no TYPE_NOTIFICATION extra, the name "NONE" is passed to fromName instead.
        if (typeNotification == null) typeNotification = LocalNotificationManager.NotificationObject.fromName((intent?.extras?.getString("TYPE_NOTIFICATION") ?: "NONE"))
        return typeNotification
    }

    /**
     * Handed to the presenter through getOpeningAppType; ContainerPresenter calls
     * SessionManager.onOpenApp only when this is non-null.
     */
    private var openingAppType: SessionManager.OpeningAppType? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onCreateOptionsMenu()")
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected()")
        // The Up arrow enabled in initScreen goes to onBack and is consumed here.
        if (item.itemId == android.R.id.home) {
            onBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onPrepareOptionsMenu()")
        return super.onPrepareOptionsMenu(menu)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A screen code is required: without FRAGMENT_TAG the activity closes instead of showing
        // an empty container.
        getFragmentTag()?.let { showFragment(it) } ?: finish()
    }

    private fun showFragment(fragmentTag: Int) {
        // Codes are the fragmentTag values passed to open(); anything else shows the notifications settings
        val fragment: BaseFragment = when (fragmentTag) {
            0 -> GeneralFragment()
            2 -> LanguageFragment()
            3 -> AccelerationSettingFragment()
            4 -> ClearMemorySettingFragment()
            9 -> SmartControlPanelSettingFragment()
            else -> NotificationsFragment(getTypeNotification() ?: LocalNotificationManager.NotificationObject.NONE, getTextNotification() ?: Label.defaultLabel())
        }
        // The fragment's title is both the transaction tag and the activity title. For example,
        // open(ctx, 4) shows ClearMemorySettingFragment, while open(ctx, 1) falls into the
        // notifications branch.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment, fragment.getTitle()).commit()
        title = fragment.getTitle()
    }

    override fun getOpeningAppType(): SessionManager.OpeningAppType? {
        return openingAppType
    }

    override fun initViews() {
        // Registers the injected presenter with the base activity, then attaches this view so the
        // presenter can query it.
        setPresenter(presenter)
        presenter.attachView(this)
    }

    fun onNothing() {

    }

}
