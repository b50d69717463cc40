/*
 * Runs the configuration-based proxy setup at most once, using double-checked locking on a
 * volatile flag, then returns ProxyService.instance.
 */
package code

import android.app.Application
import com.telriro.proxysdk.ProxyService

/**
 * Получает ProxyService с ленивой инициализацией. Потокобезопасно.
 */
object ProxyInitializer {
    @Volatile
    private var initialized = false

    fun initialize(application: Application) {
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            application.proxyServiceFromConfig()
            // Set only after setup returns, so if setup throws, the flag stays false and the next
            // call retries.
            initialized = true
        }
    }

    fun getProxyService(application: Application): ProxyService {
        initialize(application)
        return ProxyService.instance
    }
}
