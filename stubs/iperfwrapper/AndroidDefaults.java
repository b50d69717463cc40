// Stand-in for the iperf3 JNI wrapper (iperfwrapper, not published), whose native iperf3 client needs a device and an iperf server:
// where the test keeps its temporary files.
package iperfwrapper;

import android.content.Context;
import java.io.File;

public class AndroidDefaults {
    private final File tempDir;

    public AndroidDefaults(Context context) {
        tempDir = context.getCacheDir();
    }

    public File getTempDir() {
        return tempDir;
    }
}
