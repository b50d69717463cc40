/*
 * Runs a delayed iperf3 download speed test against a server taken from ConnectionDetails, and
 * reports the speed only if the same session is still current. performIperfTest captures the
 * sessionId, waits 8 seconds and calls validateIperfTest, which checks the session, the client IP
 * and the client status, clears the result file and resolves the address. iperfTest shuffles the
 * configured port range and scans it, and on the first open port runs a 5-second reverse iperf3
 * client on its own thread that writes JSON to that file. iperfResult reads bits_per_second,
 * checks the session again, stores speed, address and port, and tracks the analytics event.
 */
package com.lorrovia.sdk.android

import android.text.TextUtils
import com.lorrovia.sdk.android.common.Common
import com.lorrovia.sdk.android.multiport.Host
import com.lorrovia.sdk.android.multiport.HostAsyncResponse
import iperfwrapper.AndroidDefaults
import iperfwrapper.Iperf3
import iperfwrapper.IperfException
import iperfwrapper.utils.FileUtils
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class IperfTest(val atomManager: AtomManager) {
    /**
     * Set on the worker thread in iperfTest, and free() is called on it in that thread's finally
     * block, so after a run it still refers to the instance that was freed.
     */
    var iperf3: Iperf3? = null

    /**
     * Fetch iPerf Test Result
     */
    private suspend fun iperfResult(path: String, sessionIdWhenIperfStarts: String, iperfTestStartTime: String, serverAddress: InetAddress, portNumber: Int) {
        // Any read or parse failure, including a missing "end" or "sum_received" key
        // (getJSONObject throws JSONException), is printed and swallowed, so nothing is stored or
        // tracked.
        try {
            withContext(Dispatchers.IO) {
                // The file is the output path passed to the client through logFile(path). Empty content
                // means there is no result and nothing is reported.
                val stringJson = FileUtils.readFile(path)
                if (stringJson.isNotEmpty()) {
                    val sumReceivedJsonObject = JSONObject(stringJson).getJSONObject("end").getJSONObject("sum_received")
                    val speed = sumReceivedJsonObject.getString("bits_per_second")

                    Common.printTestLog("Iperf Speed bits/sec: $speed")

                    //Ensure the sessionId is non-empty and still the current one before proceeding
                    if (sessionIdWhenIperfStarts.isEmpty() || sessionIdWhenIperfStarts != ConnectionDetails.getConnectionDetails().sessionId) {
                        // This returns only from the withContext block, which ends iperfResult
                        // without touching ConnectionDetails when the session changed during the
                        // delay, the scan or the test.
                        return@withContext
                    }

                    //Track VPN Connected Speed Event
                    val iperfTimeTaken = Common.getTimesDifferenceInDouble(iperfTestStartTime, Common.getCurrentTime(Calendar.getInstance()))
                    // The start time is taken in validateIperfTest after the 8-second delay, so
                    // this duration covers validation, the port scan, the 5-second test and the
                    // file read, but not the delay itself.
                    AtomManager.getInstance()?.setTimeTakenToGetConnectionSpeedResponse(iperfTimeTaken)
                    Common.printTestLog("Iperf Total time taken to get Connection Speed Response: $iperfTimeTaken")
                    // All three fields are written before the event is tracked, because the event
                    // receives this same ConnectionDetails object.
                    ConnectionDetails.getConnectionDetails().iperfConnectionSpeed = speed
                    ConnectionDetails.getConnectionDetails().iperfConnectionServerAddress = serverAddress.hostAddress
                    ConnectionDetails.getConnectionDetails().iperfConnectionPort = portNumber
                    Common.printTestLog("AnalyticsVPNConnectedSpeed event")
                    MPAnalyticsManager.trackVpnConnectedSpeedEvent(ConnectionDetails.getConnectionDetails(), atomManager.timeTaken, atomManager.vpnProperties)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * iPerf test
     */
    private suspend fun iperfTest(path: String, serverAddress: InetAddress, iperfTestStartTime: String, sessionIdWhenIperfStarts: String) {
        // Every open port that the scan reports is appended here, and only the callback that
        // brings the size to 1 starts a test.
        val uniquePortsList = ArrayList<Int>()
        val host = Host()
        //Step1: Split the port Ranges by ":"
        val portRangesIperf = ConnectionDetails.getConnectionDetails().iperfPortRange
        // The range is expected as "start:end", for example "5000:5002", which yields ports 5000,
        // 5001 and 5002.
        val parts = portRangesIperf.split(":").toTypedArray()
        //Step2: Get the start and end of a port range
        try {
            // If the range has no ":" or a part is not a number, this throws, and the outer catch
            // swallows it silently, so no test runs.
            val portRangeStart = parts[0].toInt()
            val portRangeEnd = parts[1].toInt()
            Common.printTestLog("Port Ranges Iperf: ${parts[0].toInt()} : ${parts[1].toInt()}")
            val availablePorts = ArrayList<Int>()
            // The range is inclusive; if start is greater than end, the list is empty and the
            // scanner gets no ports.
            for (i in portRangeStart .. portRangeEnd) {
                availablePorts.add(i)
            }
            // Shuffle the ports list
            Collections.shuffle(availablePorts)
            Common.printTestLog("Port Ranges Shuffle: $availablePorts")
            host.scanPortsIperf(serverAddress.hostAddress, availablePorts, object : HostAsyncResponse {
                override fun onPortOpenFail(portNumber: Int) {
                    Common.printTestLog("onPortOpenFail $portNumber")
                }

                override fun onPortOpenFail(portNumber: Int, ex: Exception) {
                    Common.printTestLog("onPortOpenFail $portNumber")
                }

                override fun onPortOpenSuccess(portNumber: Int) {
                    // Iperf test runs on the first open port
                    Common.printTestLog("Port Number: $portNumber")
                    uniquePortsList.add(portNumber)
                    // Later open ports reported before the scan stops still reach this callback,
                    // but they only grow the list.
                    if (uniquePortsList.size == 1) {
                        Common.printTestLog("Host Address Iperf: ${serverAddress.hostAddress}")
                        Common.printTestLog("Port number Iperf: $portNumber")
                        // Stop open port execution.
                        host.stopIperfExecution(true)

                        // Initializing a Thread
                        val iperfThread: Thread =
                            object : Thread() {
                                // run() blocks for the whole test, so it runs on a dedicated
                                // thread instead of the scan callback's thread.
                                override fun run() {
                                    try {

                                        // Iperf Client Initialization and Parameters
                                        iperf3 = Iperf3()
                                            .newTest()
                                        // reverse(true) makes the server send and the device
                                        // receive, which is why iperfResult reads sum_received.
                                        // The JSON goes to path, the same file that iperfResult
                                        // reads.
                                        iperf3!!.defaults()
                                            .androidDefaults(AndroidDefaults(atomManager.context))
                                            // the 'c' flag indicates client Iperf3
                                            .role('c')
                                            .hostname(serverAddress.hostAddress)
                                            .port(portNumber)
                                            .duration(5)
                                            .connectTimeout(30)
                                            .reverse(true)
                                            .logFile(path)
                                            .jsonOutput(true)
                                            .run()
                                        // iperfResult starts only if run() returns without throwing.
                                        // free() runs in finally either way.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            // This is launched in a new scope, so it is not
                                            // cancelled with anything here. free() in finally may
                                            // run before or while it executes, which does not
                                            // matter because iperfResult uses only the file and
                                            // the passed values, not iperf3.
                                            iperfResult(path, sessionIdWhenIperfStarts, iperfTestStartTime, serverAddress, portNumber)
                                        }
                                    } catch (ie: IperfException) {
                                        ie.printStackTrace()

                                    } catch (e: Exception) {
                                        e.printStackTrace()

                                    } finally {
                                        // Releasing the resources of Iperf3 class.
                                        iperf3?.free()
                                    }
                                }
                            }
                        // Starting the thread
                        iperfThread.start()
                    }
                }

                // The failure is logged only while no open port has been found.
                override fun onSinglePortFail() {
                    if (uniquePortsList.size < 1) {
                        Common.printTestLog("onSinglePortFail")
                    }
                }

                // Only logs; the test itself is started from onPortOpenSuccess.
                override fun processFinish(output: Boolean) {
                    Common.printTestLog("processFinish $output")
                }
            })
        } catch (ex: Exception) {
        }
    }

    /**
     * Validate iperf test
     */

    private suspend fun validateIperfTest(sessionIdWhenIperfStarts: String) {
        // Only UnknownHostException is caught here; other exceptions propagate to the coroutine
        // launched in performIperfTest.
        try {
            //local iperf start time
            val iperfTestStartTime = Common.getCurrentTime(Calendar.getInstance())
            //Ensure the sessionId is non-empty and still the current one before proceeding
            if (sessionIdWhenIperfStarts.isEmpty() || sessionIdWhenIperfStarts != ConnectionDetails.getConnectionDetails().sessionId) {
                // Checked first, so a session change during the 8-second delay cancels the test
                // before any file or network work.
                return
            }
            //Check or validate Iperf Client Server IP address
            if (TextUtils.isEmpty(ConnectionDetails.getConnectionDetails().iperfClientIp)) {
                Common.printTestLog("iPerf Client IP is empty")
                return
            }
            // Both a non-empty client IP and an active client status are required before anything
            // else runs.
            if (!ConnectionDetails.getConnectionDetails().isIperfClientStatus) {
                Common.printTestLog("iPerf Client status is not active")
                return
            }
            // The path is fixed, so each run reuses the same file. Deleting it first means the
            // file read later holds only this run's client output.
            val path = atomManager.context.cacheDir.toString() + "/iperf_result.txt"
            // Delete file if it already exists
            try {
                // File.delete returns false rather than throwing when the file does not exist.
                File(path).delete()
            } catch (e: Exception) {
            }
            //Make Server Address from the IP Address
            withContext(Dispatchers.IO) {
                // getByName may perform a DNS lookup, which is why this runs on Dispatchers.IO; an
                // IP literal is parsed without a lookup.
                val serverAddress = InetAddress.getByName(ConnectionDetails.getConnectionDetails().iperfClientIp)
                Common.printTestLog("Host name iperf ${serverAddress.hostName}")
                Common.printTestLog("Host Address iperf ${serverAddress.hostAddress}")
                // This returns once scanPortsIperf returns, while the test itself may still be
                // running on its own thread.
                iperfTest(path, serverAddress, iperfTestStartTime, sessionIdWhenIperfStarts)
            }
        } catch (ex: UnknownHostException) {

        }
    }


    /**
     * To start iPerf test
     */
    fun performIperfTest() {
        try {
            // Fire-and-forget: the call returns at once and the caller cannot cancel the test. The
            // try only covers launching the coroutine, not the work inside it.
            CoroutineScope(Dispatchers.IO).launch {
                Common.printTestLog("Performing Iperf test")
                //session Id when iperf starts
               val sessionIdWhenIperfStarts = ConnectionDetails.getConnectionDetails().sessionId
                // Initial delay before testing the network speed
                delay(8000)
                // The sessionId captured before the delay is passed on, so a reconnect that
                // changes the session during the delay makes validation return without testing.
                validateIperfTest(sessionIdWhenIperfStarts)
            }
        } catch (e: Exception) {
        }
    }
}
