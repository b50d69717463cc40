package com.lorrovia.sdk.android;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Channel;
import com.lorrovia.core.models.FilterLocation;
import com.lorrovia.core.models.UserType;
import com.lorrovia.sdk.android.common.AutomationLogs;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.Preconditions;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.utb.UtbManager;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import de.blinkt.openvpn.VpnPermission;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener,
        InternetConnectivityListener, WireguardStateChangeListener {

    private static EventListener eventListener;
    private static AtomManager sInstance;
    private static final List<VPNStateListener> mVpnStateListeners;
    AtomRepository atomRepository;
    private String internetCheckTime;
    private boolean isLastConnectionWasUTB;
    List<Channel> mChannelList;
    List<com.lorrovia.core.models.City> mCityList;
    public Context mContext;
    List<com.lorrovia.core.models.Country> mCountryList;
    private VpnStateService mIkevStateService;
    private boolean mIsCancel;
    private de.blinkt.openvpn.VpnProfile ovpnProfile;
    private VPNCredentials vpnCredentials;
    public VPNProperties vpnProperties;
    private String vpnType;
    private ApiUrls mApiUrls;

    public interface InitializeCallback {
        void onInitialized(AtomManager atomManager);
    }

    /**
     * Dials again with the stored properties or profile. Fails with 5161 while a disconnect is in
     * progress and with 5043 when a tunnel is already up.
     */
    public void reconnect(Context context) {
        if (isVPNDisconnecting(context)) {
            onDialError(new AtomException(5161, Errors.getErrorMessage(5161),
                    new IllegalStateException(Errors.getErrorMessage(5161))), ConnectionDetails.getConnectionDetails(),
                    "Disconnecting");
            return;
        }
        ConnectionDetails.getConnectionDetails().setAlwaysOnVPNTriggered(false);
        Common.saveData(context, "start_time", Common.getCurrentTime(Calendar.getInstance()));
        Common.saveBoolean(mContext, "isReconnectingCalled", false);
        // A UTB tunnel that is still up is torn down first, and the dial resumes from the delayed
        // callback.
        if (getConnectionDetails().isLastConnectionWasUTB() && isVPNAlreadyConnected(context)) {
            isLastConnectionWasUTB = true;
            disconnectVPN(mContext);
            // give the current tunnel time to go down before dialing again
            new Handler(Looper.getMainLooper()).postDelayed(() -> reconnectAfterUtbDisconnect(context), 5000);
            return;
        }
        if (!isVPNAlreadyConnected(context)) {
            // The cancel flag is cleared here, so only a cancel recorded after this point stops
            // the dial.
            mIsCancel = false;
            if (getCurrentVPNType().equalsIgnoreCase("STRONG_SWAN") && vpnProperties != null) {
                try {
                    if (validate()) {
                        VPNProperties properties = vpnProperties;
                        if (properties.doCheckInternetConnectivity) {
                            if (!mIsCancel) {
                                onStateChange("Waiting for usable network");
                                internetCheckTime = Common.getCurrentTime(Calendar.getInstance());
                                // The dial continues in the callback after the connectivity check,
                                // which is given 4000 ms, so this method returns immediately.
                                Common.internetConnectivityAvailable(mContext, 4000, getInstance().mApiUrls,
                                        getInstance().getVPNProperties(),
                                        isAvailable -> onStrongSwanReconnectConnectivityChecked(isAvailable));
                                return;
                            }
                        } else if (!mIsCancel) {
                            connectVPN(mContext, properties);
                            return;
                        }
                    }
                } catch (AtomValidationException e) {
                    onDialError(e, ConnectionDetails.getConnectionDetails(), "Disconnected");
                }
            } else if (getCurrentVPNType().equalsIgnoreCase("OPEN_VPN") && vpnProperties != null) {
                try {
                    if (validate()) {
                        // Without a PSK the last connected profile is reused when it has a server
                        // name. If validation fails, or neither a PSK nor a server name exists,
                        // the method returns without a dial or an error.
                        if (!TextUtils.isEmpty(vpnProperties.getPSK())) {
                            VPNProperties properties = vpnProperties;
                            if (properties.doCheckInternetConnectivity) {
                                if (!mIsCancel) {
                                    onStateChange("Waiting for usable network");
                                    internetCheckTime = Common.getCurrentTime(Calendar.getInstance());
                                    Common.internetConnectivityAvailable(mContext, 4000, getInstance().mApiUrls,
                                            getInstance().getVPNProperties(),
                                            isAvailable -> onOpenVpnReconnectConnectivityChecked(isAvailable));
                                    return;
                                }
                            } else if (!mIsCancel) {
                                connectVPN(mContext, properties);
                                return;
                            }
                        } else if (!TextUtils.isEmpty(ovpnProfile.mServerName)) {
                            if (!mIsCancel) {
                                reconnectVPNFromLastConnectedProfile(mContext);
                                return;
                            }
                            // Reached only when a cancel was recorded; reported as 5062.
                            onDialError(new AtomValidationException(5062, Errors.getErrorMessage(5062),
                                    new NullPointerException()), ConnectionDetails.getConnectionDetails(), "Disconnected");
                            return;
                        }
                    }
                } catch (AtomValidationException e) {
                    onDialError(e, ConnectionDetails.getConnectionDetails(), "Disconnected");
                }
            } else {
                // Any other VPN type, or a missing vpnProperties, needs a last connected profile
                // for the configured interface name.
                if (ProfileManager.getLastConnectedProfile(context, atomConfig.getVpnInterfaceName()) == null) {
                    onDialError(new AtomValidationException(5062, Errors.getErrorMessage(5062),
                            new NullPointerException()), ConnectionDetails.getConnectionDetails(), "Disconnected");
                    return;
                }
                // Missing credentials are reported as 5062 with 5210 as the cause.
                if (ovpnProfile != null
                        && (TextUtils.isEmpty(ovpnProfile.mUsername) || TextUtils.isEmpty(ovpnProfile.mPassword))) {
                    onDialError(new AtomValidationException(5062, Errors.getErrorMessage(5062),
                            new AtomValidationException(5210, Errors.getErrorMessage(5210), null)),
                            ConnectionDetails.getConnectionDetails(), "Disconnected");
                    return;
                }
                internetCheckTime = Common.getCurrentTime(Calendar.getInstance());
                if (!mIsCancel) {
                    reconnectVPN(mContext);
                }
            }
            return;
        }
        onDialError(new AtomValidationException(5043, Errors.getErrorMessage(5043),
                new IllegalStateException(Errors.getErrorMessage(5043))), ConnectionDetails.getConnectionDetails(),
                "Disconnected");
    }

    /**
     * Once sInstance is set, later calls hand it to the callback and ignore the new secret key.
     * Unlike the overload taking an AtomConfiguration, this one does not call
     * UtbManager.initialize().
     */
    public static synchronized void initialize(Application application, String secretKey, InitializeCallback callback)
            throws AtomValidationException {
        Preconditions.Conditions conditions = Preconditions.Conditions;
        conditions.checkNotNull(application, "application", 5073);
        conditions.checkNotEmpty(secretKey, "secretKey", 5001);
        AtomManager instance = sInstance;
        if (instance != null) {
            if (callback != null) {
                callback.onInitialized(instance);
            }
            return;
        }
        new AtomManager(application, new AtomConfiguration.Builder(secretKey).build(), callback);
    }

    /**
     * Cached channels are handed out as a copy, so callers cannot change the cache. Without a
     * repository the call is retried after 2000 ms and the callback waits until then.
     */
    public void getChannels(CollectionCallback<Channel> callback) {
        if (mChannelList == null) {
            if (atomRepository != null) {
                getRemoteChannels(callback);
            } else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> retryGetChannels(callback), 2000L);
                } catch (Exception ignored) {
                }
            }
            return;
        }
        callback.onSuccess(new ArrayList<>(mChannelList));
    }

    public void getRecommendedLocation(FilterLocation filters, Callback<com.lorrovia.core.models.Location> callback) {
        // Without a repository the callback is never invoked.
        if (atomRepository == null) {
            return;
        }
        // A location is recommended only while the VPN status is DISCONNECTED; otherwise the
        // callback gets 5113.
        if (!getCurrentVpnStatus(mContext).equalsIgnoreCase("DISCONNECTED")) {
            callback.onError(new AtomValidationException(5113, Errors.getErrorMessage(5113),
                    new IllegalStateException(Errors.getErrorMessage(5113))));
            return;
        }
        atomRepository.getLocationFromIP(mApiUrls.getIpmanagement_ip2location(), mApiUrls.getAuthAccessToken(),
                getDecAtomSecretKey(), new Callback<IP2LocationResponse>() {
            @Override
            public void onSuccess(IP2LocationResponse response) {
                // Saved before any check, so a null response is passed on as well.
                AtomManager.saveIpLocation(AtomManager.this, response);
                com.lorrovia.core.models.Location location;
                // A missing response or country list gives the default location for the user type.
                if (response != null && AtomManager.this.mCountryList != null) {
                    if (AtomManager.this.mCityList == null) {
                        AtomManager.this.mCityList = new ArrayList<>();
                    }
                    location = new com.lorrovia.core.models.Location();
                    // Empty coordinates cannot be used for distance, so the default location is
                    // returned. This fallback is reported with true, unlike the fallbacks for a
                    // missing country or city.
                    if (response.getLatitude().isEmpty() || response.getLongitude().isEmpty()) {
                        com.lorrovia.core.models.Location fallbackLocation;
                        if (AtomManager.currentAtomConfig().getSDKUserType() == UserType.FREEMIUM) {
                            fallbackLocation = AtomManager.getFreemiumDefaultLocation(AtomManager.this);
                        } else {
                            fallbackLocation = AtomManager.getDefaultLocation(AtomManager.this);
                        }
                        callback.onSuccess(fallbackLocation);
                        AtomManager.reportRecommendedLocation(AtomManager.this, response, fallbackLocation, true);
                        return;
                    }
                    UserType sdkUserType = AtomManager.currentAtomConfig().getSDKUserType();
                    UserType freemium = UserType.FREEMIUM;
                    com.lorrovia.core.models.Country country;
                    // Freemium users may only get countries and cities marked as freemium when a
                    // filter names them.
                    if (sdkUserType == freemium) {
                        if (filters.getCountry() != null) {
                            country = (com.lorrovia.core.models.Country) Linq.stream(AtomManager.this.mCountryList)
                                    .where(countryItem -> countryItem.getCountry()
                                    .equalsIgnoreCase(filters.getCountry().getIsoCode()) && countryItem.isFreemium()).l1();
                        } else {
                            country = AtomManager.getNearestCountry(AtomManager.this, response, filters.getProtocol());
                        }
                    } else if (filters.getCountry() != null) {
                        country = (com.lorrovia.core.models.Country) Linq.stream(AtomManager.this.mCountryList)
                                .where(countryItem -> countryItem.getCountry()
                                .equalsIgnoreCase(filters.getCountry().getIsoCode())).l1();
                    } else {
                        country = AtomManager.getNearestCountry(AtomManager.this, response, filters.getProtocol());
                    }
                    if (country == null) {
                        com.lorrovia.core.models.Location fallbackLocation;
                        if (AtomManager.currentAtomConfig().getSDKUserType() == freemium) {
                            fallbackLocation = AtomManager.getFreemiumDefaultLocation(AtomManager.this);
                        } else {
                            fallbackLocation = AtomManager.getDefaultLocation(AtomManager.this);
                        }
                        callback.onSuccess(fallbackLocation);
                        AtomManager.reportRecommendedLocation(AtomManager.this, response, fallbackLocation, false);
                        return;
                    }
                    // Country-only requests skip the city lookup and report success.
                    if (filters.getCheckForCountryOnly()) {
                        location.setCountry(country);
                        callback.onSuccess(location);
                        AtomManager.reportRecommendedLocation(AtomManager.this, response, location, true);
                        return;
                    }
                    // mCityList may be the empty list created above, so a named city can fail to
                    // match and lead to the fallback.
                    com.lorrovia.core.models.City city;
                    if (AtomManager.currentAtomConfig().getSDKUserType() == freemium) {
                        if (filters.getCity() == null) {
                            city = AtomManager.getNearestCity(AtomManager.this, response, country, filters.getProtocol());
                        } else {
                            city = (com.lorrovia.core.models.City) Linq.stream(AtomManager.this.mCityList)
                                    .where(cityItem -> cityItem.getName() != null
                                    && cityItem.getName().equalsIgnoreCase(filters.getCity().getName())
                                    && cityItem.isFreemium()).l1();
                        }
                    } else if (filters.getCity() == null) {
                        city = AtomManager.getNearestCity(AtomManager.this, response, country, filters.getProtocol());
                    } else {
                        city = (com.lorrovia.core.models.City) Linq.stream(AtomManager.this.mCityList)
                                .where(cityItem -> cityItem.getName() != null
                                && cityItem.getName().equalsIgnoreCase(filters.getCity().getName())).l1();
                    }
                    if (city == null) {
                        com.lorrovia.core.models.Location fallbackLocation;
                        if (AtomManager.currentAtomConfig().getSDKUserType() == freemium) {
                            fallbackLocation = AtomManager.getFreemiumDefaultLocation(AtomManager.this);
                        } else {
                            fallbackLocation = AtomManager.getDefaultLocation(AtomManager.this);
                        }
                        callback.onSuccess(fallbackLocation);
                        AtomManager.reportRecommendedLocation(AtomManager.this, response, fallbackLocation, false);
                        return;
                    }
                    location.setCity(city);
                    location.setCountry(country);
                    callback.onSuccess(location);
                } else {
                    if (AtomManager.currentAtomConfig().getSDKUserType() == UserType.FREEMIUM) {
                        location = AtomManager.getFreemiumDefaultLocation(AtomManager.this);
                    } else {
                        location = AtomManager.getDefaultLocation(AtomManager.this);
                    }
                    callback.onSuccess(location);
                }
                AtomManager.reportRecommendedLocation(AtomManager.this, response, location, true);
            }

            // Lookup errors never reach the caller as errors: onSuccess gets the default location
            // and the report has no response.
            @Override
            public void onError(AtomException e) {
                new com.lorrovia.core.models.Location();
                com.lorrovia.core.models.Location location;
                if (AtomManager.currentAtomConfig().getSDKUserType() == UserType.FREEMIUM) {
                    location = AtomManager.getFreemiumDefaultLocation(AtomManager.this);
                } else {
                    location = AtomManager.getDefaultLocation(AtomManager.this);
                }
                callback.onSuccess(location);
                AtomManager.reportRecommendedLocation(AtomManager.this, null, location, false);
            }

            @Override
            public void onNetworkError(AtomException e) {
                new com.lorrovia.core.models.Location();
                com.lorrovia.core.models.Location location;
                if (AtomManager.currentAtomConfig().getSDKUserType() == UserType.FREEMIUM) {
                    location = AtomManager.getFreemiumDefaultLocation(AtomManager.this);
                } else {
                    location = AtomManager.getDefaultLocation(AtomManager.this);
                }
                callback.onSuccess(location);
                AtomManager.reportRecommendedLocation(AtomManager.this, null, location, false);
            }
        });
    }

    public void getVPNServicePermission(Fragment fragment) {
        fragment.startActivityForResult(new Intent(getContext(), VpnPermission.class), 1001);
    }

    /**
     * Once sInstance is set, later calls hand it to the callback and the new configuration is not
     * applied.
     */
    public static synchronized void initialize(Application application, AtomConfiguration configuration,
            InitializeCallback callback) throws AtomValidationException {
        Preconditions.Conditions conditions = Preconditions.Conditions;
        conditions.checkNotNull(application, "application", 5073);
        conditions.checkNotNull(configuration, "atomConfig", 5067);
        conditions.checkNotEmpty(configuration.getSecretKey(), "secretKey", 5001);
        AtomManager instance = sInstance;
        if (instance != null) {
            if (callback != null) {
                callback.onInitialized(instance);
            }
            return;
        }
        UtbManager.initialize();
        new AtomManager(application, configuration, callback);
    }

    public void getCountries(CollectionCallback<com.lorrovia.core.models.Country> callback, DialingType dialingType) {
        if (dialingType == DialingType.VPN) {
            getCountries(callback);
        }
    }

    /**
     * Analytics fire once per registered listener, so three listeners give three events and none
     * give no events; the automation log line is always printed. Retryable errors count as API
     * errors, others as unable-to-connect.
     */
    private void onDialError(AtomException error, ConnectionDetails connectionDetails, boolean shouldNotify) {
        synchronized (mVpnStateListeners) {
            for (VPNStateListener vpnStateListener : mVpnStateListeners) {
                if (error.isRetryable()) {
                    eventListener.onAnalyticsEvent("AnalyticsApiErrorEvent", error, ConnectionDetails.getConnectionDetails());
                } else {
                    eventListener.onAnalyticsEvent("AnalyticsUnableToConnectEvent", error, ConnectionDetails.getConnectionDetails());
                }
                if (shouldNotify) {
                    vpnStateListener.onDialError(error, connectionDetails);
                }
            }
        }
        AutomationLogs.INSTANCE.printDialError(error.getErrorMessage(), error.getCode());
    }

    // Nearest non-virtual country by distance from the coordinates of the IP lookup.
    com.lorrovia.core.models.Country getClosestCountry(IP2LocationResponse response) {
        // Keyed by country name, so two countries with the same name keep only the later distance.
        HashMap map = new HashMap<>();
        Location location = new Location(response.getIso2());
        // parseDouble throws on empty or non-numeric coordinates; the recommended-location path
        // checks for empty values before getting here.
        location.setLatitude(Double.parseDouble(response.getLatitude()));
        location.setLongitude(Double.parseDouble(response.getLongitude()));
        if (mCountryList != null && !mCountryList.isEmpty()) {
            for (int i = 0; i < mCountryList.size(); i++) {
                com.lorrovia.core.models.Country country = mCountryList.get(i);
                if (country != null && !country.isVirtual()) {
                    Location countryLocation = new Location(country.getIsoCode());
                    countryLocation.setLatitude(country.getLatitude());
                    countryLocation.setLongitude(country.getLongitude());
                    float distanceTo = location.distanceTo(countryLocation);
                    map.put(country.getCountry(), distanceTo);
                }
            }
        }
        // The first entry of the map sorted by value is taken; when no non-virtual country was
        // added, the map is empty and next() throws NoSuchElementException.
        Map.Entry entry = (Map.Entry) Common.sortHasMapByValue(map).entrySet().iterator().next();
        return (com.lorrovia.core.models.Country) Linq.stream(mCountryList)
                .where(countryItem -> countryItem.getCountry().equals(entry.getKey())).l1();
    }

    @Deprecated
    public String getConnectedIp(Context context) {
        // Returns "" for an unknown VPN type or when the tunnel is not connected.
        if (vpnType == null)
            return "";
        if (vpnType.equals("STRONG_SWAN")) {
            if (mIkevStateService != null && mIkevStateService.getState() == VpnStateService.State.CONNECTED) {
                return parsedIpFromLogIKev();
            }
        } else if (vpnType.equals("OPEN_VPN")) {
            String logMessage = VpnStatus.getLastCleanLogMessage(context);
            if (logMessage != null && !TextUtils.isEmpty(logMessage)) {
                // A message shaped like "A:b,c,d" yields "c"; with only one comma-separated part
                // after the colon the device address is returned, and with no colon the result is
                // "".
                String[] webUrlSplit = logMessage.split(":");
                if (webUrlSplit.length > 1) {
                    String[] subWebUrlSplit = webUrlSplit[1].split(",");
                    if (subWebUrlSplit.length > 1)
                        return subWebUrlSplit[1];
                    return Common.getIPAddress(true);
                }
            }
        }
        return "";
    }

    private void configureProfile(Context context, String country, Server server) {
        try {
            // parse the server's OpenVPN configuration
            ByteArrayInputStream confTest = new ByteArrayInputStream(server.getConfiguration().getBytes());
            ConfigParser cp = new ConfigParser();
            InputStreamReader isr = new InputStreamReader(confTest);
            cp.parseConfig(isr);
            ovpnProfile = cp.convertProfile();
            ovpnProfile.mName = country;
            ProfileManager vpnProfileManger = getVpnProfileManger(context);
            vpnProfileManger.addProfile(ovpnProfile);
            Connection conn;
            ovpnProfile = saveUserCredentialsInVPNProfile(context, ovpnProfile, vpnCredentials);
            // Only the last connection entry of the parsed profile gets protocol, port and host.
            conn = ovpnProfile.mConnections[ovpnProfile.mConnections.length - 1];
            conn.mUseUdp = server.getProtocol().equals("UDP");
            ovpnProfile.mUseUdp = conn.mUseUdp;

            // With multiPort 1 and a port given, a positive value is used as is; zero, negative or
            // unparsable values become 53 for UDP or 80 for TCP.
            if (server.getMultiPort() == 1 && !TextUtils.isEmpty(server.getPortNumber())) {
                if (!TextUtils.isEmpty(server.getPortNumber())) {

                    // Runs before the port number is read, so the parse below sees the server as
                    // this call leaves it.
                    applyDefaultPortsForOBF(server);
                    try {
                        int port = Integer.parseInt(server.getPortNumber());
                        if (port > 0) {
                            conn.mServerPort = server.getPortNumber();
                        } else {
                            conn.mServerPort = conn.mUseUdp ? "53" : "80";
                        }
                    } catch (Exception exception) {
                        conn.mServerPort = conn.mUseUdp ? "53" : "80";
                    }
                }
            } else {
                // Here a positive port replaces the one from the configuration, zero or a negative
                // value keeps the configuration's port, and an unparsable or empty value falls
                // back to 53 for UDP or 80 for TCP. For example, "0" keeps the configured port and
                // "abc" over UDP gives 53.
                applyDefaultPortsForOBF(server);
                try {
                    int port = Integer.parseInt(server.getPortNumber());
                    if (port > 0) {
                        conn.mServerPort = server.getPortNumber();
                    }
                } catch (Exception exception) {
                    conn.mServerPort = conn.mUseUdp ? "53" : "80";
                }
            }

            if (vpnProperties != null) {
                // Plain split tunnelling makes the app list an allow list; reverse split
                // tunnelling, or neither option, makes it a disallow list. With neither option the
                // list is cleared below, so no app is left out of the tunnel.
                ovpnProfile.mAllowedAppsVpnAreDisallowed = !vpnProperties.isSplitTunnelingEnabled;
                if (vpnProperties.isReverseSplitTunnelingEnabled) {
                    ovpnProfile.mAllowedAppsVpnAreDisallowed = true;
                }
                if (vpnProperties.isSplitTunnelingEnabled || vpnProperties.isReverseSplitTunnelingEnabled) {
                    Common.saveBoolean(context, "atom_split_tunneling_enabled", true);
                    processSplitTunnelingApplications(context, vpnProperties.isReverseSplitTunnelingEnabled);
                } else {
                    ovpnProfile.mAllowedAppsVpn.clear();
                }
            }

            if (!TextUtils.isEmpty(server.getHost())) {
                conn.mServerName = server.getHost();
                ovpnProfile.mServerName = server.getHost();
                ConnectionDetails.getConnectionDetails().setDialedServer(ovpnProfile.mServerName);
            }
            if (!TextUtils.isEmpty(server.getPortNumber())) {
                ovpnProfile.mServerPort = conn.mServerPort;
                // A port that does not parse as an integer throws here, and the outer catch then
                // skips saving the profile.
                ConnectionDetails.getConnectionDetails().setDialedPort(Integer.parseInt(ovpnProfile.mServerPort));
            }

            applyByPassLocalLANOnOVPN();
            ProfileManager.saveProfile(context, ovpnProfile);
            vpnProfileManger.saveProfileList(context); // save the changed profile list
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
