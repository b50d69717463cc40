/*
 * Groups process-wide helpers for the billing wrapper: reading application manifest metadata,
 * failing with a formatted message when a required key is absent, running work on a new thread
 * after a delay, and level-specific logging to Logcat. All log functions share the loggingEnabled
 * flag, which starts true and changes only through setLoggingEnabled. Messages over 2000
 * characters are split recursively, so no single Log call gets more than 2000. Logging catches its
 * own failures, so callers never see them.
 */
package com.belreren.billing_google_play_wrapper

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

object Tools {

    /**
     * Used only when the logger reports its own null arguments or crashes.
     */
    private val TAG: String = Tools::class.java.simpleName

    /**
     * Starts true, so anything logged before setLoggingEnabled is first called is emitted.
     */
    private var loggingEnabled: Boolean = true

    /**
     * Builds the multi-line banner that becomes the exception message when a required metadata key
     * is missing.
     */
    private fun buildMissingMetadataMessage(key: String): String {
        val sb = StringBuilder()
        sb.append("\n\n")
        sb.append("**************************************************************************************************************\n")
        sb.append("* The billing-google-play-wrapper was initialized incorrectly.\n")
        sb.append("* REQUIRED TO SPECIFY")
        sb.append(" ")
        sb.append(key)
        sb.append(" ")
        sb.append("METADATA IN AndroidManifest.\n")
        sb.append("* Should follow the instructions here:\n")
        sb.append("* https://repo.example/billing/README.md\n")
        sb.append("**************************************************************************************************************\n")
        return sb.toString()
    }

    /**
     * Each call starts a new thread, even with the default zero delay, so run never executes on
     * the caller's thread.
     */
    internal fun runDelayed(delayMillis: Long=0, run: () -> Unit) {
        Thread {
            sleepThenRun(delayMillis, run)
        }.start()
    }

    /**
     * Any throwable from run is caught and dropped, so a failure in the delayed work leaves no log
     * or trace.
     */
    private fun sleepThenRun(delayMillis: Long, run: () -> Unit) {
        try {
            sleep(delayMillis)
            run()
        } catch (_: Throwable) {
        }
    }

    internal fun getApplicationMetaData(
        ctx: Context ): Bundle? {
        val pm = ctx.applicationContext.packageManager
        if (pm != null) {
            val appInfo= pm.getApplicationInfo(
                ctx.packageName,
                PackageManager.GET_META_DATA
            )
            // Returns null when the package manager is unavailable or the app declares no metadata
            // bundle.
            if (appInfo!=null) {
                return appInfo.metaData
            }
        }
        return null
    }


    internal fun getRequiredMetaData(
        ctx: Context,
        key: String
    ): String {
        // Throws when there is no bundle, the key is absent, or its value is not a String, since
        // Bundle.getString returns null for other types.
        return getApplicationMetaData(ctx)?.getString(key)?: throw RuntimeException(
            buildMissingMetadataMessage(key),
            Throwable()
        )
    }

    // Long messages are logged in chunks of 2000 characters.
    internal fun logDebug(tag: String?, msg: String?) {
        if (!loggingEnabled) return
        try {
            if (tag != null && msg != null) {
                // For example, a 4500-character message logs as 2000, then 2000 through the
                // recursive call, then the final 500.
                if (msg.length > 2_000) {
                    Log.d(tag, msg.substring(0, 2_000))
                    logDebug(tag, msg.substring(2_000))
                } else {
                    Log.d(tag, msg)
                }
            } else {
                // A null tag or msg is reported under TAG at error level instead of logging
                // anything at debug level.
                Log.e(TAG, "Method log(null, null)")
            }
        } catch (_: Throwable) {

        }
    }

    /**
     * Splits long messages the same way as logDebug, at error level.
     */
    internal fun logError(tag: String?, msg: String?) {
        if (!loggingEnabled) return
        try {
            if (tag != null && msg != null) {
                if (msg.length > 2_000) {
                    Log.e(tag, msg.substring(0, 2_000))
                    logError(tag, msg.substring(2_000))
                } else {
                    Log.e(tag, msg)
                }
            } else {
                Log.e(TAG, "Method log(null, null)")
            }
        } catch (e: Throwable) {
        }
    }

    internal fun logErrorWithException(tag: String?, msg: String?, e: Throwable?) {
        if (!loggingEnabled) return
        try {
            // The throwable is attached only when msg fits in one chunk; longer messages lose it
            // and continue through logError. A null e means msg itself is not logged.
            if (tag != null && msg != null && e != null) {
                if (msg.length > 2_000) {
                    Log.e(tag, msg.substring(0, 2_000))
                    logError(tag, msg.substring(2_000))
                } else
                    Log.e(tag, msg, e)
            } else {
                Log.e(TAG, "Method logE(null, null, null)")
            }
        } catch (throwable1: Throwable) {
            // Unlike logDebug and logError, a failure inside this logger is itself reported under
            // TAG.
            Log.e(TAG, "Method logE() crash!", throwable1)
        }
    }

    /**
     * Same splitting and null handling as logDebug, at info level.
     */
    internal fun logInfo(tag: String?, msg: String?) {
        if (!loggingEnabled) return
        try {
            if (tag != null && msg != null) {
                if (msg.length > 2_000) {
                    Log.i(tag, msg.substring(0, 2_000))
                    logInfo(tag, msg.substring(2_000))
                } else {
                    Log.i(tag, msg)
                }
            } else {
                Log.e(TAG, "Method log(null, null)")
            }
        } catch (e: Throwable) {

        }
    }

    internal fun logWarning(tag: String?, msg: String?) {
        if (!loggingEnabled) return
        try {
            if (tag != null && msg != null) {
                if (msg.length > 2_000) {
                    Log.w(tag, msg.substring(0, 2_000))
                    logWarning(tag, msg.substring(2_000))
                } else
                    Log.w(tag, msg)
            } else {
                Log.e(TAG, "Method log(null, null)")
            }
        } catch (e: Throwable) {
            // Failures while logging are reported under TAG at error level.
            Log.e(TAG, "Method logE() crash!", e)
        }

    }

    /**
     * Takes effect for every log function in this object from the next call on.
     */
    internal fun setLoggingEnabled(loggingEnabled: Boolean) {
        Tools.loggingEnabled = loggingEnabled
    }

    internal fun sleep(toMillis: Long) {
        try {
            // Catching the interruption ends the sleep early and clears the thread's interrupt
            // flag, so sleepThenRun then runs its work sooner than asked.
            Thread.sleep(toMillis)
        } catch (_: InterruptedException) {
        }
    }
}
