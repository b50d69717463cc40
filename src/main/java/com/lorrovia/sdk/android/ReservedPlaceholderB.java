/*
 * Declares an empty final public class whose only member is the implicit constructor.
 */
package com.lorrovia.sdk.android;

@SuppressWarnings("unused")
public final class ReservedPlaceholderB {
}
