// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// VPN service. It takes the profile the SDK stored, reports the states the engine would
// (connecting, waiting for the server, connected to the profile's last server; not connected when
// the profile names no server), and moves no traffic.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopTunnel();
        }
    };
    private VpnProfile profile;

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) return binder;
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || START_SERVICE.equals(intent.getAction())) return START_NOT_STICKY;
        VpnProfile requested = ProfileManager.get(this, intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (requested == null) return START_NOT_STICKY;
        profile = requested;
        Connection connection = requested.mConnections[requested.mConnections.length - 1];
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, ConnectionStatus.LEVEL_START);
        VpnStatus.updateStateString("CONNECTING", "", 0, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        if (connection.mServerName == null || connection.mServerName.isEmpty()) {
            VpnStatus.updateStateString("NOPROCESS", "No server to connect to", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            return START_NOT_STICKY;
        }
        VpnStatus.updateStateString("WAIT", "", 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        ProfileManager.setConnectedVpnProfile(requested);
        VpnStatus.setConnectedVPN(requested.getUUIDString());
        VpnStatus.updateStateString("CONNECTED", "SUCCESS,10.8.0.2," + connection.mServerName + "," + connection.mServerPort, 0,
                ConnectionStatus.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }

    boolean stopTunnel() {
        if (profile == null) return false;
        profile = null;
        VpnStatus.updateStateString("NOPROCESS", "No process running.", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }
}
