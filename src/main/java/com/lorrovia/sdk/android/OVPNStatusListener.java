/*
 * Runs as a started Android service that listens to OpenVPN connection-level changes through
 * VpnStatus and keeps the SDK's connection bookkeeping in step. onStartCommand reads an optional
 * DisconnectFromNotification extra into two flags and then registers the service as a state
 * listener. updateState acts on each level: connected marks the session connected, disables IKS
 * and resets the redial count; a RECONNECTING state enables IKS; not-connected either finishes a
 * notification disconnect or, after an unplanned drop, enables IKS and schedules at most one
 * redial. All of this works on state shared through the ConnectionDetails singleton and
 * AtomManager's VPN properties.
 */
package com.lorrovia.sdk.android;

import android.app.Service;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrovia.netguard.IKSManager;
import com.lorrovia.sdk.android.common.Common;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import org.json.JSONException;

public class OVPNStatusListener extends Service implements VpnStatus.StateListener {

    /**
     * While intentChk is false, the next update only sets it true and is otherwise dropped. A
     * start intent with the DisconnectFromNotification key sets it true, so updates are handled
     * from the first one. isDisconnectedFromNotification keeps that extra's value and is read only
     * on LEVEL_NOTCONNECTED.
     */
    boolean intentChk = false, isDisconnectedFromNotification;


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so this service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so VpnStatus stops calling back into a destroyed service.
        VpnStatus.removeStateListener(this);
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        if (i != null) {
            BaseBundle bundle = i.getExtras();
            i.hasExtra("service_flag");
            // Only an intent carrying this key changes the flags; a non-null intent without it
            // leaves both as an earlier start left them.
            if (bundle != null && (bundle.containsKey("DisconnectFromNotification"))) {
                intentChk = true;
                isDisconnectedFromNotification = bundle.getBoolean("DisconnectFromNotification");
            }
        } else {
            // With a null intent, the next state update is skipped.
            intentChk = false;
        }
        // The flags are set before registering, so every callback already sees them.
        VpnStatus.addStateListener(this);
        return super.onStartCommand(i, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent Intent) {

        // With intentChk false, the else branch below sets it and the update is ignored.
        if (intentChk) {

            switch (level) {

                case LEVEL_CONNECTED:

                    // Recording the connection lets a later LEVEL_NOTCONNECTED tell a dropped
                    // session from one that never connected.
                    ConnectionDetails.getConnectionDetails().setLastStateConnected(true);
                    disableIKSOnConnected();
                    try {
                        if (AtomManager.getInstance() != null) {
                            // Resetting to 0 lets the next drop of this connection redial again;
                            // any failure here is swallowed.
                            AtomManager.getInstance().getVPNProperties().autoRedialCount = 0;
                        }
                    } catch (Exception e) {

                    }

                    break;

                case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                	// An empty state string returns with no IKS change.
                	if (TextUtils.isEmpty(state))
                		return;
                	
                	// Only a state equal to RECONNECTING, ignoring case, enables IKS; any other
                	// state at this level does nothing.
                	if(state.equalsIgnoreCase("RECONNECTING"))
                		enableIKSonAutoDC();
                    break;
                case LEVEL_NOTCONNECTED:

                    // A notification disconnect takes priority over redialing, and returns because
                    // that path stops the service.
                    if (isDisconnectedFromNotification) {
                        disconnectFromNotification();
                        return;
                    }

                    // The drop counts as automatic only if the session had connected and was
                    // neither disconnected manually nor cancelled.
                    if (ConnectionDetails.getConnectionDetails().isLastStateConnected() && (!ConnectionDetails.getConnectionDetails().isDisconnectedManually() && (!ConnectionDetails.getConnectionDetails().isCancelled()))) {
                        ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.AutoDisconnected);
                        enableIKSonAutoDC();
                        try {
                            if (AtomManager.getInstance() != null && (AtomManager.getInstance().getVPNProperties() != null) && AtomManager.getInstance().getVPNProperties().autoRedialOnConnectionDrop) {
                                // This allows one automatic redial per connection. The first drop
                                // sees a count of 0, schedules the redial and the count becomes 1
                                // at once, so a second update before the redial runs does not
                                // schedule another. If that redial never reaches CONNECTED, the
                                // next drop sees 1, resets it to 0 and clears lastStateConnected,
                                // so no further redial happens.
                                if (AtomManager.getInstance().getVPNProperties().autoRedialCount < 1) {
                                    AtomManager.getInstance().getVPNProperties().autoRedialCount++;

                                    // The redial is posted to the main looper with a 200 ms delay,
                                    // and run checks isCancelled again because a cancel may arrive
                                    // during that delay.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (!ConnectionDetails.getConnectionDetails().isCancelled()) {
                                                AtomManager.getInstance().reconnect(getApplicationContext());
                                            }
                                        }
                                    }, 200);

                                } else {
                                    AtomManager.getInstance().getVPNProperties().autoRedialCount = 0;
                                    ConnectionDetails.getConnectionDetails().setLastStateConnected(false);
                                }
                            }
                        } catch (Exception e) {
                            // If anything above throws, the count is cleared so a later drop can
                            // still redial.
                            if (AtomManager.getInstance() != null) {
                                AtomManager.getInstance().getVPNProperties().autoRedialCount = 0;
                            }
                        }


                    }

                    break;

                default:
                    break;
            }
        } else {
            intentChk = true;
        }
    }

    @Override
    public void setConnectedVPN(String s) {

    }

    /**
     * Unregisters first so no more updates arrive while it works. It then marks ConnectionDetails
     * as disconnected manually from the notification, saves the event flags and tracks the
     * disconnect event. If tracking or any earlier step throws, disconnect_event_sent is saved as
     * false instead.
     */
    private void disconnectFromNotification() {
        VpnStatus.removeStateListener(this);
        try {
            ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
            ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(true);
            ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.DisconnectedFromNotification);
            try {
                Common.saveBoolean(this, "notification_disconnect", true);
                Common.saveBoolean(this, "disconnect_event_sent", true);
                Common.saveBoolean(this, "connected_event_sent", false);
                MPAnalyticsManager.trackVpnDisconnectedEvent(
                       ConnectionDetails.getConnectionDetails(), AtomManager.getInstance().getVPNProperties());

            } catch (JSONException e) {
                Common.saveBoolean(this, "disconnect_event_sent", false);
            }
        } catch (Exception e) {
            Common.saveBoolean(this, "disconnect_event_sent", false);
        }
        // Stopping the service leads to onDestroy, which removes the listener once more.
        stopService(new Intent(AtomManager.getAppInstance(), OVPNStatusListener.class));
    }

    /**
     * Calls AtomManager.disableIks only while IKSManager reports IKS as enabled; exceptions are
     * swallowed.
     */
    private void disableIKSOnConnected() {
        try {
            IKSManager iksManager = IKSManager.getInstance(AtomManager.getAppInstance().getApplicationContext());

            if (iksManager.isEnabled() && AtomManager.getInstance() != null) {
                AtomManager.getInstance().disableIks();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Turns IKS on only when this connection asked for it and it is not already on, so repeated
     * drops do not enable it twice.
     */
    private void enableIKSonAutoDC() {
        try {
            IKSManager iksManager = IKSManager.getInstance(AtomManager.getAppInstance().getApplicationContext());

            if (ConnectionDetails.getConnectionDetails().isIKSEnabled() && !iksManager.isEnabled()) {
                iksManager.enableIks();
            }

        } catch (Exception e) {

        }
    }


}
