/*
 * Starts a short-lived service when Android launches the app for always-on VPN, and passes the
 * request to the VPN service of the protocol that last connected successfully. onStartCommand
 * first checks for a stop request, then shows a foreground notification and picks an action from
 * the saved profile flag. It then starts the protocol service and stops itself, so this service
 * lasts for a single start. The protocol name and the profile flag come from values saved through
 * Common. Each protocol path marks ConnectionDetails as triggered by always-on, except when IKEV
 * only shows the no-profile notification.
 */
package com.lorrovia.sdk.android;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.NotificationHelper;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNService;

import de.blinkt.openvpn.core.OpenVPNService;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

public class AtomAlwaysOnService extends Service {
    private static final String TAG = AtomAlwaysOnService.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A "stopService" intent shuts down the strongSwan state service, the OpenVPN service and
        // this service, and nothing new is started.
        if (stopServiceIfRequire(intent)) {
            return START_NOT_STICKY;
        }
        // Goes foreground before any protocol work, because on Android a service launched with
        // startForegroundService must do so promptly.
        startForeground();
        String alwaysOnServiceAction = getServiceAction();
        String lastSuccessfullyDialedProtocol = Common.getSaveData(this,
                "LastSuccessfulDialedProtocol");
        // A missing saved protocol becomes "", which matches no case in the switch, so nothing
        // starts but the result is still true.
        boolean started = startProtocolService(lastSuccessfullyDialedProtocol != null? lastSuccessfullyDialedProtocol:"", alwaysOnServiceAction);
        // This service stops itself right after the hand-off, whatever the outcome, so the return
        // value only tells the system whether to restart it.
        stopService();
        if (!started) return START_NOT_STICKY;
        // Example: profile flag set and WireGuard started gives START_STICKY; no profile flag, or
        // a failed start, gives START_NOT_STICKY.
        return "ACTION_ALWAYS_ON_CONNECT".equalsIgnoreCase(alwaysOnServiceAction) ? START_STICKY : START_NOT_STICKY;
    }

    private boolean stopServiceIfRequire(Intent intent) {
        if (intent != null && "stopService".equalsIgnoreCase(intent.getAction())) {
            Intent stateService = new Intent(this, VpnStateService.class);
            stopService(stateService);
            stopService(new Intent(this, OpenVPNService.class));
            stopForeground(true);
            stopSelf();
            return true;
        }
        return false;
    }

    private void stopService() {
        stopForeground(true);
        stopSelf();
    }

    private void startForeground() {
        AtomConfiguration atomConfiguration = null;
        if (AtomManager.getInstance() != null)
            atomConfiguration = AtomManager.getInstance().getAtomConfiguration();

        // 99999 is used unless the configuration supplies a positive notification id, so zero or
        // negative ids fall back to it.
        int id = 99999;
        if (atomConfiguration != null && atomConfiguration.getAtomNotification() != null && atomConfiguration.getAtomNotification().getNotificationId() > 0)
            id = atomConfiguration.getAtomNotification().getNotificationId();
        Notification notification = NotificationHelper.INSTANCE.createAlwaysOnStartVpnNotification(this, atomConfiguration);
        startForeground(id, notification);
    }

    private String getServiceAction() {
        boolean isVpnProfileSet = Common.getSavedBooleanMultiProcess(this, "isVPNProfileSet");
        if (isVpnProfileSet)
            return "ACTION_ALWAYS_ON_CONNECT";
        // Without a saved profile, the action tells the protocol service to show a notification
        // instead of connecting.
        return "SHOW_NO_PROFILE_NOTIFICATION";
    }

    private boolean startProtocolService(String protocolName, String action) {
        Intent serviceIntent = new Intent();
        // WireGuard, TCP and UDP start their service as a foreground service with the action. IKEV
        // goes through strongSwan. Any other name returns true without starting anything.
        switch (protocolName) {
            case "WireGuard":
                ConnectionDetails.getConnectionDetails().setAlwaysOnVPNTriggered(true);
                serviceIntent.setAction(action);
                serviceIntent.setClass(this, WireGuardVPNService.class);
                return startVpnProtocolService(serviceIntent);
            case "TCP":
            case "UDP":
                ConnectionDetails.getConnectionDetails().setAlwaysOnVPNTriggered(true);
                serviceIntent.setAction(action);
                serviceIntent.setClass(this, OpenVPNService.class);
                return startVpnProtocolService(serviceIntent);
            case "IKEV":
                // VpnStateService always gets the action first, so in the no-profile case it alone
                // handles the notification and false is returned.
                Intent alwaysOnService = new Intent(this, VpnStateService.class);
                alwaysOnService.setAction(action);
                startService(alwaysOnService);
                boolean showNotification = "SHOW_NO_PROFILE_NOTIFICATION".equalsIgnoreCase(action);
                if (showNotification) return false;
                ConnectionDetails.getConnectionDetails().setAlwaysOnVPNTriggered(true);
                // Profile id 1 is read from the strongSwan profile store, and its credentials,
                // password flag and name go to CharonVpnService as extras. The source is closed
                // before the service starts.
                VpnProfileDataSource source = new VpnProfileDataSource(this).open();
                VpnProfile profile = source.getVpnProfile(1L);

                serviceIntent.setClass(this, CharonVpnService.class);
                serviceIntent.putExtra("_id", 1L);
                serviceIntent.putExtra("username", profile.getUsername());
                serviceIntent.putExtra("password", profile.getPassword());
                serviceIntent.putExtra("org.strongswan.android.MainActivity.REQUIRES_PASSWORD", profile.getVpnType().has(VpnType.VpnTypeFeature.USER_PASS));
                serviceIntent.putExtra("org.strongswan.android.MainActivity.PROFILE_NAME", profile.getName());
                serviceIntent.setAction(action);
                source.close();
                startService(serviceIntent);
                return true;
        }
        return true;
    }

    /**
     * Any exception thrown while starting the service is reported as false, which makes
     * onStartCommand return START_NOT_STICKY.
     */
    private boolean startVpnProtocolService(Intent intent) {
        try {
            ContextCompat.startForegroundService(this, intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
