package com.telriro.proxysdk

/**
 * The state of the Proxy service prior and following an request.
 */
public enum class ProxyServiceState {
    /**
     * The Proxy service is uninitialized.
     */
    UNINITIALIZED,

    /**
     * The Proxy service is currently initializing.
     */
    INITIALIZING,

    /**
     * The Proxy service has been initialized.
     */
    INITIALIZED,

    /**
     * An error occurred while initializing the Proxy service.
     */
    ERROR,

    /**
     * The system is issuing an integrity token.
     */
    ISSUE_INTEGRITY_TOKEN,

    /**
     * An error occurred while requesting the integrity token.
     */
    ISSUE_INTEGRITY_TOKEN_ERROR,

    /**
     * The integrity token has been successfully created.
     */
    INTEGRITY_TOKEN_CREATED,

    /**
     * The system is issuing an API token.
     */
    ISSUE_API_TOKEN,

    /**
     * An error occurred while requesting the API token.
     */
    ISSUE_API_TOKEN_ERROR,

    /**
     * The API token has been successfully created.
     */
    API_TOKEN_CREATED,

    /**
     * The API is currently being used.
     */
    USE_API,

    /**
     * An error occurred while using the API.
     */
    USE_API_ERROR,

    /**
     * The API has been successfully used.
     */
    USE_API_SUCCESS
}
