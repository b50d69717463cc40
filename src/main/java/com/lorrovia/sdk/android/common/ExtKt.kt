/*
 * Adds a case-insensitive equality check to String, visible to Java as ExtKt; a null argument
 * gives false.
 */
@file:JvmName("ExtKt")

package com.lorrovia.sdk.android.common

fun String.equalIgnoreCase(str: String?): Boolean = equals(str, true)
