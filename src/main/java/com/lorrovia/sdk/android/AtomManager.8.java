package com.lorrovia.sdk.android;
import android.content.Context;
import android.text.TextUtils;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.Country;
import com.lorrovia.core.models.DataCenter;
import com.lorrovia.core.models.Feature;
import com.lorrovia.core.models.Location;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.common.AndroidUtils;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.Utils;
import com.lorrovia.sdk.android.connection.speedTest.SpeedTestStrategy;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.ErrorMask;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.data.model.speedtest.SpeedTestBody;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.security.ACH;
import com.lorrovia.sdk.android.security.SKs;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import com.wireguard.crypto.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import kotlin.Pair;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements
        VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {

    AtomRepository atomRepository;

    private String mSecretKey;

    public Context mContext;
    private ApiUrls mApiUrls;

    private static AtomManager sInstance;

    public VPNProperties vpnProperties;

    List<Country> mCountryList;
    List<Protocol> mProtocolList;
    List<InventoryDataCenter> mInventoryDataCenterList;
    List<DataCenter> mDataCenterList;
    Queue<Server> mServerQueue;
    KeyPair wireGuardKeyPair;
    OfflineInventoryProvider offlineInventoryProvider;
    private VPNCredentials vpnCredentials;
    private String vpnType;
    private String getServerRequestTime; /// for calculating time taken to find fastest server
    protected TimeTaken timeTaken;

    private String lastEncryptedMPKey;


    /*This function is used to make call on speed test api to find the best suitable server*/
    private void getBestServers() throws AtomException {
        // Kept in a field rather than a local so all three callbacks can work out the time taken
        // to find the fastest server. It must be set before getServers is called.
        getServerRequestTime = Common.getCurrentTime(Calendar.getInstance());
        onStateChange("Getting fastest server");
        SpeedTestStrategy strategy = vpnProperties.strategy();
        // A non-empty PSK takes precedence. Only without one are country, city, channel and
        // protocol names copied to the connection details.
        if (!TextUtils.isEmpty(vpnProperties.getPSK())) {
            ConnectionDetails.getConnectionDetails().setConnectionMethod("PSK");
            ConnectionDetails.getConnectionDetails().setPSK(vpnProperties.getPSK());
        } else {
            ConnectionDetails.getConnectionDetails().setConnectionMethod("Params");
            setCountryCityChannelProtocolNameToConnectionDetails(vpnProperties);
        }

        if (Common.isWireGuardSelectedInAnyProtocol(getVPNProperties())) {
            try {
                wireGuardKeyPair = new KeyPair();
                String privateKey = wireGuardKeyPair.a().h();
                String publicKey = wireGuardKeyPair.b().h();

                // If either key string is empty, one more KeyPair is tried. If that is still
                // empty, AndroidUtils.generateKeyPair is the last fallback.
                if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(privateKey)) {
                    wireGuardKeyPair = new KeyPair();
                    privateKey = wireGuardKeyPair.a().h();
                    publicKey = wireGuardKeyPair.b().h();
                }
                if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(privateKey)) {
                    // This catch reports 5125 wrapping 5158, while the outer catch reports 5125
                    // wrapping 5159, so the inner code shows which path failed. Returning here
                    // keeps the outer catch from reporting a second error.
                    try {
                        Pair<String, String> keyPair = AndroidUtils.INSTANCE.generateKeyPair();
                        privateKey = keyPair.c();
                        publicKey = keyPair.e();
                    }  catch (Exception e) {
                        ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                        onDialError(new AtomException(5125, Errors.getErrorMessage(5125),
                                new AtomException(5158, Utils.INSTANCE.getLocalizedMessage(e))), connectionDetails, "Disconnected");
                        return;
                    }
                }
                // Both keys are stored on the VPN properties before getServers is called.
                getVPNProperties().setWireguardPrivateKey(privateKey);
                getVPNProperties().setWireguardPublicKey(publicKey);
            } catch (Exception e) {
                ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                onDialError(new AtomException(5125, Errors.getErrorMessage(5125), new AtomException(5159, Utils.INSTANCE.getLocalizedMessage(e))), connectionDetails, "Disconnected");
                return;
            }
        }
        // Cleared before every request so the connection details do not carry the previous
        // attempt's request and response.
        clearSpeedTestRequestResponseFromLocal();
        strategy.getServers(mApiUrls, atomRepository, getDecAtomSecretKey(), vpnCredentials, new Callback<SpeedTestBody>() {
                    @Override
                    public void onSuccess(SpeedTestBody speedTestBody) {
                        Utils.INSTANCE.objectToString(speedTestBody, (body) -> {
                            // Timing, response body and header code are recorded before the cancel
                            // check, so they are kept even when the user cancelled meanwhile.
                            ConnectionDetails.getConnectionDetails().setTimeTakenToFindFastestServer(Common.getTimesDifferenceInDouble(AtomManager.getServerRequestTimeOf(AtomManager.this), Common.getCurrentTime(Calendar.getInstance())));
                            ConnectionDetails.getConnectionDetails().setFastestServerFindingApiResponse(body);
                            ConnectionDetails.getConnectionDetails().setFastestServerFindingApiCode(speedTestBody.getHeader().getCode());
                            // If the connect was cancelled while the request was in flight, no
                            // queue is built and nothing is dialed.
                            if(!AtomManager.isCancel(AtomManager.this)){
                                if (speedTestBody.getServerQueue() != null && !speedTestBody.getServerQueue().isEmpty() && speedTestBody.getServerQueue().element() != null) {
                                    speedTestBody.getServerQueue().element().getOvpnObf();
                                }
                                // With failover enabled the queue is used exactly as returned.
                                // Otherwise the lambda rejects servers whose speed test method is
                                // "FO" or "LFO", and the rest go into a new LinkedList.
                                if (vpnProperties.isUseFailoverEnabled) {
                                    /// this is for failover enabled
                                    mServerQueue = speedTestBody.getServerQueue();
                                } else {
                                    /// this is all for failover disabled
                                    List<Server> fetchedServersList = Linq.a(speedTestBody.getServerQueue()).f(
                                                    server -> (!server.getSpeedTestMethod().equals("FO") && !server.getSpeedTestMethod().equals("LFO")))
                                            .toList();
                                    mServerQueue = new LinkedList<>(fetchedServersList);
                                }
                                // Local inventory servers are added only when dialing by params
                                // with failover enabled. Channel wins over city, and city wins
                                // over country. With a PSK, the dial is marked as not optimized
                                // instead.
                                if (TextUtils.isEmpty(vpnProperties.getPSK())) {
                                    String buildServerQueueTime = Common.getCurrentTime(Calendar.getInstance());
                                    if (vpnProperties.isUseFailoverEnabled) {
                                        /// this is for failover enabled
                                        if (vpnProperties.getChannel() != null) {
                                            offlineInventoryProvider.populateServersFromLocalChannel(vpnProperties, AtomManager.fetchLocalSecondaryProtocol(AtomManager.this), AtomManager.getLocalTertiaryProtocolOf(AtomManager.this), mServerQueue);
                                        } else if (vpnProperties.getCity() != null) {
                                            offlineInventoryProvider.populateServersFromLocalCity(vpnProperties, AtomManager.fetchLocalSecondaryProtocol(AtomManager.this), AtomManager.getLocalTertiaryProtocolOf(AtomManager.this), mServerQueue);
                                        } else if (vpnProperties.getCountry() != null) {
                                            offlineInventoryProvider.populateServersFromLocalCountry(vpnProperties, AtomManager.fetchLocalSecondaryProtocol(AtomManager.this), AtomManager.getLocalTertiaryProtocolOf(AtomManager.this), mServerQueue);
                                        }
                                        // Queue build time is measured only on the failover path.
                                        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(buildServerQueueTime, Common.getCurrentTime(Calendar.getInstance())));
                                    }
                                } else {
                                    ConnectionDetails.getConnectionDetails().setDialedWithOptimization(false);
                                }
                                // The queue is mapped and readied before dialing starts from it.
                                AtomManager.invokeMapAndReadyServerQueue(AtomManager.this);
                                AtomManager.runDialVpnUsingServers(AtomManager.this, mContext, mServerQueue);
                            }
                            return null;
                        });
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Elapsed time is recorded before the cancel check, the same as on
                        // success.
                        ConnectionDetails.getConnectionDetails().setTimeTakenToFindFastestServer(Common.getTimesDifferenceInDouble(AtomManager.getServerRequestTimeOf(AtomManager.this), Common.getCurrentTime(Calendar.getInstance())));
                        if(AtomManager.isCancel(AtomManager.this)){
                            return;
                        }
                        // An LFO redial is tried first. When it applies, no dial error is reported
                        // from this callback.
                        if (AtomManager.invokeShouldProceedToLFODialing(AtomManager.this, atomException.getCode())) {
                            AtomManager.invokeTryRedialingIfAPIFails(AtomManager.this, atomException);
                            return;
                        }
                        // Code mapping when the API code matches: 1008 to 5077, 1009 to 5078, 1030
                        // to 5071, 40019 to 5172, 5012, 5013 and 5015 kept, any other code to
                        // 5014. When it does not match, 5014 stays and every other code becomes
                        // 5029. For example, an unmatched 1234 ends as 5029 unless a mask exists
                        // for it.
                        int atomErrorCode;
                        if (AtomManager.isApiErrorCodeMatch(AtomManager.this, atomException.getCode())) {
                            if (atomException.getCode() == 1008) {
                                atomErrorCode = 5077;
                            } else if (atomException.getCode() == 1009) {
                                atomErrorCode = 5078;
                            } else if (atomException.getCode() == 1030) {
                                atomErrorCode = 5071;
                            }else if(atomException.getCode() == 40019){
                                atomErrorCode = 5172;
                            } else {
                                if (atomException.getCode() == 5012) {
                                    atomErrorCode = 5012;
                                } else if (atomException.getCode() == 5013) {
                                    atomErrorCode = 5013;
                                } else if (atomException.getCode() == 5015) {
                                    atomErrorCode  = 5015;
                                } else {
                                    atomErrorCode = 5014;
                                }
                            }
                        } else if (atomException.getCode() == 5014) {
                            atomErrorCode = 5014;
                        } else {
                            atomErrorCode = 5029;
                        }
                        String mappedMessage = Errors.getErrorMessage(atomErrorCode);
                        // A mask is looked up by the original code, not the mapped one. When
                        // present, it overrides both the code and the message chosen above.
                        ErrorMask errorMask = Errors.getMappedError(atomException.getCode());
                        if (errorMask != null) {
                            atomErrorCode = errorMask.getCode();
                            mappedMessage = errorMask.getMessage();
                        }
                        AtomException dialException = new AtomException(atomErrorCode,mappedMessage, atomException);
                        // The original exception stays as the cause, and its retryable flag is
                        // copied so callers get the same retry hint.
                        dialException.setRetryable(atomException.isRetryable());
                        AtomManager.dispatchDialError(AtomManager.this, dialException, ConnectionDetails.getConnectionDetails(), "Disconnected");

                    }

                    @Override
                    public void onNetworkError(AtomException error) {
                        ConnectionDetails.getConnectionDetails().setTimeTakenToFindFastestServer(Common.getTimesDifferenceInDouble(AtomManager.getServerRequestTimeOf(AtomManager.this), Common.getCurrentTime(Calendar.getInstance())));
                        if(!AtomManager.isCancel(AtomManager.this)){
                            if(error.getCode() != 5015 && error.getCode() != 5014){
                                AtomManager.dispatchDialError(AtomManager.this, error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                            }else{
                                if (Common.isAnyProtocolOtherThanWireGuard(getVPNProperties())) {
                                    AtomManager.invokeTryRedialingIfAPIFails(AtomManager.this, error);
                                    return;

                                } else {
                                    AtomManager.dispatchDialError(AtomManager.this, error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                }
                            }
                        }
                    }

                }
        );
    }


    /**
     * Reports "OPEN_VPN" until vpnType has been set.
     */
    private String getCurrentVPNType() {
        if (vpnType != null) {
            return vpnType;
        }
        return "OPEN_VPN";
    }

    /**
     * Once loaded, the cached list is returned without a request. On success the plain data center
     * list and the country and city mappings are refreshed before the callback runs, so the
     * callback sees consistent data.
     */
    private void getDataCenters(final CollectionCallback<InventoryDataCenter> inventoryDataCenterCallback) {
        if (mInventoryDataCenterList != null) {
            inventoryDataCenterCallback.onSuccess(mInventoryDataCenterList);
            return;
        }
        if (atomRepository != null) {
            atomRepository.getDataCenters(mApiUrls.getInventory_getAllDatacenters(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody inventoryBody) {
                    if (inventoryBody != null) {
                        mInventoryDataCenterList = offlineInventoryProvider.getInventoryDataCentersFromInventory(inventoryBody);
                        mDataCenterList = offlineInventoryProvider.getDataCentersFromInventoryDataCenters(mInventoryDataCenterList);
                        AtomManager.invokeMapDataCentersToCountries(AtomManager.this);
                        AtomManager.invokeMapDataCentersToCities(AtomManager.this);
                        inventoryDataCenterCallback.onSuccess(mInventoryDataCenterList);
                    }
                }

                @Override
                public void onError(AtomException atomException) {
                    inventoryDataCenterCallback.onError(atomException);
                    return;
                }

                @Override
                public void onNetworkError(AtomException error) {
                    inventoryDataCenterCallback.onNetworkError(error);
                }
            });
        }
    }


    /**
     * Keyed by id, with null entries skipped. With duplicate ids, the later entry replaces the
     * earlier one.
     */
    private HashMap<Integer, InventoryDataCenter> getDataCentersHashMap(List<InventoryDataCenter> inventoryDataCenters) {
        HashMap<Integer, InventoryDataCenter> dataCenterHashMap = new HashMap<>();
        for (InventoryDataCenter inventoryDataCenter : inventoryDataCenters) {
            if (inventoryDataCenter != null) {
                dataCenterHashMap.put(inventoryDataCenter.getId(), inventoryDataCenter);
            }
        }
        return dataCenterHashMap;
    }

    /**
     * If decryption throws, the stored value is returned as it is, so mSecretKey works whether it
     * is held encrypted or plain.
     */
    private String getDecAtomSecretKey() {
        try {
            return ACH.INSTANCE.decrypt(mSecretKey);
        }catch (Exception exception){
            return mSecretKey;
        }
    }

    /**
     * Falls back to decrypting the telemetry key from ApiUrls. An exception from that fallback is
     * not caught here.
     */
    private String getDecryptedMPKey() {
        try {
            return ACH.INSTANCE.decrypt(lastEncryptedMPKey);
        } catch (Exception exception) {
            return ACH.INSTANCE.decrypt(ApiUrls.getInstance(mContext).getTelemetry_key());
        }
    }

    /**
     * A positive port from the inventory wins. Otherwise TCP gives 80, UDP gives 53, and any other
     * protocol or a null argument gives 0.
     */
    private int getDefaultPorNumber(InventoryProtocol inventoryProtocol) {
        if (inventoryProtocol != null) {
            if (inventoryProtocol.getDefaultPortNumber() > 0) {
                return inventoryProtocol.getDefaultPortNumber();
            } else if (inventoryProtocol.getProtocol().equals("TCP")) {
                return 80;
            } else if (inventoryProtocol.getProtocol().equals("UDP")) {
                return 53;
            }
        }
        return 0;
    }


    /**
     * The lambda accepts either the policy country or "US". When there is no policy country, no
     * country list, or no match, a built-in US country is created instead.
     */
    private Location getDefaultRecommendedLocation() {
        Location location = null;
        if (offlineInventoryProvider.getDefaultCountryFromPolicy() != null && mCountryList != null) {
            Country defaultCountry = Linq.b(mCountryList)
                    .f(country -> (country.getCountry().equals(offlineInventoryProvider.getDefaultCountryFromPolicy())) || (country.getCountry().equals("US")))
                    .l1();
            if (defaultCountry != null) {
                location = new Location();
                location.setCountry(defaultCountry);
            }
        }
        if (location == null) {
            location = new Location();
            Country country = new Country();
            country.setCountry("US");
            country.setName("United States");
            country.setIsoCode("US");
            country.setLatitude(37.09024);
            country.setLongitude(-95.712891);
            country.setFreemium(false);
            List<String> supportedFeatures = new ArrayList<>(Arrays.asList("PF", "OVPN_OBF", "QR"));
            country.setSupportedFeatures(supportedFeatures);
            // Each supported feature code becomes an active feature of type "network". For
            // example, PF, OVPN_OBF and QR give three features.
            if (!country.getSupportedFeatures().isEmpty()) {
                List<Feature> features = new ArrayList<>();
                for (int fIndex = 0; fIndex < country.getSupportedFeatures().size(); fIndex = fIndex + 1) {
                    Feature feature = new Feature();
                    feature.setName(country.getSupportedFeatures().get(fIndex));
                    feature.setType("network");
                    feature.setActive(true);
                    features.add(feature);
                }
                country.setFeatures(features);
            }
            // With a loaded protocol list, the first UDP match (case-insensitive) is recommended;
            // if there is none, no recommended protocol is set. Without a list, a fixed UDP, TCP,
            // IKEV and WireGuard set is built and UDP is recommended.
            if (mProtocolList != null) {
                country.setProtocols(mProtocolList);
                Protocol udpProtocol = Linq.b(mProtocolList)
                        .f(protocol -> protocol.getProtocol().equalsIgnoreCase("UDP"))
                        .l1();
                if (udpProtocol != null) {
                    country.setRecommendedProtocol(udpProtocol);
                }
            } else {
                List<Protocol> protocols = new ArrayList<>();
                Protocol udpProtocol = new Protocol();
                udpProtocol.setName("UDP");
                udpProtocol.setDefaultPortNumber(1210);
                udpProtocol.setProtocol("UDP");
                udpProtocol.setMultiport(true);
                udpProtocol.setMultiportRange("53, 5500-30000");
                protocols.add(udpProtocol);
                Protocol tcpProtocol = new Protocol();
                tcpProtocol.setName("TCP");
                tcpProtocol.setDefaultPortNumber(80);
                tcpProtocol.setProtocol("TCP");
                tcpProtocol.setMultiport(true);
                tcpProtocol.setMultiportRange("80, 5500-30000");
                protocols.add(tcpProtocol);
                Protocol ekivProtocol = new Protocol();
                ekivProtocol.setName("IKEV");
                ekivProtocol.setDefaultPortNumber(0);
                ekivProtocol.setProtocol("IKEV");
                protocols.add(ekivProtocol);
                Protocol wireGuard = new Protocol();
                wireGuard.setName("WireGuard");
                wireGuard.setDefaultPortNumber(0);
                wireGuard.setProtocol("WireGuard");
                protocols.add(wireGuard);
                country.setProtocols(protocols);
                country.setRecommendedProtocol(udpProtocol);
            }
            location.setCountry(country);
        }
        return location;
    }

    /**
     * Same steps as getDefaultRecommendedLocation, except the built-in country is freemium and
     * also carries TAG_FREEMIUM. Changes to one method need the same change in the other.
     */
    private Location getDefaultRecommendedLocationForFreemium() {
        Location location = null;
        if (offlineInventoryProvider.getDefaultCountryFromPolicy() != null && mCountryList != null) {
            Country defaultCountry = Linq.b(mCountryList)
                    .f(country -> (country.getCountry().equals(offlineInventoryProvider.getDefaultCountryFromPolicy())) || (country.getCountry().equals("US")))
                    .l1();
            if (defaultCountry != null) {
                location = new Location();
                location.setCountry(defaultCountry);
            }
        }
        if (location == null) {
            location = new Location();
            Country country = new Country();
            country.setCountry("US");
            country.setName("United States");
            country.setIsoCode("US");
            country.setLatitude(37.09024);
            country.setLongitude(-95.712891);
            country.setFreemium(true);
            List<String> supportedFeatures = new ArrayList<>(Arrays.asList("PF", "OVPN_OBF", "QR", "TAG_FREEMIUM"));
            country.setSupportedFeatures(supportedFeatures);
            if (!country.getSupportedFeatures().isEmpty()) {
                List<Feature> features = new ArrayList<>();
                for (int fIndex = 0; fIndex < country.getSupportedFeatures().size(); fIndex = fIndex + 1) {
                    Feature feature = new Feature();
                    feature.setName(country.getSupportedFeatures().get(fIndex));
                    feature.setType("network");
                    feature.setActive(true);
                    features.add(feature);
                }
                country.setFeatures(features);
            }
            if (mProtocolList != null) {
                country.setProtocols(mProtocolList);
                Protocol udpProtocol = Linq.b(mProtocolList)
                        .f(protocol -> protocol.getProtocol().equalsIgnoreCase("UDP"))
                        .l1();
                if (udpProtocol != null) {
                    country.setRecommendedProtocol(udpProtocol);
                }
            } else {
                List<Protocol> protocols = new ArrayList<>();
                Protocol udpProtocol = new Protocol();
                udpProtocol.setName("UDP");
                udpProtocol.setDefaultPortNumber(1210);
                udpProtocol.setProtocol("UDP");
                udpProtocol.setMultiport(true);
                udpProtocol.setMultiportRange("53, 5500-30000");
                protocols.add(udpProtocol);
                Protocol tcpProtocol = new Protocol();
                tcpProtocol.setName("TCP");
                tcpProtocol.setDefaultPortNumber(80);
                tcpProtocol.setProtocol("TCP");
                tcpProtocol.setMultiport(true);
                tcpProtocol.setMultiportRange("80, 5500-30000");
                protocols.add(tcpProtocol);
                Protocol ekivProtocol = new Protocol();
                ekivProtocol.setName("IKEV");
                ekivProtocol.setDefaultPortNumber(0);
                ekivProtocol.setProtocol("IKEV");
                protocols.add(ekivProtocol);
                Protocol wireGuard = new Protocol();
                wireGuard.setName("WireGuard");
                wireGuard.setDefaultPortNumber(0);
                wireGuard.setProtocol("WireGuard");
                protocols.add(wireGuard);
                country.setProtocols(protocols);
                country.setRecommendedProtocol(udpProtocol);
            }
            location.setCountry(country);
        }
        return location;
    }


    private String getDeviceType(Context context) {
        // "androidtv" is returned only when runningOnAndroidTV is true; every other device gets
        // "android".
        if (runningOnAndroidTV(context)) { /// checking android tv type
            return "androidtv";
        } else {
            return "android";
        }
    }

    private String getEncryptedMPKey() {
        String telemetryApiKey = ApiUrls.getInstance(mContext).getTelemetry_key();
        // The staging key is used only when every link of the chain down to the body is present
        // and the body is flagged staging. Any null along the way selects the telemetry key.
        if (offlineInventoryProvider != null && offlineInventoryProvider.getLocalFileData() != null && offlineInventoryProvider.getLocalFileData().getBody() != null && offlineInventoryProvider.getLocalFileData().getBody().isStaging()) {
            return SKs.INSTANCE.getStagingMP();
        } else {
            return telemetryApiKey;
        }
    }

    /**
     * Returns null until sInstance has been assigned.
     */
    public static AtomManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        return null;
    }

    /**
     * Polls the shared queue up to and including the first server whose type is "linux"
     * (case-insensitive). Servers polled before it are removed and not put back. For example,
     * [windows, linux, linux] returns the first linux and leaves one linux in the queue. A null or
     * empty queue gives null.
     */
    private Server getLinuxServer() {
        if (mServerQueue != null && !mServerQueue.isEmpty()) {
            while (!mServerQueue.isEmpty()) {
                Server server = mServerQueue.poll();
                if (server != null && !TextUtils.isEmpty(server.getServerType()) && server.getServerType().equalsIgnoreCase("linux")) {
                    return server;
                }
            }
        }
        return null;

    }


}
