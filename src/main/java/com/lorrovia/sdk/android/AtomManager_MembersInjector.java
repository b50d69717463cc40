/*
 * Dagger members injector that fills five fields of an AtomManager from providers. injectMembers
 * asks each provider for one value per call and stores it through the matching static inject
 * method. The order is fixed: traffic tracker, shield manager, WireGuard configuration,
 * repository, then VPN repository. The static methods write the fields directly, so those fields
 * must be reachable from this package, and each method can also be called alone to set a single
 * dependency. create is a static factory that only calls the constructor with the same providers.
 */
package com.lorrovia.sdk.android;

import com.lorrovia.sdk.android.common.SessionTrafficTracker;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.data.remote.AtomVPNRepository;
import com.lorrovia.sdk.android.shield.AtomShieldManager;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AtomManager_MembersInjector implements MembersInjector<AtomManager> {
  // Providers are held instead of instances, so each injectMembers call resolves its values at
  // injection time. Whether a value is new or shared depends on how the provider is scoped.
  private final Provider<SessionTrafficTracker> sessionTrafficTrackerProvider;

  private final Provider<AtomShieldManager> atomShieldManagerProvider;

  private final Provider<WireGuardVPNConfiguration> wireGuardVPNConfigurationProvider;

  private final Provider<AtomRepository> atomRepositoryProvider;

  private final Provider<AtomVPNRepository> atomVPNRepositoryProvider;

  public AtomManager_MembersInjector(
      Provider<SessionTrafficTracker> sessionTrafficTrackerProvider,
      Provider<AtomShieldManager> atomShieldManagerProvider,
      Provider<WireGuardVPNConfiguration> wireGuardVPNConfigurationProvider,
      Provider<AtomRepository> atomRepositoryProvider,
      Provider<AtomVPNRepository> atomVPNRepositoryProvider) {
    this.sessionTrafficTrackerProvider = sessionTrafficTrackerProvider;
    this.atomShieldManagerProvider = atomShieldManagerProvider;
    this.wireGuardVPNConfigurationProvider = wireGuardVPNConfigurationProvider;
    this.atomRepositoryProvider = atomRepositoryProvider;
    this.atomVPNRepositoryProvider = atomVPNRepositoryProvider;
  }

  public static MembersInjector<AtomManager> create(
      Provider<SessionTrafficTracker> sessionTrafficTrackerProvider,
      Provider<AtomShieldManager> atomShieldManagerProvider,
      Provider<WireGuardVPNConfiguration> wireGuardVPNConfigurationProvider,
      Provider<AtomRepository> atomRepositoryProvider,
      Provider<AtomVPNRepository> atomVPNRepositoryProvider) {
    // Takes the same five providers in the same order as the constructor; swapping two of the same
    // shape would not be caught.
    return new AtomManager_MembersInjector(sessionTrafficTrackerProvider, atomShieldManagerProvider, wireGuardVPNConfigurationProvider, atomRepositoryProvider, atomVPNRepositoryProvider);
  }

  @Override
  public void injectMembers(AtomManager instance) {
    // Values are resolved and assigned one after another. If a later provider throws, the fields
    // before it are already set and the rest keep their old values.
    injectSessionTrafficTracker(instance, sessionTrafficTrackerProvider.get());
    injectAtomShieldManager(instance, atomShieldManagerProvider.get());
    injectWireGuardVPNConfiguration(instance, wireGuardVPNConfigurationProvider.get());
    injectAtomRepository(instance, atomRepositoryProvider.get());
    injectAtomVPNRepository(instance, atomVPNRepositoryProvider.get());
  }

  public static void injectSessionTrafficTracker(AtomManager instance,
      SessionTrafficTracker sessionTrafficTracker) {
    instance.sessionTrafficTracker = sessionTrafficTracker;
  }

  public static void injectAtomShieldManager(AtomManager instance,
      AtomShieldManager atomShieldManager) {
    instance.atomShieldManager = atomShieldManager;
  }

  public static void injectWireGuardVPNConfiguration(AtomManager instance,
      WireGuardVPNConfiguration wireGuardVPNConfiguration) {
    instance.wireGuardVPNConfiguration = wireGuardVPNConfiguration;
  }

  // Assigns the field directly, with no null check, so whatever the provider returned is stored.
  public static void injectAtomRepository(AtomManager instance, AtomRepository atomRepository) {
    instance.atomRepository = atomRepository;
  }

  public static void injectAtomVPNRepository(AtomManager instance,
      AtomVPNRepository atomVPNRepository) {
    instance.atomVPNRepository = atomVPNRepository;
  }
}
