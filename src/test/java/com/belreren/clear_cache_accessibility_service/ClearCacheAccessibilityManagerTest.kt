/*
 * Plays every side around ClearCacheAccessibilityService. Screen records what the manager reports,
 * Connection answers the service's window queries with a tree of Node objects, and
 * SettingsResources gives the Settings package the labels the service looks buttons up by. show()
 * makes a tree the active window, sends a window-state event and runs the main looper. Each test
 * follows the intent the manager starts, checks which nodes got clicked, then calls
 * tryProcessOnResume as the cleaner screen would on coming back. Connection id 7 ties together the
 * client's connection, the service's field and every window.
 */
package com.belreren.clear_cache_accessibility_service

import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.IAccessibilityServiceConnection
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityInteractionClient
import android.view.accessibility.IAccessibilityInteractionConnectionCallback
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPackageManager
import org.robolectric.util.ReflectionHelpers

/**
 * A clear-cache and a force-stop run started through ClearCacheAccessibilityManager, with
 * ClearCacheAccessibilityService walking the Settings app-info screens the test feeds it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClearCacheAccessibilityManagerTest {

    private val settings = "com.android.settings"
    private lateinit var app: Application
    private lateinit var service: ClearCacheAccessibilityService
    private lateinit var screen: Screen
    private lateinit var connection: Connection

    /**
     * An app to process; Screen casts the manager's untyped items back to this class.
     */
    class App(val pkg: String, val size: Long)

    /** The cleaner screen the manager reports to. */
    inner class Screen : IClearCacheAccessibilityService, IForceStopAccessibilityService {
        /**
         * Each report as the app's package and the real value the manager passed.
         */
        val progress = mutableListOf<Pair<String, Long>>()
        /**
         * Counts resetService calls; the tests see a run end by this number growing.
         */
        var resets = 0
        override val context: Context get() = app
        override fun prepareNextApp() {}
        override fun getAppPackageName(app: Any): String? = (app as App).pkg
        override fun resetService() { resets++ }
        override fun showClearCacheProgress(expected: Long, real: Long, total: Long, nextApp: Any) {
            progress += (nextApp as App).pkg to real
        }
        override fun showForceStopProgress(expected: Long, real: Long, total: Long, nextApp: Any) {
            progress += (nextApp as App).pkg to real
        }
        /**
         * Anything that isn't an App counts as zero cache.
         */
        override fun getAppCacheSize(app: Any?): Long = (app as? App)?.size ?: 0L
        /**
         * First match by package, or null when none matches.
         */
        override fun findAppByPackage(list: List<Any>, name: String): Any? = list.firstOrNull { (it as App).pkg == name }
    }

    /** A view of a Settings screen. */
    class Node(private val label: String?, private val window: Int, private val clickable: Boolean = false,
               vararg kids: Node) : AccessibilityNodeInfo() {
        /**
         * Held as a list so it can be walked, and init sets each child's parent so getParent() can
         * climb the tree.
         */
        private val kids = kids.toList()
        private var parentNode: Node? = null
        /**
         * Counts only ACTION_CLICK; every other action is still answered true.
         */
        var clicks = 0

        init {
            this.kids.forEach { it.parentNode = this }
        }

        /**
         * Depth-first, each node before its children.
         */
        private fun all(): List<Node> = listOf(this) + kids.flatMap { it.all() }
        override fun getText(): CharSequence? = label
        /**
         * Every node reports the Settings package, the same package the event in show() carries.
         */
        override fun getPackageName(): CharSequence = "com.android.settings"
        override fun getWindowId(): Int = window
        override fun isClickable(): Boolean = clickable
        override fun isEnabled(): Boolean = true
        override fun isScrollable(): Boolean = false
        override fun getParent(): AccessibilityNodeInfo? = parentNode
        override fun getChildCount(): Int = kids.size
        override fun getChild(index: Int): AccessibilityNodeInfo? = kids.getOrNull(index)
        override fun getViewIdResourceName(): String? = null
        override fun refresh(): Boolean = true
        override fun performAction(action: Int): Boolean {
            if (action == ACTION_CLICK) clicks++
            return true
        }
        override fun findAccessibilityNodeInfosByText(text: String): List<AccessibilityNodeInfo> =
            all().filter { it.label?.contains(text, true) == true }
        /**
         * Lookups by view id find nothing, so these nodes can only be found by their text.
         */
        override fun findAccessibilityNodeInfosByViewId(viewId: String): List<AccessibilityNodeInfo> = emptyList()
    }

    /** The Settings app's strings the service looks its buttons up by. */
    @Suppress("DEPRECATION")
    class SettingsResources(base: Resources, private val strings: List<Pair<String, String>>) :
        Resources(base.assets, base.displayMetrics, base.configuration) {
        /**
         * Ids are 1-based positions in the list, so an unknown name gives 0 (-1 + 1); "force_stop"
         * is id 3.
         */
        override fun getIdentifier(name: String, defType: String?, defPackage: String?): Int =
            strings.indexOfFirst { it.first == name } + 1
        /**
         * Reverses getIdentifier: id 3 gives "Force stop"; id 0 is out of range.
         */
        override fun getString(id: Int): String = strings[id - 1].second
    }

    /**
     * The system's side of the service's binding: keeps its service info and answers a window's
     * root with the Settings screen the test shows.
     */
    class Connection : IAccessibilityServiceConnection.Default() {
        /**
         * Keeps whatever the service sets, so its later reads get the same info back.
         */
        var info = AccessibilityServiceInfo()
        /**
         * Set by show() before each event.
         */
        var root: AccessibilityNodeInfo? = null
        override fun getServiceInfo(): AccessibilityServiceInfo = info
        override fun setServiceInfo(info: AccessibilityServiceInfo) { this.info = info }
        override fun findAccessibilityNodeInfoByAccessibilityId(windowId: Int, nodeId: Long, interactionId: Int,
                callback: IAccessibilityInteractionConnectionCallback, flags: Int, threadId: Long,
                arguments: Bundle?): Array<String> {
            // Every lookup answers the current root, whatever window or node id it asks for; the
            // tests show one window at a time.
            callback.setFindAccessibilityNodeInfoResult(root, interactionId)
            return arrayOf("com.android.settings")
        }
    }

    @Before
    fun setUp() {
        // Windows and nodes as the framework builds them, so a window's root comes from the connection.
        System.setProperty("robolectric.useRealAni", "true")
        app = RuntimeEnvironment.getApplication()
        // The Settings package is installed so its resources can be registered and
        // Tools.selectSettingsPackage below has a package to find.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = settings
            applicationInfo = ApplicationInfo().apply { packageName = settings }
        })
        // The texts match the Node labels, so a button found by one of these strings is found on
        // the screens shown.
        ShadowPackageManager.resources[settings] = SettingsResources(app.resources, listOf(
                "storage_settings" to "Storage", "clear_cache_btn_text" to "Clear cache",
                "force_stop" to "Force stop", "ok" to "OK"))
        service = Robolectric.setupService(ClearCacheAccessibilityService::class.java)
        connection = Connection()
        // Registers the connection under id 7 and writes the same id into the service's field, so
        // the service's queries reach this Connection.
        AccessibilityInteractionClient.addConnection(7, connection, false)
        ReflectionHelpers.setField(service, "mConnectionId", 7)
        Prefs.init(app)
        Tools.selectSettingsPackage(app)
        screen = Screen()
    }

    @After
    fun tearDown() {
        // Cleared so the property doesn't carry over into other test classes in the same JVM.
        System.clearProperty("robolectric.useRealAni")
    }

    /** Waits out the manager's pause between apps, then delivers the broadcasts sent meanwhile. */
    private fun waitForNextApp() {
        // 1.5 s of real time passes before the looper runs what was posted in the meantime.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun show(root: Node) {
        connection.root = root
        // The window takes its id from the root so the window and its nodes agree, and it shares
        // connection 7.
        val window = AccessibilityWindowInfo().apply {
            setId(root.windowId)
            setConnectionId(7)
            setType(AccessibilityWindowInfo.TYPE_APPLICATION)
            setActive(true)
        }
        shadowOf(service).setWindows(listOf(window))
        // A window-state change from Settings makes the service read the new window's root.
        service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            packageName = settings
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun clearCacheWalksAppInfoAndStorageScreensAndStopsWhenAsked() {
        // A total of 300 equals the two apps' 100 + 200.
        val manager = ClearCacheAccessibilityManager.getInstance(screen).setCurrentStartingParams(0, 0, 300)
        manager.clearCache(mutableListOf(App("com.example.one", 100), App("com.example.two", 200)))
        waitForNextApp()

        // The run starts by opening the first app's details screen, with the package given as a
        // package: uri.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertEquals("package:com.example.one", opened.dataString)

        val storage = Node("Storage", 10, true)
        // Only Storage is clicked, even though Force stop is clickable too.
        show(Node(null, 10, false, Node("App info", 10), storage, Node("Force stop", 10, true)))
        assertEquals(1, storage.clicks)

        val clearCache = Node("Clear cache", 11, true)
        // The clickable Clear storage is left alone; only the Clear cache button is pressed.
        show(Node(null, 11, false, Node("Clear storage", 11, true), clearCache))
        assertEquals(1, clearCache.clicks)
        // No confirmation on AOSP: the storage screen refreshes and the app is done.
        show(Node(null, 11, false, Node("Clear storage", 11, true), Node("Clear cache", 11)))
        // The finished app is reported with 100, its own cache size.
        assertEquals("com.example.one" to 100L, screen.progress.last())

        // Back on the cleaner screen: the next app starts, then the user stops the run.
        manager.tryProcessOnResume()
        // The second app is reported with 100 rather than its own 200: the same real value as
        // after the first app.
        assertEquals("com.example.two" to 100L, screen.progress.last())
        manager.stop()
        waitForNextApp()
        // Once stopped, no further details screen is opened, and the screen has been reset.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(screen.resets > 0)
    }

    @Test
    fun forceStopConfirmsTheDialogAndFinishesTheList() {
        // One app with a total of 1.
        val manager = ClearCacheAccessibilityManager.getInstance(screen).setCurrentStartingParams(0, 0, 1)
        manager.forceStop(mutableListOf(App("com.example.three", 0)))
        waitForNextApp()
        assertEquals("package:com.example.three", shadowOf(app).nextStartedActivity.dataString)

        val forceStop = Node("Force stop", 20, true)
        show(Node(null, 20, false, Node("App info", 20), Node("Storage", 20, true), forceStop))
        // In a force-stop run the same app-info layout gets Force stop pressed, and Storage is
        // left alone.
        assertEquals(1, forceStop.clicks)

        val ok = Node("OK", 21, true)
        // On the confirmation dialog OK is clicked, not Cancel.
        show(Node(null, 21, false, Node("Force stop?", 21), Node("Cancel", 21, true), ok))
        assertEquals(1, ok.clicks)

        // The count before resume is kept, because the run may already have reset the screen
        // earlier.
        val resetsBefore = screen.resets
        manager.tryProcessOnResume()
        assertTrue(screen.resets > resetsBefore)
    }
}
