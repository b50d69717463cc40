/*
 * Supplies WireGuardVPNConfiguration objects for Dagger; the factory needs no inputs, so one
 * shared factory instance serves every caller of create.
 */
package com.lorrovia.sdk.android.wireguard;

import dagger.internal.Factory;

public final class WireGuardVPNConfiguration_Factory implements Factory<WireGuardVPNConfiguration> {
  @Override
  public WireGuardVPNConfiguration get() {
    return newInstance();
  }

  public static WireGuardVPNConfiguration_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WireGuardVPNConfiguration newInstance() {
    return new WireGuardVPNConfiguration();
  }

  /**
   * The holder class delays building the shared factory until create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    private static final WireGuardVPNConfiguration_Factory INSTANCE = new WireGuardVPNConfiguration_Factory();
  }
}
