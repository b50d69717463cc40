// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// profile store, kept here for the life of the process.
package de.blinkt.openvpn.core;

import android.content.Context;
import de.blinkt.openvpn.VpnProfile;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileManager {
    private static ProfileManager instance;
    private static VpnProfile lastConnectedProfile;
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public synchronized void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUUIDString());
        if (lastConnectedProfile == profile) lastConnectedProfile = null;
    }

    public static void saveProfile(Context context, VpnProfile profile) {
        getInstance(context).addProfile(profile);
    }

    /**
     * Empty in this stub, since profiles live only in memory, whereas the real manager writes the
     * profile list to the app's storage.
     */
    public void saveProfileList(Context context) {
    }

    public synchronized VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (profile.getName() != null && profile.getName().equals(name)) return profile;
        }
        return null;
    }

    public static synchronized VpnProfile get(Context context, String uuid) {
        return getInstance(context).profiles.get(uuid);
    }

    static synchronized void setConnectedVpnProfile(VpnProfile profile) {
        lastConnectedProfile = profile;
    }

    /** The profile the engine last connected, if it carries the given name. */
    public static synchronized VpnProfile getLastConnectedProfile(Context context, String name) {
        if (lastConnectedProfile == null) return null;
        return name == null || name.equals(lastConnectedProfile.getName()) ? lastConnectedProfile : null;
    }
}
