// Stand-in for icmp4j (SourceForge only, not served): the outcome of one ping.
package org.icmp4j;

public class IcmpPingResponse {
    private final boolean successFlag;
    private final long rtt;

    IcmpPingResponse(boolean successFlag, long rtt) {
        this.successFlag = successFlag;
        this.rtt = rtt;
    }

    public boolean getSuccessFlag() { return successFlag; }
    public long getRtt() { return rtt; }
}
