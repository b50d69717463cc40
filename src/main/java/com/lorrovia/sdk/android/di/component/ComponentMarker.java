/*
 * Declares an empty final class that has no fields or methods.
 */
package com.lorrovia.sdk.android.di.component;

public final class ComponentMarker {
}
