package com.lorrovia.sdk.android;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.AccessToken;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.common.AutomationLogs;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.multiplededicateddns.MultipleDedicatedDNS;
import com.lorrovia.sdk.android.data.model.user.VpnUserModel;
import com.lorrovia.sdk.android.data.model.verifyhost.VerifyHost;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.data.remote.AtomVPNRepository;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import org.json.JSONObject;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {

    public String vpnState;
    public Context mContext;
    AtomRepository atomRepository;
    AtomVPNRepository atomVPNRepository;
    List<InventoryCountry> mCountryInventoryList;
    List<InventoryAcknowledgementServer> mAcknowledgementServerInventoryList;
    List<InventoryOvpnConfiguration> mOvpnConfigurationList;
    List<Protocol> mProtocolList;
    public VPNProperties vpnProperties;
    boolean isResellerValidatedOnLaunch;
    OfflineInventoryProvider offlineInventoryProvider;
    private String uUID;
    private String vpnType;
    private IOpenVPNServiceInternal mOVpnService;
    private VpnStateService mIkevStateService;
    private ApiUrls mApiUrls;
    private boolean isUserGenerationNeeded;
    private VPNCredentials vpnCredentials;

    private static Application appInstance;
    private PingManager mPingManager;
    private boolean isPausingVPN;


    private void getAccessToken(String encryptedAtomSecretKey) {
        atomRepository.getAccessToken(mApiUrls.getAuthAccessToken(), encryptedAtomSecretKey, new Callback<AccessToken>() {

            @Override
            public void onSuccess(AccessToken response) {
                // A null reseller id means none of the follow-up requests are made.
                if (response.getResellerId() != null) {
                    try {
                        AtomManager.requestSourceCountry(AtomManager.this);
                        // The reseller id must be stored before it is read back for the connection
                        // details, logs and S3 requests below.
                        AtomManager.setResellerId2(AtomManager.this, Integer.parseInt(response.getResellerId()));
                        ConnectionDetails.getConnectionDetails().setResellerId(AtomManager.getResellerId2(AtomManager.this));
                        AutomationLogs.INSTANCE.printResellerID(AtomManager.getResellerId2(AtomManager.this));
                        // The S3 data, remote config and policy are loaded only when the reseller
                        // was not already validated at launch.
                        if (!isResellerValidatedOnLaunch) {
                            AtomManager.loadLocalDataFromS3Url(AtomManager.this, AtomManager.getResellerId2(AtomManager.this));
                            AtomManager.requestRemoteConfigFromS3(AtomManager.this, AtomManager.getResellerId2(AtomManager.this));
                            AtomManager.requestPolicyJson(AtomManager.this, AtomManager.getResellerId2(AtomManager.this));
                        }

                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onError(AtomException atomError) {

            }

            @Override
            public void onNetworkError(AtomException atomError) {

            }
        });
    }

    private void disconnectVPN(Context context) {
        try {
            // With no VPN type set, nothing is stopped and no state is reported.
            if (vpnType != null) {
                // The state is reported before the protocol-specific stop. A pause reports
                // "Pausing" and does not call onDisconnecting.
                if (isPausingVPN) {
                    onStateChange("Pausing");
                } else {
                    onStateChange("Disconnecting");
                    onDisconnecting();
                }
                switch (vpnType) {
                    case "STRONG_SWAN":
                        if (mIkevStateService != null)
                            mIkevStateService.disconnect();
                        break;

                    case "OPEN_VPN":
                        if (mOVpnService != null) {
                            final boolean vpnStopped;
                            vpnStopped = mOVpnService.stopVPN(false);
                            // If the OpenVPN service refuses to stop, the attempt is repeated
                            // after 200 ms on the main thread. Only a successful stop sets the
                            // state to Disconnected here.
                            if (!vpnStopped) {
                                new Handler(Looper.getMainLooper()).postDelayed(this::disconnectVPNRetry, 200);
                            } else {
                                vpnState = "Disconnected";
                            }
                        } else {
                            // Without a bound OpenVPN service, stopping is handed to the
                            // DisconnectVPN activity. NEW_TASK is required because the context may
                            // not be an Activity.
                            Intent intent = new Intent(context, DisconnectVPN.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;

                    case "WIRE_GUARD":
                        disconnectWireGuard(false);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getLocalizedMessage();
            e.getMessage();
        }
    }

    private void disconnectWireGuardApi() {
        String serverIp = ConnectionDetails.getConnectionDetails().getDialedServer();
        // No request is sent unless there are credentials with a username, a WireGuard public key
        // and a dialed server.
        if (vpnCredentials == null || vpnCredentials.getUsername().isEmpty() || vpnProperties.getWireguardPublicKey() == null || TextUtils.isEmpty(serverIp)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sUsername", vpnCredentials.getUsername());
            jsonObject.put("sKey", vpnProperties.getWireguardPublicKey());
            jsonObject.put("sHost", ConnectionDetails.getConnectionDetails().getDialedServer());
            // Success and failure are both ignored, so this request is fire-and-forget.
            atomRepository.disconnectWireGuardAPI(mApiUrls.getDelete_speedtest_wireguard_configuration(),
                    mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(),
                    jsonObject, new Callback() {
                        @Override
                        public void onSuccess(Object data) {
                        }

                        @Override
                        public void onError(AtomException atomError) {
                        }

                        @Override
                        public void onNetworkError(AtomException atomError) {
                        }
                    });

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void disconnectedOnConnectionOverConnection() {
        Common.printTestLog("******************************");
        Common.printTestLog("Connection Disconnected Successfully Due to COC");
        Common.printTestLog("******************************");
        // The reconnect waits 250 ms after the disconnect before dialing with the stored
        // connection-over-connection properties.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AtomManager.getCocVpnProperties(AtomManager.this) != null) {
                    // The connection-over-connection flag is set before dialing so the new
                    // connection is recorded as one.
                    ConnectionDetails.getConnectionDetails().setConnectionOverConnection(true);
                    AtomManager.this.vpnProperties = AtomManager.getCocVpnProperties(AtomManager.this);
                    AtomManager.invokeStartConnect(AtomManager.this, vpnProperties, getContext());
                    // Clearing the stored properties after dialing makes this reconnect happen
                    // once per stored request.
                    AtomManager.setCocVpnProperties(AtomManager.this, null);
                } else {
                    Common.printTestLog("VPN Properties null in COC");
                }
            }
        }, 250);

    }

    private void doPingProcess(List<InventoryCountry> inventoryCountries, CollectionCallback<com.lorrovia.core.models.Country> callback) {
        // Data centers are keyed by id, so a data center listed under two countries is pinged
        // once. The later entry replaces the earlier one.
        HashMap<Integer, InventoryDataCenter> dataCenters = new HashMap<>();
        for (InventoryCountry inventoryCountry : inventoryCountries) {
            List<InventoryDataCenter> inventoryDataCenterList = offlineInventoryProvider.getDataCentersByCountrySlug(inventoryCountry.getCountry());
            if (inventoryDataCenterList != null) {
                for (InventoryDataCenter inventoryDataCenter : inventoryDataCenterList) {
                    dataCenters.put(inventoryDataCenter.getId(), inventoryDataCenter);
                }
            }
        }
        // Without the country inventory, the caller gets error 5069 and no ping runs.
        if (mCountryInventoryList != null) {
            // A new PingManager is created on every call, unlike getAllDataCentersWithPing, which
            // reuses one.
            mPingManager = new PingManager();
            mPingManager.doPingOnAllDataCenters(AtomManager.this, dataCenters, mCountryInventoryList, new PingContract.AllCountryPing() {
                @Override
                public void onPingError(String error) {
                }

                @Override
                public void onSuccess(List<com.lorrovia.core.models.Country> countryList) {
                    // Each country's protocols are narrowed to those Android supports. Countries
                    // left with no protocols are dropped. The Country objects themselves are
                    // modified.
                    List<com.lorrovia.core.models.Country> filtered = Linq.b(countryList)
                            .f(it -> {
                                List<Protocol> androidSupportedList = Linq.b(it.getProtocols())
                                        .f(innerIt -> AtomManager.this.isAndroidSupportedProtocol(innerIt.getProtocol()))
                                        .toList();
                                if (androidSupportedList != null) {
                                    it.setProtocols(androidSupportedList);
                                }
                                return it.getProtocols() != null && !it.getProtocols().isEmpty();
                            }).toList();
                    ArrayList<com.lorrovia.core.models.Country> arrayList = new ArrayList<>(filtered);

                    callback.onSuccess(arrayList);
                }

            });
        } else {
            callback.onError(new AtomException(5069, Errors.getErrorMessage(5069)));

        }


    }

    @Deprecated(forRemoval = true, since = "6.0.0")
    private void generateUserFromUUID() {
        if (isUserGenerationNeeded) {
            String requestNetworkTime = Common.getCurrentTime(Calendar.getInstance());

            // Each call measures how long user generation takes, from request to response.
            atomRepository.generateUser(mApiUrls.getVam_generate(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), uUID, new Callback<VpnUserModel>() {
                @Override
                public void onSuccess(VpnUserModel vpnUserModel) {
                    String responseNetworkTime = Common.getCurrentTime(Calendar.getInstance());
                    ConnectionDetails.getConnectionDetails().setTimeTakenToGenerateUser(Common.getTimesDifferenceInDouble(requestNetworkTime, responseNetworkTime));
                    // Credentials are stored under the current UUID. Clearing the flag stops later
                    // calls from generating a user again.
                    AtomManager.getCredentialsHashMap(AtomManager.this).put(AtomManager.getUUID(AtomManager.this), new VPNCredentials(vpnUserModel.getVpnUsername(), vpnUserModel.getVpnPassword()));
                    AtomManager.setUserGenerationNeeded(AtomManager.this, false);
                }

                @Override
                public void onError(AtomException atomError) {
                    ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                    dispatchDialErrorFlag(AtomManager.this, atomError, connectionDetails, false);
                }

                @Override
                public void onNetworkError(AtomException atomError) {
                    ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                    dispatchDialErrorFlag(AtomManager.this, atomError, connectionDetails, false);
                }

            });

        }
    }

    private Protocol findProtocol(String returnProtocol) {
        // Matches protocol names without regard to case. A null name gives null without searching.
        return returnProtocol != null ? (Protocol) Linq.b(mProtocolList).f(it -> it.getProtocol().equalsIgnoreCase(returnProtocol)).l1() : null;
    }

    /**
     * Fetches the api urls from the S3 url and applies them
     * to the api urls and the configuration.
     */
    private void getApiUrlsFromS3Url(Application application) {
        if (atomVPNRepository != null) {
            atomVPNRepository.getApiUrls(new Callback<ApiUrls>() {
                @Override
                public void onSuccess(ApiUrls response) {
                    if (response != null) {
                        // The fetched URLs are installed both as the shared instance and on this
                        // manager before the configuration is rebuilt from them.
                        ApiUrls.setInstance(application, response);
                        AtomManager.setApiUrls(AtomManager.this, response);
                        AtomManager.setAtomConfiguration(AtomManager.this, AtomManager.getAtomConfiguration2(), response);
                        if (AtomManager.getAtomConfiguration2().isAnalyticsEnabled()) {
                            String lastMpKey = AtomManager.getLastEncryptedMPKey(AtomManager.this);
                            // Mixpanel is set up again only when the encrypted key has changed
                            // since the last setup.
                            if (lastMpKey != null && lastMpKey.equalsIgnoreCase(AtomManager.fetchEncryptedMPKey(AtomManager.this)))
                                return;
                            // The new key is recorded before the Mixpanel instance is created from
                            // its decrypted form.
                            AtomManager.setLastEncryptedMPKey(AtomManager.this, AtomManager.fetchEncryptedMPKey(AtomManager.this));
                            MPAnalyticsManager.setInstance(MixpanelAPI.getInstance(mContext, AtomManager.decryptMpKeyOf(AtomManager.this), false));
                        }
                    }
                }

                @Override
                public void onError(AtomException atomError) {

                }

                @Override
                public void onNetworkError(AtomException atomError) {

                }
            });
        }
    }

    private void getAcknowledgementServers(CollectionCallback<InventoryAcknowledgementServer> callback) {
        // A cached list is returned at once. Otherwise the servers are fetched remotely, or, if
        // the repository does not exist yet, the fetch is retried after 2000 ms on the main
        // thread.
        if (mAcknowledgementServerInventoryList == null) {
            if (atomRepository != null) {
                getRemoteAcknowledgmentServers(callback);
            } else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> acknowledgementServersRetry(callback), 2000);
                } catch (Exception ignored) {
                }
            }
        } else {
            callback.onSuccess(mAcknowledgementServerInventoryList);
        }
    }

    private void getAllConfigurations(CollectionCallback<InventoryOvpnConfiguration> callback) {
        // Same caching and 2000 ms retry as for acknowledgement servers, applied to OpenVPN
        // configurations.
        if (mOvpnConfigurationList == null) {
            if (atomRepository != null) {
                getRemoteConfigurations(callback);
            } else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> allConfigurationsRetry(callback), 2000);
                } catch (Exception ignored) {
                }
            }
        } else {
            callback.onSuccess(mOvpnConfigurationList);
        }
    }

    private void getAllDataCentersWithPing(List<InventoryCountry> inventoryCountries, CollectionCallback<com.lorrovia.core.models.Country> callback) {
        HashMap<Integer, InventoryDataCenter> dataCenters = new HashMap<>();
        for (InventoryCountry inventoryCountry : inventoryCountries) {
            List<InventoryDataCenter> inventoryDataCenterList = offlineInventoryProvider.getDataCentersByCountrySlug(inventoryCountry.getCountry());
            if (inventoryDataCenterList != null) {
                for (InventoryDataCenter inventoryDataCenter : inventoryDataCenterList) {
                    dataCenters.put(inventoryDataCenter.getId(), inventoryDataCenter);
                }
            }
        }
        if (mCountryInventoryList != null) {
            // The PingManager is created once and then reused on later calls.
            if (mPingManager == null) {
                mPingManager = new PingManager();
            }
            mPingManager.doPingOnAllDataCenters(AtomManager.this, dataCenters, mCountryInventoryList, new PingContract.AllCountryPing() {
                @Override
                public void onPingError(String error) {

                }

                @Override
                public void onSuccess(List<com.lorrovia.core.models.Country> countryList) {
                    List<com.lorrovia.core.models.Country> filtered = Linq.b(countryList)
                            .f(it -> {
                                List<Protocol> androidSupportedList = Linq.b(it.getProtocols())
                                        .f(innerIt -> AtomManager.this.isAndroidSupportedProtocol(innerIt.getProtocol()))
                                        .toList();
                                if (androidSupportedList != null) {
                                    it.setProtocols(androidSupportedList);
                                }
                                return it.getProtocols() != null && !it.getProtocols().isEmpty();
                            }).toList();
                    ArrayList<com.lorrovia.core.models.Country> arrayList = new ArrayList<>(filtered);

                    callback.onSuccess(arrayList);
                }

            });
        } else {
            // Error 5069 is returned when the country inventory has not been loaded.
            callback.onError(new AtomException(5069, Errors.getErrorMessage(5069)));

        }


    }

    /**
     * Keeps only the servers that match a requested host, in request order, and sets each one's
     * port from its request. Servers with no matching request are dropped. The list passed in is
     * changed in place. Example: requests [A/tcp, B/udp] with servers [B/udp, C/tcp, A/tcp] leave
     * [A/tcp, B/udp], and C is removed.
     */
    private void fillPortNumberMultiDedicateDNS(MultipleDedicatedDNSRequest multipleDedicatedDNSRequest, List<MultipleDedicatedDNS> multipleDedicatedDNSServers) {
        // With no requests or no servers the list is left as it was, not cleared.
        if (multipleDedicatedDNSRequest == null || multipleDedicatedDNSRequest.getHosts() == null || multipleDedicatedDNSRequest.getHosts().isEmpty()) {
            return;
        }
        if (multipleDedicatedDNSServers == null || multipleDedicatedDNSServers.isEmpty()) {
            return;
        }
        List<MultipleDedicatedDNS> tmpServerList = new ArrayList<>();
        for (MultipleDedicatedDNSRequest.DedicatedDNSRequest dedicatedDNSRequest : multipleDedicatedDNSRequest.getHosts()) {
            String hostAddress = dedicatedDNSRequest.getHost();
            String protocol = dedicatedDNSRequest.getProtocol();
            // A request without a host or a protocol cannot match anything, so it is skipped.
            if (hostAddress == null || protocol == null) {
                continue;
            }
            Iterator<MultipleDedicatedDNS> iterator = multipleDedicatedDNSServers.iterator();
            while (iterator.hasNext()) {
                MultipleDedicatedDNS item = iterator.next();
                // Host and protocol are both compared without regard to case.
                if (hostAddress.equalsIgnoreCase(item.getHost()) && protocol.equalsIgnoreCase(item.getProtocol())) {
                    item.setPortNumber(dedicatedDNSRequest.getPortNumber());
                    tmpServerList.add(item);
                    // Removing the matched server means it can serve only one request. A second
                    // request for the same host and protocol finds nothing and adds no duplicate.
                    iterator.remove();
                    break;
                }
            }
        }
        // The list is refilled rather than replaced, so callers holding this list see the filtered
        // result.
        multipleDedicatedDNSServers.clear();
        multipleDedicatedDNSServers.addAll(tmpServerList);
    }

    public static Application getAppInstance() {
        return appInstance;
    }


    /**
     * Static bridge that forwards to the instance method on the given manager.
     */
    static Queue<Server> buildMultiDedicatedDNSServerQueue(AtomManager manager, List<MultipleDedicatedDNS> multipleDedicatedDNS) {
        return manager.buildServerQueueForMultiDedicatedDNS(multipleDedicatedDNS);
    }

    static Queue<Server> buildDedicatedHostServerQueue(AtomManager manager, VerifyHost verifyHost, VPNProperties vpnProperties) {
        return manager.buildServerQueueFromDedicatedHostApi(verifyHost, vpnProperties);
    }

    static void launchIkevVPN(AtomManager manager, Context context, VPNProperties vpnProperties) {
        manager.dialIkevVPN(context, vpnProperties);
    }

}
