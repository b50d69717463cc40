/*
 * Builds the object graph that supplies an AtomManager with its collaborators. A Builder collects
 * five modules, requires only the application module, creates default instances of the other four,
 * and passes all five to AtomSDKComponentImpl. That implementation wires every binding once in
 * initialize as a chain of caching providers. An Android context feeds a Moshi-based Retrofit
 * stack for AtomApi and two Gson-based Retrofit stacks for the pre- and post-VPN APIs. injectAtom
 * then draws on those providers, plus freshly built repository and shield objects, to set an
 * AtomManager's members.
 */
package com.lorrovia.sdk.android.di.component;

import android.content.Context;

import com.lorrovia.core.authentication.UserAgentInterceptor;
import com.lorrovia.sdk.android.AtomManager;
import com.lorrovia.sdk.android.AtomManager_MembersInjector;
import com.lorrovia.sdk.android.common.SessionTrafficTracker;
import com.lorrovia.sdk.android.data.AtomApi;
import com.lorrovia.sdk.android.data.AtomPostVpnApi;
import com.lorrovia.sdk.android.data.AtomPreVPNApi;
import com.lorrovia.sdk.android.data.remote.AtomApiDataSource;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.data.remote.AtomVPNApiDatasource;
import com.lorrovia.sdk.android.data.remote.AtomVPNRepository;
import com.lorrovia.sdk.android.di.modules.AtomApiModule;
import com.lorrovia.sdk.android.di.modules.AtomApiModule_AtomApiDataSourceFactory;
import com.lorrovia.sdk.android.di.modules.AtomApiModule_AtomApiFactory;
import com.lorrovia.sdk.android.di.modules.AtomApplicationModule;
import com.lorrovia.sdk.android.di.modules.AtomApplicationModule_ContextFactory;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule_CacheFactory;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule_CacheFileFactory;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule_HttpLoggingInterceptorFactory;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule_InterceptorFactory;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule_LoggerFactory;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule_MoshiConverterFactoryFactory;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule_OkHttpClientFactory;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule_RetrofitFactory;
import com.lorrovia.sdk.android.di.modules.AtomNetworkModule_RxJavaCallAdapterFactoryFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvideAtomPostVpnApiFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvideAtomPreVPNApiFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvideAtomVPNApiDatasourceFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvideGsonConverterFactoryFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvideHttpLoggingInterceptorFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvidePostVpnOkHttpClientFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvidePostVpnRetrofitFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvidePreVpnOkHttpClientFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvidePreVpnRetrofitFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvideUserAgentInterceptorFactory;
import com.lorrovia.sdk.android.di.modules.AtomVPNNetworkModule_ProvideVPNLoggerFactory;
import com.lorrovia.sdk.android.di.modules.SessionTrafficTrackerModule;
import com.lorrovia.sdk.android.di.modules.SessionTrafficTrackerModule_SessionTrafficTrackerFactory;
import com.lorrovia.sdk.android.network.ApiInterceptor;
import com.lorrovia.sdk.android.network.ApiInterceptor_Factory;
import com.lorrovia.sdk.android.shield.AtomShieldManager;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.strongswan.android.logic.VpnStateService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Holds no state of its own, and the private constructor means callers can only go through
 * builder().
 */
public final class DaggerAtomSDKComponent {
  private DaggerAtomSDKComponent() {
  }

  /**
   * Each call returns a new Builder, so separate builders yield independent components, each with
   * its own set of singletons.
   */
  public static DaggerAtomSDKComponent.Builder builder() {
    return new DaggerAtomSDKComponent.Builder();
  }

  /**
   * Collects module instances before build(). Setters can be called in any order, and calling one
   * twice keeps the last value.
   */
  public static final class Builder {
    /**
     * This is the only module without a default, and build() fails if it is still null.
     */
    private AtomApplicationModule atomApplicationModule;

    private AtomNetworkModule atomNetworkModule;

    private AtomApiModule atomApiModule;

    private AtomVPNNetworkModule atomVPNNetworkModule;

    private SessionTrafficTrackerModule sessionTrafficTrackerModule;

    private Builder() {
    }

    /**
     * Each setter rejects null at once through checkNotNull, which throws NullPointerException. To
     * get a default module, skip the setter rather than passing null.
     */
    public DaggerAtomSDKComponent.Builder atomApiModule(AtomApiModule atomApiModule) {
      this.atomApiModule = Preconditions.checkNotNull(atomApiModule);
      return this;
    }

    public DaggerAtomSDKComponent.Builder atomApplicationModule(
        AtomApplicationModule atomApplicationModule) {
      this.atomApplicationModule = Preconditions.checkNotNull(atomApplicationModule);
      return this;
    }

    public DaggerAtomSDKComponent.Builder atomNetworkModule(AtomNetworkModule atomNetworkModule) {
      this.atomNetworkModule = Preconditions.checkNotNull(atomNetworkModule);
      return this;
    }

    public DaggerAtomSDKComponent.Builder atomVPNNetworkModule(
        AtomVPNNetworkModule atomVPNNetworkModule) {
      this.atomVPNNetworkModule = Preconditions.checkNotNull(atomVPNNetworkModule);
      return this;
    }

    public DaggerAtomSDKComponent.Builder sessionTrafficTrackerModule(
        SessionTrafficTrackerModule sessionTrafficTrackerModule) {
      this.sessionTrafficTrackerModule = Preconditions.checkNotNull(sessionTrafficTrackerModule);
      return this;
    }

    /**
     * Checks the required module first, then fills each unset module with a new default instance
     * and stores it in the builder. A second build() on the same builder reuses those module
     * objects but creates a new AtomSDKComponentImpl with separate providers.
     */
    public AtomSDKComponent build() {
      // Throws IllegalStateException if atomApplicationModule(...) was never called, because the
      // context and everything derived from it come from that module.
      Preconditions.checkBuilderRequirement(atomApplicationModule, AtomApplicationModule.class);
      if (atomNetworkModule == null) {
        this.atomNetworkModule = new AtomNetworkModule();
      }
      if (atomApiModule == null) {
        this.atomApiModule = new AtomApiModule();
      }
      if (atomVPNNetworkModule == null) {
        this.atomVPNNetworkModule = new AtomVPNNetworkModule();
      }
      if (sessionTrafficTrackerModule == null) {
        this.sessionTrafficTrackerModule = new SessionTrafficTrackerModule();
      }
      // The argument order must match the AtomSDKComponentImpl constructor parameters.
      return new AtomSDKComponentImpl(atomApplicationModule, atomNetworkModule, atomApiModule, atomVPNNetworkModule, sessionTrafficTrackerModule);
    }
  }

  /**
   * Holds one caching provider per binding, so each value behind these fields is created at most
   * once per component, on its first get(). The repository and shield objects from the helper
   * methods below are built anew on every call.
   */
  private static final class AtomSDKComponentImpl implements AtomSDKComponent {
    private final AtomSDKComponentImpl atomSDKComponentImpl = this;

    /**
     * Root of the graph: the session tracker, cache file, ApiInterceptor, user agent interceptor,
     * VPN data source, shield manager and VPN repository all draw on this one context.
     */
    private Provider<Context> contextProvider;

    private Provider<HttpLoggingInterceptor.Logger> loggerProvider;

    private Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

    /**
     * The file is derived from the context and then turned into the Cache that the main OkHttp
     * client uses.
     */
    private Provider<File> cacheFileProvider;

    private Provider<Cache> cacheProvider;

    private Provider<Interceptor> interceptorProvider;

    /**
     * Shared by the main client and both VPN clients, so all three use the same ApiInterceptor
     * instance.
     */
    private Provider<ApiInterceptor> apiInterceptorProvider;

    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<MoshiConverterFactory> moshiConverterFactoryProvider;

    private Provider<RxJavaCallAdapterFactory> rxJavaCallAdapterFactoryProvider;

    private Provider<Retrofit> retrofitProvider;

    private Provider<AtomApi> atomApiProvider;

    private Provider<AtomApiDataSource> atomApiDataSourceProvider;

    /**
     * The pre- and post-VPN stacks below run in parallel. Each has its own OkHttpClient and
     * Retrofit, but both share this user agent interceptor, the VPN logging interceptor and the
     * Gson converter factory.
     */
    private Provider<UserAgentInterceptor> provideUserAgentInterceptorProvider;

    private Provider<HttpLoggingInterceptor.Logger> provideVPNLoggerProvider;

    private Provider<HttpLoggingInterceptor> provideHttpLoggingInterceptorProvider;

    private Provider<OkHttpClient> providePreVpnOkHttpClientProvider;

    private Provider<GsonConverterFactory> provideGsonConverterFactoryProvider;

    private Provider<Retrofit> providePreVpnRetrofitProvider;

    private Provider<AtomPreVPNApi> provideAtomPreVPNApiProvider;

    private Provider<OkHttpClient> providePostVpnOkHttpClientProvider;

    private Provider<Retrofit> providePostVpnRetrofitProvider;

    private Provider<AtomPostVpnApi> provideAtomPostVpnApiProvider;

    private Provider<AtomVPNApiDatasource> provideAtomVPNApiDatasourceProvider;

    private Provider<SessionTrafficTracker> sessionTrafficTrackerProvider;

    private Provider<WireGuardVPNConfiguration> wireGuardVPNConfigurationProvider;

    /**
     * Delegates all wiring to initialize, so every provider field is set before build() returns
     * the component.
     */
    private AtomSDKComponentImpl(AtomApplicationModule atomApplicationModuleParam,
        AtomNetworkModule atomNetworkModuleParam, AtomApiModule atomApiModuleParam,
        AtomVPNNetworkModule atomVPNNetworkModuleParam,
        SessionTrafficTrackerModule sessionTrafficTrackerModuleParam) {
      initialize(atomApplicationModuleParam, atomNetworkModuleParam, atomApiModuleParam, atomVPNNetworkModuleParam, sessionTrafficTrackerModuleParam);

    }

    /**
     * Not cached: each call wraps the single shared AtomApiDataSource in a new AtomRepository.
     */
    private AtomRepository atomRepository() {
      return new AtomRepository(atomApiDataSourceProvider.get());
    }

    /**
     * Each call builds a new AtomShieldManager from the shared context.
     */
    private AtomShieldManager atomShieldManager() {
      return new AtomShieldManager(contextProvider.get());
    }

    /**
     * Each call builds a new AtomVPNRepository, while the data source inside it is shared across
     * calls.
     */
    private AtomVPNRepository atomVPNRepository() {
      return new AtomVPNRepository(contextProvider.get(), provideAtomVPNApiDatasourceProvider.get());
    }

    /**
     * Each factory receives the provider fields it depends on at the moment it is created, so a
     * provider must be assigned above any line that passes it. For example, moving the
     * loggerProvider line below the httpLoggingInterceptorProvider line would hand that factory a
     * null provider. DoubleCheck makes the first get() compute the value, and later calls return
     * that same object.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final AtomApplicationModule atomApplicationModuleParam,
        final AtomNetworkModule atomNetworkModuleParam, final AtomApiModule atomApiModuleParam,
        final AtomVPNNetworkModule atomVPNNetworkModuleParam,
        final SessionTrafficTrackerModule sessionTrafficTrackerModuleParam) {
      // Assigned first because the session tracker, cache file, ApiInterceptor, user agent
      // interceptor and VPN data source all take it.
      this.contextProvider = DoubleCheck.provider(AtomApplicationModule_ContextFactory.create(atomApplicationModuleParam));
      this.sessionTrafficTrackerProvider = DoubleCheck.provider(SessionTrafficTrackerModule_SessionTrafficTrackerFactory.create(sessionTrafficTrackerModuleParam, contextProvider));
      // This factory takes no dependencies, so its position only needs to come before injection.
      this.wireGuardVPNConfigurationProvider = DoubleCheck.provider(WireGuardVPNConfiguration_Factory.create());
      this.loggerProvider = DoubleCheck.provider(AtomNetworkModule_LoggerFactory.create(atomNetworkModuleParam));
      this.httpLoggingInterceptorProvider = DoubleCheck.provider(AtomNetworkModule_HttpLoggingInterceptorFactory.create(atomNetworkModuleParam, loggerProvider));
      this.cacheFileProvider = DoubleCheck.provider(AtomNetworkModule_CacheFileFactory.create(atomNetworkModuleParam, contextProvider));
      // Part of the chain context → cache file → cache → main OkHttp client.
      this.cacheProvider = DoubleCheck.provider(AtomNetworkModule_CacheFactory.create(atomNetworkModuleParam, cacheFileProvider));
      this.interceptorProvider = DoubleCheck.provider(AtomNetworkModule_InterceptorFactory.create(atomNetworkModuleParam));
      this.apiInterceptorProvider = DoubleCheck.provider(ApiInterceptor_Factory.create(contextProvider));
      // Needs the five providers assigned above it: context, logging interceptor, cache, generic
      // interceptor and ApiInterceptor.
      this.okHttpClientProvider = DoubleCheck.provider(AtomNetworkModule_OkHttpClientFactory.create(atomNetworkModuleParam, contextProvider, httpLoggingInterceptorProvider, cacheProvider, interceptorProvider, apiInterceptorProvider));
      this.moshiConverterFactoryProvider = DoubleCheck.provider(AtomNetworkModule_MoshiConverterFactoryFactory.create(atomNetworkModuleParam));
      this.rxJavaCallAdapterFactoryProvider = DoubleCheck.provider(AtomNetworkModule_RxJavaCallAdapterFactoryFactory.create(atomNetworkModuleParam));
      // Joins the main client with the Moshi converter and the RxJava call adapter. AtomApi and
      // then AtomApiDataSource are built on this Retrofit in turn.
      this.retrofitProvider = DoubleCheck.provider(AtomNetworkModule_RetrofitFactory.create(atomNetworkModuleParam, okHttpClientProvider, moshiConverterFactoryProvider, rxJavaCallAdapterFactoryProvider));
      this.atomApiProvider = DoubleCheck.provider(AtomApiModule_AtomApiFactory.create(atomApiModuleParam, retrofitProvider));
      this.atomApiDataSourceProvider = DoubleCheck.provider(AtomApiModule_AtomApiDataSourceFactory.create(atomApiModuleParam, atomApiProvider));
      // The VPN stacks start here and reuse contextProvider and apiInterceptorProvider from above,
      // so those lines must stay earlier.
      this.provideVPNLoggerProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvideVPNLoggerFactory.create(atomVPNNetworkModuleParam));
      this.provideHttpLoggingInterceptorProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvideHttpLoggingInterceptorFactory.create(atomVPNNetworkModuleParam, provideVPNLoggerProvider));
      this.provideUserAgentInterceptorProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvideUserAgentInterceptorFactory.create(atomVPNNetworkModuleParam, contextProvider));
      // This client and the post-VPN client take the same three interceptor providers, so both
      // hold identical interceptor instances.
      this.providePreVpnOkHttpClientProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvidePreVpnOkHttpClientFactory.create(atomVPNNetworkModuleParam, provideHttpLoggingInterceptorProvider, apiInterceptorProvider, provideUserAgentInterceptorProvider));
      this.provideGsonConverterFactoryProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvideGsonConverterFactoryFactory.create(atomVPNNetworkModuleParam));
      this.providePreVpnRetrofitProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvidePreVpnRetrofitFactory.create(atomVPNNetworkModuleParam, providePreVpnOkHttpClientProvider, provideGsonConverterFactoryProvider));
      this.provideAtomPreVPNApiProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvideAtomPreVPNApiFactory.create(atomVPNNetworkModuleParam, providePreVpnRetrofitProvider));
      this.providePostVpnOkHttpClientProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvidePostVpnOkHttpClientFactory.create(atomVPNNetworkModuleParam, provideHttpLoggingInterceptorProvider, apiInterceptorProvider, provideUserAgentInterceptorProvider));
      this.providePostVpnRetrofitProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvidePostVpnRetrofitFactory.create(atomVPNNetworkModuleParam, providePostVpnOkHttpClientProvider, provideGsonConverterFactoryProvider));
      this.provideAtomPostVpnApiProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvideAtomPostVpnApiFactory.create(atomVPNNetworkModuleParam, providePostVpnRetrofitProvider));
      // Needs the context and both the pre- and post-VPN API providers, so it comes last.
      this.provideAtomVPNApiDatasourceProvider = DoubleCheck.provider(AtomVPNNetworkModule_ProvideAtomVPNApiDatasourceFactory.create(atomVPNNetworkModuleParam, contextProvider, provideAtomPreVPNApiProvider, provideAtomPostVpnApiProvider));
    }

    /**
     * Sets five AtomManager members and returns the same instance. The session tracker and
     * WireGuard configuration are component-wide singletons, while the shield manager and both
     * repositories are new on each call. Two injected AtomManagers therefore share the tracker and
     * configuration but hold separate repositories.
     */
    private AtomManager injectAtomManager(AtomManager instance) {
      // The first get() creates the tracker, and the context with it, and later injections reuse
      // it.
      AtomManager_MembersInjector.injectSessionTrafficTracker(instance, sessionTrafficTrackerProvider.get());
      AtomManager_MembersInjector.injectAtomShieldManager(instance, atomShieldManager());
      AtomManager_MembersInjector.injectWireGuardVPNConfiguration(instance, wireGuardVPNConfigurationProvider.get());
      // The first call resolves the whole main network chain: context, cache, OkHttp client,
      // Retrofit, AtomApi, then the data source.
      AtomManager_MembersInjector.injectAtomRepository(instance, atomRepository());
      // The first call likewise resolves both the pre- and post-VPN stacks and their shared
      // interceptors.
      AtomManager_MembersInjector.injectAtomVPNRepository(instance, atomVPNRepository());
      return instance;
    }

    @Override
    public void injectAtom(AtomManager atomManager) {
      // The returned instance is discarded because the argument is modified in place.
      injectAtomManager(atomManager);
    }

    // VpnStateService has no members to inject.
    @Override
    public void injectSessionTrafficTracker(VpnStateService vpnStateService) {
    }
  }
}
