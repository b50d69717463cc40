package com.lorrovia.sdk.android

import android.app.Application
import android.os.Looper
import com.lorrovia.atomapi.AtomApiServer
import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.core.models.AtomConfiguration
import com.lorrovia.core.models.Country
import com.lorrovia.core.models.Protocol
import com.lorrovia.core.security.CoreCryptoHelper
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls
import com.lorrovia.sdk.android.security.ACH
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

fun setInstance(c: Class<*>) {
    val f = c.getDeclaredField("INSTANCE")
    val uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe"); uf.isAccessible = true
    val u = uf.get(null) as sun.misc.Unsafe
    val ctor = c.getDeclaredConstructor(); ctor.isAccessible = true
    u.putObject(u.staticFieldBase(f), u.staticFieldOffset(f), ctor.newInstance())
}

@Implements(CoreCryptoHelper::class)
class ShadowCore {
    companion object {
        @JvmStatic @Implementation fun __staticInitializer__() { setInstance(CoreCryptoHelper::class.java) }
    }
    @Implementation fun encrypt(t: String): String = t
    @Implementation fun decrypt(t: String): String = t
}

@Implements(ACH::class)
class ShadowAch {
    companion object {
        @JvmStatic @Implementation fun __staticInitializer__() { setInstance(ACH::class.java) }
    }
    @Implementation fun encrypt(t: String): String = t
    @Implementation fun decrypt(t: String): String = t
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowCore::class, ShadowAch::class],
    instrumentedPackages = ["com.lorrovia.core.security", "com.lorrovia.sdk.android.security"])
class AtomSdkFlowExperimentTest {
    private lateinit var server: AtomApiServer

    @Before
    fun setUp() {
        server = AtomApiServer(File("stubs/atomapi-data")).start(0)
        val app = RuntimeEnvironment.getApplication()
        ApiUrls.setInstance(app, ApiUrls().apply { baseUrl = server.baseUrl(); secondary_base_url = server.baseUrl() })
    }

    @After
    fun tearDown() { server.stop() }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }

    @Test
    fun flow() {
        val app = RuntimeEnvironment.getApplication()
        var manager: AtomManager? = null
        AtomManager.initialize(app, AtomConfiguration.Builder("test-secret-key").build()) { manager = it }
        idle(3000)
        println("EXP manager=" + manager)
        val m = manager ?: return
        var countries: List<Country>? = null
        var protocols: List<Protocol>? = null
        m.getProtocols(object : CollectionCallback<Protocol> {
            override fun onSuccess(result: List<Protocol>) { protocols = result }
            override fun onError(e: AtomException) { println("EXP protocols error ${e.code} ${e.errorMessage} ${e.exception}") }
            override fun onNetworkError(e: AtomException) { println("EXP protocols net ${e.code} ${e.errorMessage} ${e.exception}") }
        })
        m.getCountries(object : CollectionCallback<Country> {
            override fun onSuccess(result: List<Country>) { countries = result }
            override fun onError(e: AtomException) { println("EXP countries error ${e.code} ${e.errorMessage} ${e.exception}") }
            override fun onNetworkError(e: AtomException) { println("EXP countries net ${e.code} ${e.errorMessage} ${e.exception}") }
        })
        idle(5000)
        println("EXP protocols=" + protocols?.map { it.protocol } + " countries=" + countries?.map { it.isoCode })
    }
}
