/*
 * Supplies FilesPCPresenter instances to Dagger from one Api provider that is read again on every
 * get(). newInstance is static, so a caller that already holds an Api can build the presenter
 * without a provider.
 */
package code.ui.main_section_manager.filesTransferOnPC;

import code.network.api.Api;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds FilesPCPresenter by constructor injection; every get() builds a new one.
 */
public final class FilesPCPresenter_Factory implements Factory<FilesPCPresenter> {
  private final Provider<Api> apiProvider;

  private FilesPCPresenter_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FilesPCPresenter get() {
    return newInstance(apiProvider.get());
  }

  public static FilesPCPresenter_Factory create(Provider<Api> apiProvider) {
    return new FilesPCPresenter_Factory(apiProvider);
  }

  public static FilesPCPresenter newInstance(Api api) {
    return new FilesPCPresenter(api);
  }
}
