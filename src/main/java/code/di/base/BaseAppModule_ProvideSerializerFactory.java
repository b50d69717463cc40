/*
 * Binds the Serializer interface to a GsonSerializer for the graph. get() first takes a
 * GsonSerializer from its provider, then lets the module's provideSerializer turn it into the
 * Serializer that injection sites receive. Code that asks for Serializer thus never names Gson.
 */
package code.di.base;

import android.content.Context;

import code.network.serialization.GsonSerializer;
import code.network.serialization.Serializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provider for the module's serializer: the Gson serializer handed in, under its Serializer type.
 */
public final class BaseAppModule_ProvideSerializerFactory<T extends Context> implements Factory<Serializer> {
  private final BaseAppModule<T> module;

  /**
   * Queried once per get(); its scope decides whether every Serializer shares one GsonSerializer.
   */
  private final Provider<GsonSerializer> jsonSerializerProvider;

  private BaseAppModule_ProvideSerializerFactory(BaseAppModule<T> module,
      Provider<GsonSerializer> jsonSerializerProvider) {
    this.module = module;
    this.jsonSerializerProvider = jsonSerializerProvider;
  }

  public static <T extends Context> BaseAppModule_ProvideSerializerFactory<T> create(
      BaseAppModule<T> module, Provider<GsonSerializer> jsonSerializerProvider) {
    return new BaseAppModule_ProvideSerializerFactory<>(module, jsonSerializerProvider);
  }

  public static <T extends Context> Serializer provideSerializer(BaseAppModule<T> instance,
      GsonSerializer jsonSerializer) {
    // A null from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideSerializer(jsonSerializer));
  }

  @Override
  public Serializer get() {
    return provideSerializer(module, jsonSerializerProvider.get());
  }
}
