// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// connection profile the SDK builds (server, port, protocol, credentials, app filters).
package de.blinkt.openvpn;

import de.blinkt.openvpn.core.Connection;
import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

public class VpnProfile implements Serializable {
    private UUID mUuid = UUID.randomUUID();
    public String mName;
    public String mServerName = "openvpn.example.com";
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public String mUsername;
    public String mPassword;
    public String mCaFilename;
    public boolean mUseCustomConfig;
    public String mCustomConfigOptions = "";
    public boolean mAllowLocalLAN;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public Connection[] mConnections = new Connection[]{new Connection()};

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
