/*
 * Uses the supplied message, or the message registered for its code when that message is null or
 * empty.
 */
package com.soltebex.util.error

class PingException(private val code: Int, private val errorMessage: String?): Exception() {
    override val message: String?
        get() {
            return if (errorMessage.isNullOrEmpty()){
                PingErrorCodes.getErrorMessage(code)
            }else{
                errorMessage
            }
        }

}
