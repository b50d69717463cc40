// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// local networks the tunnel leaves out.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.Vector;

public class NetworkUtils {
    /** The subnets of the active network as "address/prefix", IPv4 or IPv6. */
    public static Vector<String> getLocalNetworks(Context context, boolean ipv6) {
        Vector<String> nets = new Vector<>();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        LinkProperties properties = cm == null ? null : cm.getLinkProperties(cm.getActiveNetwork());
        if (properties == null) return nets;
        for (LinkAddress address : properties.getLinkAddresses()) {
            boolean v6 = address.getAddress() instanceof Inet6Address;
            if (v6 != ipv6) continue;
            if (!v6 && !(address.getAddress() instanceof Inet4Address)) continue;
            nets.add(address.getAddress().getHostAddress() + "/" + address.getPrefixLength());
        }
        return nets;
    }
}
