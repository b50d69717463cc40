/*
 * Shows the notification settings screen, where each row's switch reflects and sets whether one
 * NotificationObject type is enabled. Dagger fills the presenter, onCreateView passes it to the
 * base class, and initViews attaches this view to it. onViewReady then logs a screen event and
 * runs setupListeners. That method seeds every switch from stored state, wires the rows and
 * switches, and, when the fragment was built with a notification type and a non-default text,
 * cancels that notification and animates its row. Five rows are optional: their views are nullable
 * and are reached through safe calls.
 */
package code.ui.main_section_setting.notifications

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterFragment
import code.utils.Res
import code.utils.animateHighlight
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.managers.LocalNotificationManager
import code.utils.managers.LocalNotificationManager.NotificationObject
import code.utils.tools.Tools
import com.belreren.R
import javax.inject.Inject

/**
 * Lint flags the extra constructor because the system recreates fragments with the no-argument
 * one. After such a recreation, notificationType and notificationText fall back to their defaults,
 * so no row is highlighted.
 */
@SuppressLint("ValidFragment")
class NotificationsFragment : PresenterFragment, BaseContract.View {

    constructor() : super()
    /**
     * Delegates to this() so base initialisation runs, then stores the pair that setupListeners
     * checks once the view is ready.
     */
    constructor(typeNotification : LocalNotificationManager.NotificationObject, textNotification : String) : this() {
        this.notificationType = typeNotification
        this.notificationText = textNotification
    }

    //
    // Inject
    //
    @Inject lateinit var presenter : NotificationsContract.Presenter

    /**
     * Fills the lateinit presenter. This has to happen before onCreateView reads presenter, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectNotificationsFragment(this)
    }
    /**
     * Rows and switches below are bound by id from this layout, so any id that is renamed here
     * must match it.
     */
    override fun getLayoutResId() : Int = R.layout.fragment_notification_settings
    override fun getTitle(): String = Res.getString(R.string.label_item_notification_general_setting)
    /**
     * NONE together with the default label means the screen was not opened from a notification.
     * Either default alone is enough to skip the highlight step.
     */
    private var notificationType = NotificationObject.NONE
    private var notificationText = Label.defaultLabel()
    /**
     * The base class inflates the view first; the presenter is only handed over once that
     * inflation has returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return view
    }
    /**
     * setupListeners touches the bound views, so it may only run here, after the view exists, and
     * not from a constructor or onCreate.
     */
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        trackScreen()
        setupListeners()
    }
    /**
     * Attaching here links the presenter to this fragment's view side; the same presenter instance
     * was passed to setPresenter earlier.
     */
    override fun initViews() {
        presenter.attachView(this)
    }

    //region -- A UI initialization --
    private fun highlightRow(notificationId : Int, rlView : View) {
        // Cancels the system notification by the type's id before flashing the row for 250
        // milliseconds, so the user sees the matching setting.
        LocalNotificationManager.cancelNotification(notificationId)
        rlView.animateHighlight(250L)
    }
    private fun trackScreen() {
        // screen_name and label both take ScreenName.current(); category comes from
        // Category.current(). All are read at the moment the screen opens.
        Tools.Static.trackAction(Action.actionName(), Bundle().apply {
            putString("screen_name", ScreenName.current())
            putString("category", Category.current())
            putString("label", ScreenName.current())
        })
    }
    //endregion

    //region -- A layout elements --
    private val getNewUpdateLayout : RelativeLayout by bindView(R.id.rlNewUpdateNotificationSetting)
    private val getRetentionLayout : RelativeLayout by bindView(R.id.rlRetentionNotificationSetting)
    private val getAccelerationRamLayout : RelativeLayout by bindView(R.id.rlAccelerationRamNotificationSetting)
    private val getClearStorageLayout : RelativeLayout by bindView(R.id.rlClearStorageNotificationSetting)
    private val getRemoveApkLayout : RelativeLayout by bindView(R.id.rlRemoveApkAfterInstallNotificationSetting)
    private val getClearTrashLayout : RelativeLayout by bindView(R.id.rlClearTrashAfterUninstallAppNotificationSetting)
    /**
     * The battery, cooler, welcome, power connection and few space rows are declared nullable.
     * setupListeners sets their listeners and states only when they resolve.
     */
    private val getBatteryLayout : RelativeLayout? by bindView(R.id.rlBatteryOptimizationNotificationSetting)
    private val getCoolerLayout : RelativeLayout? by bindView(R.id.rlCoolerNotificationSetting)
    private val getWelcomeLayout : RelativeLayout? by bindView(R.id.rlWelcomeNotificationSetting)
    private val getPowerConnectionLayout : RelativeLayout? by bindView(R.id.rlPowerConnectionNotificationSetting)
    private val getFewSpaceLayout : RelativeLayout? by bindView(R.id.rlFewSpaceNotificationSetting)
    
    /**
     * The switch names do not all match their rows: getClearRamSwitch belongs to
     * getAccelerationRamLayout and the ACCELERATION type.
     */
    private val getNewUpdateSwitch : SwitchCompat by bindView(R.id.scNewUpdate)
    private val getRetentionSwitch : SwitchCompat by bindView(R.id.scRetention)
    private val getClearRamSwitch : SwitchCompat by bindView(R.id.scClearRam)
    private val getClearStorageSwitch : SwitchCompat by bindView(R.id.scClearStorage)
    private val getRemoveApkSwitch : SwitchCompat by bindView(R.id.scRemoveApkAfterInstall)
    private val getClearTrashSwitch : SwitchCompat by bindView(R.id.scClearTrashAfterUninstallApp)
    private val getBatterySwitch : SwitchCompat? by bindView(R.id.scBatteryOptimization)
    private val getCoolerSwitch : SwitchCompat? by bindView(R.id.scCooler)
    private val getWelcomeSwitch : SwitchCompat? by bindView(R.id.scWelcome)
    /**
     * This switch is nullable, like its row and the other optional rows.
     */
    private val getPowerConnectionSwitch : SwitchCompat? by bindView(R.id.scPowerConnection)
    private val getFewSpaceSwitch : SwitchCompat? by bindView(R.id.scFewSpace)
    //endregion

    //region -- A UI listeners --
    private fun setupListeners() {
        // Set listeners for layouts
        getNewUpdateLayout.setOnClickListener { getNewUpdateSwitch.isChecked = !getNewUpdateSwitch.isChecked }
        // A row click only flips its switch. The checked-change listener registered further down
        // then calls setEnable, so tapping either the row or the switch stores the value the same
        // way.
        getRetentionLayout.setOnClickListener { getRetentionSwitch.isChecked = !getRetentionSwitch.isChecked }
        getAccelerationRamLayout.setOnClickListener { getClearRamSwitch.isChecked = !getClearRamSwitch.isChecked }
        getClearStorageLayout.setOnClickListener { getClearStorageSwitch.isChecked = !getClearStorageSwitch.isChecked }
        getRemoveApkLayout.setOnClickListener { getRemoveApkSwitch.isChecked = !getRemoveApkSwitch.isChecked }
        getClearTrashLayout.setOnClickListener { getClearTrashSwitch.isChecked = !getClearTrashSwitch.isChecked }
        // Each optional row's click handler forces its own switch non-null, so the row and its
        // switch are expected to be present together.
        getBatteryLayout?.setOnClickListener { getBatterySwitch!!.isChecked = !getBatterySwitch!!.isChecked }
        getCoolerLayout?.setOnClickListener { getCoolerSwitch!!.isChecked = !getCoolerSwitch!!.isChecked }
        getWelcomeLayout?.setOnClickListener { getWelcomeSwitch!!.isChecked = !getWelcomeSwitch!!.isChecked }
        getPowerConnectionLayout?.setOnClickListener { getPowerConnectionSwitch!!.isChecked = !getPowerConnectionSwitch!!.isChecked }
        getFewSpaceLayout?.setOnClickListener { getFewSpaceSwitch!!.isChecked = !getFewSpaceSwitch!!.isChecked }
        
        // Set statuses for switchers
        getNewUpdateSwitch.isChecked = NotificationObject.UPDATE.isEnable()
        // The listener is attached only after the initial isChecked assignment. Seeding the switch
        // from stored state therefore does not call setEnable back; in the reverse order every
        // stored value would be rewritten on each open.
        getNewUpdateSwitch.setOnCheckedChangeListener { _,value -> NotificationObject.UPDATE.setEnable(value) }
        
        getRetentionSwitch.isChecked = NotificationObject.REMINDER.isEnable()
        getRetentionSwitch.setOnCheckedChangeListener { _,value -> NotificationObject.REMINDER.setEnable(value) }
        
        getClearRamSwitch.isChecked = NotificationObject.ACCELERATION.isEnable()
        getClearRamSwitch.setOnCheckedChangeListener { _,value -> NotificationObject.ACCELERATION.setEnable(value) }
        
        getClearStorageSwitch.isChecked = NotificationObject.CLEAR_STORAGE.isEnable()
        getClearStorageSwitch.setOnCheckedChangeListener { _,value -> NotificationObject.CLEAR_STORAGE.setEnable(value) }
        
        getRemoveApkSwitch.isChecked = NotificationObject.AFTER_INSTALL_APP.isEnable()
        getRemoveApkSwitch.setOnCheckedChangeListener { _,value -> NotificationObject.AFTER_INSTALL_APP.setEnable(value) }
        
        getClearTrashSwitch.isChecked = NotificationObject.AFTER_UNINSTALL_APP.isEnable()
        getClearTrashSwitch.setOnCheckedChangeListener { _,value -> NotificationObject.AFTER_UNINSTALL_APP.setEnable(value) }
        
        // The optional switches follow the same pattern: seed, then listen. When a switch is
        // absent, both safe calls do nothing and its stored flag is left untouched.
        getPowerConnectionSwitch?.isChecked = NotificationObject.POWER_CONNECTION.isEnable()
        getPowerConnectionSwitch?.setOnCheckedChangeListener { _,value -> NotificationObject.POWER_CONNECTION.setEnable(value) }
        
        getBatterySwitch?.isChecked = NotificationObject.BATTERY.isEnable()
        getBatterySwitch?.setOnCheckedChangeListener { _,value -> NotificationObject.BATTERY.setEnable(value) }
        
        getCoolerSwitch?.isChecked = NotificationObject.COOLER.isEnable()
        getCoolerSwitch?.setOnCheckedChangeListener { _,value -> NotificationObject.COOLER.setEnable(value) }
        
        getWelcomeSwitch?.isChecked = NotificationObject.WELCOME.isEnable()
        getWelcomeSwitch?.setOnCheckedChangeListener { _,value -> NotificationObject.WELCOME.setEnable(value) }
        
        getFewSpaceSwitch?.isChecked = NotificationObject.FEW_SPACE.isEnable()
        getFewSpaceSwitch?.setOnCheckedChangeListener { _,value -> NotificationObject.FEW_SPACE.setEnable(value) }

        // Opened from a notification: dismiss it and highlight its row
        if (notificationType != NotificationObject.NONE && !notificationText.equals(Label.defaultLabel(), true)) {
            // For example, type BATTERY with a text other than the default label cancels the
            // BATTERY notification and flashes getBatteryLayout. The same type with a text equal
            // to the default label, ignoring case, does neither. NONE falls to the empty else
            // branch.
            when (notificationType) {
                NotificationObject.UPDATE -> highlightRow(notificationType.id, getNewUpdateLayout)
                NotificationObject.REMINDER -> highlightRow(notificationType.id, getRetentionLayout)
                NotificationObject.ACCELERATION -> highlightRow(notificationType.id, getAccelerationRamLayout)
                NotificationObject.CLEAR_STORAGE -> highlightRow(notificationType.id, getClearStorageLayout)
                NotificationObject.AFTER_INSTALL_APP -> highlightRow(notificationType.id, getRemoveApkLayout)
                NotificationObject.AFTER_UNINSTALL_APP -> highlightRow(notificationType.id, getClearTrashLayout)
                // The optional rows are forced non-null here, so opening the screen for one of
                // these types expects its row in the layout.
                NotificationObject.POWER_CONNECTION -> highlightRow(notificationType.id, getPowerConnectionLayout!!)
                NotificationObject.BATTERY -> highlightRow(notificationType.id, getBatteryLayout!!)
                NotificationObject.COOLER -> highlightRow(notificationType.id, getCoolerLayout!!)
                NotificationObject.FEW_SPACE -> highlightRow(notificationType.id, getFewSpaceLayout!!)
                NotificationObject.WELCOME -> highlightRow(notificationType.id, getWelcomeLayout!!)
                else -> {}
            }
        }
        // Runs on every setup, whether or not a notification was cancelled above, and after all
        // switches have been seeded.
        LocalNotificationManager.updateNotifications()
    }
    //endregion

}
