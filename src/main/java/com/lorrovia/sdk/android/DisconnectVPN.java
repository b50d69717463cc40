/*
 * Short-lived activity that ends an OpenVPN session, or pauses the VPN, when the user acts on a
 * notification. onResume reads the intent. The pause action hands off to AtomController.mStatus
 * and finishes. A missing intent or the disconnect action binds to OpenVPNService. For every
 * action except pause, it records a notification disconnect and sends an analytics event. Once the
 * binding connects, mConnection marks the disconnect in ConnectionDetails, computes the session
 * length, stops the listener service and the VPN, and then finishes after a delay. onPause
 * unbinds, so the binding lasts only while the activity is in front.
 */
package com.lorrovia.sdk.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.di.AtomController;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.Preferences;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.Calendar;

import org.json.JSONException;

public class DisconnectVPN extends Activity {

    /**
     * Set from the binder when OpenVPNService connects and cleared when it disconnects. Only
     * mConnection uses it.
     */
    private IOpenVPNServiceInternal mService;


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unbinding throws when no binding was made, for example for the pause action, so the
            // error is dropped.
            unbindService(mConnection);
        } catch (Exception ignored) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (getIntent() != null && "com.lorrovia.sdk.android.PAUSE_VPN_FROM_NOTIFICATION".equalsIgnoreCase(getIntent().getAction())) {
                // Pausing needs AtomController.mStatus. When it is null, nothing is paused or
                // recorded and the activity just closes.
                if (AtomController.mStatus != null) {
                    ConnectionDetails.getConnectionDetails().setCancelled(false);
                    ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(true);
                    ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
                    ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.DisconnectedFromNotification);
                    AtomController.mStatus.pauseFromNotification();
                }
                finish();
                return;
            }

            // BIND_AUTO_CREATE creates OpenVPNService if it is not running. The actual stop
            // happens later, in onServiceConnected.
            if (getIntent() == null || "de.blinkt.openvpn.DISCONNECT_VPN".equalsIgnoreCase(getIntent().getAction())) {
                Intent stopVpnIntent = new Intent(this, OpenVPNService.class);
                stopVpnIntent.setAction("de.blinkt.openvpn.START_SERVICE");
                bindService(stopVpnIntent, mConnection, Context.BIND_AUTO_CREATE);
            }

            // The flag is set before tracking. It is reset to false if the event fails with a JSON
            // error or if anything else in this method throws.
            Common.saveBoolean(this, "notification_disconnect", true);
            ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(true);
            ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
            ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.DisconnectedFromNotification);
            try {
                // disconnect_event_sent is set before the event is sent and stays true even when
                // sending throws.
                Common.saveBoolean(this, "disconnect_event_sent", true);
                // A null AtomManager instance throws here, and the outer catch then turns
                // notification_disconnect back to false.
                MPAnalyticsManager.trackVpnDisconnectedEvent(ConnectionDetails.getConnectionDetails(), AtomManager.getInstance().getVPNProperties());
            } catch (JSONException e) {
                Common.saveBoolean(this, "notification_disconnect", false);
            }
        } catch (Exception ignored) {
            Common.saveBoolean(this, "notification_disconnect", false);
        }
    }


    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(iBinder);
            if (mService != null) {
                try {
                    ConnectionDetails.getConnectionDetails().setCancelled(false);
                    ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(true);
                    ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
                    ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.DisconnectedFromNotification);

                    if (AtomManager.getInstance() != null) {
                        AtomManager.getInstance().disconnectAtomShield();

                        // lastConnectedTime defaults to "" when it was never saved. The total
                        // length and the session duration both get the same difference between it
                        // and now.
                        String connectingTime = Preferences.getDefaultSharedPreferences(getApplicationContext())
                                .getString("lastConnectedTime", "");
                        ConnectionDetails.getConnectionDetails().setTotalSessionLength(Common.getTimesDifferenceInInteger(connectingTime,
                                Common.getCurrentTime(Calendar.getInstance())));

                        ConnectionDetails.getConnectionDetails().setSessionDuration(Common.getTimesDifferenceInInteger(connectingTime,
                                Common.getCurrentTime(Calendar.getInstance())));

                    }
                    try {
                        // The listener service is stopped before the VPN, and any failure doing so
                        // is ignored so that stopVPN still runs.
                        Intent intent = new Intent(DisconnectVPN.this, OVPNStatusListener.class);
                        intent.putExtra("DisconnectedFromNotification", true);
                        stopService(intent);
                    } catch (Exception ignored) {
                    }
                    // After stopVPN, the shared status is set to NOPROCESS and not-connected at
                    // once.
                    mService.stopVPN(false);
                    VpnStatus.updateStateString("NOPROCESS", "No process running.", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
                    // The activity finishes 1200 ms later on the main thread, and onPause then
                    // unbinds.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            DisconnectVPN.this.finish();
                        } catch (Exception ignored) {
                        }
                    }, 1200);
                } catch (RemoteException e) {
                    // A remote failure is only logged. No delayed finish is scheduled in that
                    // case.
                    VpnStatus.logException(e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

}
