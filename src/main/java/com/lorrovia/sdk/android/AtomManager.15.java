package com.lorrovia.sdk.android;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.common.AutomationLogs;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.UtilsKt;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import de.blinkt.openvpn.LaunchVPNService;
import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.StatusListener;
import java.util.Calendar;
import java.util.List;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {
    public static String PROFILE_NAME = "Atom";

    public VPNProperties vpnProperties;
    private de.blinkt.openvpn.VpnProfile ovpnProfile;
    public Context mContext;
    private VPNCredentials vpnCredentials;
    private VpnProfile mIkev2Profile;
    private Server mConnectedServer;
    private boolean mIsCancel = false;
    private VpnProfileDataSource mDataSource;

    List<Protocol> mProtocolList = null;

    private String vpnType;

    private String mLastDialedHostServerType;
    private String mLastDialedHostMethod;
    private String mLastDialedHost;

    int numOfRunningActivities;


    private synchronized void setupPropertiesToVpnProfile(Context context, Server connectedServer) {

        StatusListener.mConnectToServerStartTime = Common.getCurrentTime(Calendar.getInstance());
        ConnectionDetails connectionDetails = setConnectionDetails(connectedServer, vpnProperties);

        setCountryCityChannelProtocolNameToConnectionDetails(vpnProperties);

        // Last dialed server properties
        mConnectedServer = connectedServer;
        if(mConnectedServer!=null){
            UtilsKt.logD("Dialing with: " + connectedServer.getProtocol() + " : " + connectedServer.getCountry() + " : " + connectedServer.getHost() + " : " + connectedServer.getProtocolIP(), "Tag");
        }

        mLastDialedHostServerType = connectedServer.getServerType();
        mLastDialedHostMethod = connectedServer.getSpeedTestMethod();

        mLastDialedHost = connectedServer.getHost();

        switch (connectedServer.getProtocol()) {
            case "IKEV":
                vpnType = "STRONG_SWAN";
                String host;
                //Protocol ip
                if (TextUtils.isEmpty(connectedServer.getProtocolIP())) {
                    host = connectedServer.getHost();
                } else {
                    host = connectedServer.getProtocolIP();
                }

                ConnectionDetails.getConnectionDetails().setOVPNConfigVersion("");
                ConnectionDetails.getConnectionDetails().setDialedPort(0);
                if(connectedServer.getSpeedTestMethod().equalsIgnoreCase("LFO")) {
                    connectedServer.setServerType("linux");
                }
                // Dialing Server - IKEV
                if (!TextUtils.isEmpty(host)) {
                    ConnectionDetails.getConnectionDetails().setDialedServer(host);
                }

                if (connectedServer.getServerType() != null && connectedServer.getServerType().equalsIgnoreCase("linux")) {
                    try {
                        if (!mIsCancel) {
                            if(mProtocolList!=null){
                                //Protocol details
                                Protocol protocol = Linq.b(mProtocolList).f(s -> s.getProtocol().equalsIgnoreCase("IKEV")).l1();
                                if(protocol!=null) ConnectionDetails.getConnectionDetails().setProtocol(protocol);
                            }

                            AutomationLogs.INSTANCE.printIKEVDialingServer(host);
                            //Set credentials
                            mIkev2Profile.setUsername(vpnCredentials.getUsername());
                            mIkev2Profile.setPassword(vpnCredentials.getPassword());
                            mIkev2Profile.setGateway(host);
                            mIkev2Profile.setSplitTunneling(2);
                            applyByPassLocalLANOnIKEv2();
                            if (!TextUtils.isEmpty(vpnProperties.vpnRemoteIdentifier)) {
                                mIkev2Profile.setRemoteId(vpnProperties.vpnRemoteIdentifier);
                            }
                            applySplitTunnelingToVPNProfiles(context);
                            //Start IKEV connection timer
                            startIKEVConnectionTimer();

                            try {
                                mDataSource = new VpnProfileDataSource(context);
                                mDataSource.open();
                                mDataSource.updateVpnProfile(mIkev2Profile);

                                // Without a visible activity the connection is started from a foreground service
                                if (vpnProperties.isTriggeredFromBackground || numOfRunningActivities <= 0) {
                                    ContextCompat.startForegroundService(context, new Intent(context, LaunchIkevVpnService.class));
                                } else {
                                    Intent intent = new Intent(context, LaunchIkevVpn.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }

                            } catch (Exception e) {
                                onDialError(new AtomException(5057, Errors.getErrorMessage(5057), new AtomException(5191, ((e.getMessage() == null) ? "" : e.getMessage()))), connectionDetails, "Disconnected");
                                //Stop IKEV connection timer
                                stopIKEVConnectionTimer();

                            } finally {
                                if (mDataSource != null) {
                                    mDataSource.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        onDialError(new AtomException(5057, Errors.getErrorMessage(5057), new AtomException(5192, ((e.getMessage() == null) ? "" : e.getMessage()))), connectionDetails, "Disconnected");
                    }
                } else {
                    //getLinuxServer, if protocol is IKEV
                    Server connectedLinuxServer = getLinuxServer();

                    if (connectedLinuxServer != null) {
                        setupPropertiesToVpnProfile(context, connectedLinuxServer);

                    } else {
                        onDialError(new AtomException(5057, Errors.getErrorMessage(5057), new AtomException(5193, "No linux server found")), connectionDetails, "Disconnected");
                    }
                }
                break;
            case "UDP":
            case "TCP":
                vpnType = "OPEN_VPN";
                applyDefaultPortsForOBF(connectedServer);
                // Dialing Server - OVPN
                if (connectedServer.getHost() != null) {
                    ConnectionDetails.getConnectionDetails().setDialedServer(connectedServer.getHost());
                }

                if (!TextUtils.isEmpty(connectedServer.getConfiguration())) {
                    vpnProfileSetup(context, PROFILE_NAME, connectedServer);
                } else {
                    Connection connection = ovpnProfile.mConnections[ovpnProfile.mConnections.length - 1];
                    connection.mUseUdp = connectedServer.getProtocol().equals("UDP");
                    if (!TextUtils.isEmpty(connectedServer.getHost())) {
                        connection.mServerName = connectedServer.getHost();
                    }

                    if (connectedServer.getMultiPort() == 1 && !TextUtils.isEmpty(connectedServer.getPortNumber())) {
                        if (!TextUtils.isEmpty(connectedServer.getPortNumber())) {
                            try {
                                int portNumber = Integer.parseInt(connectedServer.getPortNumber());
                                if (portNumber > 0) {
                                    connection.mServerPort = connectedServer.getPortNumber();
                                } else {
                                    connection.mServerPort = (connection.mUseUdp) ? "53" : "80";
                                    connectedServer.setPortNumber(connection.mServerPort);
                                }
                            } catch (Exception exception) {
                            }
                        }
                    } else {
                        connection.mServerPort = (connection.mUseUdp) ? "53" : "80";
                        connectedServer.setPortNumber(connection.mServerPort);
                    }

                    try {
                        if (!TextUtils.isEmpty(connectedServer.getPortNumber())) {
                            int portNumber = Integer.parseInt(connectedServer.getPortNumber());
                            if (portNumber > 0) {
                                ConnectionDetails.getConnectionDetails().setDialedPort(portNumber);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Update CA file if server type is linux and protocol is TCP or UDP
                    if (connectedServer.getServerType() != null && connectedServer.getServerType().equalsIgnoreCase("linux")) {
                        ovpnProfile.mCaFilename = "[[INLINE]]-----BEGIN CERTIFICATE-----\n" +
                                "MIIE6DCCA9CgAwIBAgIJAMjXFoeo5uSlMA0GCSqGSIb3DQEBCwUAMIGoMQswCQYD\n" +
                                "VQQGEwJISzEQMA4GA1UECBMHQ2VudHJhbDELMAkGA1UEBxMCSEsxGDAWBgNVBAoT\n" +
                                "D1NlY3VyZS1TZXJ2ZXJDQTELMAkGA1UECxMCSVQxGDAWBgNVBAMTD1NlY3VyZS1T\n" +
                                "ZXJ2ZXJDQTEYMBYGA1UEKRMPU2VjdXJlLVNlcnZlckNBMR8wHQYJKoZIhvcNAQkB\n" +
                                "FhBtYWlsQGhvc3QuZG9tYWluMB4XDTE2MDExNTE1MzQwOVoXDTI2MDExMjE1MzQw\n" +
                                "OVowgagxCzAJBgNVBAYTAkhLMRAwDgYDVQQIEwdDZW50cmFsMQswCQYDVQQHEwJI\n" +
                                "SzEYMBYGA1UEChMPU2VjdXJlLVNlcnZlckNBMQswCQYDVQQLEwJJVDEYMBYGA1UE\n" +
                                "AxMPU2VjdXJlLVNlcnZlckNBMRgwFgYDVQQpEw9TZWN1cmUtU2VydmVyQ0ExHzAd\n" +
                                "BgkqhkiG9w0BCQEWEG1haWxAaG9zdC5kb21haW4wggEiMA0GCSqGSIb3DQEBAQUA\n" +
                                "A4IBDwAwggEKAoIBAQDluufhyLlyvXzPUL16kAWAdivl1roQv3QHbuRshyKacf/1\n" +
                                "Er1JqEbtW3Mx9Fvr/u27qU2W8lQI6DaJhU2BfijPe/KHkib55mvHzIVvoexxya26\n" +
                                "nk79F2c+d9PnuuMdThWQO3El5a/i2AASnM7T7piIBT2WRZW2i8RbfJaTT7G7LP7O\n" +
                                "pMKIV1qyBg/cWoO7cIWQW4jmzqrNryIkF0AzStLN1DxvnQZwgXBGv0CwuAkfQuNS\n" +
                                "Lu0PQgPp0PhdukNZFllv5D29IhPr0Z+kwPtrAgPQo+lHlOBHBMUpDT4XChTPeAvM\n" +
                                "aUSBsqmonAE8UUHEabWrqYN/kWNHCNkYXMkiVmK1AgMBAAGjggERMIIBDTAdBgNV\n" +
                                "HQ4EFgQU456ijsFrYnzHBShLAPpOUqQ+Z2cwgd0GA1UdIwSB1TCB0oAU456ijsFr\n" +
                                "YnzHBShLAPpOUqQ+Z2ehga6kgaswgagxCzAJBgNVBAYTAkhLMRAwDgYDVQQIEwdD\n" +
                                "ZW50cmFsMQswCQYDVQQHEwJISzEYMBYGA1UEChMPU2VjdXJlLVNlcnZlckNBMQsw\n" +
                                "CQYDVQQLEwJJVDEYMBYGA1UEAxMPU2VjdXJlLVNlcnZlckNBMRgwFgYDVQQpEw9T\n" +
                                "ZWN1cmUtU2VydmVyQ0ExHzAdBgkqhkiG9w0BCQEWEG1haWxAaG9zdC5kb21haW6C\n" +
                                "CQDI1xaHqObkpTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQCvga2H\n" +
                                "MwOtUxWH/inL2qk24KX2pxLg939JNhqoyNrUpbDHag5xPQYXUmUpKrNJZ0z+o/Zn\n" +
                                "NUPHydTSXE7Z7E45J0GDN5E7g4pakndKnDLSjp03NgGsCGW+cXnz6UBPM5FStFvG\n" +
                                "dDeModeSUyoS9fjk+mYROvmiy5EiVDP91sKGcPLR7Ym0M7zl2aaqV7bb98HmMoBO\n" +
                                "xpeZQinof67nKrCsgz/xjktWFgcmPl4/PQSsmqQD0fTtWxGuRX+FzwvF2OCMCAJg\n" +
                                "p1RqJNlk2g50/kBIoJVPPCfjDFeDU5zGaWGSQ9+z1L6/z7VXdjUiHL0ouOcHwbiS\n" +
                                "4ZjTr9nMn6WdAHU2\n" +
                                "-----END CERTIFICATE-----";
                    } else {
                        //Update CA file for any other server type
                        ovpnProfile.mCaFilename = "[[INLINE]]-----BEGIN CERTIFICATE-----\n" +
                                "MIIEoTCCA4mgAwIBAgIJANysBdFD6U2oMA0GCSqGSIb3DQEBBQUAMIGRMQswCQYD\n" +
                                "VQQGEwJISzELMAkGA1UECBMCSEsxETAPBgNVBAcTCEhvbmdLb25nMRAwDgYDVQQK\n" +
                                "EwdQdXJlVlBOMQswCQYDVQQLEwJJVDEQMA4GA1UEAxMHUHVyZVZQTjEQMA4GA1UE\n" +
                                "KRMHUHVyZVZQTjEfMB0GCSqGSIb3DQEJARYQbWFpbEBob3N0LmRvbWFpbjAeFw0x\n" +
                                "NDA0MTAwNzI5NDlaFw0yNDA0MDcwNzI5NDlaMIGRMQswCQYDVQQGEwJISzELMAkG\n" +
                                "A1UECBMCSEsxETAPBgNVBAcTCEhvbmdLb25nMRAwDgYDVQQKEwdQdXJlVlBOMQsw\n" +
                                "CQYDVQQLEwJJVDEQMA4GA1UEAxMHUHVyZVZQTjEQMA4GA1UEKRMHUHVyZVZQTjEf\n" +
                                "MB0GCSqGSIb3DQEJARYQbWFpbEBob3N0LmRvbWFpbjCCASIwDQYJKoZIhvcNAQEB\n" +
                                "BQADggEPADCCAQoCggEBAJYqtUkQTlf/pHcGXuuII8S3pfI0fwFbs7l/1RP3nX3n\n" +
                                "v1vyuvLi7h0jWsgJU0XM7LJywiRFJ8zsMLH7KZnIg7bscb50GY75WIq7C2NnWnnS\n" +
                                "7zzyCCm2XD/2xZPym2lVRytpnWJbpemSS6Hdz7xI3q2FmixuBa1t5FeKsXfeaGGg\n" +
                                "+ohwLvamnGHJYUYu3Nu0EWVzzy5wgT0c2C5jleGxl3kxRimD8FpnlAVdqyt0ib/f\n" +
                                "f9XanaotSopIHUZmpYjT+udRC2+harlNKvOXYgDRl1mpimCvlzEWpZAo8dyBCxWl\n" +
                                "xlBIT8OA8rimGi1XviknuOlWu2cGi13Ug8mCG0MjOQ0CAwEAAaOB+TCB9jAdBgNV\n" +
                                "HQ4EFgQUt+1vJ2X2ho12PUDhdo2CsSHYXbYwgcYGA1UdIwSBvjCBu4AUt+1vJ2X2\n" +
                                "ho12PUDhdo2CsSHYXbahgZekgZQwgZExCzAJBgNVBAYTAkhLMQswCQYDVQQIEwJI\n" +
                                "SzERMA8GA1UEBxMISG9uZ0tvbmcxEDAOBgNVBAoTB1B1cmVWUE4xCzAJBgNVBAsT\n" +
                                "AklUMRAwDgYDVQQDEwdQdXJlVlBOMRAwDgYDVQQpEwdQdXJlVlBOMR8wHQYJKoZI\n" +
                                "hvcNAQkBFhBtYWlsQGhvc3QuZG9tYWluggkA3KwF0UPpTagwDAYDVR0TBAUwAwEB\n" +
                                "/zANBgkqhkiG9w0BAQUFAAOCAQEAAhLQQmkKWJdyGqgMSKOWXSKN2WXTDjIdb9bK\n" +
                                "Q8uHeq0LYCcPoRh8VYJg2X4UWR/KO9pKaG+iZJw4Jqz4GQJjjJLKHfsWwj790ay0\n" +
                                "7U5KT08qmxFaxZUYn663H9b0+Zud1spTsTJjVe1eoRk6IDbbB4OMUzN9zyWEn6er\n" +
                                "xi6llIAjQX1qtlBQasmTAbRtbSsCsZAxL2kXysULIdLrQP0iTgMQqqkv5zvpdEKN\n" +
                                "3ciKCd8OHEhHOlAwA0/DNy3dg3Et0F2hNMDJhqMpxXsbKtGJ/rzGXQF2geEVzLZA\n" +
                                "o42I1wBOSZLTX1fO1gl3gAGS9aYg5o31rrpBKzQewitJgIuc+Q==\n" +
                                "-----END CERTIFICATE-----";
                    }
                }

                try {
                    if (vpnCredentials != null && !TextUtils.isEmpty(vpnCredentials.getUsername()) && !TextUtils.isEmpty(vpnCredentials.getPassword())) {
                        ovpnProfile.mUsername = vpnCredentials.getUsername();
                        ovpnProfile.mPassword = vpnCredentials.getPassword();
                        applySplitTunnelingToVPNProfiles(context);

                        // Configuration version 1.0 needs a lowered TLS security level
                        if (connectedServer.getConfigurationVersion() != null && connectedServer.getConfigurationVersion().equalsIgnoreCase("1.0")) {
                            ovpnProfile.mUseCustomConfig = true;
                            ovpnProfile.mCustomConfigOptions = "tls-cipher DEFAULT:@SECLEVEL=0";
                        }

                        ovpnProfile.mServerName = connectedServer.getHost();
                        ovpnProfile.mServerPort = connectedServer.getPortNumber();

                        // Set the dialed protocol and whether it is the recommended one
                        if(mProtocolList!=null){
                            Protocol protocol = Linq.b(mProtocolList).f(s -> s.getProtocol().equalsIgnoreCase(connectedServer.getProtocol())).l1();
                            if(protocol!=null){
                                ConnectionDetails.getConnectionDetails().setProtocol(protocol);
                                //Update dialed with recommended protocol
                                if (ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.COUNTRY) {
                                    ConnectionDetails.getConnectionDetails().setDialedWithRecommendedProtocol((protocol.getProtocol()!=null && vpnProperties.getCountry() != null && vpnProperties.getCountry().getRecommendedProtocol()!=null && protocol.getProtocol().equalsIgnoreCase(vpnProperties.getCountry().getRecommendedProtocol().getProtocol())));
                                }
                                if (ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.CITY) {
                                    ConnectionDetails.getConnectionDetails().setDialedWithRecommendedProtocol((protocol.getProtocol()!=null && vpnProperties.getCity() != null && vpnProperties.getCity().getRecommendedProtocol()!=null && protocol.getProtocol().equalsIgnoreCase(vpnProperties.getCity().getRecommendedProtocol().getProtocol())));
                                }
                                if (ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.CHANNEL) {
                                    ConnectionDetails.getConnectionDetails().setDialedWithRecommendedProtocol((protocol.getProtocol()!=null && vpnProperties.getChannel() != null && vpnProperties.getChannel().getRecommendedProtocol()!=null && protocol.getProtocol().equalsIgnoreCase(vpnProperties.getChannel().getRecommendedProtocol().getProtocol())));
                                }
                            }
                        }

                        ovpnProfile.mUseUdp = ConnectionDetails.getConnectionDetails().getProtocol().getName().equalsIgnoreCase("UDP");
                        if (ovpnProfile.mUseUdp) {
                            ovpnProfile.mUseCustomConfig = true;
                            ovpnProfile.mConnections[0].mUseCustomConfig = true;
                            ovpnProfile.mConnections[0].mCustomConfiguration = "explicit-exit-notify 2";
                        } else {
                            ovpnProfile.mCustomConfigOptions = "";
                        }
                        applyByPassLocalLANOnOVPN();
                        getVpnProfileManger(context);

                        ProfileManager.saveProfile(context, ovpnProfile);

                        //Internet availability checked
                        if (com.lorrovia.sdk.android.common.Utils.INSTANCE.getInternetInfo(mContext).isConnected()) {
                            if (vpnProperties.isTriggeredFromBackground || numOfRunningActivities <= 0) {
                                Intent intent = new Intent(context, LaunchVPNService.class);
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", ovpnProfile.getUUID().toString());
                                ContextCompat.startForegroundService(context, intent);
                            } else {
                                startDialing(context);
                            }
                        } else {
                            onDialError(new AtomException(5041, Errors.getErrorMessage(5041)), connectionDetails, "Disconnected");
                        }
                    } else {
                        onDialError(new AtomException(5034, Errors.getErrorMessage(5034)), connectionDetails, "Disconnected");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onDialError(new AtomException(5040, Errors.getErrorMessage(5040), new AtomException(5087, Errors.getErrorMessage(5087))), connectionDetails, "Disconnected");
                }
                break;
            case "WireGuard":
                vpnType = "WIRE_GUARD";
                if(mProtocolList!=null){
                    Protocol protocol = Linq.b(mProtocolList).f(s -> s.getProtocol().equalsIgnoreCase("WireGuard")).l1();
                    if(protocol!=null) ConnectionDetails.getConnectionDetails().setProtocol(protocol);
                }
                //Split tunneling
                applySplitTunnelingToVPNProfiles(context);
                connectWireGuard(connectedServer);
                break;
            default:
                onDialError(new AtomException(5042, Errors.getErrorMessage(5042)), connectionDetails, "Disconnected");
                break;
        }
    }
}
