package com.belreren.clear_cache_accessibility_service

/**
 * Интерфейс, который делает возможным получение TAG главного объекта, если реализовать его в companion
 */
interface ITagImpl {
    val TAG: String
        get() {
            // For a companion object the declaring class is the outer class, so TAG is its name.
            // An implementer that is not nested has no declaring class and uses its own name.
            val cl = javaClass.declaringClass
            return when(cl) {
                null -> javaClass.simpleName
                else -> cl.simpleName
            }
        }
}
