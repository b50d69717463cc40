package com.lorrovia.sdk.android;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Channel;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.mixpanel.MPBody;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.data.remote.AtomVPNRepository;
import com.lorrovia.sdk.android.di.AtomController;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetAvailabilityChecker;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.multiport.portmanager.PortManager;
import com.lorrovia.sdk.android.multiport.portmanager.PortSearchInterface;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import com.google.gson.internal.LinkedTreeMap;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.silencedut.taskscheduler.Task;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {


    public Context mContext;

    List<InventoryCountry> mCountryInventoryList;
    List<com.lorrovia.core.models.Country> mCountryList;
    List<InventoryCity> mCityInventoryList;
    List<com.lorrovia.core.models.City> mCityList;
    List<InventoryChannel> mChannelInventoryList;
    List<Channel> mChannelList;
    List<InventoryProtocol> mProtocolInventoryList;
    List<InventorySmartConnect> mSmartConnectInventoryList;
    List<Protocol> mProtocolList;
    List<InventoryAcknowledgementServer> mAcknowledgementServerInventoryList;
    AtomRepository atomRepository;
    AtomVPNRepository atomVPNRepository;
    OfflineInventoryProvider offlineInventoryProvider;
    List<String> mpEventsList;

    private Protocol secondaryProtocol, tertiaryProtocol;

    InternetAvailabilityChecker mInternetAvailabilityChecker;

    private int resellerId;

    private ApiUrls mApiUrls;

    /**
     * With no repository, the callback is never invoked, so a caller waiting on it gets no answer.
     */
    private void getMPEvents(CollectionCallback<String> callback) {
        if (atomRepository != null) {
            getRemoteMPAnalyticsEvents(callback);
        }
    }

    private void getRemoteMPAnalyticsEvents(CollectionCallback<String> callback) {
        if (atomRepository != null) {
            // Both onError and onNetworkError of the request reach the caller through onError.
            atomRepository.getMPAnalyticsEvents(mApiUrls.getInventory_getResellerMixpanelEvent(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), new Callback<MPBody>() {
                @Override
                public void onSuccess(MPBody response) {
                    callback.onSuccess(response.getMpEvent());
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * Method to fetch the LocalData from URL
     * <p>
     * Saves the fetched inventory to the local app file and populates the inventory from it.
     * If the response does not belong to the reseller or cannot be read, the inventory is populated from the API.
     *
     * @param resellerId -(Mandatory)
     */

    private void getLocalDataFromS3Url(int resellerId) {
        if (atomVPNRepository != null) {
            atomVPNRepository.getLocaldataJson(resellerId, new Callback() {
                @Override
                public void onSuccess(Object response) {
                    if (response != null) {
                        try {
                            InventoryResponse inventoryResponse = Common.getObjectFromGSON(Common.getJSON(response, LinkedTreeMap.class), InventoryResponse.class);

                            if (AtomManager.isValidResellerIdOf(AtomManager.this, inventoryResponse)) {

                                // The file write runs as a background task. Its result is
                                // "success", or null when the write threw, and on null nothing
                                // below runs.
                                AsyncTask.execute(new Task() {
                                    @Override
                                    public Object doInBackground() {
                                        try {
                                            offlineInventoryProvider.saveContentToLocalAppFile(mContext, Common.getJSON(inventoryResponse), "localdata.json");
                                            return "success";
                                        } catch (Exception e) {
                                            return null;
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object result) {

                                        if (result != null) {
                                            offlineInventoryProvider.populateInventoryFromLocal(offlineInventoryProvider.getLocalFileData());
                                            // Data centers are pinged only when no earlier ping
                                            // optimization succeeded. This instance is then
                                            // registered for connectivity changes.
                                            if (!AtomManager.isPingOptimizationSuccessful(AtomManager.this)) {
                                                AtomManager.invokePingAllDataCenters(AtomManager.this);
                                                mInternetAvailabilityChecker.addInternetConnectivityListener(AtomManager.getCurrentInstance());
                                            }

                                            // The port scan runs only while the VPN is
                                            // disconnected, and only when both the protocol list
                                            // and the acknowledgement server list have been
                                            // loaded.
                                            if (getCurrentVpnStatus(mContext).equalsIgnoreCase("DISCONNECTED")) {
                                                if(mProtocolInventoryList!=null && mAcknowledgementServerInventoryList != null){
                                                    // inventoryProtocol is null when no protocol named
                                                    // UDP (compared ignoring case) is in the list, and
                                                    // then no port scan starts.
                                                    InventoryProtocol inventoryProtocol = (InventoryProtocol) Linq.b(mProtocolInventoryList).f(obj->obj.getProtocol().equalsIgnoreCase("UDP")).l1();
                                                    if(inventoryProtocol!=null) {
                                                        // The DNS of the first acknowledgement server is
                                                        // used, so this list must hold at least one entry
                                                        // whenever the scan is reached.
                                                        new PortManager(
                                                                mContext,
                                                                mAcknowledgementServerInventoryList.get(0).getDns(),
                                                                inventoryProtocol,
                                                                new PortSearchInterface() {
                                                                    @Override
                                                                    public void onScanSuccess(int port) {
                                                                        // A found port is stored before the data centers are
                                                                        // pinged again, so the new pings can use it. A
                                                                        // failed scan leaves the earlier ping results as
                                                                        // they are.
                                                                        AtomManager.setUpdScannedPort(AtomManager.this, port);
                                                                        AtomManager.invokePingAllDataCenters(AtomManager.this);
                                                                    }

                                                                    @Override
                                                                    public void onScanFail() {
                                                                    }
                                                                });

                                                    }
                                                }
                                            }

                                            AtomConfiguration atomConfiguration =  AtomManager.getAtomConfiguration2();
                                            if(atomConfiguration!=null) {
                                                if (atomConfiguration.isAnalyticsEnabled()) {
                                                    String lastEncryptedMPKey = AtomManager.getLastEncryptedMPKey(AtomManager.this);
                                                    // The Mixpanel instance is rebuilt only when no
                                                    // encrypted key was stored yet, or when the stored
                                                    // one differs from the fetched key, compared
                                                    // ignoring case. The stored key is updated first,
                                                    // then the instance is built from the decrypted key.
                                                    if (lastEncryptedMPKey == null || (!lastEncryptedMPKey.equalsIgnoreCase(AtomManager.fetchEncryptedMPKey(AtomManager.this)))) {
                                                        AtomManager.setLastEncryptedMPKey(AtomManager.this, AtomManager.fetchEncryptedMPKey(AtomManager.this));
                                                        MPAnalyticsManager.setInstance(MixpanelAPI.getInstance(mContext, AtomManager.decryptMpKeyOf(AtomManager.this), false));
                                                    }


                                                    // mpEventsList is assigned only on the failure paths
                                                    // of this fetch. Here it holds a list from an
                                                    // earlier call, if any, and the validator is rebuilt
                                                    // only then.
                                                    if (mpEventsList != null) {
                                                        MPValidator.saveMPEvents(mContext, mpEventsList);
                                                        MPValidator.build(mContext);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });

                            } else {
                                // A response for another reseller falls back to the API inventory.
                                // So does any exception while parsing it, caught below.
                                AtomManager.invokePopulateInventoryFromAPI(AtomManager.this);
                            }
                        } catch (Exception e) {
                            AtomManager.invokePopulateInventoryFromAPI(AtomManager.this);
                        }
                    }
                }

                @Override
                public void onError(AtomException e) {
                    // When the local data fetch fails, only the analytics event list is fetched,
                    // and the inventory is not populated on this path. Failures of that event
                    // fetch are ignored, and mpEventsList keeps its earlier value.
                    AtomManager.invokeGetMPEvents(AtomManager.this, new CollectionCallback<String>() {
                        @Override
                        public void onSuccess(List<String> response) {
                            // A null event list leaves the earlier list and the saved events
                            // unchanged.
                            if(response!=null) {
                                mpEventsList = response;
                                MPValidator.saveMPEvents(mContext, response);
                                MPValidator.build(mContext);
                            }
                        }

                        @Override
                        public void onError(AtomException e) {

                        }

                        @Override
                        public void onNetworkError(AtomException e) {

                        }
                    });
                }

                @Override
                public void onNetworkError(AtomException e) {
                    AtomManager.invokeGetMPEvents(AtomManager.this, new CollectionCallback<String>() {
                        @Override
                        public void onSuccess(List<String> response) {
                            if(response!=null){
                                mpEventsList = response;
                                MPValidator.saveMPEvents(mContext, response);
                                MPValidator.build(mContext);
                            }
                        }

                        @Override
                        public void onError(AtomException e) {

                        }

                        @Override
                        public void onNetworkError(AtomException e) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Method to fetch the remote config values from the S3 url
     * and save them in the local remote config file.
     *
     * @param resellerId
     */
    private void getRemoteConfigFromS3(int resellerId) {
        if (atomVPNRepository != null) {
            atomVPNRepository.getRemoteConfigJson(resellerId, new Callback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    if (response != null) {
                        RemoteConfigResponse remoteConfigResponse = Common.getObjectFromGSON(Common.getJSON(response, LinkedTreeMap.class), RemoteConfigResponse.class);

                        // The remote config is written only when its JSON passes the
                        // isJsonDeSerialized check for "remoteconfig.json". Otherwise the earlier
                        // file and config stay in use.
                        if (offlineInventoryProvider.isJsonDeSerialized(Common.getJSON(remoteConfigResponse), "remoteconfig.json")) {
                            AsyncTask.execute(new Task() {
                                @Override
                                public Object doInBackground() {
                                    try {
                                        offlineInventoryProvider.saveContentToLocalAppFile(mContext, Common.getJSON(remoteConfigResponse), "remoteconfig.json");
                                        return "success";
                                    } catch (Exception e) {
                                        return null;
                                    }
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    if (result != null) {
                                        // This runs only after the write returned "success". The
                                        // status then gets the config populated from the saved
                                        // file.
                                        offlineInventoryProvider.populateRemoteConfig(offlineInventoryProvider.getRemoteConfigData());
                                        AtomController.mStatus.setRemoteConfig(offlineInventoryProvider.getRemoteConfig());
                                    }
                                }
                            });

                        }
                    }
                }

                @Override
                public void onError(AtomException e) {
                }

                @Override
                public void onNetworkError(AtomException e) {
                }
            });
        }
    }

    /**
     * method to fetch policy.json file response from s3 URL and save in local
     *
     * @param resellerId
     */
    private void getPolicyJson(int resellerId) {
        if (atomVPNRepository != null) {
            atomVPNRepository.getPolicyJson(resellerId, new Callback<PolicyJsonResponse>() {
                @Override
                public void onSuccess(PolicyJsonResponse response) {
                    if (response != null) {
                        {
                            // mContext is a public field, so it is read once into a local. The
                            // null check and both uses below then see the same value.
                            Context context = mContext;
                            if (context != null) {
                                // The policy is set in memory before it is saved, and neither
                                // happens when no context is available.
                                AtomManager.setPolicyJson(AtomManager.this, response);
                                offlineInventoryProvider.savePolicyJsonToLocal(context, "policy.json", response);
                            }
                        }

                    }
                }

                @Override
                public void onError(AtomException e) {
                    e.getMessage();
                }

                @Override
                public void onNetworkError(AtomException e) {
                    e.getMessage();
                }
            });
        }
    }

    private Protocol getLocalSecondaryProtocol() {
        return this.secondaryProtocol;
    }

    private Protocol getLocalTertiaryProtocol() {
        return this.tertiaryProtocol;
    }

    /**
     * Returns 0, 1 or 2 for the first of the given protocols whose name matches, else 3.
     */
    private int getPriority(String protocolName, Protocol primary, Protocol secondary, Protocol tertiary) {
        // Names are compared case-sensitively, unlike the ignore-case checks elsewhere in this
        // class. A null protocol is skipped, not matched. For example, with primary "A", secondary
        // null and tertiary "B", the name "B" gives 2 and "C" gives 3.
        if (primary != null && primary.getProtocol().equals(protocolName)) {
            return 0;
        }
        if (secondary != null && secondary.getProtocol().equals(protocolName)) {
            return 1;
        }
        if (tertiary != null && tertiary.getProtocol().equals(protocolName)) {
            return 2;
        }
        return 3;
    }

    /**
     * Method to fetch channels list response from the API
     *
     * @param callback
     */

    private void getRemoteChannels(CollectionCallback<Channel> callback) {
        if (atomRepository != null) {
            atomRepository.getChannels(mApiUrls.getInventory_getChannels(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), "android",new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {
                        // Both channel lists come from the same response. The caller gets a copy,
                        // so changing it does not alter mChannelList.
                        mChannelInventoryList = offlineInventoryProvider.getInventoryChannelsFromInventory(response);
                        mChannelList = offlineInventoryProvider.getChannelsFromInventory(response);
                        callback.onSuccess(new ArrayList<>(mChannelList));
                    }
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }

    /**
     * Method to fetch protocols list response from the API
     *
     * @param callback
     */

    private void getRemoteProtocols(CollectionCallback<Protocol> callback) {
        if (atomRepository != null) {
            // As in getRemoteAnalyticsEvents, network errors reach the caller through onError, not
            // onNetworkError.
            atomRepository.getProtocols(mApiUrls.getInventory_getProtocols(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), "android",new CollectionCallback<InventoryProtocol>() {
                @Override
                public void onSuccess(List<InventoryProtocol> response) {
                    // The predicate drops null entries and protocols not supported on Android.
                    // mProtocolList is then built from this filtered list only.
                    mProtocolInventoryList = Linq.b(response).f(protocol -> protocol != null &&
                            isAndroidSupportedProtocol(protocol.getProtocol())).toList();
                    mProtocolList = offlineInventoryProvider.getProtocolFromInventory(mProtocolInventoryList);

                    ArrayList<Protocol> filteredProtocols = new ArrayList<>(mProtocolList);
                    callback.onSuccess(filteredProtocols);
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * Method to fetch Cities list response from the API
     *
     * @param callback
     */

    private void getRemoteCities(CollectionCallback<com.lorrovia.core.models.City> callback) {
        if (atomRepository != null) {
            atomRepository.getCities(mApiUrls.getInventory_getCities(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(),"android", new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {
                        mCityInventoryList = offlineInventoryProvider.getInventoryCitiesFromInventory(response);
                        mCityList = offlineInventoryProvider.getCitiesFromInventory(response);
                        // Data centers are mapped after both city lists are assigned and before
                        // the caller is notified.
                        AtomManager.invokeMapDataCentersToCities(AtomManager.this);
                        callback.onSuccess(new ArrayList<>(mCityList));
                    }
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }

    /**
     * Method to fetch countries list response from the API
     *
     * @param callback
     */

    private void getRemoteCountries(CollectionCallback<com.lorrovia.core.models.Country> callback) {
        if (atomRepository != null) {
            atomRepository.getCountries(mApiUrls.getInventory_getCountries(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(),"android", new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {
                        mCountryInventoryList = offlineInventoryProvider.getInventoryCountriesFromInventory(response);
                        List<com.lorrovia.core.models.Country> countryListFromResponse = offlineInventoryProvider.getCountriesFromInventory(response);
                        // Each country's protocol list is replaced in place with only its
                        // Android-supported protocols, and countries left with a null or empty
                        // list are dropped. The setProtocols call changes the country objects
                        // themselves, so countryListFromResponse also holds the reduced protocol
                        // lists afterwards.
                        List<com.lorrovia.core.models.Country> finalCountryList = Linq.b(countryListFromResponse).f(country -> {
                            country.setProtocols(Linq.b(country.getProtocols()).f(protocol -> isAndroidSupportedProtocol(protocol.getProtocol())).toList());
                            if (country.getProtocols() != null) {
                                return !country.getProtocols().isEmpty();
                            } else {
                                return false;
                            }
                        }).toList();

                        // The smart dialing list is built from the full response list, so
                        // countries dropped above for having no Android protocol can still appear
                        // there, with the reduced protocol lists set above.
                        AtomManager.setCountriesForSmartDialingList(AtomManager.this, AtomManager.smartCountriesFromCountries(AtomManager.this, countryListFromResponse));
                        mCountryList = finalCountryList;
                        // Data centers are mapped only after mCountryList holds the filtered
                        // countries.
                        AtomManager.invokeMapDataCentersToCountries(AtomManager.this);
                        callback.onSuccess(new ArrayList<>(mCountryList));
                    }
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }

    /**
     * Method to fetch the remote ACKServers from APi
     *
     * @param callback
     */

    private void getRemoteAcknowledgmentServers(CollectionCallback<InventoryAcknowledgementServer> callback) {
        if (atomRepository != null) {
            atomRepository.getAcknowledgementServers(mApiUrls.getInventory_getAcknowledgementServer(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), "android",new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {
                        mAcknowledgementServerInventoryList = offlineInventoryProvider.getInventoryAcknowledgmentServersFromInventory(response);
                        // The caller receives the stored list itself, not a copy as in the other
                        // fetches, so changes to it reach mAcknowledgementServerInventoryList.
                        callback.onSuccess(mAcknowledgementServerInventoryList);
                    }

                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }

    /**
     * Method to fetch the configuration(ovpn values) from the API
     *
     * @param callback
     */

    private void getRemoteConfigurations(CollectionCallback<InventoryOvpnConfiguration> callback) {
        if (atomRepository != null) {
            atomRepository.getAllConfigurations(mApiUrls.getInventory_getConfiguration(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(),"android", new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {
                        // The configurations are passed straight to the caller and not kept in a
                        // field.
                        callback.onSuccess(response.getOvpnConfiguration());
                    }
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }

    @Deprecated(forRemoval = true, since = "6.0.0")
    private void getRemoteSmartConnect(CollectionCallback<InventorySmartConnect> callback) {
        if (atomRepository != null) {
            Map<String, String> queries = new HashMap<>();
            queries.put("sDeviceType", "android");
            // The reseller id comes from the resellerId field and is sent as a string query value.
            queries.put("iResellerId", String.valueOf(resellerId));
            atomRepository.getSmartConnect(mApiUrls.getInventory_getSmartConnect(), mApiUrls.getAuthAccessToken(), queries, getDecAtomSecretKey(), new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {

                        mSmartConnectInventoryList = offlineInventoryProvider.getInventorySmartConnectFromInventory(response);
                        ArrayList<InventorySmartConnect> filteredSmartConnects = new ArrayList<>(mSmartConnectInventoryList);
                        callback.onSuccess(filteredSmartConnects);
                    }
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }


    @Deprecated(forRemoval = true, since = "6.0.0")
    private void getSmartConnect(CollectionCallback<InventorySmartConnect> callback) {
        // Once loaded, the list is served as a copy without a new request. While both the list and
        // the repository are null, this call repeats every 2000 ms on the main looper with no
        // limit.
        if (mSmartConnectInventoryList == null) {
            if (atomRepository != null) {
                getRemoteSmartConnect(callback);
            } else {
                try {
                    // Retry after a delay while the repository is not yet available
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> getSmartConnect(callback), 2000);
                } catch (Exception exception) {
                }
            }
        } else {
            ArrayList<InventorySmartConnect> filteredSmartConnects = new ArrayList<>(mSmartConnectInventoryList);
            callback.onSuccess(filteredSmartConnects);
        }

    }

    private void getSourceCountry() {
        // The source country is looked up only while disconnected, when the IP seen is the
        // device's own network address and not a VPN server's. Lookup errors are ignored.
        if (getCurrentVpnStatus(mContext).equalsIgnoreCase("DISCONNECTED")) {
            if (atomRepository != null) {
                atomRepository.getLocationFromIP(mApiUrls.getIpmanagement_ip2location(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), new Callback<IP2LocationResponse>() {
                    @Override
                    public void onSuccess(IP2LocationResponse response) {
                        AtomManager.invokeUpdateUserSourceCountry(AtomManager.this, response);
                    }

                    @Override
                    public void onError(AtomException e) {
                        e.getMessage();
                    }

                    @Override
                    public void onNetworkError(AtomException e) {
                        e.getMessage();
                    }
                });
            }
        }
    }

    /**
     * A null list gives null here, while getSmartCountriesListFromCountryWithDataCenter gives an
     * empty list for the same input. Callers must handle the two cases differently.
     */
    private List<com.lorrovia.core.models.Country> getSmartCountriesListFromCountries(List<com.lorrovia.core.models.Country> countries) {
        if (countries != null) {
            return Linq.b(countries).f(country -> country.isSmartDialingSupported()).toList();
        }
        return null;
    }

    private List<com.lorrovia.core.models.Country> getSmartCountriesListFromCountryWithDataCenter(List<com.lorrovia.core.models.Country> countries) {
        if (countries != null) {
            List<com.lorrovia.core.models.Country> smartConnectCountryList = Linq.b(countries).f(country -> country.isSmartDialingSupported()).toList();
            // Every country here must be a CountryImpl, or the cast throws. Only smart-dialing
            // countries with at least one data center are kept.
            return Linq.b(smartConnectCountryList).f(country -> ((CountryImpl) country).getDatacenters() != null && !((CountryImpl) country).getDatacenters().isEmpty()).toList();
        }
        return new ArrayList<>();
    }
}
