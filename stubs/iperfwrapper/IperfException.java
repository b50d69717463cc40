// Stand-in for the iperf3 JNI wrapper (iperfwrapper, not published), whose native iperf3 client needs a device and an iperf server:
// a failed test.
package iperfwrapper;

public class IperfException extends Exception {
    public IperfException(String message, Throwable cause) {
        super(message, cause);
    }
}
