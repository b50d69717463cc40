/*
 * Supplies the AppDatabase by resolving an Android Context and passing it to
 * AppModule.provideAppDatabase. Every DAO factory in this package asks for the database through a
 * provider of this type, so this binding decides which database they all work against.
 */
package code.di;

import android.content.Context;

import code.data.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideDbFactory implements Factory<AppDatabase> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private AppModule_ProvideDbFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    return provideDb(module, contextProvider.get());
  }

  public static AppModule_ProvideDbFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideDbFactory(module, contextProvider);
  }

  public static AppDatabase provideDb(AppModule instance, Context context) {
    // checkNotNullFromProvides turns a null database from the module into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAppDatabase(context));
  }
}
