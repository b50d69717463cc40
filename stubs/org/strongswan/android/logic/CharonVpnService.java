// Stand-in for the strongSwan Android app's charon VPN service (org.strongswan.android), whose
// IKEv2 engine needs a device and a remote server. It takes the profile the SDK stored, goes
// through the states the tunnel would report (connecting, then connected to the profile's gateway;
// unreachable when the profile names none) on VpnStateService, and moves no traffic.
package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

public class CharonVpnService extends VpnService {
    private static volatile String connectedGateway;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnStateService stateService = VpnStateService.getCurrent();
        if (intent == null || stateService == null) return START_NOT_STICKY;
        if (VpnStateService.DISCONNECT_ACTION.equals(intent.getAction())) {
            stateService.disconnect();
            return START_NOT_STICKY;
        }
        long id = intent.getLongExtra("_id", -1L);
        VpnProfile profile = new VpnProfileDataSource(this).open().getVpnProfile(id);
        if (profile == null) return START_NOT_STICKY;
        stateService.setState(VpnStateService.State.CONNECTING, VpnStateService.ErrorState.NO_ERROR);
        String gateway = profile.getGateway();
        if (gateway == null || gateway.isEmpty()) {
            stateService.setState(VpnStateService.State.DISABLED, VpnStateService.ErrorState.UNREACHABLE);
            return START_NOT_STICKY;
        }
        connectedGateway = gateway;
        // This reports CONNECTED at once and builds no tunnel, unlike strongSwan, whose charon
        // engine reports it only after the IKEv2 exchange has set the tunnel up.
        stateService.setState(VpnStateService.State.CONNECTED, VpnStateService.ErrorState.NO_ERROR);
        return START_NOT_STICKY;
    }

    /** The gateway of the tunnel that is up, or null. */
    public static String getConnectedGateway() {
        return connectedGateway;
    }

    static void stopTunnel() {
        connectedGateway = null;
    }

    /** Bytes received and sent through the tunnel; none move through this stand-in. */
    public static long[] getTrafficStatistics() {
        return connectedGateway != null ? new long[]{0L, 0L} : null;
    }
}
