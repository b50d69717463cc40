// Stand-in for Play Integrity (com.google.android.play:integrity), which needs Google Play on a
// device: preparing a token provider works, but no token is issued (the request fails).
package com.google.android.play.core.integrity

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Carries only a message here, while Play Integrity's StandardIntegrityException also gives an
 * error code through getErrorCode().
 */
class StandardIntegrityException(message: String) : Exception(message)

interface StandardIntegrityManager {
    class PrepareIntegrityTokenRequest private constructor(val cloudProjectNumber: Long) {
        class Builder {
            private var number = 0L
            fun setCloudProjectNumber(number: Long) = apply { this.number = number }
            fun build() = PrepareIntegrityTokenRequest(number)
        }

        companion object {
            @JvmStatic fun builder() = Builder()
        }
    }

    class StandardIntegrityTokenRequest private constructor(val requestHash: String?) {
        class Builder {
            private var hash: String? = null
            fun setRequestHash(hash: String) = apply { this.hash = hash }
            fun build() = StandardIntegrityTokenRequest(hash)
        }

        companion object {
            @JvmStatic fun builder() = Builder()
        }
    }

    abstract class StandardIntegrityToken {
        abstract fun token(): String
    }

    fun interface StandardIntegrityTokenProvider {
        fun request(request: StandardIntegrityTokenRequest): Task<StandardIntegrityToken>
    }

    fun prepareIntegrityToken(request: PrepareIntegrityTokenRequest): Task<StandardIntegrityTokenProvider>
}

object IntegrityManagerFactory {
    @JvmStatic
    fun createStandard(context: Context): StandardIntegrityManager = object : StandardIntegrityManager {
        override fun prepareIntegrityToken(request: StandardIntegrityManager.PrepareIntegrityTokenRequest) =
            Tasks.forResult(StandardIntegrityManager.StandardIntegrityTokenProvider {
                Tasks.forException(StandardIntegrityException("Play Integrity is not available (no Google Play)"))
            })
    }
}
