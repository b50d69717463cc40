/*
 * String key-value store contract; getString falls back to an empty default unless one is passed.
 */
package com.lorrovia.core.db

interface Storage {
    suspend fun removeValue(key : String?) : Boolean
    fun saveValue(key: String, value: String)
    fun getString(key: String, defaultValue: String = ""): String
}
