/*
 * Callbacks a host gives to SD card permission handling: a fragment transaction, the package
 * manager, launching an intent for a result, and outcomes keyed by request code.
 */
package code.utils.managers;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentTransaction;

public interface ISdCardPermission {

	FragmentTransaction getFragmentTransaction();

	PackageManager getPackageManager();

	void startForResult(Intent intent, int requestPermissionRequestCode);

	void onPermissionRequested(int requestPermissionRequestCode);

	void onPermissionDenied(int requestPermissionRequestCode);
}
