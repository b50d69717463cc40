/*
 * A plain enum of three constants, with no fields or behaviour of its own.
 */
package com.lorrovia.sdk.android;

/** How the dialed server translates addresses: chosen by the SDK, NAT, or not NAT. */
public enum IPTranslation {
    AUTO,
    NAT,
    NON_NAT
}
