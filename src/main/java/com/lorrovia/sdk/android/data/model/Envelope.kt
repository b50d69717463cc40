package com.lorrovia.sdk.android.data.model

/**
 * An Atom API reply: the header and the body, which each call reparses into its own type. Built
 * by Gson from the reply; a reply without a header leaves it null, which the Java callers check.
 */
class Envelope<T>(val header: Header, val body: T)
