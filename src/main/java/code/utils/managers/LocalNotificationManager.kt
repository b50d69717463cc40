/*
 * Builds and posts the app's local notifications and keeps the bookkeeping that decides when one
 * may appear. Each NotificationObject ties a notification id to a Channel and an optional on/off
 * preference. prepareChannelId turns a Channel into a live channel id, builder adds the icon,
 * texts and the screen to open, and show posts through showNotification, which checks the switch
 * and the system setting first. Only a notification that was really posted records its time and
 * bumps the daily count and launcher badge in Preferences, which the interval checks read later.
 * start only queues NotificationWorker.
 */
package code.utils.managers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.ContextThemeWrapper
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import code.jobs.receivers.NotificationDismissNotificationReceiver
import code.jobs.services.workers.NotificationWorker
import code.ui.container_activity.ContainerActivity
import code.ui.main.MainActivity
import code.ui.main_section_acceleration.acceleration_detail.AccelerationDetailActivity
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailActivity
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailActivity
import code.ui.main_section_cooler.detail.CoolerDetailActivity
import code.ui.few_space._self.FewSpaceActivity
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.belreren.R
import me.leolin.shortcutbadger.ShortcutBadger
import java.util.Calendar

/**
 * The app's local notifications: their channels, the notifications themselves with the screens
 * they open, and the rules for when one may be shown (switches, intervals, daily cap).
 */
class LocalNotificationManager {

    /** A notification channel; its id gets a version suffix when the channel must be recreated. */
    enum class Channel(val channelId: String, val nameRes: Int, val descriptionRes: Int, val importance: Int) {
        /**
         * STATUS is high importance and shows a badge; BACKGROUND is low importance, has no badge
         * and, when prepareChannelId creates it, no sound.
         */
        STATUS("CHANNEL_STATUS", R.string.channel_name_status, R.string.channel_description_status, NotificationManager.IMPORTANCE_HIGH),
        BACKGROUND("CHANNEL_BACKGROUND", R.string.channel_name_background, R.string.channel_description_background, NotificationManager.IMPORTANCE_LOW),
    }

    /**
     * Every notification the app posts: its id, channel and the preference key of its on/off
     * switch (null: always on; the default when unset is defaultEnabled).
     */
    enum class NotificationObject(
        val id: Int,
        val channel: Channel,
        private val enableKey: String? = null,
        private val defaultEnabled: Boolean = true,
    ) {
        /**
         * NONE is what fromName returns for unknown or null names; like every entry without a key,
         * it is always enabled.
         */
        NONE(0, Channel.STATUS),
        /**
         * The smart panel is the only switch that stays off until it is turned on.
         */
        SMART_PANEL(1, Channel.BACKGROUND, "PREFS_PANEL_NOTIFICATION_ENABLE", false),
        CLEAR_STORAGE(2, Channel.STATUS, "PREFS_CAN_SHOW_CLEAR_STORAGE_NOTIFICATION"),
        ACCELERATION(3, Channel.STATUS, "PREFS_CAN_SHOW_CLEAR_RAM_NOTIFICATION"),
        BATTERY(4, Channel.STATUS, "PREFS_SHOW_BATTERY_OPTIMIZATION_NOTIFICATION"),
        COOLER(5, Channel.STATUS, "PREFS_SHOW_COOLER_NOTIFICATION"),
        FEW_SPACE(6, Channel.STATUS, "PREFS_SHOW_FEW_SPACE_NOTIFICATION"),
        REMINDER(7, Channel.STATUS, "PREFS_SHOW_RETENTION"),
        WELCOME(8, Channel.STATUS, "PREFS_SHOW_WELCOME_NOTIFICATION"),
        UPDATE(9, Channel.STATUS, "PREFS_GET_SHOW_NEW_UPDATE_NOTIFICATION"),
        AFTER_INSTALL_APP(10, Channel.STATUS, "PREFS_SHOW_REMOVE_APK_AFTER_INSTALL_NOTIFICATION"),
        AFTER_UNINSTALL_APP(11, Channel.STATUS, "PREFS_SHOW_CLEAR_TRASH_AFTER_UNINSTALL_APP_NOTIFICATION"),
        POWER_CONNECTION(12, Channel.STATUS, "PREFS_SHOW_POWER_CONNECTION_NOTIFICATION"),
        /**
         * Entries from here down have no switch, so isEnable is always true for them.
         */
        GENERAL(13, Channel.STATUS),
        ADS(14, Channel.STATUS),
        DOWNLOAD(15, Channel.STATUS),
        VPN(16, Channel.BACKGROUND),
        FINISH_USE_VPN(17, Channel.STATUS),
        ENDING_USE_FREE_VPN_TIMER(18, Channel.BACKGROUND),
        OVERLAY_VIEW_SERVICE(19, Channel.BACKGROUND),
        WEB_SERVER(20, Channel.BACKGROUND),
        NOTIFICATION_SERVICE(21, Channel.BACKGROUND),
        UPDATE_CONFIG_SERVICE(22, Channel.BACKGROUND),
        RESTART_GROUP_NOTIFICATION_MANAGER_SERVICE(23, Channel.BACKGROUND);

        /**
         * With a key, this returns the stored flag, or defaultEnabled when none is stored; without
         * a key it returns true.
         */
        fun isEnable(): Boolean = enableKey?.let { Preferences.getBooleanPref(it, defaultEnabled) } ?: true

        fun setEnable(value: Boolean) {
            // Entries without a key ignore the call, so they can't be switched off.
            enableKey?.let { Preferences.putBooleanIfChanged(it, value) }
        }

        /**
         * Times are stored under the enum name, so renaming an entry starts its history from zero;
         * its switch lives under enableKey instead.
         */
        val lastTimeShowed: Long get() = Preferences.getLastTimeShowNotification(name)
        val lastTimeMadeAction: Long get() = Preferences.getLastTimeMadeAction(name)

        fun saveTimeShowed(time: Long = System.currentTimeMillis()) = Preferences.setLastTimeShowNotification(name, time)
        fun saveTimeMadeAction(time: Long = System.currentTimeMillis()) = Preferences.setLastTimeMadeAction(name, time)

        /** Shown less than the interval between repeats of one notification ago. */
        fun isNotEnoughTimeAfterLastShow(): Boolean =
            System.currentTimeMillis() - lastTimeShowed < minutes(Preferences.getMinIntervalBetweenNotifications())

        /** The user did this job (e.g. cleaned) less than the interval after an action ago. */
        fun isNotEnoughTimeAfterLastAction(): Boolean =
            System.currentTimeMillis() - lastTimeMadeAction < minutes(Preferences.getMinIntervalAfterAction())

        companion object {
            // All five lookups behave the same: an exact, case-sensitive name match, or NONE.
            @JvmStatic fun fromName(name: String?): NotificationObject = entries.firstOrNull { it.name == name } ?: NONE
            @JvmStatic fun parse(name: String?): NotificationObject = fromName(name)
            @JvmStatic fun getByName(name: String?): NotificationObject = fromName(name)
            @JvmStatic fun fromString(name: String?): NotificationObject = fromName(name)
            @JvmStatic fun find(name: String?): NotificationObject = fromName(name)
        }
    }

    /** Which part of the smart panel was tapped. */
    enum class SmartPanelNotificationType {
        NONE, ACCELERATION_SMART, BATTERY_OPTIMIZER_SMART, CLEAR_STORAGE_SMART, COOLER_SMART,
        FILES_MANAGER_SMART, NOTIFICATION_BLOCKER_SMART, VPN_SMART;

        companion object {
            /**
             * Uses the same rule as NotificationObject.fromName: an unknown or null name gives
             * NONE.
             */
            @JvmStatic fun parse(name: String?): SmartPanelNotificationType = entries.firstOrNull { it.name == name } ?: NONE
        }
    }

    /**
     * Groups notifications under a shared key; only the smart panel group exists.
     */
    enum class GroupNotification(private val groupKey: String) {
        SMART_PANEL_GROUP("SMART_PANEL_GROUP");

        fun getGroupKey(): String = groupKey
    }

    /**
     * Named Static and implementing ITagImpl, which supplies the TAG used in every log line below.
     */
    companion object Static : ITagImpl {

        /** The look of the recommendation notifications, stored to rotate between them. */
        enum class ViewNotificationType(val code: Int) {
            DEFAULT(0), LARGE_ICON(1), BIG_TEXT(2);

            companion object {
                /**
                 * Returns null, not DEFAULT, for a code that no entry has.
                 */
                @JvmStatic fun ofInt(code: Int): ViewNotificationType? = entries.firstOrNull { it.code == code }
            }
        }

        /**
         * A pseudo-name under which the time of the last notification of any kind is kept. No
         * entry is named ANY, so it never mixes with a single entry's time.
         */
        private const val ANY = "ANY"

        /**
         * Converts minutes to milliseconds, e.g. 15 → 900,000.
         */
        private fun minutes(m: Long): Long = m * 60_000L

        /**
         * Every static below that takes no Context uses the application context from Res.
         */
        private fun ctx(): Context = Res.getAppContext()

        @JvmStatic
        fun getNotificationManager(): NotificationManager =
            ctx().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        @JvmStatic fun getSmallIcon(): Int = R.drawable.ic_cleaner
        @JvmStatic fun getNotificationIcon(): Int = getSmallIcon()
        @JvmStatic fun getNotificationColor(): Int = R.color.colorAccent

        /**
         * These are the notifications that cancelAllNotification clears; foreground, VPN and panel
         * notifications are not among them.
         */
        @JvmStatic fun getNotificationObjects(): List<NotificationObject> = listOf(
            NotificationObject.CLEAR_STORAGE, NotificationObject.ACCELERATION, NotificationObject.BATTERY,
            NotificationObject.COOLER, NotificationObject.FEW_SPACE, NotificationObject.REMINDER,
            NotificationObject.WELCOME, NotificationObject.UPDATE, NotificationObject.AFTER_INSTALL_APP,
            NotificationObject.AFTER_UNINSTALL_APP, NotificationObject.POWER_CONNECTION,
        )

        /** The notifications that recommend a job to the user. */
        @JvmStatic fun getOnlineNotifications(): List<NotificationObject> = listOf(
            NotificationObject.CLEAR_STORAGE, NotificationObject.ACCELERATION, NotificationObject.BATTERY,
            NotificationObject.COOLER, NotificationObject.FEW_SPACE,
        )

        // ------------------------------------------------------------ channels

        /**
         * The id of the channel, creating it first. A channel the user has switched off is
         * deleted (after beforeDeleteChannelCallback) and made again under a new id.
         */
        @JvmStatic @JvmOverloads
        fun prepareChannelId(
            ctx: Context = ctx(),
            channel: Channel,
            beforeDeleteChannelCallback: (() -> Unit)? = null,
        ): String? = try {
            // The live id is stored per base id and may carry a suffix from earlier recreations.
            var channelId = Preferences.getNotificationChannelId(channel.channelId)
            // Below Android 8 there are no channels, and the stored id is returned as it is.
            if (Tools.isOreoOrHigher()) {
                val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val existing = nm.getNotificationChannel(channelId)
                // The app can't raise a channel the user set to None, so that channel is deleted
                // and a new id is stored in its place. The callback runs before the deletion.
                if (existing != null && existing.importance == NotificationManager.IMPORTANCE_NONE) {
                    beforeDeleteChannelCallback?.invoke()
                    nm.deleteNotificationChannel(channelId)
                    channelId = Preferences.updateNotificationChannelId(channel.channelId)
                }
                // Creation runs after any recreation, and only when no channel has this id yet, so
                // an existing channel keeps the settings the user gave it.
                if (nm.getNotificationChannel(channelId) == null) {
                    nm.createNotificationChannel(
                        NotificationChannel(channelId, ctx.getString(channel.nameRes), channel.importance).apply {
                            description = ctx.getString(channel.descriptionRes)
                            setShowBadge(channel == Channel.STATUS)
                            // The app can't change a channel's sound after creating it, so
                            // BACKGROUND is silent only when created here.
                            if (channel == Channel.BACKGROUND) setSound(null, null)
                        }
                    )
                }
            }
            channelId
        } catch (t: Throwable) {
            // Any failure gives null, which builder turns into no notification.
            Tools.logCrash(TAG, "ERROR!!! prepareChannelId($channel)", t)
            null
        }

        @JvmStatic
        fun createChannel(ctx: Context, recreate: Boolean, channel: Channel): String? {
            // With recreate, the stored channel is deleted and a new id stored first, so
            // prepareChannelId makes a fresh channel. Below Android 8, recreate has no effect.
            if (recreate && Tools.isOreoOrHigher()) {
                (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .deleteNotificationChannel(Preferences.getNotificationChannelId(channel.channelId))
                Preferences.updateNotificationChannelId(channel.channelId)
            }
            return prepareChannelId(ctx, channel)
        }

        @JvmStatic
        fun getChannelId(channel: Channel): String? = prepareChannelId(ctx(), channel)

        // ------------------------------------------------------------ pending intents

        @JvmStatic @JvmOverloads
        fun createPendingIntent(
            ctx: Context,
            obj: NotificationObject,
            smartType: SmartPanelNotificationType = SmartPanelNotificationType.NONE,
        ): PendingIntent {
            // The boost, clean, cooler and battery tiles open their screens; the others go through MainActivity.
            val intent = when (smartType) {
                SmartPanelNotificationType.ACCELERATION_SMART -> AccelerationDetailActivity.createIntent(ctx, obj)
                SmartPanelNotificationType.CLEAR_STORAGE_SMART -> CleanerMemoryDetailActivity.createIntent(ctx, obj)
                SmartPanelNotificationType.COOLER_SMART -> CoolerDetailActivity.createIntent(ctx, obj)
                SmartPanelNotificationType.BATTERY_OPTIMIZER_SMART -> BatteryOptimizerDetailActivity.startIntent(ctx, obj)
                else -> MainActivity.buildIntent(ctx, obj, smartType)
            }.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Extras don't tell PendingIntents apart, so the request code mixes kind and panel
            // tile: ACCELERATION (id 3) with COOLER_SMART (ordinal 4) gives 304. Tile ordinals
            // stay below 99, the offset createSettingIntent uses.
            return PendingIntent.getActivity(ctx, obj.id * 100 + smartType.ordinal, intent, Tools.getPendingIntentFlags())
        }

        /** Opens the notification settings of the app. */
        @JvmStatic
        fun createSettingIntent(ctx: Context, obj: NotificationObject): PendingIntent {
            val intent = Intent(ctx, ContainerActivity::class.java)
                .putExtra("FRAGMENT_TAG", 1).putExtra("TYPE_NOTIFICATION", obj.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The offset 99 keeps the settings intent clear of every code createPendingIntent can
            // form.
            return PendingIntent.getActivity(ctx, obj.id * 100 + 99, intent, Tools.getPendingIntentFlags())
        }

        @JvmStatic
        fun getSettingsPendingIntent(ctx: Context, obj: NotificationObject): PendingIntent = createSettingIntent(ctx, obj)

        /** Tells NotificationDismissNotificationReceiver that the user swiped the notification away. */
        @JvmStatic
        fun getDeletePendingIntent(ctx: Context, obj: NotificationObject): PendingIntent {
            val intent = Intent(ctx, NotificationDismissNotificationReceiver::class.java)
                .putExtra("TYPE_NOTIFICATION", obj.name)
            // Broadcast and activity PendingIntents are told apart by kind, so the bare id
            // suffices here; the receiver learns the notification from TYPE_NOTIFICATION.
            return PendingIntent.getBroadcast(ctx, obj.id, intent, Tools.getPendingIntentFlags())
        }

        /**
         * The request code is the bare id; this serves the screens chosen in contentIntent.
         */
        private fun activityPendingIntent(ctx: Context, obj: NotificationObject, intent: Intent): PendingIntent =
            PendingIntent.getActivity(
                ctx, obj.id, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                Tools.getPendingIntentFlags()
            )

        /** The screen each notification opens. */
        private fun contentIntent(ctx: Context, obj: NotificationObject): PendingIntent = when (obj) {
            // The install and uninstall notifications open the storage cleaner, the same as
            // CLEAR_STORAGE.
            NotificationObject.CLEAR_STORAGE, NotificationObject.AFTER_UNINSTALL_APP, NotificationObject.AFTER_INSTALL_APP ->
                activityPendingIntent(ctx, obj, CleanerMemoryDetailActivity.createIntent(ctx, obj))
            NotificationObject.FEW_SPACE -> activityPendingIntent(ctx, obj, FewSpaceActivity.buildIntent(ctx, obj))
            NotificationObject.ACCELERATION -> activityPendingIntent(ctx, obj, AccelerationDetailActivity.createIntent(ctx, obj))
            NotificationObject.BATTERY -> activityPendingIntent(ctx, obj, BatteryOptimizerDetailActivity.startIntent(ctx, obj))
            NotificationObject.COOLER -> activityPendingIntent(ctx, obj, CoolerDetailActivity.createIntent(ctx, obj))
            // Kinds not listed fall to createPendingIntent without a tile, which routes them
            // through MainActivity.
            NotificationObject.WEB_SERVER -> activityPendingIntent(ctx, obj, FilesPCActivity.createIntent(ctx, obj))
            else -> createPendingIntent(ctx, obj)
        }

        // ------------------------------------------------------------ building and showing

        private fun builder(ctx: Context, obj: NotificationObject, title: String, text: String, callback: (() -> Unit)? = null): NotificationCompat.Builder? {
            // If no channel can be prepared there is no builder, and every caller then returns
            // null or false.
            val channelId = prepareChannelId(ctx, obj.channel, callback) ?: return null
            // The priority matters below Android 8, where channels don't exist; it follows the
            // channel's importance. Big-text style lets long text expand.
            return NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(getSmallIcon())
                .setColor(Res.getColor(getNotificationColor()))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent(ctx, obj))
                .setAutoCancel(true)
                .setPriority(
                    if (obj.channel == Channel.STATUS) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_LOW
                )
        }

        /**
         * The notification is ongoing and not auto-cancelled, so it can't be swiped or tapped
         * away; its title is always the app name.
         */
        private fun foreground(ctx: Context, obj: NotificationObject, text: String, callback: (() -> Unit)?): Notification? =
            builder(ctx, obj, ctx.getString(R.string.app_name), text, callback)
                ?.setOngoing(true)?.setAutoCancel(false)?.build()

        /**
         * Builds, then posts; the Notification overload decides when posting is refused.
         */
        @JvmStatic
        fun showNotification(id: Int, builder: NotificationCompat.Builder): Boolean = showNotification(id, builder.build())

        /** Posts the notification; false when notifications or its kind's switch are off, or posting failed. */
        @JvmStatic
        fun showNotification(id: Int, notification: Notification): Boolean {
            return try {
                // An id with no entry is not blocked here, and the notification's own switch is
                // checked before the system setting.
                if (NotificationObject.entries.firstOrNull { it.id == id }?.isEnable() == false) {
                    Tools.logWarning(TAG, "showNotification($id): switched off")
                    return false
                }
                // This checks the app-wide system setting only; a single channel switched off is
                // not seen here.
                if (!NotificationManagerCompat.from(ctx()).areNotificationsEnabled()) {
                    Tools.logWarning(TAG, "showNotification($id): notifications are off")
                    return false
                }
                // Posting under an id replaces any notification already shown with that id.
                getNotificationManager().notify(id, notification)
                true
            } catch (t: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! showNotification($id)", t)
                false
            }
        }

        /** Posts a recommendation notification and counts it against the daily cap. */
        private fun show(obj: NotificationObject, title: String, text: String, dismissible: Boolean = true): Boolean {
            val ctx = ctx()
            val b = builder(ctx, obj, title, text) ?: return false
            // Dismissible notifications report swipes through the delete intent.
            if (dismissible) b.setDeleteIntent(getDeletePendingIntent(ctx, obj))
            // Time, daily count and badge change only after a post that succeeded.
            if (!showNotification(obj.id, b)) return false
            obj.saveTimeShowed()
            onNotificationShown()
            return true
        }

        @JvmStatic
        fun showClearStorageNotification(size: Long): Boolean {
            // A size of zero or less posts nothing and returns false.
            if (size <= 0L) return false
            return show(
                NotificationObject.CLEAR_STORAGE, Res.getString(R.string.app_name),
                Res.getString(R.string.string_7f110275, Res.formatFileSize(size))
            )
        }

        /**
         * Unlike the clear-storage one, this posts whatever freeSpace is.
         */
        @JvmStatic
        fun showFewSpaceNotification(ctx: Context, freeSpace: Long): Boolean = show(
            NotificationObject.FEW_SPACE, Res.getString(R.string.app_name),
            ctx.getString(R.string.notification_few_space_text, Res.formatFileSize(freeSpace))
        )

        @JvmStatic
        fun showReminderNotification(): Boolean =
            show(NotificationObject.REMINDER, Res.getString(R.string.app_name), Res.getString(R.string.notification_reminder_text))

        @JvmStatic
        fun showWelcomeNotification(): Boolean =
            show(NotificationObject.WELCOME, Res.getString(R.string.app_name), Res.getString(R.string.notification_welcome_text))

        @JvmStatic
        fun showApkFileNotification(ctx: Context, packageName: String): Boolean = show(
            NotificationObject.AFTER_INSTALL_APP, Res.getString(R.string.app_name),
            ctx.getString(R.string.notification_apk_installed_text, packageName)
        )

        @JvmStatic
        fun showAfterUninstallAppNotification(context: Context, appName: String): Boolean = show(
            NotificationObject.AFTER_UNINSTALL_APP, Res.getString(R.string.app_name),
            context.getString(R.string.notification_app_uninstalled_text, appName)
        )

        /**
         * The notification is returned for the caller to post; nothing here counts it or saves its
         * time.
         */
        @JvmStatic
        fun getFinishUseVpnNotification(ctx: Context): Notification? =
            builder(ctx, NotificationObject.FINISH_USE_VPN, ctx.getString(R.string.vpn), ctx.getString(R.string.notification_vpn_finished_text))
                ?.setDeleteIntent(getDeletePendingIntent(ctx, NotificationObject.FINISH_USE_VPN))?.build()

        /** The countdown of the free VPN time; its action stops the countdown service. */
        @JvmStatic @JvmOverloads
        fun getEndingUseFreeVpnTimerNotification(
            oToast: Context? = null,
            msg: String,
            forceStopCallback: (() -> Unit)? = null,
        ): Notification? {
            // Falls back to the app context when none is given.
            val ctx = oToast ?: ctx()
            // setOnlyAlertOnce keeps reposts under the same id from sounding again.
            // forceStopCallback is passed as the callback that runs only if the channel has to be
            // deleted and remade.
            return builder(
                ctx, NotificationObject.ENDING_USE_FREE_VPN_TIMER, ctx.getString(R.string.vpn),
                ctx.getString(R.string.notification_free_vpn_ending_text, msg), forceStopCallback
            )?.setOngoing(true)?.setAutoCancel(false)?.setOnlyAlertOnce(true)
                ?.setDeleteIntent(getDeletePendingIntent(ctx, NotificationObject.ENDING_USE_FREE_VPN_TIMER))
                ?.build()
        }

        /**
         * The Web server's ongoing notification opens FilesPCActivity through contentIntent.
         */
        @JvmStatic
        fun getWebServerNotification(): Notification? =
            foreground(ctx(), NotificationObject.WEB_SERVER, Res.getString(R.string.notification_web_server_text), null)

        /**
         * The service notifications below all share the BACKGROUND channel and differ only in kind
         * and text.
         */
        @JvmStatic @JvmOverloads
        fun getForegroundNotification(ctx: Context = ctx(), beforeDeleteChannelCallback: (() -> Unit)? = null): Notification? =
            foreground(ctx, NotificationObject.UPDATE_CONFIG_SERVICE, ctx.getString(R.string.notification_service_text), beforeDeleteChannelCallback)

        /** The foreground notification when the usual one could not be built: a fresh channel. */
        @JvmStatic @JvmOverloads
        fun getDefaultForegroundNotification(ctx: Context = ctx(), beforeDeleteChannelCallback: (() -> Unit)? = null): Notification? {
            // A new BACKGROUND channel is forced first, so the channel is replaced before
            // building.
            createChannel(ctx, true, Channel.BACKGROUND)
            return getForegroundNotification(ctx, beforeDeleteChannelCallback)
        }

        @JvmStatic @JvmOverloads
        fun getServiceNotification(ctx: Context = ctx(), beforeDeleteChannelCallback: (() -> Unit)? = null): Notification? =
            foreground(ctx, NotificationObject.NOTIFICATION_SERVICE, ctx.getString(R.string.notification_service_text), beforeDeleteChannelCallback)

        @JvmStatic @JvmOverloads
        fun getRestartGroupNotificationManagerServiceNotification(beforeDeleteChannelCallback: (() -> Unit)? = null): Notification? =
            foreground(
                ctx(), NotificationObject.RESTART_GROUP_NOTIFICATION_MANAGER_SERVICE,
                Res.getString(R.string.text_notification_blocker), beforeDeleteChannelCallback
            )

        // ------------------------------------------------------------ images for the recommendation card

        @JvmStatic
        fun getNotificationBackgroundImageResId(obj: NotificationObject): Int = when (obj) {
            NotificationObject.CLEAR_STORAGE, NotificationObject.FEW_SPACE -> R.drawable.bg_section_item_clear_trash_top
            NotificationObject.VPN -> R.drawable.bg_section_tab_vpn_unselected
            NotificationObject.NOTIFICATION_SERVICE -> R.drawable.bg_section_tab_notifications_manager
            else -> R.drawable.bg_app_item
        }

        @JvmStatic
        fun getNotificationImageBitmap(obj: NotificationObject, value: Number): Bitmap? {
            Tools.logDebug(TAG, "getNotificationImageBitmap($obj, $value)")
            // Kinds not listed get the app icon; value is only logged.
            val res = when (obj) {
                NotificationObject.CLEAR_STORAGE, NotificationObject.FEW_SPACE -> R.drawable.ic_cleaner_memory
                NotificationObject.ACCELERATION -> R.drawable.ic_speedometer_new
                NotificationObject.BATTERY -> R.drawable.ic_battery
                NotificationObject.COOLER -> R.drawable.img_thermometer_antivirus_small
                NotificationObject.VPN -> R.drawable.ic_vpn
                else -> R.drawable.ic_cleaner
            }
            // the placeholder icons fill with the theme's ?attr/iconColor, so they are drawn under the app's theme
            return AppCompatResources.getDrawable(ContextThemeWrapper(ctx(), R.style.AppTheme), res)?.toBitmap()
        }

        // ------------------------------------------------------------ rules: intervals and daily cap

        private fun todayKey(): Int = Calendar.getInstance().let { it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR) }

        /** Notifications shown today; the count starts again each day. */
        @JvmStatic
        fun getShownTodayCount(): Int {
            // The day key is year * 1000 + day of year, e.g. the 32nd day gives year * 1000 + 32.
            // A stored key from another day reads as zero without writing anything.
            if (Preferences.getShownNotificationsDay() != todayKey()) return 0
            return Preferences.getNumberShowedNotificationsToday()
        }

        /** Counts one more shown notification (against today's cap) and updates the badge. */
        @JvmStatic
        fun onNotificationShown() {
            // A new day clears the count and stores the key before the increment, so the first
            // notification of the day counts as 1.
            val today = todayKey()
            if (Preferences.getShownNotificationsDay() != today) {
                Preferences.removeNumberShowedNotificationsToday()
                Preferences.setShownNotificationsDay(today)
            }
            Preferences.increaseNumberShowedNotificationsToday()
            // This time feeds isShownWithin, the gap between any two notifications.
            Preferences.setLastTimeShowNotification(ANY, System.currentTimeMillis())
            // The badge counts shown notifications and only goes down on dismiss.
            Preferences.setBadgeCount(Preferences.getBadgeCount() + 1)
            updateBadge()
        }

        @JvmStatic
        fun onNotificationDismiss() {
            // Clamped so that extra dismisses can't push the badge below zero.
            Preferences.setBadgeCount((Preferences.getBadgeCount() - 1).coerceAtLeast(0))
            updateBadge()
        }

        /** Whether any notification was shown within the last minutes. */
        @JvmStatic
        fun isShownWithin(minutes: Long): Boolean =
            System.currentTimeMillis() - Preferences.getLastTimeShowNotification(ANY) < minutes(minutes)

        /**
         * Same as isShownWithin, where minutes(minutes) still calls the converter because a Long
         * parameter can't be invoked; e.g. 30 checks the last 1,800,000 ms.
         */
        @JvmStatic
        fun isNotEnoughTimeAfterLastShow(minutes: Long): Boolean = isShownWithin(minutes)

        /** Notifications shown today, counted against the daily cap. */
        @JvmStatic
        fun getShownNotificationsCount(): Int = getShownTodayCount()

        @JvmStatic
        fun updateBadge() {
            try {
                // Any failure of the badge library is logged, and the stored count stays as it is.
                ShortcutBadger.applyCount(ctx(), Preferences.getBadgeCount())
            } catch (t: Throwable) {
                Tools.logError(TAG, "ERROR!!! updateBadge()", t)
            }
        }

        // ------------------------------------------------------------ scheduling and cancelling

        /** Schedules the notification checks. */
        @JvmStatic
        fun start() {
            // This only queues the worker; the show rules above apply wherever a notification is
            // posted.
            NotificationWorker.enqueue()
        }

        /**
         * Three aliases of start.
         */
        @JvmStatic fun refreshSchedule() = start()
        @JvmStatic fun updateLocalPush() = start()
        @JvmStatic fun updateNotifications() = start()

        @JvmStatic
        fun onScreenOn(ctx: Context) {
            Tools.logDebug(TAG, "onScreenOn(${ctx.packageName})")
            // Screen-on also just queues the worker again.
            start()
        }

        @JvmStatic
        fun cancelNotification(id: Int) {
            try {
                // Failures are logged and ignored.
                getNotificationManager().cancel(id)
            } catch (t: Throwable) {
                Tools.logError(TAG, "ERROR!!! cancelNotification($id)", t)
            }
        }

        @JvmStatic fun dismiss(id: Int) = cancelNotification(id)

        /** Cancels every recommendation notification. */
        @JvmStatic
        fun cancelAllNotification() = getNotificationObjects().forEach { cancelNotification(it.id) }

        /**
         * Each clears its one kind by id.
         */
        @JvmStatic fun removeCoolerNotification() = cancelNotification(NotificationObject.COOLER.id)
        @JvmStatic fun cancelBatteryNotifications() = cancelNotification(NotificationObject.BATTERY.id)
    }
}
