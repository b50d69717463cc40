/*
 * Declares a singleton-scoped injection component with two entry points, one filling an
 * AtomManager and one taking a VpnStateService.
 */
package com.lorrovia.sdk.android.di.component;

import com.lorrovia.sdk.android.AtomManager;
import com.lorrovia.sdk.android.di.scopes.Singleton;

import org.strongswan.android.logic.VpnStateService;

@Singleton
public interface AtomSDKComponent {
    void injectAtom(AtomManager atomManager);
    void injectSessionTrafficTracker(VpnStateService vpnStateService);
}
