/*
 * A static lookup from integer SDK error codes to the message reported with each, plus a second
 * table for remapping server codes. Both tables are filled once by the static initializer and
 * afterwards only read, since they are private and no other method writes to them. Several codes
 * share one message, so only the code identifies the exact failure. Callers pass a code and always
 * get text back, never null.
 */
package com.lorrovia.sdk.android;

import android.util.SparseArray;
import com.lorrovia.sdk.android.data.model.ErrorMask;

/**
 * The SDK's error codes and the message reported with each. getMappedError gives the SDK code
 * and message under which a server-side error code is reported, or null to report it as it is.
 */
public final class Errors {
    /**
     * SparseArray maps int keys without boxing; get returns null for a missing key.
     */
    private static final SparseArray<String> MESSAGES = new SparseArray<>();
    /**
     * Read by getMappedError; a code without an entry maps to null.
     */
    private static final SparseArray<ErrorMask> MASKS = new SparseArray<>();

    static {
        // Codes are put in ascending order, so each put lands at the end of SparseArray's sorted
        // keys.
        MESSAGES.put(5001, "Secret key must not be empty");
        MESSAGES.put(5005, "Unable to get an access token");
        MESSAGES.put(5008, "Network error while reaching the API");
        MESSAGES.put(5012, "API response header is missing");
        MESSAGES.put(5013, "API response could not be read");
        MESSAGES.put(5014, "No server available for the requested location");
        MESSAGES.put(5015, "Server list request failed");
        MESSAGES.put(5016, "Unable to generate VPN user");
        MESSAGES.put(5029, "Unable to reach the API");
        MESSAGES.put(5034, "VPN authentication failed");
        MESSAGES.put(5036, "VPN connection timed out");
        // This has the same text as 5034, so the two are told apart only by code.
        MESSAGES.put(5038, "VPN authentication failed");
        MESSAGES.put(5040, "Unable to connect to the VPN server");
        MESSAGES.put(5041, "Internet is not available");
        MESSAGES.put(5042, "VPN permission was not granted");
        MESSAGES.put(5043, "VPN is already connected");
        MESSAGES.put(5044, "Location request failed");
        MESSAGES.put(5054, "Inventory response is empty");
        MESSAGES.put(5055, "Inventory request failed");
        MESSAGES.put(5056, "No country supports smart dialing");
        MESSAGES.put(5057, "Unable to start the VPN service");
        MESSAGES.put(5062, "VPN connection was cancelled");
        MESSAGES.put(5063, "IKEv2 connection failed");
        MESSAGES.put(5064, "IKEv2 server lookup failed");
        MESSAGES.put(5065, "IKEv2 server authentication failed");
        MESSAGES.put(5068, "Protocol list is empty");
        MESSAGES.put(5069, "Country list is empty");
        MESSAGES.put(5074, "Invalid API response");
        // 5075, 5079 and 5162 through 5167 all share this message.
        MESSAGES.put(5075, "Invalid VPN properties");
        MESSAGES.put(5079, "Invalid VPN properties");
        MESSAGES.put(5080, "Location response is empty");
        MESSAGES.put(5081, "Empty API response");
        MESSAGES.put(5085, "Dedicated host validation failed");
        MESSAGES.put(5086, "VPN profile could not be set up");
        MESSAGES.put(5087, "VPN connection dropped");
        MESSAGES.put(5092, "Invalid dedicated host");
        MESSAGES.put(5093, "User generation response is empty");
        MESSAGES.put(5094, "Invalid dedicated host");
        MESSAGES.put(5096, "SDK is not initialized");
        MESSAGES.put(5097, "VPN connection failed");
        MESSAGES.put(5102, "VPN connection failed");
        MESSAGES.put(5104, "VPN credentials are missing");
        MESSAGES.put(5110, "Connected location is not available");
        MESSAGES.put(5113, "No recommended location matches the filters");
        MESSAGES.put(5114, "Data center list is empty");
        MESSAGES.put(5116, "City list is empty");
        MESSAGES.put(5117, "Channel list is empty");
        MESSAGES.put(5125, "Unable to disconnect the VPN");
        MESSAGES.put(5127, "Dedicated IP server did not answer the ping");
        MESSAGES.put(5129, "A VPN connection is already in progress");
        MESSAGES.put(5130, "WireGuard connection failed");
        MESSAGES.put(5132, "VPN is redialing");
        MESSAGES.put(5137, "Protocol is not supported for dedicated DNS");
        MESSAGES.put(5138, "Dedicated host list must not be empty");
        MESSAGES.put(5139, "Dedicated host name must not be empty");
        MESSAGES.put(5146, "Internet connection was lost");
        MESSAGES.put(5161, "VPN is disconnecting");
        MESSAGES.put(5162, "Invalid VPN properties");
        MESSAGES.put(5163, "Invalid VPN properties");
        MESSAGES.put(5164, "Invalid VPN properties");
        MESSAGES.put(5165, "Invalid VPN properties");
        MESSAGES.put(5166, "Invalid VPN properties");
        MESSAGES.put(5167, "Invalid VPN properties");
        MESSAGES.put(5168, "No free country available");
        MESSAGES.put(5169, "No free city available");
        MESSAGES.put(5170, "No free channel available");
        MESSAGES.put(5177, "AtomShield feature is not supported");
        MESSAGES.put(5179, "AtomShield is not available");
        MESSAGES.put(5181, "AtomShield connection closed");
        MESSAGES.put(5182, "AtomShield status could not be read");
        MESSAGES.put(5183, "AtomShield data could not be read");
        MESSAGES.put(5187, "VPN service is not prepared");
        MESSAGES.put(5194, "VPN is paused");
        MESSAGES.put(5202, "Dedicated host IP list must not be empty");
        MESSAGES.put(5203, "Dedicated host IP must not be empty");
        MESSAGES.put(5204, "No server left to dial");
        MESSAGES.put(5205, "OpenVPN configuration is missing");
        MESSAGES.put(5206, "Server list is empty");
        // Same message as 5204; likewise 5104 and 5210, 5092 and 5094, and 5097 and 5102.
        MESSAGES.put(5207, "No server left to dial");
        MESSAGES.put(5208, "Every server failed to connect");
        MESSAGES.put(5209, "Server queue is empty");
        MESSAGES.put(5210, "VPN credentials are missing");
    }

    /**
     * Private and empty: the class holds only static lookups and is never instantiated.
     */
    private Errors() {
    }

    public static String getErrorMessage(int code) {
        String message = MESSAGES.get(code);
        // Unknown codes fall back to the number: 9999 gives "Error 9999", while 5041 gives
        // "Internet is not available".
        return message != null ? message : "Error " + code;
    }

    public static ErrorMask getMappedError(int serverCode) {
        // Null means no mask is registered, which the class comment reads as reporting the server
        // code unchanged.
        return MASKS.get(serverCode);
    }
}
