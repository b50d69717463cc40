// Stand-in for the strongSwan Android app's IKEv2 profile (org.strongswan.android), whose charon
// engine needs a device: the settings the SDK writes for a connection.
package org.strongswan.android.data;

import java.util.UUID;

public class VpnProfile {
    private long id = -1;
    private UUID uuid;
    private String name;
    private VpnType vpnType;
    private String gateway;
    private String username;
    private String password;
    private String certificateAlias;
    private String remoteId;
    private Integer mtu;
    private Integer port;
    private Integer splitTunneling;
    private String excludedSubnets;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public VpnType getVpnType() { return vpnType; }
    public void setVpnType(VpnType vpnType) { this.vpnType = vpnType; }
    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getCertificateAlias() { return certificateAlias; }
    public void setCertificateAlias(String certificateAlias) { this.certificateAlias = certificateAlias; }
    public String getRemoteId() { return remoteId; }
    public void setRemoteId(String remoteId) { this.remoteId = remoteId; }
    public Integer getMTU() { return mtu; }
    public void setMTU(Integer mtu) { this.mtu = mtu; }
    public Integer getPort() { return port; }
    public void setPort(Integer port) { this.port = port; }
    public Integer getSplitTunneling() { return splitTunneling; }
    public void setSplitTunneling(Integer splitTunneling) { this.splitTunneling = splitTunneling; }
    public String getExcludedSubnets() { return excludedSubnets; }
    public void setExcludedSubnets(String excludedSubnets) { this.excludedSubnets = excludedSubnets; }
}
