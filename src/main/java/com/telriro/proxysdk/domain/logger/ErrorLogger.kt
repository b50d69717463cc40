/*
 * Contract for reporting an SdkError to some error sink.
 */
package com.telriro.proxysdk.domain.logger

import com.telriro.proxysdk.domain.datamodel.SdkError

interface ErrorLogger {
    fun log(error: SdkError)
}
