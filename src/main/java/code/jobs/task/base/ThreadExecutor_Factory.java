/*
 * Supplies ThreadExecutor objects to Dagger: one shared factory hands out a new executor on every
 * get or create call.
 */
package code.jobs.task.base;

import dagger.internal.Factory;

public final class ThreadExecutor_Factory implements Factory<ThreadExecutor> {

  public static ThreadExecutor_Factory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static ThreadExecutor create() {
    return new ThreadExecutor();
  }

  @Override
  public ThreadExecutor get() {
    return create();
  }

  /**
   * The JVM builds the shared factory only when getInstance first runs.
   */
  private static final class InstanceHolder {
    private final static ThreadExecutor_Factory instance=new ThreadExecutor_Factory();

    static ThreadExecutor_Factory getInstance() {
      return instance;
    }
  }
}
