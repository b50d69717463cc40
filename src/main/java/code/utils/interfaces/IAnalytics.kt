/*
 * Single hook through which an implementer sends its analytics.
 */
package code.utils.interfaces

interface IAnalytics {
    fun sendAnalytics()
}
