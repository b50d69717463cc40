/*
 * Supplies GsonSerializer objects via a Dagger Factory with no inputs. create() returns one shared
 * factory instance, and each get() builds a new serializer.
 */
package code.network.serialization;

import dagger.internal.Factory;

public final class GsonSerializer_Factory implements Factory<GsonSerializer> {
  @Override
  public GsonSerializer get() {
    return newInstance();
  }

  public static GsonSerializer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GsonSerializer newInstance() {
    return new GsonSerializer();
  }

  private static final class InstanceHolder {
    private static final GsonSerializer_Factory INSTANCE = new GsonSerializer_Factory();
  }
}
