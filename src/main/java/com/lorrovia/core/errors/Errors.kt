/*
 * Maps integer error codes to fixed English messages through two lookups: one for common codes and
 * one for network codes. Each lookup returns "General Error" for any code it does not list. The
 * codes are plain values in the companion objects of two source-retained annotation classes, and
 * the lookups compare against those values.
 */
package com.lorrovia.core.errors

class Errors {

    companion object{
        fun commonErrorMessage(errorCode: Int): String {
            // Branches are tested in order against the companion values. The three reseller codes
            // share one message, so commonErrorMessage(5003) gives "Reseller authentication
            // failed". A network code such as 1001 falls through to "General Error" here.
            return when (errorCode) {
                CommonErrorCodes.resellerAuthCodeA -> {
                    "Reseller authentication failed"
                }
                CommonErrorCodes.resellerAuthCodeB -> {
                    "Reseller authentication failed"
                }
                CommonErrorCodes.resellerAuthCodeC -> {
                    "Reseller authentication failed"
                }
                CommonErrorCodes.responseNullCode -> {
                    "Response is null"
                }
                CommonErrorCodes.headerNullCode -> {
                    "Header is null"
                }
                CommonErrorCodes.latencyErrorCode -> {
                    "Error occurred while measuring latency."
                }
                CommonErrorCodes.invalidBaseUrlCode -> {
                    "Provided base URL is not valid. Base URL format can be \"http://example.com/\" OR \"https://example.com/\" OR \"http://www.example.com/\" OR \"https://www.example.com/\" with optional trailing '/'"
                }
                else -> "General Error"
            }
        }

        fun networkErrorMessage(errorCode: Int): String {
            // Only network codes match here. For example, networkErrorMessage(1004) gives "API
            // error", while a common code such as 5002 gives "General Error".
            return when(errorCode){
                NetworkErrorCodes.jsonParsingCode -> {
                    "Json parsing error"
                }
                NetworkErrorCodes.webClientExceptionCode -> {
                    "Web client exception"
                }
                NetworkErrorCodes.apiErrorCode -> {
                    "API error"
                }
                NetworkErrorCodes.responseObjectNullCode -> {
                    "Response object is null"
                }
                NetworkErrorCodes.serverErrorCode -> {
                    "server error"
                }
                NetworkErrorCodes.networkResponseNullCode -> {
                    "Response is null"
                }
                NetworkErrorCodes.responseHeaderNullCode -> {
                    "Response header is null"
                }
                NetworkErrorCodes.apiGeneralErrorCode -> {
                    "API General Error"
                }
                else -> {"General Error"}
            }
        }
    }

    /**
     * SOURCE retention drops the annotation itself after compilation, but the companion values
     * stay ordinary runtime properties read by the lookups above.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE)
    annotation class CommonErrorCodes {
        companion object {
            val resellerAuthCodeA = 5002
            val resellerAuthCodeB = 5003
            val resellerAuthCodeC = 5005
            val headerNullCode = 5081
            val responseNullCode = 7503
            val latencyErrorCode = 7309
            val invalidBaseUrlCode = 7310

            /** The code on which Manager retries the token request against the next base url. */
            fun expiredTokenCode(): Int = resellerAuthCodeA
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE)
    annotation class NetworkErrorCodes {
        companion object {
            val jsonParsingCode = 1001
            val networkErrorCode1002 = 1002
            val webClientExceptionCode = 1003
            val apiErrorCode = 1004
            /**
             * These codes are var, so reassigning one changes which input networkErrorMessage
             * matches for that message.
             */
            var responseObjectNullCode = 1005
            var serverErrorCode = 1006
            var networkResponseNullCode = 1007
            var responseHeaderNullCode = 1008
            var apiGeneralErrorCode = 1009
        }
    }
}
