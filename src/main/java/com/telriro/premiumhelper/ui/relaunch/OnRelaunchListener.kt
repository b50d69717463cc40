/*
 * Declares a one-method callback interface that receives a RelaunchResult.
 */
package com.telriro.premiumhelper.ui.relaunch

interface OnRelaunchListener {
    fun onRelaunchResult(result: RelaunchResult)
}
