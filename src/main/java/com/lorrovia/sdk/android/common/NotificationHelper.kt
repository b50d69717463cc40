/*
 * Builds and posts the SDK's VPN notifications and wires their buttons to the component that
 * handles each protocol's disconnect, pause and resume intents. buildStatusNotification assembles
 * the ongoing status notification from an AtomNotification, the last dialed protocol and traffic
 * text, and updateStatusNotification posts it or cancels it by notificationId according to a
 * status string. The always-on and pause notifications each register their own channel, fall back
 * to a default icon, green colour and id 99999 when no AtomNotification is configured, and post
 * themselves at once before returning. Tapping any of these notifications opens the app through
 * the PendingIntent built by prepareIntent.
 */
package com.lorrovia.sdk.android.common

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lorrovia.core.models.AtomConfiguration
import com.lorrovia.core.models.AtomNotification
import com.lorrovia.sdk.android.DisconnectVPN
import com.lorrovia.sdk.android.PauseVPNTimerService
import com.lorrovia.sdk.android.wireguard.WireGuardVPNService
import de.blinkt.openvpn.R
import org.strongswan.android.logic.CharonVpnService

object NotificationHelper {
    /**
     * Status notifications use this channel id, but nothing in this object registers it, so on
     * Android 8.0 and later it must already exist when buildStatusNotification's result is posted.
     */
    private const val CHANNEL_ID = "atom_channel_00"
    private const val THEME_COLOR_HEX = "#007f00" // Default green color

    @SuppressLint("ResourceType")
    fun buildStatusNotification(
        context: Context,
        atomNotification: AtomNotification,
        vpnStatus: String,
        elapseTime: Long,
        trafficUpdate: TrafficUpdate?,
        isVpnPauseEnable: Boolean
    ): Notification {
        // The protocol string chooses the button targets; when none is saved it becomes "", which
        // routes disconnect to PauseVPNTimerService, and a stored non-String value makes this cast
        // throw.
        var vpnProtocol: String = Common.getSaveData(context, "LastSuccessfulDialedProtocol") as String? ?: ""
        val nBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(atomNotification.notificationIcon)
            .setContentText(Common.getDebugMessageNotification(vpnProtocol, atomNotification.notificationConnectedMessage))
            .setContentTitle(trafficUpdate?.notificationString ?: "")
            .setOngoing(true)
            .setOnlyAlertOnce(true)

        // themeColor is an ARGB int used as the accent colour of the icon and action buttons.
        nBuilder.color = atomNotification.themeColor

        nBuilder.setContentIntent(prepareIntent(context))

        // setWhen expects a wall-clock time in milliseconds, so elapseTime must be in that form
        // for the shown timestamp to be right.
        nBuilder.setWhen(elapseTime)
        nBuilder.setShowWhen(true)


        // Only CONNECTED gets buttons; a DISCONNECTING notification keeps its text and time but
        // loses its actions when it replaces the connected one. Disconnect is added first, so it
        // appears left of the pause button.
        if (vpnStatus.contentEquals("CONNECTED")) {
            addDisconnectActionToNotification(context, vpnProtocol, nBuilder)
            if (isVpnPauseEnable) {
                addPauseActionToNotification(context, vpnProtocol, nBuilder)
            }
        }


        // Marks the notification as a service notification and keeps it from being bridged to
        // wearables.
        lpNotificationExtras(nBuilder)

        return nBuilder.build()
    }

    /**
     * NotificationChannel needs API 26; re-creating an existing id only updates its name, not its
     * importance. The id is returned so callers can pass the result straight to the builder.
     */
    private fun createNotificationChannel(notificationManager: NotificationManager,
                                          channelID: String,
                                          channelName: String,
                                          importance: Int = NotificationManager.IMPORTANCE_LOW,
                                          lightColor: Int = Color.RED,
                                          enableLights: Boolean = true) : String {
        val channel = NotificationChannel(channelID, channelName, importance)
        channel.lightColor = lightColor
        channel.enableLights(enableLights)
        notificationManager.createNotificationChannel(channel)
        return channelID
    }

    fun createAlwaysOnStartVpnNotification(context: Context, atomConfiguration: AtomConfiguration?) : Notification {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        var notificationIcon = R.drawable.ic_stat_icn_connected
        var notificationThemeColor = Color.parseColor(THEME_COLOR_HEX)
        // The same fallback id is used by createPauseVpnNotification, so without an
        // AtomNotification each of these two notifications replaces the other.
        var notificationId = 99999

        val atomNotification = atomConfiguration?.atomNotification
        if (atomNotification != null) {
            notificationIcon = atomNotification.notificationIcon
            notificationThemeColor = atomNotification.themeColor
            notificationId = atomNotification.notificationId
        }

        // Throws if the notification service is unavailable. Lights are turned off for this
        // channel, unlike the defaults used by the pause channel.
        val channelId = createNotificationChannel(notificationManager!!,
                    "com.lorrovia.sdk.android.ENABLE_ALWAYS_ON_VPN_CHANNEL_ID_0",
                    "Always On VPN",
                    NotificationManager.IMPORTANCE_LOW,
                    Color.RED,
                    false)

        // Build notification
        val vpnSetupNotification = NotificationCompat.Builder(context, channelId)
        vpnSetupNotification.setContentText("Enabling VPN protection...")
        vpnSetupNotification.setOnlyAlertOnce(true)
        // Not ongoing and auto-cancelling, so the user can swipe it away and tapping it removes
        // it.
        vpnSetupNotification.setOngoing(false)
        vpnSetupNotification.setSmallIcon(notificationIcon)
        vpnSetupNotification.color = notificationThemeColor
        vpnSetupNotification.setAutoCancel(true)
        vpnSetupNotification.setContentIntent(prepareIntent(context))
        val notification = vpnSetupNotification.build()
        // Posted here and also returned, so a caller can reuse the same Notification object.
        notificationManager.notify(notificationId, notification)
        return notification
    }

    fun createPauseVpnNotification(context: Context, atomConfiguration: AtomConfiguration?) : Notification {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        var notificationIcon = R.drawable.ic_stat_icn_connected
        var notificationThemeColor = Color.parseColor(THEME_COLOR_HEX)
        var notificationId = 99999

        val atomNotification = atomConfiguration?.atomNotification
        if (atomNotification != null) {
            notificationIcon = atomNotification.notificationIcon
            notificationThemeColor = atomNotification.themeColor
            notificationId = atomNotification.notificationId
        }

        // Takes the defaults: IMPORTANCE_LOW with red lights enabled.
        val channelId = createNotificationChannel(notificationManager!!,
            "com.lorrovia.sdk.android.PAUSE_VPN_CHANNEL_ID_0",
            "VPN Pause")


        // Build notification
        val vpnSetupNotification = NotificationCompat.Builder(context, channelId)
        vpnSetupNotification.setContentText("VPN protection is paused")
        vpnSetupNotification.setOnlyAlertOnce(true)
        vpnSetupNotification.setOngoing(true)
        vpnSetupNotification.setSmallIcon(notificationIcon)
        vpnSetupNotification.color = notificationThemeColor
        vpnSetupNotification.setContentIntent(prepareIntent(context))
        // The empty protocol routes this disconnect to PauseVPNTimerService with the generic
        // DISCONNECT_VPN action.
        addDisconnectActionToNotification(context, "", vpnSetupNotification)
        addResumeActionToPauseVPNServiceNotification(context, vpnSetupNotification)

        val notification = vpnSetupNotification.build()
        notificationManager.notify(notificationId, notification)
        return notification
    }

    fun updateStatusNotification(context: Context, atomConfiguration: AtomConfiguration, status: String,
                                 elapseTime: Long,
                                 trafficUpdate: TrafficUpdate?) {
        // Unlike the other builders, which call the framework NotificationManager, this uses the
        // compat wrapper.
        val notificationManager = NotificationManagerCompat.from(context)

        val atomNotification = atomConfiguration.atomNotification

        // Without an AtomNotification nothing is posted or cancelled. For example, "CONNECTED"
        // posts with buttons, "DISCONNECTING" rebuilds under the same id without them,
        // "DISCONNECTED" cancels it, and "CONNECTING" leaves the current notification as it is.
        if (atomNotification != null) {
            if (status.contentEquals("CONNECTED")) {
                notificationManager.notify(atomNotification.notificationId, buildStatusNotification(context, atomNotification, "CONNECTED", elapseTime, trafficUpdate,
                    atomConfiguration.isVPNPauseEnabled()))
            } else if (status.contentEquals("DISCONNECTING")) {
                notificationManager.notify(atomNotification.notificationId, buildStatusNotification(context, atomNotification, "DISCONNECTING", elapseTime, trafficUpdate,
                    atomConfiguration.isVPNPauseEnabled()))
            } else if (status.contentEquals("DISCONNECTED")) {
                notificationManager.cancel(atomNotification.notificationId)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun lpNotificationExtras(nBuilder: NotificationCompat.Builder) {
        // setCategory is only available from lollipop on

        nBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE)
        nBuilder.setLocalOnly(true)
    }

    private fun prepareIntent(context: Context): PendingIntent {
        // Returns null when the package has no launcher activity; the safe call then skips setting
        // the flags.
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(
            context.packageName
        )
        intent?.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The fixed request code with FLAG_UPDATE_CURRENT makes every call return the same
        // PendingIntent, refreshed with the latest launch intent. FLAG_IMMUTABLE satisfies the
        // mutability flag that Android 12 requires.
        return PendingIntent.getActivity(
            context,
            1000001,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Maps the protocol to a target: UDP and TCP go to DisconnectVPN, IKEV to CharonVpnService and
     * WireGuard to WireGuardVPNService, each with its own disconnect action; any other string,
     * including "", goes to PauseVPNTimerService.
     */
    fun addDisconnectActionToNotification(context: Context, protocol: String, builder: NotificationCompat.Builder) {
        val intent = Intent(context,
            when (protocol) {
                "UDP" -> DisconnectVPN::class.java
                "TCP" -> DisconnectVPN::class.java
                "IKEV" -> CharonVpnService::class.java
                "WireGuard" -> WireGuardVPNService::class.java
                else -> PauseVPNTimerService::class.java
            }
        )
            .setAction(
                when (protocol) {
                    "UDP" -> "de.blinkt.openvpn.DISCONNECT_VPN"
                    "TCP" -> "de.blinkt.openvpn.DISCONNECT_VPN"
                    "IKEV" -> "org.strongswan.android.logic.VpnStateService.DISCONNECT"
                    "WireGuard" -> "com.lorrovia.sdk.android.wireguard.DISCONNECT_ACTION"
                    else -> "com.lorrovia.sdk.android.DISCONNECT_VPN"
                }
            )

        // The PendingIntent kind must match the target, so DisconnectVPN is started as an activity
        // while the other three targets are started as services.
        val pendingIntent = if (protocol == "TCP" || protocol == "UDP") {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        builder.addAction(R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.cancel_connection), pendingIntent)
    }

    fun addPauseActionToNotification(context: Context, protocol: String, builder: NotificationCompat.Builder) {
        val intent = Intent(context,
            when (protocol) {
                "WireGuard" -> WireGuardVPNService::class.java
                "IKEV" -> CharonVpnService::class.java
                else -> DisconnectVPN::class.java
            }
        )
            .setAction("com.lorrovia.sdk.android.PAUSE_VPN_FROM_NOTIFICATION")

        // Request code 0 is also used by the disconnect and resume actions. Their PendingIntents
        // stay distinct because their actions or components differ, even when disconnect and pause
        // target the same class.
        val pendingIntent = if (protocol == "WireGuard" || protocol == "IKEV") {
            PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        // Reuses the close icon from the disconnect button, with the pause label.
        builder.addAction(R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.pause_for_5_minutes), pendingIntent)
    }

    private fun addResumeActionToPauseVPNServiceNotification(context: Context, builder: NotificationCompat.Builder) {
        // Resume always goes to PauseVPNTimerService, whatever protocol was paused.
        val intent = Intent(context, PauseVPNTimerService::class.java)
            .setAction("com.lorrovia.sdk.android.RESUME_VPN")
        val pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder.addAction(R.drawable.ic_menu_play, context.getString(R.string.resume), pendingIntent)
    }
}
