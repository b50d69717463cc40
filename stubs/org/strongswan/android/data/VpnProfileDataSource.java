// Stand-in for the strongSwan Android app's profile store (org.strongswan.android), which keeps
// profiles in its own database: here they are kept for the life of the process.
package org.strongswan.android.data;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class VpnProfileDataSource {
    private static final Map<Long, VpnProfile> PROFILES = new HashMap<>();
    private static long nextId = 1;

    public VpnProfileDataSource(Context context) {
    }

    /**
     * Opens nothing here, whereas strongSwan's open() opens its SQLite profile database.
     */
    public VpnProfileDataSource open() {
        return this;
    }

    public void close() {
    }

    public VpnProfile getVpnProfile(long id) {
        synchronized (PROFILES) {
            return PROFILES.get(id);
        }
    }

    public VpnProfile insertProfile(VpnProfile profile) {
        synchronized (PROFILES) {
            profile.setId(nextId++);
            PROFILES.put(profile.getId(), profile);
            return profile;
        }
    }

    public boolean updateVpnProfile(VpnProfile profile) {
        synchronized (PROFILES) {
            if (!PROFILES.containsKey(profile.getId())) return false;
            PROFILES.put(profile.getId(), profile);
            return true;
        }
    }
}
