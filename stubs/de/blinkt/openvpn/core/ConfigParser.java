// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: its
// reader for .ovpn configuration files, which turns the remote, proto and credential lines into a
// profile and keeps every other line as custom options.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ConfigParser {
    private final List<String[]> remotes = new ArrayList<>();
    private final StringBuilder customOptions = new StringBuilder();
    private Boolean useUdp;
    private String ca;
    private String name;

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) continue;
            String[] args = trimmed.split("\\s+");
            switch (args[0]) {
                case "remote":
                    remotes.add(args);
                    break;
                case "proto":
                    if (args.length > 1) useUdp = args[1].startsWith("udp");
                    break;
                case "ca":
                    if (args.length > 1) ca = args[1];
                    break;
                case "setenv":
                    if (args.length > 2 && args[1].equals("FRIENDLY_NAME")) name = args[2];
                    break;
                default:
                    customOptions.append(trimmed).append('\n');
            }
        }
    }

    public VpnProfile convertProfile() {
        VpnProfile profile = new VpnProfile(name != null ? name : "converted Profile");
        List<Connection> connections = new ArrayList<>();
        for (String[] remote : remotes) {
            Connection connection = new Connection();
            if (remote.length > 1) connection.mServerName = remote[1];
            if (remote.length > 2) connection.mServerPort = remote[2];
            if (remote.length > 3) connection.mUseUdp = remote[3].startsWith("udp");
            else if (useUdp != null) connection.mUseUdp = useUdp;
            connections.add(connection);
        }
        if (!connections.isEmpty()) {
            profile.mConnections = connections.toArray(new Connection[0]);
            profile.mServerName = profile.mConnections[0].mServerName;
            profile.mServerPort = profile.mConnections[0].mServerPort;
        }
        if (useUdp != null) profile.mUseUdp = useUdp;
        profile.mCaFilename = ca;
        profile.mCustomConfigOptions = customOptions.toString();
        profile.mUseCustomConfig = customOptions.length() > 0;
        return profile;
    }
}
