/*
 * Pairs a ProcessInfo with a mutable selected flag for one row.
 */
package code.data.adapters.acceleration.item

import code.data.ProcessInfo

data class AppItem(val process: ProcessInfo,
                   var selected: Boolean = false)
