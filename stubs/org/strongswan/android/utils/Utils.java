// Stand-in for the strongSwan Android app's helpers (org.strongswan.android): the local subnets an
// IKEv2 profile leaves outside the tunnel.
package org.strongswan.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;

public final class Utils {
    public static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    /** The IPv4 subnets of the active network, space separated ("192.168.1.0/24"). */
    public String getExcludedIPs(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        LinkProperties properties = cm == null ? null : cm.getLinkProperties(cm.getActiveNetwork());
        if (properties == null) return "";
        List<String> subnets = new ArrayList<>();
        for (LinkAddress address : properties.getLinkAddresses()) {
            if (!(address.getAddress() instanceof Inet4Address)) continue;
            byte[] bytes = address.getAddress().getAddress();
            int prefix = address.getPrefixLength();
            int value = ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
            int network = prefix == 0 ? 0 : value & (-1 << (32 - prefix));
            subnets.add(((network >>> 24) & 0xff) + "." + ((network >>> 16) & 0xff) + "." + ((network >>> 8) & 0xff) + "." + (network & 0xff) + "/" + prefix);
        }
        return String.join(" ", subnets);
    }
}
