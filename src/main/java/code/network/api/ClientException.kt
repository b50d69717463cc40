/*
 * RestClient's converter throws it with the server's message and code; wrapped causes get code 0.
 */
package code.network.api

/**
 * An error answered by the server (code from its body, e.g. 103) or raised while doing a task.
 */
class ClientException(message: String?, val code: Int = 0, cause: Throwable? = null) : Exception(message, cause) {

    constructor(cause: Throwable) : this(cause.message, 0, cause)
}
