package com.lorrovia.core.iNetwork

/**
 * Abstraction for
 *  - defines 'RequestType' to be used within request creation.
 */
interface IBaseNetwork {

    // Those request types that are currently supported
    enum class RequestType {
        /**
         * Only these two verbs; INetworkApi has one call for each.
         */
        GET,
        POST
    }
}
