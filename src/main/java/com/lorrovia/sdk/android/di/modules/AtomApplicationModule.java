/*
 * Dagger module that exposes one Application, passed in at construction, as both Application and
 * Context. Both bindings are scoped to the component, so every injection site shares them.
 */
package com.lorrovia.sdk.android.di.modules;

import android.app.Application;
import android.content.Context;
import com.lorrovia.sdk.android.di.scopes.Singleton;
import dagger.Module;
import dagger.Provides;

/** Supplies the application and its context to the SDK component. */
@Module
public final class AtomApplicationModule {
    private final Application application;

    public AtomApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Application application() {
        return application;
    }

    @Provides
    @Singleton
    Context context() {
        // Provides the application-level context, so anything injected with a Context never holds
        // an activity.
        return application.getApplicationContext();
    }
}
