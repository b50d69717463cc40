/*
 * A card that recommends the next optimization step. setNextAction stores a TrueAction and calls
 * prepareView. prepareView fills the icon, subtitle, text, button label and background image for
 * the action's type, and wires the button to open the matching screen. Visibility depends on the
 * action: while none is set the card stays GONE whatever callers ask for. setVisibility records
 * each request so prepareView can apply it later. createIntent maps a type to an Intent, and
 * openActivity hands it to the hosting context only when that context implements IOpenActivity.
 * doneCallBack offers the same navigation without the button's needLogic flag.
 */
package code.ui.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton

import code.data.TrueAction
import code.ui.main.MainActivity
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailActivity
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailActivity
import code.ui.main_section_cooler.detail.CoolerDetailActivity
import code.utils.bindView
import code.utils.gone
import code.utils.Res
import code.utils.interfaces.IOpenActivity
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools

import com.belreren.R

/**
 * Блок рекомендации для выполнения следующей оптимизации в контентной секции
 */
class RecommendedOptimizationView
/**
 * The two-argument constructor used when the view is declared in a layout. attrs is passed on to
 * initProperties from init.
 */
constructor(context: Context, attrs: AttributeSet?) :
    BaseRelativeLayout(context, attrs) {

    private var enabled: Boolean = false
    // Applied at the start of every prepareView call. It defaults to white, and setBgResource
    // changes it.
    private var backgroundResId: Int = 0

    // Child views are bound by id, and every use below goes through ?. so a missing child is
    // skipped instead of failing.
    private val appIcon by bindView<ImageView>(R.id.appIcon)
    private val tvIconSubtitle by bindView<TextView>(R.id.tvIconSubtitle)
    private val textView by bindView<TextView>(R.id.textView)
    private val btnAction by bindView<AppCompatButton>(R.id.btnAction)
    private val backgroundImage by bindView<ImageView>(R.id.backgroundImage)

    override val layoutToInflate: Int = R.layout.content_view_recomended_optimization

    // null means nothing to show. This field drives visibility, hasAction, doneCallBack and the
    // button wiring.
    private var action: TrueAction? = null

    // The visibility callers last asked for; it is applied once an action is set.
    private var requestedVisibility = VISIBLE

    // Each read builds a new lambda that captures the action current at that moment. It is null
    // while no action is set. Invoking it opens the screen with needLogic = false, while a button
    // tap passes true. If createIntent returns null for the type, invoking the lambda does
    // nothing.
    val doneCallBack: (() -> Unit)?
        get() {
            val action = this.action
            return if (action != null) { { openActivity(createIntent(action), false) } } else null
        }

    init {
        enabled = true
        backgroundResId = R.color.white
        initProperties(attrs)
    }

    // Types routed to MainActivity carry an openType code plus NEW_TASK and CLEAR_TASK, so opening
    // them replaces the current task. The three detail screens come from their own createIntent
    // with no flags added here. Any other type falls to the empty branch and returns null.
    private fun createIntent(tempNextAction:TrueAction) :Intent?{
        var intent: Intent? = null
        when(tempNextAction.type){
            TrueAction.Companion.Type.CLEAR_MEMORY -> context?.let { intent = CleanerMemoryDetailActivity.createIntent(it)}
            TrueAction.Companion.Type.BLOCK_NOTIFICATIONS -> context?.let {
                intent = MainActivity.buildIntent(it, openType = 23)
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
            }
            TrueAction.Companion.Type.FILE_MANAGER -> context?.let {
                intent = MainActivity.buildIntent(it, openType = 3)
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
            }
            TrueAction.Companion.Type.VPN -> context?.let {
                intent = MainActivity.buildIntent(it, openType = 9)
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
            }
            TrueAction.Companion.Type.APPS_USAGE -> context?.let { intent = MainActivity.buildIntent(it, openType = 24)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }}
            TrueAction.Companion.Type.BATTERY_OPTIMIZATION -> context?.let { intent = MainActivity.buildIntent(it, openType = 20)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }}
            TrueAction.Companion.Type.ACCELERATION -> context?.let { intent = AccelerationDetailActivity.createIntent(it)}
            TrueAction.Companion.Type.COOLING -> context?.let { intent = CoolerDetailActivity.createIntent(it)}
            else -> {}
        }
        return intent
    }

    // The intent reaches an activity only when the view's context itself implements IOpenActivity.
    // Otherwise, or when intent is null, the request is dropped without error.
    private fun openActivity(intent: Intent?, needLogic:Boolean){
        val activity = if (context is IOpenActivity) context as IOpenActivity else null
        if (intent != null) {
            activity?.openActivity(intent, needLogic)
        }
    }

    fun hasAction():Boolean{
        return action != null
    }

    // Replaces any earlier action and renders immediately. Calling it again with another action
    // re-renders the same views.
    fun setNextAction(nextAction: TrueAction){
        Tools.Static.log(TAG, "onReadyNextAction($nextAction)")
        this.action = nextAction
        prepareView()
    }

    // The background is set even when there is no action. For a non-null action, after the type
    // switch, the button listener is installed for every type. For a type createIntent does not
    // map, a tap therefore opens nothing.
    override fun prepareView() {
        setBackgroundResource(backgroundResId)
        val action = this.action
        if (action == null){
            // Calls super directly so the override does not overwrite requestedVisibility with
            // GONE.
            super.setVisibility(GONE)
            return
        }
        // This assignment goes through the override, which stores the same value and applies it
        // now that action is non-null. Example: setVisibility(INVISIBLE) before any action keeps
        // the card GONE, and the next setNextAction makes it INVISIBLE.
        visibility = requestedVisibility
        when(action.type){
            TrueAction.Companion.Type.CLEAR_MEMORY ->{
                // For this type, value is a percentage. It is used for both the generated icon
                // bitmap and the formatted texts.
                val percent = action.value.toLong()
                appIcon?.setImageBitmap(LocalNotificationManager.getNotificationImageBitmap(
                    LocalNotificationManager.NotificationObject.CLEAR_STORAGE, percent))
                tvIconSubtitle?.text = Res.memoryPercentToText(percent)
                // The same formatted percentage text appears in both the body text and the button
                // label.
                val percentage = Res.nLongToMemoryPercentBeautifulText(percent)
                textView?.text = Res.getStringFormatted(R.string.text_cleaner_new_notification_2, percentage)
                btnAction?.text = Res.getStringFormatted(R.string.text_btn_action_clean_below_24api, percentage)
                val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_cleaner_memory)
                btnAction?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                backgroundImage?.setImageResource(
                    LocalNotificationManager.getNotificationBackgroundImageResId(LocalNotificationManager.NotificationObject.CLEAR_STORAGE)
                )
            }
            TrueAction.Companion.Type.BLOCK_NOTIFICATIONS ->{
                appIcon?.setImageResource(R.drawable.ic_block_notifications)
                appIcon?.setBackgroundResource(R.drawable.bg_section_tab_notifications_manager)
                // Types without a generated bitmap blank the subtitle and clear the button's
                // drawable. Because the card is reused, this stops a drawable left from an earlier
                // CLEAR_MEMORY or APPS_USAGE render from staying.
                tvIconSubtitle?.text = ""
                textView?.text = Res.getStringById(R.string.text_group_notification_info)
                btnAction?.text = Res.getStringById(R.string.text_notification_blocker)
                btnAction?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                backgroundImage?.setImageResource(
                    LocalNotificationManager.getNotificationBackgroundImageResId(LocalNotificationManager.NotificationObject.NOTIFICATION_SERVICE)
                )
            }
            TrueAction.Companion.Type.FILE_MANAGER ->{
                appIcon?.setImageResource(R.drawable.ic_manager)
                appIcon?.setBackgroundResource(R.drawable.bg_section_tab_manager_unselected)
                tvIconSubtitle?.text = ""
                textView?.text = Res.getStringById(R.string.label_item_description_file_manager_item_control_panel_notification_setting)
                btnAction?.text = Res.getStringById(R.string.text_manager)
                btnAction?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                backgroundImage?.setImageResource(
                    LocalNotificationManager.getNotificationBackgroundImageResId(LocalNotificationManager.NotificationObject.FEW_SPACE)
                )
            }
            TrueAction.Companion.Type.VPN ->{
                appIcon?.setImageResource(R.drawable.ic_vpn_notification)
                appIcon?.setBackgroundResource(R.drawable.bg_section_tab_vpn_unselected)
                tvIconSubtitle?.text = ""
                textView?.text = Res.getStringById(R.string.label_item_description_vpn_item_control_panel_notification_setting)
                btnAction?.text = Res.getStringById(R.string.text_turn_on_vpn)
                btnAction?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                backgroundImage?.setImageResource(
                    LocalNotificationManager.getNotificationBackgroundImageResId(LocalNotificationManager.NotificationObject.VPN)
                )
            }
            TrueAction.Companion.Type.APPS_USAGE ->{
                // For this type, value is a count of apps. The icon and background reuse the
                // ACCELERATION notification object.
                val appsNumber = action.value.toInt()
                appIcon?.setImageBitmap(LocalNotificationManager.getNotificationImageBitmap(
                    LocalNotificationManager.NotificationObject.ACCELERATION, appsNumber))
                tvIconSubtitle?.text = Res.getStringById(R.string.text_apps_usage)
                textView?.text = Res.getStringById(R.string.check_apps_usage)
                btnAction?.text = Res.getStringById(R.string.start)
                val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_cleaner)
                btnAction?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                backgroundImage?.setImageResource(
                    LocalNotificationManager.getNotificationBackgroundImageResId(LocalNotificationManager.NotificationObject.ACCELERATION)
                )
            }
            TrueAction.Companion.Type.BATTERY_OPTIMIZATION ->{
                // For this type, value is a charge number. It feeds both the generated icon and
                // the formatted body text.
                val charge = action.value.toInt()
                appIcon?.setImageBitmap(LocalNotificationManager.getNotificationImageBitmap(
                    LocalNotificationManager.NotificationObject.BATTERY, charge))
                tvIconSubtitle?.text = Res.getStringById(R.string.text_battery_usage)
                textView?.text = Res.getStringFormatted(R.string.check_battery_usage, charge)
                btnAction?.text = Res.getStringById(R.string.start)
                val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_battery)
                btnAction?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                backgroundImage?.setImageResource(
                    LocalNotificationManager.getNotificationBackgroundImageResId(LocalNotificationManager.NotificationObject.BATTERY)
                )
            }
            else -> gone()
        }
        // ставим обработчик на кнопку для выполнения этого действия внем
        btnAction?.setOnClickListener { openActivity(createIntent(action), true) }
    }

    // Only stores the id. It takes effect on the next prepareView, for example from setNextAction.
    fun setBgResource(resId: Int){
        this.backgroundResId = resId
    }

    // Because this overrides View.setVisibility, the Kotlin visibility assignment in prepareView
    // also routes here. Every request is stored, even ones that cannot take effect yet.
    override fun setVisibility(visibility: Int) {
        requestedVisibility = visibility
        // если екшона нет то ничего не показываем
        super.setVisibility(if (action == null) GONE else visibility)
    }
}
