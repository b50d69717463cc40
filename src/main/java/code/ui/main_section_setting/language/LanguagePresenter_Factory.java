/*
 * Creates LanguagePresenter objects, which take no dependencies; get builds a new one on each
 * call.
 */
package code.ui.main_section_setting.language;

import dagger.internal.Factory;

public final class LanguagePresenter_Factory implements Factory<LanguagePresenter> {
  @Override
  public LanguagePresenter get() {
    return newInstance();
  }

  public static LanguagePresenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LanguagePresenter newInstance() {
    return new LanguagePresenter();
  }

  /**
   * The JVM loads this class on the first create call and initializes a class only once, so all
   * callers share this one factory without locking.
   */
  private static final class InstanceHolder {
    static final LanguagePresenter_Factory INSTANCE = new LanguagePresenter_Factory();
  }
}
