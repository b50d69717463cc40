/*
 * Callback shapes for the ping runs: each nested interface pairs a success method carrying that
 * run's result with onPingError carrying a message string, so a caller implements one pair per
 * run.
 */
package com.lorrovia.sdk.android;

import com.lorrovia.core.models.Country;
import com.lorrovia.sdk.android.data.model.ping.DedicatedIPServerPing;
import java.util.HashMap;
import java.util.List;

/** The answers PingManager gives for each kind of ping run. */
interface PingContract {
    interface finishPing {
        void finish();

        void onPingError(String error);
    }

    interface AllCountryPing {
        void onSuccess(List<Country> countryList);

        void onPingError(String error);
    }

    interface AllDataCentersPing {
        void onSuccess(HashMap<Integer, InventoryDataCenter> dataCenters);

        void onPingError(String error);
    }

    interface DedicatedServerPing {
        void onSuccess(DedicatedIPServerPing dedicatedIPServerPing);

        void onPingError(String error);
    }

    interface SingleCountryPing {
        /**
         * The array order is itself the result, so the caller takes the ids in the order given.
         */
        void onSuccess(int[] sortedDataCenterIds);

        void onPingError(String error);
    }
}
