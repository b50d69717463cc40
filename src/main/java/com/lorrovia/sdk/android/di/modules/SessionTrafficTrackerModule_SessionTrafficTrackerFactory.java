/*
 * Dagger factory that builds a SessionTrafficTracker by calling the module's provider method with
 * a Context taken from contextProvider. The constructor and create only store their arguments, so
 * nothing is built until get. The static sessionTrafficTracker lets the module be called directly,
 * and checkNotNullFromProvides turns a null return from the module into an exception.
 */
package com.lorrovia.sdk.android.di.modules;

import android.content.Context;
import com.lorrovia.sdk.android.common.SessionTrafficTracker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger factory for SessionTrafficTrackerModule.sessionTrafficTracker, as its sibling factories. */
public final class SessionTrafficTrackerModule_SessionTrafficTrackerFactory implements Factory<SessionTrafficTracker> {
  private final SessionTrafficTrackerModule module;

  private final Provider<Context> contextProvider;

  public SessionTrafficTrackerModule_SessionTrafficTrackerFactory(SessionTrafficTrackerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionTrafficTracker get() {
    // Each get resolves the context and calls the module again, so this factory on its own yields
    // a new tracker per call.
    return sessionTrafficTracker(module, contextProvider.get());
  }

  public static SessionTrafficTrackerModule_SessionTrafficTrackerFactory create(SessionTrafficTrackerModule module, Provider<Context> contextProvider) {
    return new SessionTrafficTrackerModule_SessionTrafficTrackerFactory(module, contextProvider);
  }

  public static SessionTrafficTracker sessionTrafficTracker(SessionTrafficTrackerModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.sessionTrafficTracker(context));
  }
}
