package com.lorrovia.core.helper

import com.lorrovia.core.errors.Errors
import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.core.exceptions.AtomValidationException
import com.lorrovia.core.models.ApiEnvelope
import com.google.gson.Gson
import java.net.URL
import java.util.regex.Pattern

/**
 * Utility class for common operations used across the Atom SDK.
 */
object Utilities {

    /**
     * Logging hook with an optional tag. Messages are not written anywhere.
     *
     * @param msg The message to log.
     * @param tag An optional tag to identify the source of the log.
     */
    internal fun log(msg: String, tag: String = "") {
    }

    /**
     * Ensures the base URL string ends with a trailing slash.
     *
     * @param baseUrl The URL to process.
     * @return The URL as a string with a guaranteed trailing slash.
     */
    fun appendTrailingSlash(baseUrl: URL): String {
        var baseUrlString = baseUrl.toString()
        if (!baseUrlString.endsWith("/")) {
            baseUrlString += "/"
        }
        return baseUrlString
    }

    /**
     * Checks if a string contains any non-ASCII characters.
     *
     * @param inputString The string to check.
     * @return `true` if the string contains one or more non-ASCII characters, `false` otherwise.
     */
    internal fun containsNonAscii(inputString: CharSequence): Boolean {
        // Compares UTF-16 code units, so 'é' (233) or either half of a surrogate pair counts as
        // non-ASCII; an empty input returns false.
        return inputString.any { it.code > 127 }
    }

    /**
     * Validates the format of the provided base URL.
     * The URL must start with "http://" or "https://" and be a valid domain name.
     *
     * @param baseUrl The URL to validate.
     * @return `true` if the URL is valid.
     * @throws AtomValidationException if the URL format is incorrect.
     */
    fun validateUrl(baseUrl: URL):Boolean {
        // Regex to validate the URL check well-formed URL.
        val regex = "^(https?://)(www\\.)?([a-zA-Z0-9-]+\\.){1,}[a-zA-Z]{2,}/?$"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(baseUrl.toString())

        if(!matcher.matches()){
            throw AtomValidationException(Errors.CommonErrorCodes.invalidBaseUrlCode,
                Errors.commonErrorMessage(Errors.CommonErrorCodes.invalidBaseUrlCode),
                null)
        }
        // Never returns false; invalid input always throws instead.
        return true
    }

    /**
     * Parses a JSON response into an [ApiEnvelope].
     * Any failure is reported as an [AtomException].
     */
    fun parseEnvelope(response: String?): ApiEnvelope {
        try {
            response?: throw AtomException(Errors.CommonErrorCodes.responseNullCode,
                Errors.commonErrorMessage(Errors.CommonErrorCodes.responseNullCode),
                null)

            return Gson().fromJson(response, ApiEnvelope::class.java) ?:
            throw AtomException(Errors.CommonErrorCodes.resellerAuthCodeC,
                Errors.commonErrorMessage(Errors.CommonErrorCodes.resellerAuthCodeC),
                null)
        } catch (e: Exception){
            // Gson errors and any other exception raised above end here as resellerAuthCodeC with
            // no cause attached.
            throw AtomException(Errors.CommonErrorCodes.resellerAuthCodeC,
                Errors.commonErrorMessage(Errors.CommonErrorCodes.resellerAuthCodeC),
                null)
        }
    }
}
