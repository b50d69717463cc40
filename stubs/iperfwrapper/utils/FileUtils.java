// Stand-in for the iperf3 JNI wrapper (iperfwrapper, not published), whose native iperf3 client needs a device and an iperf server:
// file helpers.
package iperfwrapper.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {
    }

    /** The file's text, or "" when it does not exist. */
    public static String readFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) return "";
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
