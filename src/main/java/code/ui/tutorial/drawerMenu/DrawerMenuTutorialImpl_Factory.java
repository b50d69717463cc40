/*
 * Supplies DrawerMenuTutorialImpl instances, which need no dependencies. create() returns one
 * shared factory object, while get() and newInstance() each build a new instance.
 */
package code.ui.tutorial.drawerMenu;

import dagger.internal.Factory;

public final class DrawerMenuTutorialImpl_Factory
    implements Factory<DrawerMenuTutorialImpl> {
  @Override
  public DrawerMenuTutorialImpl get() {
    return newInstance();
  }

  public static DrawerMenuTutorialImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DrawerMenuTutorialImpl newInstance() {
    return new DrawerMenuTutorialImpl();
  }

  /**
   * The holder class loads on the first create() call, when the single factory is built.
   */
  private static final class InstanceHolder {
    private static final DrawerMenuTutorialImpl_Factory INSTANCE =
        new DrawerMenuTutorialImpl_Factory();
  }
}
