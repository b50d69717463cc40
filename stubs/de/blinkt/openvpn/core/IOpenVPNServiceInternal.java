// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// service's binder interface (AIDL in the engine).
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        /**
         * Binders from another process give null here, where generated AIDL stubs return a proxy.
         */
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            return binder instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
