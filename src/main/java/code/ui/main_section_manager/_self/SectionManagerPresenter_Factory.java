/*
 * Supplies SectionManagerPresenter instances to Dagger. create() keeps a CloudHelper provider, and
 * get() takes one helper from it and passes it to newInstance, which calls the constructor.
 */
package code.ui.main_section_manager._self;

import code.jobs.other.cloud.CloudHelper;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds SectionManagerPresenter by constructor injection; every get() builds a new one.
 */
public final class SectionManagerPresenter_Factory implements Factory<SectionManagerPresenter> {
  private final Provider<CloudHelper> cloudHelperProvider;

  private SectionManagerPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public SectionManagerPresenter get() {
    // The helper is fetched on each call, so its binding decides whether presenters share it.
    return newInstance(cloudHelperProvider.get());
  }

  public static SectionManagerPresenter_Factory create(Provider<CloudHelper> cloudHelperProvider) {
    return new SectionManagerPresenter_Factory(cloudHelperProvider);
  }

  public static SectionManagerPresenter newInstance(CloudHelper cloudHelper) {
    return new SectionManagerPresenter(cloudHelper);
  }
}
