/*
 * Stateless Dagger factory for CleanerTutorialImpl. create returns one shared factory, which the
 * holder class creates on its first use, while get and newInstance build a new tutorial on every
 * call.
 */
package code.ui.tutorial.cleaner;

import dagger.internal.Factory;

/**
 * A {@link Factory} for creating instances of {@link code.ui.tutorial.cleaner.CleanerTutorialImpl} objects.
 */
public final class CleanerTutorialImpl_Factory implements Factory<CleanerTutorialImpl> {

  @Override
  public CleanerTutorialImpl get() {
    return CleanerTutorialImpl_Factory.newInstance();
  }

  public static CleanerTutorialImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CleanerTutorialImpl newInstance() {
    return new CleanerTutorialImpl();
  }

  private static final class InstanceHolder {
    private static final CleanerTutorialImpl_Factory INSTANCE = new CleanerTutorialImpl_Factory();
  }
}
