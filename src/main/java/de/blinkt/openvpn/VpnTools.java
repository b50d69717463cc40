/*
 * Measures round-trip time to a host by running the system ping binary once and parsing the time
 * from its output. The four log methods have empty bodies.
 */
package de.blinkt.openvpn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VpnTools {
    public static int ping(String domain) throws Throwable {
        // Host passed as a single argument so it cannot add ping options
        String[] cmd = {"/system/bin/ping", "-c", "1", "-W", "1", String.valueOf(domain)};
        // Only standard output is read, until ping closes it, and the exit code is never checked.
        Process ping = Runtime.getRuntime().exec(cmd);
        BufferedReader input = new BufferedReader(new InputStreamReader(ping.getInputStream()));
        char[] stuff = new char[4096];
        StringBuffer out = new StringBuffer();
        while (true) {
            int nread = input.read(stuff);
            // read returns -1 at end of stream, and 0 is treated as the end too.
            if (nread <= 0) {
                break;
            }
            out.append(stuff, 0, nread);
        }
        input.close();
        String result = out.toString();
        // The pattern captures up to five digits after "time=", so "time=12.3 ms" yields 12, whole
        // milliseconds with the fraction dropped. With no match the result is -1. If no digit
        // follows "time=", the group is empty and parseInt throws NumberFormatException.
        Matcher m = Pattern.compile("time=(\\d{0,5})").matcher(result);
        if (!m.find()) {
            return -1;
        }
        return Integer.parseInt(m.group(1));
    }

    public static void logInfo(String m, String s) {
    }

    public static void logDebug(String m, String s) {
    }

    public static void logWarning(String m, String s) {
    }

    public static void logError(String m, String s, Throwable e) {
    }
}
