/*
 * Pings data centers in parallel and hands the results to callers through PingContract callbacks.
 * Each entry point builds or takes a map from id to InventoryDataCenter, and proceedPing submits
 * one PingCallable per entry to a shared lightweight pool. A separate thread then waits on each
 * future in turn, stores the result under its id and calls finish. The finish callbacks read the
 * updated map: the country variant sorts each country's responding data centers, the
 * dedicated-server variant reads its single entry, and the single-country variant returns up to
 * three ids.
 */
package com.lorrovia.sdk.android;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.models.Country;
import com.lorrovia.core.models.DataCenter;
import com.lorrovia.sdk.android.common.threadPoolExecutor.DefaultExecutorSupplier;
import com.lorrovia.sdk.android.data.model.ping.DedicatedIPServerPing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Pings data centers and sorts them by response time.
 */

class PingManager {

    private static final String TAG = "PingManager";

    /**
     * After pinging, each country keeps only mapped data centers that answered with a response
     * time above 0, sorted fastest first, and its latency becomes the first one's time. For
     * example, times 80, 0 and 35 give the list [35, 80] and latency 35. A country with no
     * responders keeps its old mapping and latency.
     */
    void doPingOnAllDataCenters(AtomManager atomManager, HashMap<Integer, InventoryDataCenter> dataCenters, List<InventoryCountry> countryList, final PingContract.AllCountryPing callback) {
        proceedPing(dataCenters, new PingContract.finishPing() {
            @Override
            public void finish() {
                for (InventoryCountry cm : countryList) {
                    List<InventoryDataCenter> darray = new ArrayList<>();
                    if (cm.getDataCentersMapping() != null) {
                        for (InventoryDataCenter dcm : cm.getDataCentersMapping()) {
                            // Looks up by id in the pinged map because that map holds the results;
                            // a missing id or a time of 0 is dropped.
                            if (dataCenters.get(dcm.getId()) != null && dataCenters.get(dcm.getId()).getResponseTime() > 0)
                                darray.add(dataCenters.get(dcm.getId()));
                        }
                        if (!darray.isEmpty()) {
                            List<InventoryDataCenter> lst = sortListByResponseTime(PingManager.this, darray);
                            cm.setDataCentersMapping(lst);
                            cm.setLatency(lst.get(0).getResponseTime());
                        }
                    }
                }

                // Whatever the provider returns for the updated countries is passed to onSuccess.
                List<Country> list = atomManager.offlineInventoryProvider.getSortedCountriesList(countryList);

                callback.onSuccess(list);
            }

            @Override
            public void onPingError(final String error) {
                // The error text is replaced with an empty string before it reaches the caller.
                callback.onPingError("");
            }
        });
    }

    /**
     * Pings every entry and then returns the same map, now filled with the results.
     */
    void doPingOnAllDataCenters(final HashMap<Integer, InventoryDataCenter> dataCenters, final PingContract.AllDataCentersPing callback) {
        proceedPing(dataCenters, new PingContract.finishPing() {
            @Override
            public void finish() {
                callback.onSuccess(dataCenters);
            }

            @Override
            public void onPingError(String error) {
                callback.onPingError("");
            }
        });
    }

    //sort data centers by response time
    static List<InventoryDataCenter> sortListByResponseTime(PingManager p, List<InventoryDataCenter> lst) {
        // Sorts the given list in place and returns that same list.
        return p.sortInventoryDataCenters(lst);
    }

    //ping every data center in the map and store the results back into it
    private void proceedPing(HashMap<Integer, InventoryDataCenter> data, final PingContract.finishPing callback) {

        final HashMap<Integer, InventoryDataCenter> dataCenters = data;

        // Tasks go to the shared lightweight pool from DefaultExecutorSupplier rather than to a
        // pool created here.
        final AbstractExecutorService pool = DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks();
        final List<Future<InventoryDataCenter>> futures = new ArrayList<>();

        // One task per entry; futures keep the map's iteration order.
        for (Map.Entry<Integer, InventoryDataCenter> entry : data.entrySet()) {
            final Future<InventoryDataCenter> future = pool.submit(new PingCallable(entry.getValue()));

                futures.add(future);
        }

        try {

            // The waiting happens on a new thread so the caller is not blocked, which means finish
            // and every success callback run on that thread, not on the main thread.
            new Thread() {
                @Override
                public void run() {

                    for (Future<InventoryDataCenter> future : futures) {
                        try {

                            // PingCallable returns the object it was given, so this puts the same
                            // data center back under its id.
                            dataCenters.put(future.get().getId(), future.get());

                        } catch (InterruptedException e) {
                            // A failed task leaves its entry as it was, and the loop moves on to
                            // the next future.
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Called once after every future has been waited on, even if some of them
                    // failed.
                    callback.finish();
                }
            }.start();

        } catch (Exception e) {
            // Reached only if creating or starting the thread throws; failures inside the thread
            // never reach onPingError.
            callback.onPingError(e.getMessage());
        }

    }

    private List<DataCenter> sortDataCenters(List<DataCenter> dataCenters) {
        // Sorts the caller's list in place by ascending response time and returns the same list.
        Collections.sort(dataCenters, (o1, o2) -> {
            if (o1.getResponseTime() < o2.getResponseTime()) {
                return -1;
            } else return 1;
        });
        return dataCenters;
    }

    private List<InventoryDataCenter> sortInventoryDataCenters(List<InventoryDataCenter> dataCenters) {
        // Sorts the caller's list in place by ascending response time and returns the same list.
        Collections.sort(dataCenters, (o1, o2) -> {
            if (o1.getResponseTime() < o2.getResponseTime()) {
                return -1;
            } else return 1;
        });
        return dataCenters;
    }

    //ping the dedicated server and report its latency
    void doPingDedicatedServer(final DedicatedIPServerPing dedicatedIPServerPing, final PingContract.DedicatedServerPing callback) {
        // Wraps the dedicated server's address in a single data center with id 0 and time 0, so
        // the shared ping path can be reused.
        final HashMap<Integer, InventoryDataCenter> dataCenters = new HashMap<>();
        final InventoryDataCenter dataCenter = new InventoryDataCenter();
        dataCenter.setId(0);
        dataCenter.setPingIpAddress(dedicatedIPServerPing.getServerAddress());
        dataCenter.setResponseTime(0);
        dataCenters.put(dataCenter.getId(), dataCenter);

        proceedPing(dataCenters, new PingContract.finishPing() {
            @Override
            public void finish() {
                try {
                    final InventoryDataCenter entry = dataCenters.values().iterator().next();
                    // The latency stays 0 if the server did not answer.
                    dedicatedIPServerPing.setLatency(entry.getResponseTime());
                    callback.onSuccess(dedicatedIPServerPing);
                } catch (Exception e) {
                    callback.onPingError(e.getMessage());
                }
            }

            @Override
            public void onPingError(String error) {
                callback.onPingError(error);
            }
        });
    }

    // if fastest server for any one single country is required
    void doPingOnSingleCountry(List<InventoryDataCenter> lst, final PingContract.SingleCountryPing callback) {
        // Data centers that share an id collapse into one entry, and the later one in the list
        // wins.
        final HashMap<Integer, InventoryDataCenter> dataCenters = new HashMap<>();
        for (InventoryDataCenter dc : lst) {
            dataCenters.put(dc.getId(), dc);
        }

        proceedPing(dataCenters, new PingContract.finishPing() {
            @Override
            public void finish() {
                try {
                    final List<InventoryDataCenter> list = new ArrayList<>();
                    for (Map.Entry<Integer, InventoryDataCenter> entry : dataCenters.entrySet()) {
                        list.add(entry.getValue());
                    }

                    // The caller gets an array of up to three ids, not the data center objects.
                    callback.onSuccess(getSortedDataCentersFromInventory(list));
                } catch (Exception e) {
                    callback.onPingError(e.getMessage());
                }
            }

            @Override
            public void onPingError(String error) {
                callback.onPingError(error);
            }
        });
    }

    //get top three lowest latency servers
    int[] getSortedDataCenters(List<DataCenter> data) {
        if (data != null && !data.isEmpty()) {
            List<DataCenter> dataCenters = sortDataCenters(data);
            // Filtering is needed because non-responders have a time of 0 and would otherwise sort
            // first.
            List<DataCenter> activeDataCenters = Linq.from(dataCenters).where(dataCenter -> dataCenter.getResponseTime() > 0).toList();
            List<DataCenter> inactiveDataCenters = Linq.from(dataCenters).where(dataCenter -> dataCenter.getResponseTime() == 0).toList();

            if (activeDataCenters != null) {
                int arr[];
                // The length is capped at 3, so two responders give an array of length 2.
                if (activeDataCenters.size() > 3) {
                    arr = new int[3];
                } else {
                    arr = new int[activeDataCenters.size()];
                }

                for (int i = 0; i < arr.length; i++) {
                    if (activeDataCenters.get(i) != null) {
                        DataCenter dc = activeDataCenters.get(i);
                        // A slot whose data center has a null id stays 0.
                        if (dc != null && dc.getId() != null && dc.getResponseTime() > 0) {
                            arr[i] = dc.getId();
                        }
                    }
                }
                return arr;
            } else if (inactiveDataCenters != null) {
                int arr[];
                if (inactiveDataCenters.size() > 3) {
                    arr = new int[3];
                } else {
                    arr = new int[inactiveDataCenters.size()];
                }

                for (int i = 0; i < arr.length; i++) {
                    if (inactiveDataCenters.get(i) != null) {
                        DataCenter dc = inactiveDataCenters.get(i);
                        if (dc != null && dc.getId() != null && dc.getResponseTime() > 0) {
                            arr[i] = dc.getId();
                        }
                    }
                }
                return arr;
            } else {
                int arr[];
                if (dataCenters.size() > 3) {
                    arr = new int[3];
                } else {
                    arr = new int[dataCenters.size()];
                }

                for (int i = 0; i < arr.length; i++) {
                    if (dataCenters.get(i) != null) {
                        DataCenter dc = dataCenters.get(i);
                        if (dc != null && dc.getId() != null && dc.getResponseTime() > 0) {
                            arr[i] = dc.getId();
                        }
                    }
                }
                return arr;
            }
        }
        return null;
    }

    /**
     * Same selection as getSortedDataCenters, applied to inventory data centers;
     * doPingOnSingleCountry uses it.
     */
    int[] getSortedDataCentersFromInventory(List<InventoryDataCenter> data) {
        if (data != null && !data.isEmpty()) {
            List<InventoryDataCenter> dataCenters = sortInventoryDataCenters(data);
            List<InventoryDataCenter> activeDataCenters = Linq.from(dataCenters).where(dataCenter -> dataCenter.getResponseTime() > 0).toList();
            List<InventoryDataCenter> inactiveDataCenters = Linq.from(dataCenters).where(dataCenter -> dataCenter.getResponseTime() == 0).toList();

            if (activeDataCenters != null) {
                int arr[];
                if (activeDataCenters.size() > 3) {
                    arr = new int[3];
                } else {
                    arr = new int[activeDataCenters.size()];
                }

                for (int i = 0; i < arr.length; i++) {
                    if (activeDataCenters.get(i) != null) {
                        InventoryDataCenter dc = activeDataCenters.get(i);
                        if (dc != null && dc.getId() != null && dc.getResponseTime() > 0) {
                            arr[i] = dc.getId();
                        }
                    }
                }
                return arr;
            } else if (inactiveDataCenters != null) {
                int arr[];
                if (inactiveDataCenters.size() > 3) {
                    arr = new int[3];
                } else {
                    arr = new int[inactiveDataCenters.size()];
                }

                for (int i = 0; i < arr.length; i++) {
                    if (inactiveDataCenters.get(i) != null) {
                        InventoryDataCenter dc = inactiveDataCenters.get(i);
                        if (dc != null && dc.getId() != null && dc.getResponseTime() > 0) {
                            arr[i] = dc.getId();
                        }
                    }
                }
                return arr;
            } else {
                int arr[];
                if (dataCenters.size() > 3) {
                    arr = new int[3];
                } else {
                    arr = new int[dataCenters.size()];
                }

                for (int i = 0; i < arr.length; i++) {
                    if (dataCenters.get(i) != null) {
                        InventoryDataCenter dc = dataCenters.get(i);
                        if (dc != null && dc.getId() != null && dc.getResponseTime() > 0) {
                            arr[i] = dc.getId();
                        }
                    }
                }
                return arr;
            }
        }
        return null;
    }

    /**
     * Holds an address and a result code that are set once in the constructor. As a non-static
     * inner class, it can only be created through a PingManager instance.
     */
    public class PingResult {
        private String ipAddress;
        private int resultCode;

        public PingResult(String ipAddress, int resultCode) {
            this.ipAddress = ipAddress;
            this.resultCode = resultCode;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public int getResultCode() {
            return resultCode;
        }

        @Override
        public String toString() {
            return "IpAddress :: " + ipAddress + " Result Code : " + resultCode;
        }

    }

}
