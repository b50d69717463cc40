/*
 * Builds and keeps up to date an ongoing notification whose custom layout shows tiles for VPN,
 * acceleration, clear memory, notification blocker, files manager, battery optimization and
 * cooler. buildRemoteViews creates the layout, wires the root and settings clicks, then runs each
 * private update method, which either sets its tile to GONE when its preference is off or fills in
 * the icon, text, indicator and click intent. buildNotification wraps those views in a
 * low-priority ongoing notification in the smart panel channel and group, and showPanel posts it.
 * updatePanel and enablePanel show the panel only when it is enabled and permissions are granted,
 * then record a run time and schedule periodic refresh through SmartPanelRefreshWorker;
 * disablePanel cancels the worker and the notification. Tile values are read from Preferences and
 * the task objects each time the views are built.
 */
package code.utils.managers

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import code.jobs.services.workers.SmartPanelRefreshWorker
import code.jobs.task.battery.BatteryAnalyzingTask
import code.jobs.task.cooler.CoolerAnalyzingTask
import code.ui.main.MainActivity
import code.utils.Preferences
import code.utils.RemoteConfUtils
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.managers.vpn.AtomVpnManager
import code.utils.permissions.PermissionTools
import code.utils.permissions.PermissionType
import code.utils.toBitmap
import code.utils.tools.AccelerateTools
import code.utils.tools.Tools
import code.utils.tools.defaultBitmap
import com.belreren.R

class SmartControlPanelNotificationManager {

    /**
     * All members live in this companion, so callers use them through the class name without
     * creating an instance.
     */
    companion object Static : ITagImpl {
        /**
         * Codes are not contiguous (8 and 9 are skipped), so a code cannot be used as an ordinal.
         * isSettingEnabled matches on the SETTING_SHOW_* codes, while updatePanel uses a requester
         * only in its log line.
         */
        enum class RequesterUpdatePanelNotification(val code: Int) {
            OPEN_APP(0),
            ANTIVIRUS_RESULT_SCAN(1),
            APPLOCK_UPDATE(2),
            VPN_CHANGE(3),
            ACCELERATION(4),
            ACCELERATION_CHANGE(5),
            CLEAR_MEMORY(6),
            CLEAR_MEMORY_CHANGE(7),
            SETTING_SHOW_VPN(10),
            SETTING_SHOW_ACCELERATION(11),
            SETTING_SHOW_CLEAR_MEMORY(12),
            END_WORK_SERVICE(13),
            OPEN_REAL_TIME_PROTECTION(14),
            COOLING(15),
            COOLING_CHANGE(16),
            COOLING_CHANGE_CELSIUS_SCALE(17),
            SETTING_SHOW_COOLING(18),
            BATTERY_OPTIMIZATION(19),
            BATTERY_OPTIMIZATION_CHANGE(20),
            SETTING_SHOW_BATTERY_OPTIMIZATION(21),
            IGNORED_APPS(22),
            SETTING_SHOW_NOTIFICATION_BLOCKER(23),
            SETTING_SHOW_FILES_MANAGER(24)
        }

        /**
         * Single layout shared by every build; the update methods assume that the view ids they
         * address exist in it.
         */
        private val layoutId = R.layout.custom_notification_control_panel

        /**
         * Every call starts from a fresh RemoteViews, so each tile's state comes only from the
         * update calls below. Each update method writes only to its own tile's views, so their
         * order does not change the result.
         */
        fun buildRemoteViews(ctx: Context, needQuick: Boolean = false): RemoteViews{
            val rv = RemoteViews(
                ctx.packageName,
                layoutId
            )

            // Tapping anywhere outside a tile opens MainActivity through createContentIntent; the
            // gear button opens the smart panel settings.
            rv.setOnClickPendingIntent(
                R.id.root,
                createContentIntent(ctx)
            )
            rv.setOnClickPendingIntent(
                R.id.btnSetting,
                LocalNotificationManager.createSettingIntent(
                    ctx,
                    LocalNotificationManager.NotificationObject.SMART_PANEL
                )
            )

            updateVpn(ctx, rv)
            updateAcceleration(ctx, rv)
            updateClearMemory(ctx, rv)
            updateNotificationBlocker(ctx, rv)
            updateFilesManager(ctx, rv)
            updateBatteryOptimization(ctx, rv)
            updateCooler(ctx, rv)
            return rv
        }

        /**
         * The extras mark the launch as coming from the smart panel notification. The request code
         * is the current time in milliseconds truncated to Int, so successive builds normally get
         * different request codes rather than sharing one.
         */
        private fun createContentIntent(ctx: Context): PendingIntent? {
            val intent = Intent(ctx, MainActivity::class.java)
            intent.putExtra("TYPE_NOTIFICATION", "SMART_PANEL")
            intent.putExtra("notification", true)
            return TaskStackBuilder.create(ctx).apply{
                addNextIntent(intent)
            }.getPendingIntent(
                System.currentTimeMillis().toInt(),
                Tools.getPendingFlags()
            )

        }

        /**
         * Returns null on any failure, including a missing channel id, after logging it, so
         * callers must handle null. The callback is passed straight to prepareChannelId for the
         * case where it deletes a channel.
         */
        fun buildNotification(
            ctx: Context = Res.getContext(),
            needQuick: Boolean = false,
            beforeDeleteChannelCallback: (() -> Unit)?
        ): Notification? {
            return try{
                // A null channel id is turned into a Throwable so that it ends in the same catch,
                // with the same log and null result, as any other failure.
                val p = LocalNotificationManager.prepareChannelId(
                    channel = LocalNotificationManager.NotificationObject.SMART_PANEL.channel,
                    beforeDeleteChannelCallback = beforeDeleteChannelCallback
                )?:throw Throwable("params.channelId == null")


                val rv = buildRemoteViews(ctx, needQuick)
                // The notification is ongoing, so the user cannot swipe it away; it is removed
                // only through disablePanel.
                val notif = NotificationCompat.Builder(ctx, p)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setSmallIcon(LocalNotificationManager.getSmallIcon())
                    .setCustomContentView(rv)
                    .setGroup(LocalNotificationManager.GroupNotification.SMART_PANEL_GROUP.getGroupKey())
                    .setOngoing(true)
                // On API 31 and newer the custom view gets the system's decorated frame; older
                // versions show the bare layout.
                if (Tools.isApi31OrNewer()) {
                    notif.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                }

                notif.build()
            }catch (e: Throwable) {
                Tools.logCrash2(TAG, "ERROR!!! getNotification()",  e)
                null
            }
        }

        /**
         * The tile shows the RAM percent from AccelerateTools, a speedometer tinted by that
         * percent, and an indicator dot when acceleration is active.
         */
        private fun updateAcceleration(ctx: Context, remoteViews: RemoteViews){

            if (!Preferences.isAccelerationShown()) {
                remoteViews.setViewVisibility(R.id.rlAcceleration, View.GONE)
                return
            }

            remoteViews.setViewVisibility(R.id.rlAcceleration, View.VISIBLE)

            // Acceleration counts as active only when the stored value is positive and the enabled
            // flag is set; this flag controls both the percent calculation and the indicator.
            val isAccelerationEnabled =
                Preferences.getAccelerationValue() > 0 && Preferences.isAccelerationEnabled()
            val percent = AccelerateTools.getRAMPercent(isAccelerationEnabled)

            remoteViews.setTextViewText(
                R.id.tvIconSubtitle,
                Res.getStringFormatted(R.string.percent,percent)
            )

            // Buckets, for example: 0 gives the base theme, 37 falls in 26..50 and gives _25Plus,
            // and 80 gives _75Plus. Any value outside 0..75, negatives included, takes the else
            // branch.
            val themeId = when(percent){
                0 -> R.style.SpeedometerIconTheme
                in 1..25->  R.style.SpeedometerIconTheme_0Plus
                in 26..50 ->  R.style.SpeedometerIconTheme_25Plus
                in 51..75 ->  R.style.SpeedometerIconTheme_50Plus
                else -> R.style.SpeedometerIconTheme_75Plus
            }

            setIconImage(ctx,remoteViews,R.id.ivSpeedometer,R.drawable.ic_speedometer_new,themeId)

            remoteViews.setViewVisibility(
                R.id.tvIndicatorAcceleration, when {
                    !isAccelerationEnabled -> View.INVISIBLE
                    else -> View.VISIBLE
                }
            )

            remoteViews.setOnClickPendingIntent(
                R.id.rlAcceleration,
                LocalNotificationManager.createPendingIntent(
                    ctx,
                    LocalNotificationManager.NotificationObject.SMART_PANEL,
                    LocalNotificationManager.SmartPanelNotificationType.ACCELERATION_SMART
                )
            )


        }

        /**
         * The battery icon colour depends on whether optimization is pending, and its fill level
         * depends on the current battery charge.
         */
        private fun updateBatteryOptimization(ctx: Context, remoteViews: RemoteViews){

            if (!Preferences.isBatteryOptimizationShown()) {
                remoteViews.setViewVisibility(R.id.rlBatteryOptimization, View.GONE)
                return
            }

            remoteViews.setViewVisibility(R.id.rlBatteryOptimization, View.VISIBLE)

            val isBatteryOptimizationEnabled =
                Preferences.getBatteryValue() > 0
            val batteryTask = BatteryAnalyzingTask
            // The pending count must be refreshed before hasPendingCount and currentPendingCount
            // are read below, so that both see current data.
            batteryTask.refreshPendingCount()

            // Red icons, the time text and the indicator all appear only when the battery value is
            // positive and tasks are pending.
            val haveOptimization = isBatteryOptimizationEnabled && batteryTask.hasPendingCount()
            val batteryLevel = Tools.getBatteryLevel()

            setIconImage(ctx, remoteViews, R.id.ivBatteryOptimization, R.drawable.img_battery_antivirus_small,
                when {
                    // The charge picks the fill level. For example, 50 falls in 41..60 and gives
                    // Red3 or Green3. Anything below 21, or above 100, gives level 1.
                    haveOptimization -> when (batteryLevel){
                        in 95..100 -> R.style.BatteryIconThemeRed5
                        in 61..94 ->  R.style.BatteryIconThemeRed4
                        in 41..60 ->  R.style.BatteryIconThemeRed3
                        in 21..40 ->  R.style.BatteryIconThemeRed2
                        else -> R.style.BatteryIconThemeRed1
                    }

                    else -> when(batteryLevel){
                        in 95..100 -> R.style.BatteryIconThemeGreen5
                        in 61..94 ->  R.style.BatteryIconThemeGreen4
                        in 41..60 ->  R.style.BatteryIconThemeGreen3
                        in 21..40 ->  R.style.BatteryIconThemeGreen2
                        else -> R.style.BatteryIconThemeGreen1
                    }
                }
            )

            // Each pending item counts for 2.5 minutes, truncated toward zero. For example, 3
            // pending gives 7.5, shown as "+7m". The string is built even when the plain battery
            // label is shown instead.
            val time = "+${(batteryTask.currentPendingCount() * 2.5).toInt()}m"

            remoteViews.setTextViewText(R.id.tvBatteryOptimizationPercent,
                    when {
                        haveOptimization -> time

                        else -> Res.getStringById(R.string.battery)
                    }
            )



            remoteViews.setViewVisibility(
                R.id.tvIndicatorBatteryOptimization, when {
                    !haveOptimization -> View.INVISIBLE
                    else -> View.VISIBLE
                }
            )

            remoteViews.setOnClickPendingIntent(
                R.id.rlBatteryOptimization,
                LocalNotificationManager.createPendingIntent(
                    ctx,
                    LocalNotificationManager.NotificationObject.SMART_PANEL,
                    LocalNotificationManager.SmartPanelNotificationType.BATTERY_OPTIMIZER_SMART
                )
            )


        }

        /**
         * The tile has three states. Without storage permission only the indicator shows. With a
         * positive size only the size text shows. Otherwise neither shows.
         */
        private fun updateClearMemory(ctx: Context, remoteViews: RemoteViews){

            if (!Preferences.isClearMemoryShown()) {
                remoteViews.setViewVisibility(R.id.rlClearMemory, View.GONE)
                return
            }

            remoteViews.setViewVisibility(R.id.rlClearMemory, View.VISIBLE)

            // The size is read before the permission check, so the icon theme below still uses it
            // even when storage permission is missing.
            val size =  Tools.getTotalPreferenceSize()



            when{
                !PermissionType.STORAGE.isGranted(ctx) -> run{
                    remoteViews.setViewVisibility(R.id.tvIndicatorClearMemory, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.tvSizeClearMemory, View.INVISIBLE)
                }
                size > 0L ->  run{
                    remoteViews.setViewVisibility(R.id.tvIndicatorClearMemory, View.INVISIBLE)
                    remoteViews.setViewVisibility(R.id.tvSizeClearMemory, View.VISIBLE)
                    remoteViews.setTextViewText(R.id.tvSizeClearMemory, Res.formatSizeBytes(size))
                }
                else -> run{
                    remoteViews.setViewVisibility(R.id.tvIndicatorClearMemory, View.INVISIBLE)
                    remoteViews.setViewVisibility(R.id.tvSizeClearMemory, View.INVISIBLE)
                }
            }


            // Ranges share their end points and when takes the first match. So exactly 10 MiB
            // (10485760 bytes) stays in the base theme, and 30 MiB gives one_thirds. Sizes over
            // 100 MiB, or negative sizes, give the full icon.
            val themeId = when(size){

                in 0L..(1024L*1024L*10L) ->  R.style.TrashIconTheme
                in (1024L*1024L*10L)..(1024L*1024L*50L) ->  R.style.TrashIconTheme_one_thirds
                in (1024L*1024L*50L)..(1024L*1024L*100L) ->  R.style.TrashIconTheme_two_thirds
                else ->  R.style.TrashIconTheme_full
            }

            setIconImage(ctx,remoteViews,R.id.ivClearMemory,R.drawable.ic_trash_smart, themeId)


            remoteViews.setOnClickPendingIntent(
                R.id.rlClearMemory,
                LocalNotificationManager.createPendingIntent(
                    ctx,
                    LocalNotificationManager.NotificationObject.SMART_PANEL,
                    LocalNotificationManager.SmartPanelNotificationType.CLEAR_STORAGE_SMART
                )
            )


        }

        /**
         * The tile shows the computed temperature in the scale set in Preferences, with a hot icon
         * and indicator when the cooler is active and the device is hot.
         */
        private fun updateCooler(ctx: Context, remoteViews: RemoteViews){

            if (!Preferences.isCoolerShown()) {
                remoteViews.setViewVisibility(R.id.rlCooler, View.GONE)
                return
            }

            remoteViews.setViewVisibility(R.id.rlCooler, View.VISIBLE)


            val isCoolerEnabled =
                Preferences.getCoolerValue() > 0
            val coolerTask = CoolerAnalyzingTask
            val temp = coolerTask.computeTemperature(true)


            // The icon turns high and the indicator appears only when both conditions hold; when
            // only one holds, the tile looks normal.
            val enabledCooler = isCoolerEnabled && coolerTask.isHot()



            // The value is stored in Celsius and converted for Fahrenheit, so 30.0 becomes 86.0.
            // The "%.1f" format follows the default locale, so the decimal separator may be a
            // comma.
            val text =  when{
                Preferences.isCelsiusScale() ->  {
                "${String.format("%.1f", temp)}${Res.getStringById(R.string.celsius)}"
            }
                else -> "${String.format("%.1f", temp * 9 / 5 + 32)}${Res.getStringById(R.string.fahrenheit)}"
            }

            val themeId =when{
                enabledCooler ->  R.style.ThermometerIconThemeHigh
                else  -> R.style.ThermometerIconThemeNormal
            }

            setIconImage(ctx,remoteViews,R.id.ivCooler,R.drawable.img_thermometer_antivirus_small, themeId)

            remoteViews.setTextViewText(R.id.tvCoolerPercent,
                text
            )


            remoteViews.setViewVisibility(
                R.id.tvIndicatorCooler, when {
                    !enabledCooler -> View.INVISIBLE
                    else -> View.VISIBLE
                }
            )

            remoteViews.setOnClickPendingIntent(
                R.id.rlCooler,
                LocalNotificationManager.createPendingIntent(
                    ctx,
                    LocalNotificationManager.NotificationObject.SMART_PANEL,
                    LocalNotificationManager.SmartPanelNotificationType.COOLER_SMART
                )
            )


        }


        /**
         * The files manager tile has no state: a fixed untinted icon, a visibility toggle and a
         * click intent.
         */
        private fun updateFilesManager(ctx: Context, remoteViews: RemoteViews){

            if (!Preferences.isFilesManagerShown()) {
                remoteViews.setViewVisibility(R.id.rlFilesManager, View.GONE)
                return
            }
            remoteViews.setViewVisibility(R.id.rlFilesManager, View.VISIBLE)


            setIconImage(ctx,remoteViews,R.id.ivFilesManager,R.drawable.ic_manager,null)



            remoteViews.setOnClickPendingIntent(
                R.id.rlFilesManager,
                LocalNotificationManager.createPendingIntent(
                    ctx,
                    LocalNotificationManager.NotificationObject.SMART_PANEL,
                    LocalNotificationManager.SmartPanelNotificationType.FILES_MANAGER_SMART
                )
            )

        }

        // Falls back to the unthemed drawable when the themed one can't be created
        private fun setIconImage(ctx: Context, remoteViews: RemoteViews, button: Int, icon: Int , themeId : Int?){

            // Passing a theme wraps ctx in a ContextThemeWrapper, so theme attributes referenced
            // by the vector resolve against that style. The drawable is then turned into a bitmap,
            // because RemoteViews takes a bitmap here rather than a themed drawable.
            val bitmap = if (themeId != null) {
                VectorDrawableCompat.create(
                    ctx.resources,
                    icon,
                    ContextThemeWrapper(ctx, themeId).theme
                )
                ?: VectorDrawableCompat.create(ctx.resources, icon, null)
            } else VectorDrawableCompat.create(ctx.resources, icon, null)

            remoteViews.setImageViewBitmap(button,
                bitmap?.toBitmap())
        }

        /**
         * Like the files manager tile, this one has only visibility, a fixed icon and a click
         * intent.
         */
        private fun updateNotificationBlocker(ctx: Context, remoteViews: RemoteViews){

            if (!Preferences.isNotificationBlockerShown()) {
                remoteViews.setViewVisibility(R.id.rlNotificationBlocker, View.GONE)
                return
            }
            remoteViews.setViewVisibility(R.id.rlNotificationBlocker, View.VISIBLE)
            setIconImage(ctx,remoteViews,R.id.ivNotificationBlocker,R.drawable.ic_block_notifications, null)



            remoteViews.setOnClickPendingIntent(
                R.id.rlNotificationBlocker,
                LocalNotificationManager.createPendingIntent(
                    ctx,
                    LocalNotificationManager.NotificationObject.SMART_PANEL,
                    LocalNotificationManager.SmartPanelNotificationType.NOTIFICATION_BLOCKER_SMART
                )
            )
        }

        /**
         * The VPN tile is shown only when remote config allows the VPN status and the user
         * preference is on; if either is off, the tile is GONE.
         */
        private fun updateVpn(ctx: Context, remoteViews: RemoteViews){


            if (!RemoteConfUtils.canShowVpnStatus() || !Preferences.isVpnShown()) {
                remoteViews.setViewVisibility(R.id.rlVPN, View.GONE)
                return
            }
            remoteViews.setViewVisibility(R.id.rlVPN, View.VISIBLE)

            // While the VPN is switching, the tile shows a flag bitmap, falling back to the
            // default flag when VpnManager has none, with vertical padding and VpnManager's status
            // text in place of the generic icon.
            if (AtomVpnManager.isSwitching()){
                val bm = VpnManager.getBitmap()
                remoteViews.setImageViewBitmap(R.id.ivVPN,bm
                    ?: defaultBitmap(resId = R.drawable.ic_flag_def)
                )
                remoteViews.setViewPadding(R.id.ivVPN,0,17,0,17)
                remoteViews.setTextViewText(R.id.tvVPNCountry, VpnManager.getStatusText())


                // On API 31 and newer the label is hidden to make room. On older versions it is
                // coloured with the accent colour and the country text is limited to one line.
                if (Tools.isApi31OrNewer()) {
                    remoteViews.setViewVisibility(R.id.tvVPN, View.GONE)
                } else {
                    remoteViews.setTextColor(R.id.tvVPN,Res.getColor2(R.color.colorAccent))
                    remoteViews.setInt(R.id.tvVPNCountry, "setMaxLines",1)
                }
            }else{
                // The idle state resets the icon, padding and country text that the switching
                // state changes, and keeps the indicator invisible. This branch sets the
                // indicator's background; the switching branch does not touch the indicator.
                remoteViews.setImageViewResource(R.id.ivVPN,R.drawable.ic_vpn_notification)
                remoteViews.setViewPadding(R.id.ivVPN,0,0,0,0)

                remoteViews.setTextViewText(R.id.tvVPNCountry,"")
                remoteViews.setInt(R.id.tvIndicatorVPN, "setBackgroundResource", R.drawable.notification_circle)
                remoteViews.setViewVisibility(R.id.tvIndicatorVPN, View.INVISIBLE)


                // Mirrors the switching branch: the label comes back on API 31 and newer, and on
                // older versions it returns to the panel icon colour.
                if (Tools.isApi31OrNewer()) {
                    remoteViews.setViewVisibility(R.id.tvVPN, View.VISIBLE)
                } else {
                    remoteViews.setTextColor(R.id.tvVPN,Res.getColor2(R.color.icon_panel_notification))
                }

            }
            remoteViews.setOnClickPendingIntent(
                R.id.rlVPN,
                LocalNotificationManager.createPendingIntent(
                    ctx,
                    LocalNotificationManager.NotificationObject.SMART_PANEL,
                    LocalNotificationManager.SmartPanelNotificationType.VPN_SMART
                )
            )
        }

        /**
         * Contains four of the SETTING_SHOW codes (clear memory, notification blocker, files
         * manager and VPN); the acceleration, battery and cooling codes are not in the list.
         */
        val settingCodes = listOf(
            RequesterUpdatePanelNotification.SETTING_SHOW_CLEAR_MEMORY.code,
            RequesterUpdatePanelNotification.SETTING_SHOW_NOTIFICATION_BLOCKER.code,
            RequesterUpdatePanelNotification.SETTING_SHOW_FILES_MANAGER.code,
            RequesterUpdatePanelNotification.SETTING_SHOW_VPN.code
        )

        /**
         * Returns false when the panel itself is disabled or when the code is not a SETTING_SHOW
         * code. For example, 12 returns isClearMemoryShown(), and 5 (ACCELERATION_CHANGE) returns
         * false.
         */
        fun isSettingEnabled(type : Int): Boolean {
            return LocalNotificationManager.NotificationObject.SMART_PANEL.isEnable() && when (type) {
                RequesterUpdatePanelNotification.SETTING_SHOW_ACCELERATION.code -> Preferences.isAccelerationShown()
                RequesterUpdatePanelNotification.SETTING_SHOW_CLEAR_MEMORY.code -> Preferences.isClearMemoryShown()
                RequesterUpdatePanelNotification.SETTING_SHOW_NOTIFICATION_BLOCKER.code -> Preferences.isNotificationBlockerShown()
                RequesterUpdatePanelNotification.SETTING_SHOW_FILES_MANAGER.code -> Preferences.isFilesManagerShown()
                RequesterUpdatePanelNotification.SETTING_SHOW_BATTERY_OPTIMIZATION.code -> Preferences.isBatteryOptimizationShown()
                RequesterUpdatePanelNotification.SETTING_SHOW_COOLING.code -> Preferences.isCoolerShown()
                RequesterUpdatePanelNotification.SETTING_SHOW_VPN.code -> Preferences.isVpnShown()
                else -> false
            }
        }

        /**
         * Whatever the requester, the outcome depends only on the enabled flag and permissions.
         * When both hold, the panel is reposted and refresh is rescheduled; otherwise the panel is
         * fully taken down.
         */
        fun updatePanel(requester: RequesterUpdatePanelNotification) {

            val isEnabled = LocalNotificationManager.NotificationObject.SMART_PANEL.isEnable()
                    && PermissionTools.isGranted(Res.getContext())

            Tools.logDebug(TAG, "updatePanel(${requester.name}, ${isEnabled})")
            if (isEnabled){
                val ctx = Res.getContext()
                // The panel is posted before the last run time is recorded and before periodic
                // refresh is scheduled.
                showPanel()
                SmartPanelRefreshWorker.setLastRunTime(ctx)
                SmartPanelRefreshWorker.schedulePeriodic(ctx)

            }
            else {
                disablePanel()
            }

        }

        /**
         * Stops the periodic refresh worker and removes the notification by the smart panel id;
         * this does not change the panel's enabled setting.
         */
        fun disablePanel() {
            Tools.logDebug(TAG, "disablePanel()")
            val ctx = Res.getContext()
            SmartPanelRefreshWorker.cancelWork(ctx)
            LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.SMART_PANEL.id)
        }

        /**
         * Unlike updatePanel, nothing is cancelled when the conditions fail; the call simply does
         * nothing.
         */
        fun enablePanel() {
            Tools.logDebug(TAG, "enablePanel()")
            val ctx = Res.getContext()
            // Same condition as updatePanel; when it fails, any existing worker and notification
            // are left as they are.
            val isEnabled = LocalNotificationManager.NotificationObject.SMART_PANEL.isEnable()
                    && PermissionTools.isGranted(ctx)
            if (isEnabled){
                showPanel()
                SmartPanelRefreshWorker.setLastRunTime(ctx)
                SmartPanelRefreshWorker.schedulePeriodic(ctx)
            }
        }

        /**
         * Exceptions from getting the context or posting the notification are caught and logged,
         * so callers never see them.
         */
        fun showPanel() {
            Tools.logInfo(TAG, "showPanel()")
            try{
                val ctx = Res.getContext()

                // A null notification means buildNotification has already logged its failure, so
                // nothing is posted and the badge is left unchanged.
                buildNotification(ctx, beforeDeleteChannelCallback = null)?.also{ notif ->
                    if (
                        LocalNotificationManager
                            .showNotification(
                            LocalNotificationManager.NotificationObject.SMART_PANEL.id,
                            notif
                        )
                    ) {
                        // The badge is refreshed only when showNotification reports success.
                        LocalNotificationManager.updateBadge()
                    }
                }



            }catch (e: Throwable) {
            Tools.logCrash2(TAG, "ERROR!!! showPanel()", e)
            }

        }

    }
}
