/*
 * Contract for an object that is both an IActivityOrFragment and an IPermissionDialog. It exposes
 * a LifecycleOwner, takes one listener for activity results (two Integers and an Intent) and one
 * for permission results (an Integer, a String array and an int array), and accepts another
 * IPermissionDialog.
 */
package code.utils.permissions;

import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

import code.utils.interfaces.IActivityOrFragment;
import code.utils.interfaces.IPermissionDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public interface IPermissionManager extends IActivityOrFragment, IPermissionDialog {
    LifecycleOwner getLifecycleOwner();

    void setOnActivityResultListener(Function3<? super Integer, ? super Integer, ? super Intent, Unit> function3);

    void setOnRequestPermissionsResultListener(Function3<? super Integer, ? super String[], ? super int[], Unit> function3);

    void setPermissionDialog(IPermissionDialog iPermissionDialog);
}
