package code.network.api

/**
 * The error a request() caller receives: a message to show and a code (0 for connection errors).
 */
class ApiException(message: String, val code: Int) : Exception(message)
