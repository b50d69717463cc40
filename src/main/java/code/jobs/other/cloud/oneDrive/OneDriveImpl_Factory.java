/*
 * Builds OneDriveImpl from a Context alone: each get() resolves the context and constructs a new
 * OneDriveImpl, keeping nothing between calls.
 */
package code.jobs.other.cloud.oneDrive;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OneDriveImpl_Factory implements Factory<OneDriveImpl> {
  private final Provider<Context> contextProvider;

  private OneDriveImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OneDriveImpl get() {
    return newInstance(contextProvider.get());
  }

  public static OneDriveImpl_Factory create(Provider<Context> contextProvider) {
    return new OneDriveImpl_Factory(contextProvider);
  }

  /**
   * Direct construction for callers already holding a Context.
   */
  public static OneDriveImpl newInstance(Context context) {
    return new OneDriveImpl(context);
  }
}
