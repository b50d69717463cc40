// Stand-in for icmp4j (SourceForge only, not served), whose native ICMP sender needs a device:
// reachability is checked with the JDK's InetAddress.isReachable, timed.
package org.icmp4j;

import java.net.InetAddress;

public final class IcmpPingUtil {
    private IcmpPingUtil() {
    }

    public static IcmpPingRequest createIcmpPingRequest() {
        return new IcmpPingRequest();
    }

    public static IcmpPingResponse executePingRequest(IcmpPingRequest request) {
        long start = System.nanoTime();
        try {
            // The packet size is ignored here, unlike icmp4j, which sends echoes of that size.
            boolean reachable = InetAddress.getByName(request.getHost()).isReachable((int) request.getTimeout());
            return new IcmpPingResponse(reachable, (System.nanoTime() - start) / 1_000_000L);
        } catch (Exception e) {
            return new IcmpPingResponse(false, 0L);
        }
    }
}
