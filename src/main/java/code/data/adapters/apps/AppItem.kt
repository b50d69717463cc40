/*
 * Pairs an app's process info with its optional blocked-notifications record and mutable selection
 * and enabled flags.
 */
package code.data.adapters.apps

import code.data.ProcessInfo
import code.data.database.app.BlockedNotificationsAppDB

data class AppItem(val process: ProcessInfo,
                   val blockedApp: BlockedNotificationsAppDB?,
                   var isSelected: Boolean,
                   var isEnabled: Boolean = false)
