package com.lorrovia.sdk.android.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.inject.Qualifier;

/** Marks the network objects used through the tunnel. */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface AtomPostVPN {
}
