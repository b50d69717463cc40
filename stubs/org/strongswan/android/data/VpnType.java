// Stand-in for the strongSwan Android app's VPN types (org.strongswan.android), whose charon engine
// needs a device and a remote IKEv2 server.
package org.strongswan.android.data;

import java.util.EnumSet;

/**
 * Only three types here; strongSwan's VpnType has more, IKEV2_EAP_TLS among them.
 */
public enum VpnType {
    IKEV2_EAP(EnumSet.of(VpnTypeFeature.USER_PASS)),
    IKEV2_CERT(EnumSet.of(VpnTypeFeature.CERTIFICATE)),
    IKEV2_CERT_EAP(EnumSet.of(VpnTypeFeature.USER_PASS, VpnTypeFeature.CERTIFICATE));

    private final EnumSet<VpnTypeFeature> features;

    VpnType(EnumSet<VpnTypeFeature> features) {
        this.features = features;
    }

    public boolean has(VpnTypeFeature feature) {
        return features.contains(feature);
    }

    public enum VpnTypeFeature {
        USER_PASS,
        CERTIFICATE
    }
}
