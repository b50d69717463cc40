package com.lorrovia.sdk.android;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Channel;
import com.lorrovia.core.models.DataCenter;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.netguard.IKSManager;
import com.lorrovia.sdk.android.common.AtomPreferences;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.UtilsKt;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.security.ACH;
import com.lorrovia.sdk.android.shield.AtomShieldManager;
import com.lorrovia.sdk.android.shield.states.AtomShieldStatus;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration;
import com.lorrovia.sdk.android.wireguard.WireguardGlobalController;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import com.wireguard.android.backend.Tunnel;
import de.blinkt.openvpn.core.StatusListener;
import de.blinkt.openvpn.core.VpnStatus;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {
    private static AtomConfiguration mAtomConfiguration;
    AtomRepository atomRepository;
    AtomShieldManager atomShieldManager;
    private boolean isIKEVDisconnectAndStopRetryCalled;
    List<Channel> mChannelList;
    List<com.lorrovia.core.models.City> mCityList;
    public Context mContext;
    private List<com.lorrovia.core.models.Country> mCountriesForSmartDialingList;
    List<com.lorrovia.core.models.Country> mCountryList;
    List<DataCenter> mDataCenterList;
    private VpnStateService mIkevStateService;
    private boolean mIsCancel;
    private String mLastConnectedTime;
    private IP2LocationResponse sourceCountry;
    public VPNProperties vpnProperties;
    public String vpnState;
    private String vpnType;
    public WireGuardVPNConfiguration wireGuardVPNConfiguration;
    private boolean isPausingVPN;
    OfflineInventoryProvider offlineInventoryProvider;
    private PolicyJsonResponse policyJson;

    /**
     * Returns a list of TAG filters.
     *
     * @return a list of tag filters
     */
    public List<String> getATagsFilter() {
        List<String> list = new ArrayList<>();
        Protocol primaryProtocol = getVPNProperties().getProtocol();
        Protocol secondaryProtocol = getVPNProperties().getSecondaryProtocol();
        Protocol tertiaryProtocol = getVPNProperties().getTertiaryProtocol();

        if (isObfuscatedServerRequired() && (isOpenVpnProtocols(primaryProtocol) || (secondaryProtocol != null && isOpenVpnProtocols(secondaryProtocol)) || (tertiaryProtocol != null && isOpenVpnProtocols(tertiaryProtocol))))
        {
            ConnectionDetails.getConnectionDetails().setOVPNObfuscatedSupported(true);
            list.add("TAG_OVPN_OBF");
        }
        if (getVPNProperties() != null && getVPNProperties().dialWithQuantumResistantServer()) {
            list.add("TAG_QR");
        }
        return list;
    }




    /**
     * Stops the AtomShield connection if it is establishing or established.
     */
    void disconnectAtomShield() {
        try {
            if (atomShieldManager != null && atomShieldManager.getAtomShieldStatus() != null && (atomShieldManager.getAtomShieldStatus() instanceof AtomShieldStatus.Establishing || atomShieldManager.getAtomShieldStatus() instanceof AtomShieldStatus.Established)) {
                UtilsKt.logD("disconnectAtomShield AtomManager disconnect called", "TBlocker");
                atomShieldManager.stopConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method calls stopWireguard method for Wireguard protocol to stop the Wireguard connection.
     * Flow:
     * 1. Disconnect AtomShield
     * 2. Call listener interface method- onDisconnecting, unless the VPN is being paused
     * 3. Stop the Wireguard tunnel, or report it as disconnected if there is no tunnel
     * @param isVPNLostFromNotification boolean- whether the disconnection was requested from the notification.
     */
    public void disconnectWireGuard(boolean isVPNLostFromNotification) {
        try {
            Common.printTestLog("AtomManager.disconnectWireguard called");
            disconnectAtomShield();
            wireGuardVPNConfiguration.updateNotification("DISCONNECTING");
            if (isVPNLostFromNotification && !isPausingVPN) {
                vpnState = "Disconnecting";
                onStateChange(vpnState);
                onDisconnecting();
            }
            ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(isVPNLostFromNotification);
            if (wireGuardVPNConfiguration == null || wireGuardVPNConfiguration.getTunnel() == null)
                onWireGuardDisconnected();
            else {
                if (wireGuardVPNConfiguration.getTunnel().getState().equals(Tunnel.State.UP) && !(ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.MANUAL_WITH_DEDICATED_VPS))
                    disconnectWireGuardApi();
                wireGuardVPNConfiguration.stopWireGuard();
                if (mIsCancel) {
                    onWireGuardDisconnected();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables IKS on the device. This method checks the current
     * disconnection method type and whether the user has manually disconnected from the VPN.
     * If the disconnection method type is `COCDisconnected` and the user has manually
     * disconnected, the method returns `false`, indicating that IKS should not be enabled.
     * Otherwise, it checks if IKS is enabled in the VPN properties and enables it if necessary.
     *
     * @return true if IKS is successfully enabled, false otherwise.
     */
    public boolean enableIks() {
        if (ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == DisconnectionMethodType.COCDisconnected && ConnectionDetails.getConnectionDetails().isDisconnectedManually()) {
            return false;
        }
        if (vpnProperties != null && vpnProperties.enableIKS) {
            return IKSManager.getInstance(getContext()).enableIks();
        }
        return false;
    }



    /**
     * Encrypts the given string.
     *
     * @param stringToEncrypt the string to be encrypted.
     * @return the encrypted string, or the original string if an exception occurs during encryption.
     */
    public String encrypt(String stringToEncrypt) {
        try {
            return ACH.INSTANCE.encrypt(stringToEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
            return stringToEncrypt;
        }
    }

    /**
     * Returns the current configuration object for this Atom instance.
     * @return The current configuration object.
     */
    public AtomConfiguration getAtomConfiguration() {
        if (mAtomConfiguration == null) {
            mAtomConfiguration = new AtomConfiguration.Builder(getDecAtomSecretKey()).build();
        }
        return mAtomConfiguration;
    }


    /**
     * Retrieves the base speed from a policy by determining the appropriate city or country
     * and finding its corresponding base speed.
     *
     * @return The base speed as a double. Returns 0.0 if no valid city or country is found.
     *
     * This method first checks if an OfflineInventoryProvider is available and a policy JSON
     * is not already set. If so, it retrieves the policy JSON from local storage.
     *
     * It then checks for a source city and the policy JSON. If a city is found, it attempts
     * to retrieve the city's base speed from the policy JSON.
     *
     *
     * If the city gives no base speed, it checks for a source country and the policy JSON. If a
     * country is found, it attempts to retrieve the country's base speed from the policy JSON.
     *
     * If neither a city nor a country is found, it returns 0.0.
     *
     * Any exceptions during execution are logged with their stack trace.
     */
    public double getBaseSpeedFromPolicy() {
        double baseSpeed = 0.0;
        try {
            if (offlineInventoryProvider != null && policyJson == null) {
                policyJson = offlineInventoryProvider.getPolicyJsonFromLocal(mContext, "policy.json");
            }

            if (sourceCountry != null && sourceCountry.getCity() != null && policyJson != null) {
                baseSpeed = ((City) Linq.b(policyJson.getCity()).f(this::isSourceCity).l1()).getBaseSpeed();
            }

            if (sourceCountry != null && sourceCountry.getCountry() != null && policyJson != null && baseSpeed == 0.0) {
                baseSpeed = ((Country) Linq.b(policyJson.getCountry()).f(this::isSourceCountry).l1()).getBaseSpeed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseSpeed;
    }

    /**
     * List of channels.
     *
     * @return the list of channels
     */
    List<Channel> getChannelsList() {
        return mChannelList;
    }

    /**
     * Return list of cities.
     *
     * @param callback a callback
     */
    public void getCities(CollectionCallback<com.lorrovia.core.models.City> callback) {
        if (mCityList == null) {
            if(atomRepository != null) {
                getRemoteCities(callback);
            }
            else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> fetchCitiesDeferred(callback), 2000
                    );
                } catch (Exception e) {
                }
                return;
            }

            return;
        }
        callback.onSuccess(new ArrayList<>(mCityList));
    }

    /**
     * List of cities.
     *
     * @return the list of cities
     */
    List<com.lorrovia.core.models.City> getCitiesList() {
        return mCityList;
    }

    /***
     * This method  fetches the information of the current connected location.
     * It returns an error if the current VPN state at Atom SDK is not connected.
     * @param callback receives the connected location or the error
     */
    public void getConnectedLocation(Callback<com.lorrovia.core.models.Location> callback) {
        if(!"CONNECTED".equalsIgnoreCase(getCurrentVpnStatus(mContext))) {
            callback.onError(new AtomValidationException(5102, Errors.getErrorMessage(5102), new IllegalStateException(Errors.getErrorMessage(5102))));
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> notifyConnectedLocation(callback), 3000
            );
        }
    }

    /**
     * This method returns the Connected Time as a Date Object, or null when not connected
     * or no connected time is known.
     */
    public Date getConnectedTime(Context mContext) {
        DateFormat dfr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        String currentStatus = getCurrentVpnStatus(mContext);
        if(currentStatus.equalsIgnoreCase("CONNECTED")) {
            mLastConnectedTime = StatusListener.mLastConnectedTime;
            if(TextUtils.isEmpty(mLastConnectedTime))
                mLastConnectedTime = de.blinkt.openvpn.core.Preferences.getDefaultSharedPreferences(mContext).getString("lastConnectedTime", "");
            if(!TextUtils.isEmpty(mLastConnectedTime)) {
                try {
                    return dfr.parse(mLastConnectedTime);
                } catch (ParseException pe) {
                    mLastConnectedTime = "";
                    pe.printStackTrace();
                }catch (Exception e){
                    mLastConnectedTime = "";
                    e.printStackTrace();
                }
            }
        }
        mLastConnectedTime = "";

        return null;
    }


    /**
     * Returns the details of the currently active VPN connection.
     *
     * @return the details of the currently active VPN connection.
     */
    public ConnectionDetails getConnectionDetails() {
        if (atomConfig != null && atomConfig.isPersistVPNDetails()) {
            ConnectionDetails connectionDetails = AtomPreferences.INSTANCE.getConnectionDetails();
            if (connectionDetails != null) {
                ConnectionDetails.setConnectionDetails(connectionDetails);
            }
        }
        return ConnectionDetails.getConnectionDetails();
    }


    /**
     * Returns the application's context.
     *
     * @return the context
     */
    Context getContext() {
        return mContext;
    }

    /**
     *
     * @param callback to get List of countries on which smart Dialing works.
     */
    public void getCountriesForSmartDialing(CollectionCallback<com.lorrovia.core.models.Country> callback) {
        if (mCountriesForSmartDialingList != null && !mCountriesForSmartDialingList.isEmpty()) {
            callback.onSuccess(new ArrayList<>(this.mCountriesForSmartDialingList));
            return;
        }
        if(mCountryList == null) {
            if(atomRepository != null) {
                getRemoteCountries(new CollectionCallback<com.lorrovia.core.models.Country>() {
                    @Override
                    public void onSuccess(List<com.lorrovia.core.models.Country> countries) {
                        setCountriesForSmartDialingList(AtomManager.this, smartCountriesFromCountryWithDataCenter(AtomManager.this, mCountryList));
                        if (getCountriesForSmartDialingList(AtomManager.this) != null && !getCountriesForSmartDialingList(AtomManager.this).isEmpty()) {
                            ArrayList<com.lorrovia.core.models.Country> tempList = new ArrayList<>(getCountriesForSmartDialingList(AtomManager.this));
                            callback.onSuccess(tempList);
                        } else {
                            callback.onError(new AtomException(5056, Errors.getErrorMessage(5056)));
                        }
                    }

                    @Override
                    public void onError(AtomException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onNetworkError(AtomException exception) {
                        callback.onError(exception);
                    }
                });
            }
            else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () ->fetchCountriesDeferred(callback), 2000
                    );
                } catch (Exception e) {
                }
                return;
            }

            return;
        }
        mCountriesForSmartDialingList = getSmartCountriesListFromCountryWithDataCenter(mCountryList);
        if (mCountriesForSmartDialingList != null) {
            callback.onSuccess(new ArrayList<>(this.mCountriesForSmartDialingList));
        } else {
            callback.onError(new AtomException(5056, Errors.getErrorMessage(5056)));
        }
    }

    /**
     * List of countries.
     *
     * @return the list of countries
     */
    List<com.lorrovia.core.models.Country> getCountryList() {
        return mCountryList;
    }

    /**
     * Returns the current VPN status for the protocol in use.
     */
    public String getCurrentVpnStatus(Context mContext) {
        if(vpnType == null) {
            if(VpnStatus.isVPNActive())
                vpnType = "OPEN_VPN";
            else if(mIkevStateService != null && mIkevStateService.getState().equals(VpnStateService.State.CONNECTED))
                vpnType = "STRONG_SWAN";
            else if(vpnProperties != null && vpnProperties.getProtocol() != null && vpnProperties.getProtocol().getProtocol().equalsIgnoreCase("WireGuard"))
                vpnType = "WIRE_GUARD";
            else
                vpnType = null;
        }
        if(vpnType == null)
            return "DISCONNECTED";
        if ("Pausing".equalsIgnoreCase(vpnState) && isPausingVPN)
            return "PAUSING";
        if ("Paused".equalsIgnoreCase(vpnState))
            return "PAUSED";
        switch (vpnType) {
            case "OPEN_VPN":
                String asdf = VpnStatus.getLastCleanLogMessage(mContext);
                if(asdf != null && !TextUtils.isEmpty(asdf)) {
                    String[] stateSplit = asdf.split(":");
                    if(stateSplit.length > 0) {
                        String vpnStatus = stateSplit[0];
                        if(vpnStatus != null && vpnStatus.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_connected)))
                            return "CONNECTED";
                    }
                }
                if(asdf != null &&
                        (asdf.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_auth)) ||
                                asdf.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_get_config)) ||
                                asdf.contains(mContext.getString(de.blinkt.openvpn.R.string.state_assign_ip)) ||
                                asdf.contains(mContext.getString(de.blinkt.openvpn.R.string.state_add_routes)) ||
                                asdf.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_reconnecting)) ||
                                asdf.equalsIgnoreCase("Server replied") ||
                                asdf.equalsIgnoreCase("Waiting for server reply") ||
                                asdf.equalsIgnoreCase("Waiting for usable network")))
                    return "CONNECTING";
                else if (vpnState != null && (vpnState.equalsIgnoreCase("Getting fastest server") || vpnState.equalsIgnoreCase("Server replied") || vpnState.equalsIgnoreCase("Reconnecting") ||
                        vpnState.equalsIgnoreCase("Optimizing connection") ||
                        vpnState.equalsIgnoreCase("Generating new user") ||
                        vpnState.equalsIgnoreCase("Validating") ||
                        vpnState.equalsIgnoreCase("Connecting dedicated hostname") ||
                        vpnState.equalsIgnoreCase("Waiting for server reply") ||
                        vpnState.equalsIgnoreCase("Waiting for usable network") ||
                        vpnState.equalsIgnoreCase("CONNECTING")
                )) {
                    return "CONNECTING";
                }
                else if ("DISCONNECTING".equalsIgnoreCase(vpnState) && (!(asdf.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_noprocess)))) && !(asdf.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_noprocess_running)))) {
                    return "DISCONNECTING";
                }
                else {
                    return "DISCONNECTED";
                }
            case "STRONG_SWAN":
                if (mIkevStateService != null && !isIKEVDisconnectAndStopRetryCalled) {
                    if (mIkevStateService.getState() == VpnStateService.State.CONNECTED) {
                        return "CONNECTED";
                    } else if (mIkevStateService.getState() == VpnStateService.State.CONNECTING) {
                        return "CONNECTING";
                    } else if (mIkevStateService.getState() == VpnStateService.State.DISCONNECTING) {
                        return "DISCONNECTING";
                    } else if (mIkevStateService.getState() == VpnStateService.State.DISABLED) {
                        if (vpnState != null && (vpnState.equalsIgnoreCase("Getting fastest server") ||
                                vpnState.equalsIgnoreCase("Server replied") ||
                                vpnState.equalsIgnoreCase("Reconnecting") ||
                                vpnState.equalsIgnoreCase("Optimizing connection") ||
                                vpnState.equalsIgnoreCase("Generating new user") ||
                                vpnState.equalsIgnoreCase("Validating") ||
                                vpnState.equalsIgnoreCase("Connecting dedicated hostname") ||
                                vpnState.equalsIgnoreCase("Waiting for server reply") ||
                                vpnState.equalsIgnoreCase("Waiting for usable network") ||
                                vpnState.equalsIgnoreCase("CONNECTING")
                        )) {
                            return "CONNECTING";
                        } else {
                            return "DISCONNECTED";
                        }
                    }
                }
                if (vpnState != null && (vpnState.equalsIgnoreCase("Getting fastest server") ||
                            vpnState.equalsIgnoreCase("Server replied") ||
                            vpnState.equalsIgnoreCase("Reconnecting") ||
                            vpnState.equalsIgnoreCase("Optimizing connection") ||
                            vpnState.equalsIgnoreCase("Generating new user") ||
                            vpnState.equalsIgnoreCase("Validating") ||
                            vpnState.equalsIgnoreCase("Connecting dedicated hostname") ||
                            vpnState.equalsIgnoreCase("Waiting for server reply") ||
                            vpnState.equalsIgnoreCase("Waiting for usable network") ||
                            vpnState.equalsIgnoreCase("CONNECTING")
                    )) {
                        return "CONNECTING";
                    }
                // Otherwise falls through to the WireGuard tunnel check below
                break;
            case "WIRE_GUARD":
                break;
            default:
                return "DISCONNECTED";
        }
        String tunnelStatus;
        if (wireGuardVPNConfiguration != null && wireGuardVPNConfiguration.getTunnel() != null) {
            switch (wireGuardVPNConfiguration.getTunnel().getState()) {
                case TOGGLE:
                    if (WireguardGlobalController.getState(wireGuardVPNConfiguration.getTunnel()) == Tunnel.State.UP) {
                        tunnelStatus = "CONNECTED";
                        break;
                    }
                    tunnelStatus = "DISCONNECTED";
                    break;
                case UP:
                    tunnelStatus = "CONNECTED";
                    break;
                default:
                    tunnelStatus = "DISCONNECTED";
                    break;
            }
        } else {
            tunnelStatus = "DISCONNECTED";
        }
        if (tunnelStatus.equals("DISCONNECTED")) {
            if (vpnState != null && (vpnState.equalsIgnoreCase("Connecting") ||
                    vpnState.equalsIgnoreCase("Getting fastest server") ||
                    vpnState.equalsIgnoreCase("Optimizing connection") ||
                    vpnState.equalsIgnoreCase("Generating new user") ||
                    vpnState.equalsIgnoreCase("Validating") ||
                    vpnState.equalsIgnoreCase("Connecting dedicated hostname") ||
                    vpnState.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_nonetwork)))) {
                return "CONNECTING";
            }
        }
        return tunnelStatus;
    }

    /**
     * List of data center.
     *
     * @return the list of data center
     */
    List<DataCenter> getDataCenterList() {
        return mDataCenterList;
    }


    /**
     * To get Free Channels only
     */
    List<Channel> getFreeChannelList(List<Channel> list) {
        List<Channel> query = null;
        query = Linq.b(list)
                .f(Channel::isFreemium)
                .toList();
        return query;
    }

    /**
     * Return list of free channels.
     *
     * @param callback a callback
     */
    public void getFreeChannels(CollectionCallback<Channel> callback) {
        getChannels(new CollectionCallback<Channel>() {
            @Override
            public void onSuccess(List<Channel> channels) {
                if (channels == null || channels.isEmpty()) {
                    callback.onError(new AtomException(5170, Errors.getErrorMessage(5170)));
                    return;
                }
                List<Channel> freeChannels = getFreeChannelList(channels);
                if (freeChannels == null || freeChannels.isEmpty()) {
                    callback.onError(new AtomException(5170, Errors.getErrorMessage(5170)));
                } else {
                    callback.onSuccess(freeChannels);
                }
            }

            @Override
            public void onError(AtomException exception) {
                callback.onError(exception);
            }

            @Override
            public void onNetworkError(AtomException exception) {
                callback.onNetworkError(exception);
            }
        });
    }

    /**
     * Return list of free cities.
     *
     * @param callback a callback
     */
    public void getFreeCities(CollectionCallback<com.lorrovia.core.models.City> callback) {
        getCities(new CollectionCallback<com.lorrovia.core.models.City>() {
            @Override
            public void onSuccess(List<com.lorrovia.core.models.City> cities) {
                if (cities == null || cities.isEmpty()) {
                    callback.onError(new AtomException(5169, Errors.getErrorMessage(5169)));
                    return;
                }
                List<com.lorrovia.core.models.City> freeCities = getFreeCityList(cities);
                if (freeCities == null || freeCities.isEmpty()) {
                    callback.onError(new AtomException(5169, Errors.getErrorMessage(5169)));
                } else {
                    callback.onSuccess(freeCities);
                }
            }

            @Override
            public void onError(AtomException exception) {
                callback.onError(exception);
            }

            @Override
            public void onNetworkError(AtomException exception) {
                callback.onNetworkError(exception);
            }
        });
    }


}
