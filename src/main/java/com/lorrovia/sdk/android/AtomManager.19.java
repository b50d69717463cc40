package com.lorrovia.sdk.android;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.FilterLocation;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.core.models.SmartConnectTag;
import com.lorrovia.netguard.IKSManager;
import com.lorrovia.sdk.android.common.AtomPreferences;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.Preconditions;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.data.model.user.VpnUserModel;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.shield.AtomShieldManager;
import com.lorrovia.sdk.android.shield.model.AtomShieldConfigs;
import com.lorrovia.sdk.android.shield.states.AtomShieldStatus;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import com.wireguard.crypto.KeyPair;
import de.blinkt.openvpn.core.StatusListener;
import de.blinkt.openvpn.core.VpnStatus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener,
        InternetConnectivityListener, WireguardStateChangeListener {

    private static AtomManager sInstance;
    AtomRepository atomRepository;
    AtomShieldManager atomShieldManager;
    /** @hide */
    public VPNProperties vpnProperties;
    /** @hide */
    public Context mContext;
    /** @hide */
    KeyPair wireGuardKeyPairForDedicatedVPS;
    private Server mConnectedServer;
    private String uUID;
    private VPNCredentials vpnCredentials;
    /** @hide */
    OfflineInventoryProvider offlineInventoryProvider;

    List<Protocol> mProtocolList;


    /** @hide */
    Queue<Server> mServerQueue;
    List<InventoryDataCenter> mInventoryDataCenterList;
    List<InventorySmartConnect> mSmartConnectInventoryList;
    List<InventoryCountry> mCountryInventoryList;

    private int resellerId;
    private IP2LocationResponse sourceCountry;
    private PolicyJsonResponse policyJson;
    private String mLastDialedHostServerType;
    private String mLastDialedHost;
    private String mLastDialedHostMethod;
    private String mLastConnectedTime;
    private Protocol mLastDialedProtocol;
    private ApiUrls mApiUrls;




    /** @hide */
    List<com.lorrovia.core.models.City> getFreeCityList(List<com.lorrovia.core.models.City> cityList) {
        return Linq.b(cityList).f(com.lorrovia.core.models.City::isFreemium).toList();
    }



    /**
     * Getting list of countries where "isFreeMium" is true.
     *
     * @param callback return {@link List<com.lorrovia.core.models.Country>}
     */
    public void getFreeCountries(final CollectionCallback<com.lorrovia.core.models.Country> callback) {
        getCountries(new CollectionCallback<com.lorrovia.core.models.Country>() {
            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomNetworkError) {
                callback.onNetworkError(atomNetworkError);
            }

            @Override
            public void onSuccess(List<com.lorrovia.core.models.Country> list) {
                // An empty source list and an empty filtered result both report 5168.
                if (list == null || list.isEmpty()) {
                    callback.onError(new AtomException(5168, Errors.getErrorMessage(5168)));
                    return;
                }
                List<com.lorrovia.core.models.Country> countries = getFreeCountryList(list);
                if (countries == null || countries.isEmpty()) {
                    callback.onError(new AtomException(5168, Errors.getErrorMessage(5168)));
                    return;
                }
                callback.onSuccess(countries);
            }
        });
    }

    /** @hide */
    List<com.lorrovia.core.models.Country> getFreeCountryList(List<com.lorrovia.core.models.Country> countryList) {
        return Linq.b(countryList).f(com.lorrovia.core.models.Country::isFreemium).toList();
    }

    /**
     * Gets the IP2Location response of the source.
     *
     * @return the ip2 location response
     */
    public IP2LocationResponse getIp2LocationResponse() {
        return sourceCountry;
    }


    /** @hide */
    @Override
    public Koin getKoin() {
        GlobalContext.INSTANCE.get();
        return null;
    }


    /**
     * Getting the date and time of last successful VPN connection
     * <p>
     *
     * @return the last connected time
     * @deprecated Use {@link #getLastConnectionDetails(Callback)} !
     */
    @Deprecated
    public String getLastConnectedTime() {
        // The stored StatusListener time is returned only when the last clean log message has a
        // part after its first ':' and that part contains a ','. In every other case the cached
        // value is reset to an empty string.
        String logs = VpnStatus.getLastCleanLogMessage(mContext);
        if (logs != null && !TextUtils.isEmpty(logs)) {
            String[] str = logs.split(":");
            if (str.length > 1) {
                String[] time = str[1].split(",");
                if (time.length > 1) {
                    mLastConnectedTime = StatusListener.mLastConnectedTime;
                    return mLastConnectedTime;
                }
            }
        }
        mLastConnectedTime = "";
        return mLastConnectedTime;
    }




    /**
     * Get last connected vpn detail server.
     *
     * @param callback the callback
     */
    public void getLastConnectionDetails(final Callback<ConnectionDetails> callback) {
        // Three cases follow. If a uUID is set but there are no credentials, a user is generated
        // first, its credentials are stored, and the lookup continues. If neither is set, the call
        // fails with 5008. Otherwise the stored credentials are validated and used directly.
        if (uUID != null && vpnCredentials == null) {
            if (atomRepository != null) {
                atomRepository.generateUser(mApiUrls.getVam_generate(), mApiUrls.getAuthAccessToken(),
                        getDecAtomSecretKey(), uUID, new Callback<VpnUserModel>() {
                            @Override
                            public void onSuccess(VpnUserModel vpnUserModel) {
                                // Set VPN credentials and continue to getLastConnectionDetail.
                                setVPNCredentials(new VPNCredentials(vpnUserModel.getVpnUsername(), vpnUserModel.getVpnPassword()));
                                // This reads the URLs, key and username through the static
                                // accessors rather than the fields. The credentials were set just
                                // above, so getUsername sees the generated user.
                                atomRepository
                                        .getLastConnectionDetail(getApiUrls(AtomManager.this).getCa_getLastConnectionDetails(),
                                                                    getApiUrls(AtomManager.this).getAuthAccessToken(),
                                                                    resolveAtomSecretKey(AtomManager.this),
                                                                    getVpnCredentials(AtomManager.this).getUsername(),
                                                                    callback);
                            }

                            @Override
                            public void onError(AtomException atomException) {
                                // Both failure paths of user generation are wrapped in 5044, with
                                // the original exception kept as the cause.
                                AtomException exception = new AtomException(5044,
                                        Errors.getErrorMessage(5044), atomException);
                                callback.onError(exception);
                            }

                            @Override
                            public void onNetworkError(AtomException atomNetworkError) {
                                AtomException exception = new AtomException(5044,
                                        Errors.getErrorMessage(5044), atomNetworkError);
                                callback.onNetworkError(exception);
                            }
                        });
            }
        } else if (vpnCredentials == null) {
            callback.onError(new AtomException(5008,
                    Errors.getErrorMessage(5008)));
        } else {
            try {
                vpnCredentials.validate();
                if (atomRepository != null) {
                    atomRepository
                            .getLastConnectionDetail(mApiUrls.getCa_getLastConnectionDetails(),
                                                        mApiUrls.getAuthAccessToken(),
                                                        getDecAtomSecretKey(),
                                                        vpnCredentials.getUsername(),
                                                        callback);
                }
            } catch (AtomValidationException e) {
                // A validation failure goes to onError, not onNetworkError.
                callback.onError(e);
            }
        }
    }

    /**
     * Gets last dialed host
     *
     * @return the last dialed host
     * @deprecated Use {@link #getLastConnectionDetails(Callback)} !
     */
    @Deprecated
    public String getLastDialedHost() {
        return mLastDialedHost;
    }


    /**
     * Gets last dialed host method.
     *
     * @return the last dialed host method
     * @deprecated Use {@linkplain #getLastConnectionDetails(Callback)} !
     */
    @Deprecated
    public String getLastDialedHostMethod() {
        return mLastDialedHostMethod;
    }


    /**
     * Gets last dialed host Server Type
     * <p>
     *
     * @return the Server Type of the last dialed host
     * @deprecated Use {@link #getLastConnectionDetails(Callback)} !
     */
    @Deprecated
    public String getLastDialedHostServerType() {
        return mLastDialedHostServerType;
    }


    /**
     * Gets last dialed protocol
     * <p>
     *
     * @return the last dialed protocol
     * @deprecated Use {@link #getLastConnectionDetails(Callback)} !
     */
    @Deprecated
    public Protocol getLastDialedProtocol() {
        return mLastDialedProtocol;
    }



    /**
     * Getting the optimized list of all available countries.
     * <p>
     *
     * @param callback the callback
     */
    public void getOptimizedCountries(final CollectionCallback<com.lorrovia.core.models.Country> callback) {
        // The inventory countries are required in both branches. When they are present but the
        // data centers are not loaded yet, the data centers are fetched first so pinging has
        // servers to use.
        if (mCountryInventoryList != null && mInventoryDataCenterList == null) {
            getDataCenters(new CollectionCallback<InventoryDataCenter>() {
                @Override
                public void onError(AtomException atomException) {
                    callback.onError(atomException);
                }

                @Override
                public void onNetworkError(AtomException atomNetworkError) {
                    callback.onNetworkError(atomNetworkError);
                }

                @Override
                public void onSuccess(List<InventoryDataCenter> inventoryDataCenterList) {
                    // The result is cached even when it is null. A null list skips pinging and
                    // returns the offline countries unsorted, as a new ArrayList copy.
                    mInventoryDataCenterList = inventoryDataCenterList;
                    if (inventoryDataCenterList != null) {
                        runDoPingProcess(AtomManager.this, mCountryInventoryList, callback);
                    } else {
                        List<com.lorrovia.core.models.Country> countryList = offlineInventoryProvider.getCountriesFromInventoryCountries(mCountryInventoryList);
                        ArrayList<com.lorrovia.core.models.Country> freeCountry = new ArrayList<>(countryList);
                        callback.onSuccess(freeCountry);
                    }
                }
            });
        } else if (mCountryInventoryList != null) {
            // take call only if inventory list is not null
            doPingProcess(mCountryInventoryList, callback);
        }
    }

    /**
     * Getting list of countries where "isVirtual" is false.
     *
     * @param callback return {@link List<com.lorrovia.core.models.Country>}
     */
    public void getPhysicalCountries(final CollectionCallback<com.lorrovia.core.models.Country> callback) {
        getCountries(new CollectionCallback<com.lorrovia.core.models.Country>() {
            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomNetworkError) {
                callback.onNetworkError(atomNetworkError);
            }

            @Override
            public void onSuccess(List<com.lorrovia.core.models.Country> list) {
                // An empty source list reports 5056, while a list with no physical countries
                // reports 5117.
                if (list == null || list.isEmpty()) {
                    callback.onError(new AtomException(5056, Errors.getErrorMessage(5056)));
                    return;
                }
                List<com.lorrovia.core.models.Country> countries = getPhysicalCountryList(list);
                if (countries == null || countries.isEmpty()) {
                    callback.onError(new AtomException(5117, Errors.getErrorMessage(5117)));
                    return;
                }
                callback.onSuccess(countries);
            }
        });
    }

    /** @hide */
    List<com.lorrovia.core.models.Country> getPhysicalCountryList(List<com.lorrovia.core.models.Country> countryList) {
        return Linq.b(countryList).f(i -> !i.isVirtual()).toList();
    }

    List<Protocol> getProtocolList() {
        return mProtocolList;
    }

    /**
     * Will return protocols supported by SDK.
     * If protocols are not fetched yet, they are fetched remotely when atom is initialized,
     * otherwise the request is posted again after a delay.
     *
     * @param callback callback with collection of protocols
     */
    public void getProtocols(final CollectionCallback<Protocol> callback) {
        // Protocols are served from the cache once loaded. A repository means atom is initialized,
        // so they can be fetched remotely. Otherwise the request is retried on the main looper
        // after 2000 ms.
        if (mProtocolList == null) {
            if (atomRepository != null) {  // atom is initialised
                getRemoteProtocols(callback);
            } else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryGetProtocols(callback);
                        }
                    }, 2000);
                } catch (Exception e) {
                }
            }
        } else {
            // A copy is returned so callers cannot change the cached protocol list.
            callback.onSuccess(new ArrayList<>(mProtocolList));
        }
    }

    /**
     * Getting the recommended country nearest to source country
     * <p>
     *
     * @param callback the callback
     * @deprecated Use {@link #getRecommendedLocation(FilterLocation, Callback)} !
     */
    @Deprecated
    public void getRecommendedCountry(final Callback<com.lorrovia.core.models.Country> callback) {
        // Passing all-null filters with country-only checking makes the recommended location
        // resolve down to a country.
        FilterLocation filterLocation = new FilterLocation(null, null, null);
        filterLocation.setCheckForCountryOnly(true);
        getRecommendedLocation(filterLocation, new Callback<com.lorrovia.core.models.Location>() {
            @Override
            public void onSuccess(com.lorrovia.core.models.Location location) {
                callback.onSuccess(location.getCountry());
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomNetworkError) {
                callback.onNetworkError(atomNetworkError);
            }
        });
    }

    /**
     * Will return recommended protocols from the policy json.
     * The source city is matched first; when no primary protocol is found that way,
     * the source country is matched.
     */
    Map<String, Protocol> getRecommendedProtocolsFromPolicy() {
        Map<String, Protocol> recommendedProtocolList = new HashMap<>();
        // Any exception returns whatever the map held at that point, so callers can get a partial
        // or empty map. They never get an exception.
        try {
            if (offlineInventoryProvider != null && policyJson == null) {
                policyJson = offlineInventoryProvider.getPolicyJsonFromLocal(mContext,
                                                                             "policy.json");
            }
            if (sourceCountry != null && sourceCountry.getCity() != null && policyJson != null) {
                City sourceCityObject =
                        (City) Linq.b(policyJson.getCity())
                                .f(i -> isRecommendedCity(i))
                                .l1();
                if (sourceCityObject != null && !sourceCityObject.getProtocol().isEmpty()) {
                    List<String> protocolList = sourceCityObject.getProtocol();
                    // List positions 0, 1 and 2 become the primary, secondary and tertiary keys.
                    // The stored value is whatever findProtocol returns for that name.
                    for (int counter = 0; counter < protocolList.size(); counter++) {
                        String recommendedProtocolKey = "";
                        switch (counter) {
                            case 0:
                                recommendedProtocolKey = "key_recommended_protocol_primary";
                                break;
                            case 1:
                                recommendedProtocolKey = "key_recommended_protocol_secondary";
                                break;
                            case 2:
                                recommendedProtocolKey = "key_recommended_protocol_tertiary";
                                break;
                        }
                        recommendedProtocolList.put(recommendedProtocolKey, findProtocol(protocolList.get(counter)));
                    }
                }
            }
            // The country entry is consulted only when the city pass left no primary protocol,
            // either because no city matched or because its first protocol name was not found.
            // Keys the country pass writes replace any the city pass already wrote.
            if (sourceCountry != null && sourceCountry.getCountry() != null && policyJson != null &&
                recommendedProtocolList.get("key_recommended_protocol_primary") == null) {
                Country sourceCountryObject =
                        (Country) Linq.b(policyJson.getCountry())
                                .f(i -> isRecommendedCountry(i))
                                .l1();
                if (sourceCountryObject != null && !sourceCountryObject.getProtocol().isEmpty()) {
                    List<String> protocolList = sourceCountryObject.getProtocol();
                    for (int counter = 0; counter < protocolList.size(); counter++) {
                        String recommendedProtocolKey = "";
                        switch (counter) {
                            case 0:
                                recommendedProtocolKey = "key_recommended_protocol_primary";
                                break;
                            case 1:
                                recommendedProtocolKey = "key_recommended_protocol_secondary";
                                break;
                            case 2:
                                recommendedProtocolKey = "key_recommended_protocol_tertiary";
                                break;
                        }
                        recommendedProtocolList.put(recommendedProtocolKey, findProtocol(protocolList.get(counter)));
                    }
                }
            }
            return recommendedProtocolList;
        } catch (Exception e) {
            e.printStackTrace();
            return recommendedProtocolList;
        }
    }

    /** @hide */
    int getResellerId() {
        return resellerId;
    }

    /** @hide */
    Queue<Server> getServerQueue() {
        // The queue is created on first access, so callers never receive null.
        if (mServerQueue == null) {
            mServerQueue = new LinkedList<>();
        }
        return mServerQueue;
    }

    /**
     * Get Protocol configuration of Atom SDK.
     *
     * @return return the VPNProperties
     */

    public VPNProperties getVPNProperties() {
        // VPN properties are restored from preferences only when persisting is enabled in the
        // config and nothing is set in memory yet. The restored value is also pushed to the
        // singleton so both see the same properties.
        if (vpnProperties == null && atomConfig != null && atomConfig.isPersistVPNDetails()) {
            vpnProperties = AtomPreferences.INSTANCE.getVPNProperties();
            if (sInstance != null) {
                sInstance.setVpnProperties(vpnProperties);
            }
        }
        return vpnProperties;
    }

    /**
     * Getting list of countries where "isVirtual" is true.
     *
     * @param callback return {@link List<com.lorrovia.core.models.Country>}
     */
    public void getVirtualCountries(final CollectionCallback<com.lorrovia.core.models.Country> callback) {
        getCountries(new CollectionCallback<com.lorrovia.core.models.Country>() {
            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomNetworkError) {
                callback.onNetworkError(atomNetworkError);
            }

            @Override
            public void onSuccess(List<com.lorrovia.core.models.Country> list) {
                // An empty source list reports 5056, while a list with no virtual countries
                // reports 5116.
                if (list == null || list.isEmpty()) {
                    callback.onError(new AtomException(5056, Errors.getErrorMessage(5056)));
                    return;
                }
                List<com.lorrovia.core.models.Country> countries = getVirtualCountryList(list);
                if (countries == null || countries.isEmpty()) {
                    callback.onError(new AtomException(5116, Errors.getErrorMessage(5116)));
                    return;
                }
                callback.onSuccess(countries);
            }
        });
    }

    /** @hide */
    List<com.lorrovia.core.models.Country> getVirtualCountryList(List<com.lorrovia.core.models.Country> countryList) {
        return Linq.b(countryList).f(com.lorrovia.core.models.Country::isVirtual).toList();
    }

    /**
     * get wire guard private key from {@link KeyPair}
     * <p>
     *
     * @return wire guard private key
     */
    public String getWireGuardConnectionPrivateKey() {
        // The key pair is created once and kept, so the private and public key getters describe
        // the same pair until the field is replaced.
        if (wireGuardKeyPairForDedicatedVPS == null) {
            wireGuardKeyPairForDedicatedVPS = new KeyPair();
        }
        return wireGuardKeyPairForDedicatedVPS.a().h();
    }

    /**
     * get wire guard public key from {@link KeyPair}
     * <p>
     *
     * @return wire guard public key
     */
    public String getWireGuardConnectionPublicKey() {
        // Shares the lazily created pair with getWireGuardConnectionPrivateKey. Whichever getter
        // runs first creates it.
        if (wireGuardKeyPairForDedicatedVPS == null) {
            wireGuardKeyPairForDedicatedVPS = new KeyPair();
        }
        return wireGuardKeyPairForDedicatedVPS.b().h();
    }

    /**
     * Method for starting the atom shield
     */
    public void initializeAtomShield() {
        if (getVPNProperties() != null) {
            try {
                // Missing AtomShield features end the call silently. No error reaches the shield
                // manager in that case.
                Preconditions.Conditions.checkNotNull(getVPNProperties().getAtomShieldFeatures(), "AtomShield Features", 5177);
            } catch (AtomValidationException e) {
                return;
            }
            // An explicit error is only reported when features are present but trackers and ad
            // blocking were not requested.
            if (!isTrackerAndAdBlockerRequestedByUser()) {
                atomShieldManager.executeError(new AtomShieldStatus.Error(new AtomException(5177, Errors.getErrorMessage(5177), new IllegalArgumentException("Please provide the AtomShield feature"))));
                return;
            }
            if (isAtomShieldSupported()) {
                // Without an offline inventory provider there is no remote config, and the shield
                // is neither started nor given an error.
                if (offlineInventoryProvider != null) {
                    RemoteConfig remoteConfig = offlineInventoryProvider.getRemoteConfig();
                    String socketIP = null;
                    String socketPort = null;
                    // The connected server's socket endpoint is used only when both its DNS and
                    // its port are non-empty. Otherwise both come from the remote config, so the
                    // two values never mix sources.
                    if (mConnectedServer != null && !TextUtils.isEmpty(mConnectedServer.getTbSocketDNS()) && !TextUtils.isEmpty(mConnectedServer.getTbSocketPort())) {
                        socketIP = mConnectedServer.getTbSocketDNS();
                        socketPort = mConnectedServer.getTbSocketPort();
                    } else {
                        socketIP = remoteConfig.getSocketIPForTB();
                        socketPort = remoteConfig.getSocketPortForTB();
                    }
                    AtomShieldConfigs configs = new AtomShieldConfigs(socketIP
                            , socketPort
                            , getVPNProperties().getAtomShieldFeatures()
                            , remoteConfig.getRetryCountForTBSocketConnection()
                            , remoteConfig.getTimeIntervalForTBUpdateInSeconds()
                            , remoteConfig.getTimeoutForTBSocketConnectionInSeconds());
                    atomShieldManager.startConnection(configs);
                }
            } else {
                atomShieldManager.executeError(new AtomShieldStatus.Error(new AtomException(5179, Errors.getErrorMessage(5179)
                        , new IllegalArgumentException("Feature " + com.lorrovia.sdk.android.common.Utils.INSTANCE.getAtomShieldFeatures(getVPNProperties().getAtomShieldFeatures()) + " is not supported in " + ConnectionDetails.getConnectionDetails().getConnectionMethod()))));
            }
        }
    }

    boolean isAndroidSupportedProtocol(String protocol) {

        // Under JUnit every protocol counts as supported, so tests do not depend on these names.
        if (Common.isJUnitTest())
            return true;

        // Names are compared case-insensitively. For example, "udp" and "wireguard" pass, while
        // null or empty returns false.
        if (!TextUtils.isEmpty(protocol)) {
            return protocol.equalsIgnoreCase("UDP")
                    || protocol.equalsIgnoreCase("TCP")
                    || protocol.equalsIgnoreCase("IKEV")
                    || protocol.equalsIgnoreCase("WireGuard");
        }
        return false;

    }

    /** @hide */
    public boolean isIKSServiceRunning() {
        return IKSManager.getInstance(getContext()).isEnabled();
    }

    /**
     * Checks whether the network is reachable
     * <p>
     *
     * @param listener ConnectivityInterface
     */
    public void isNetworkReachable(final Common.ConnectivityInterface listener) {
        try {
            // if the device is connected with WiFi or MOBILE DATA then check internet connectivity
            if (com.lorrovia.sdk.android.common.Utils.INSTANCE.getInternetInfo(mContext).isConnected()) {
                Common.internetConnectivityAvailable(mContext, 4000,
                        sInstance.mApiUrls, listener::isBrowsing);
            } else {
                // if the device is not connected with WiFi or MOBILE DATA then call the callback with false
                listener.isBrowsing(false);
            }
        } catch (Exception e) {
            // Any exception during the check is reported as not browsing rather than being thrown.
            listener.isBrowsing(false);
        }


    }

    /**
     * Checks whether obfuscated required for the current location
     * <p>
     *
     * @return boolean.
     */
    public boolean isObfuscatedServerRequired() {
        // The source city is checked before the source country. The first one whose policy entry
        // carries the "TAG_OVPN_OBF" tag answers true.
        if (offlineInventoryProvider != null && policyJson == null) {
            policyJson = offlineInventoryProvider.getPolicyJsonFromLocal(mContext,
                                                                         "policy.json");
        }
        if (sourceCountry == null) {
            return false;
        } else {
            if (policyJson != null) {
                boolean isCityMatchedWithRecommendedServer = false;
                boolean isCountryMatchedWithRecommendedServer = false;
                if (sourceCountry.getCity() != null) {
                    City sourceCityObject =
                            (City) Linq.b(policyJson.getCity())
                                    .f(i -> isObfuscatedCity(i))
                                    .l1();
                    isCityMatchedWithRecommendedServer = sourceCityObject != null &&
                                                         sourceCityObject.getTag() != null &&
                                                         sourceCityObject.getTag().contains("TAG_OVPN_OBF");
                    if (isCityMatchedWithRecommendedServer) {
                        return isCityMatchedWithRecommendedServer;
                    }
                }
                if (sourceCountry.getCountry() != null) {
                    Country sourceCountryObject =
                            (Country) Linq.b(policyJson.getCountry())
                                    .f(i -> isObfuscatedCountry(i))
                                    .l1();
                    isCountryMatchedWithRecommendedServer = sourceCountryObject != null &&
                                                            sourceCountryObject.getTag() != null &&
                                                            sourceCountryObject.getTag().contains("TAG_OVPN_OBF");
                    if (isCountryMatchedWithRecommendedServer) {
                        return isCountryMatchedWithRecommendedServer;
                    }
                }
                return false;
            } else {
                // With no policy JSON, only the first country of the local inventory's default
                // policy decides. An empty or missing default policy yields false.
                InventoryResponse inventoryResponse = offlineInventoryProvider.getLocalFileData();
                if (inventoryResponse != null &&
                    inventoryResponse.getBody() != null &&
                    inventoryResponse.getBody().getDefaultPolicy() !=
                    null && inventoryResponse.getBody().getDefaultPolicy().getCountry() != null &&
                    !inventoryResponse.getBody().getDefaultPolicy().getCountry().isEmpty()) {
                    Country country =
                            (Country) inventoryResponse.getBody().getDefaultPolicy().getCountry().get(0);
                    return country.getTag() != null &&
                           country.getTag().contains("TAG_OVPN_OBF");
                }
            }

            return false;
        }
    }

    /**
     * Check if smart connect is available on the given protocol id and tags.
     *
     * @param protocol       the protocol to check availability of Smart Connect server
     * @param connectionTags the tags to check availability of Smart Connect server for
     * @return {@code true}, if smart connect is available
     * {@code false}, if smart connect is not available.
     * @throws AtomException atomException
     * @deprecated
     */
    @Deprecated(forRemoval = true, since = "6.0.0")
    public boolean isSmartConnectAvailableOnProtocolAndTags(Protocol protocol, List<SmartConnectTag> connectionTags) throws AtomException {
        Preconditions.Conditions.checkNotNull(protocol, "protocol", 5036);
        Preconditions.Conditions.checkValidProtocol(protocol, "protocol", 5036);
        // Checks on the protocol argument run first and can throw on their own. Without an
        // initialized singleton the method returns false instead of throwing.
        if (sInstance != null) {
            Preconditions.Conditions.checkProtocolSupport(mProtocolList, protocol);
            // Every failure inside this block is reported as 5096, including the explicit
            // empty-inventory case and any exception from the lookup. The original cause is not
            // kept.
            try {
                if (offlineInventoryProvider == null) {
                    // The provider is created lazily here from the singleton, so this check also
                    // works before anything else has created it.
                    offlineInventoryProvider = new OfflineInventoryProvider(sInstance);
                }

                if (mSmartConnectInventoryList == null || mSmartConnectInventoryList.isEmpty()) {
                    throw new AtomException(5096, Errors.getErrorMessage(5096));
                }
                return offlineInventoryProvider.isSmartConnectServerExist(
                        protocol, connectionTags);
            } catch (Exception ex) {
                throw new AtomException(5096, Errors.getErrorMessage(5096));
            }
        }
        return false;
    }
}
