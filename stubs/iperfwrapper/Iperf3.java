// Stand-in for the iperf3 JNI wrapper (iperfwrapper, not published), whose native iperf3 client needs a device and an iperf server:
// the client test. run() does what a reverse-mode client measures: it connects to the server's
// port, reads for the test's duration and writes the received rate in iperf3's JSON form to the
// log file.
package iperfwrapper;

import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class Iperf3 {
    private AndroidDefaults defaults;
    private char role = 'c';
    private String hostname;
    private int port = 5201;
    private int durationSeconds = 10;
    private int connectTimeoutSeconds = 30;
    private boolean reverse;
    private String logFile;
    private boolean jsonOutput;

    public Iperf3 newTest() { return this; }
    public Iperf3 defaults() { return this; }
    public Iperf3 androidDefaults(AndroidDefaults defaults) { this.defaults = defaults; return this; }
    public Iperf3 role(char role) { this.role = role; return this; }
    public Iperf3 hostname(String hostname) { this.hostname = hostname; return this; }
    public Iperf3 port(int port) { this.port = port; return this; }
    public Iperf3 duration(int seconds) { this.durationSeconds = seconds; return this; }
    public Iperf3 connectTimeout(int seconds) { this.connectTimeoutSeconds = seconds; return this; }
    public Iperf3 reverse(boolean reverse) { this.reverse = reverse; return this; }
    public Iperf3 logFile(String path) { this.logFile = path; return this; }
    public Iperf3 jsonOutput(boolean json) { this.jsonOutput = json; return this; }

    public Iperf3 run() throws IperfException {
        if (role != 'c' || hostname == null) throw new IperfException("Only a client test with a host can run", null);
        long received = 0;
        long start = System.nanoTime();
        long end = start + durationSeconds * 1_000_000_000L;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(hostname, port), connectTimeoutSeconds * 1000);
            socket.setSoTimeout(1000);
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[64 * 1024];
            while (System.nanoTime() < end) {
                int n;
                try {
                    n = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (n < 0) break;
                received += n;
            }
        } catch (Exception e) {
            throw new IperfException("iperf3 test failed", e);
        }
        double seconds = Math.max((System.nanoTime() - start) / 1e9, 1e-3);
        double bitsPerSecond = received * 8 / seconds;
        if (logFile != null) {
            try (FileWriter writer = new FileWriter(logFile)) {
                writer.write(jsonOutput
                        ? "{\"end\":{\"sum_received\":{\"bytes\":" + received + ",\"seconds\":" + seconds + ",\"bits_per_second\":" + bitsPerSecond + "}}}"
                        : "receiver " + bitsPerSecond + " bits/sec\n");
            } catch (Exception e) {
                throw new IperfException("iperf3 could not write " + logFile, e);
            }
        }
        return this;
    }

    public void free() {
    }
}
