/*
 * Dagger factory for RestClient, which has no dependencies. A single factory instance, created
 * lazily by the holder class, serves every create call, while each get builds a new client.
 */
package code.network.api;

import dagger.internal.Factory;

public final class RestClient_Factory implements Factory<RestClient> {
  @Override
  public RestClient get() {
    return newInstance();
  }

  public static RestClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RestClient newInstance() {
    return new RestClient();
  }

  private static final class InstanceHolder {
    static final RestClient_Factory INSTANCE = new RestClient_Factory();
  }
}
