/*
 * Shows a single URL in a WebView inside one of three pull-to-refresh containers for loading,
 * content and error, and switches which one is visible as the page loads or fails. Callers start
 * it through open, which packs the URL, title and desktop flag into the intent. initScreen reads
 * them back, sets up the toolbar and containers, then calls loadPage. Each load installs a fresh
 * WebViewClient whose callbacks move the screen to the content or error state. The
 * swipeRefreshLayout field points at the container most recently made visible, and onStart and
 * onStop attach and detach a scroll listener on it that allows pull-to-refresh only at the top of
 * the page.
 */
package code.ui.webbrowser

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.R
import code.ui.base.BaseActivity
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.tools.Tools

class WebBrowserActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    companion object {
        private val WEB_BROWSER_REQUEST_CODE = ActivityRequestCode.WEB_BROWSER.code
        /**
         * Starts the screen for a result with the shared request code; desktopMode defaults to
         * false, so the WebView keeps its default user agent and scale.
         */
        fun open(objContext: Any, url: String, title: String, desktopMode: Boolean = false) {
            Tools.Static.log(WebBrowserActivity::class.java.simpleName, "open()")
            val intent = Intent(Res.getAppContext(), WebBrowserActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_DESKTOP, desktopMode)
                putExtra(EXTRA_TITLE, title)
            }
            Tools.Static.startActivityForResult(objContext, intent, WEB_BROWSER_REQUEST_CODE)
        }

        /**
         * Lets callers match onActivityResult results against the code that open uses.
         */
        fun getRequestCode(): Int {
            return WEB_BROWSER_REQUEST_CODE
        }

        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_DESKTOP = "EXTRA_DESKTOP"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
    }

    /**
     * Whichever of the three containers changeStateData or initScreen last made current; its
     * refresh indicator is stopped on each state change, and onStart and onStop hang the scroll
     * listener on its view tree.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * State 0 shows the loading container with swiping disabled, 1 shows the content, and any
     * other value (the callers pass 3) shows the error container. The indicator is stopped on the
     * previously current container before the field moves, so the spinner from a swipe that called
     * loadPage ends.
     */
    private fun changeStateData(state: Int) {
        Tools.Static.log(tag, "changeStateData($state)")
        swipeRefreshLayout?.isRefreshing = false
        when (state) {
            0 -> {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutError).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContent).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutLoading).apply {
                    visibility = View.VISIBLE
                    isEnabled = false
                    swipeRefreshLayout = this
                }
            }

            1 -> {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutError).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutLoading).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContent).apply {
                    visibility = View.VISIBLE
                    swipeRefreshLayout = this
                }
            }

            else -> {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutLoading).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContent).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutError).apply {
                    visibility = View.VISIBLE
                    swipeRefreshLayout = this
                }
            }
        }
    }

    private var desktopMode = false
    /**
     * A missing bundle or an empty URL finishes the activity; the getString defaults turn an
     * absent URL or title into an empty string, and an absent desktop flag reads as false.
     */
    private fun readExtras(bundle: Bundle?) {
        bundle?.let {
            desktopMode = it.getBoolean(EXTRA_DESKTOP)
            url = it.getString(EXTRA_URL, "")
            title = it.getString(EXTRA_TITLE, "")
            Tools.Static.log(tag, "url:\n$url")
            Tools.Static.log(tag, "title:\n$title")
            if (url.isEmpty()) {
                Tools.Static.logE(tag, "url.isEmpty()")
                finish()
            }
        } ?: run {
            Tools.Static.logE(tag, "bundle == null")
            finish()
        }
    }

    private val tag: String = WebBrowserActivity::class.java.simpleName
    override val layoutId: Int = 2131558454
    private var url: String = ""
    private var title: String = ""

    /**
     * Kept so onStop removes the same instance that onStart added.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * A new client for each load gives each load its own failed flag, so a refresh after an error
     * can reach the content state again.
     */
    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Set by either error callback; onPageFinished is still called after a failed load,
             * and this flag keeps the error container visible in that case.
             */
            private var failed = false

            /**
             * Older-API error callback: shows the error description in a toast and switches to the
             * error state.
             */
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Tools.Static.showToast(getString(2131887137, description), false)
                failed = true
                changeStateData(3)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // This callback also fires for images, scripts and other subresources; only
                // main-frame failures count, so a broken subresource leaves the page able to reach
                // the content state.
                if (request?.isForMainFrame != true) return
                failed = true
                changeStateData(3)
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (!failed) changeStateData(1)
            }
        }
    }

    private fun loadPage() {
        Tools.Static.log(tag, "load")
        // Shows the loading state first, so the error and content containers stay hidden until the
        // new client reports back.
        changeStateData(0)
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = createWebViewClient()
        // Desktop mode sends a desktop user agent string, starts at 50 percent scale and turns on
        // both built-in and on-screen zoom controls.
        if (desktopMode) {
            findViewById<WebView>(R.id.webView).settings.userAgentString = "Mozilla/5.0 (X11; Linux x86_64) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36"
            findViewById<WebView>(R.id.webView).setInitialScale(50)
            findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
            findViewById<WebView>(R.id.webView).settings.displayZoomControls = true
        }
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    /**
     * Called by all three containers on a swipe; reloads the page through the same loading,
     * content or error cycle.
     */
    override fun onRefresh() {
        loadPage()
    }

    override val TAG: String
        get() = tag

    /**
     * The toolbar's up arrow, enabled in initScreen, behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registers on the tree of whichever container is current at this moment. The listener
        // reads the WebView's scrollY on each scroll change, so at scrollY 0 the current container
        // can be pulled and at scrollY 120 it cannot.
        swipeRefreshLayout?.let {
            // Pull-to-refresh is only allowed while the page is scrolled to the top
            scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
                swipeRefreshLayout?.isEnabled = findViewById<WebView>(R.id.webView).scrollY == 0
            }
            it.viewTreeObserver?.apply {
                scrollChangedListener?.let { listener -> addOnScrollChangedListener(listener) }
            }
        }
    }

    /**
     * Removes the listener added in onStart from the current container's observer before the
     * superclass stops.
     */
    override fun onStop() {
        Tools.Static.log(tag, "onStop")
        swipeRefreshLayout!!.viewTreeObserver.apply {
            removeOnScrollChangedListener(scrollChangedListener)
        }
        super.onStop()
    }

    /**
     * Logs an open-screen event with the web browser screen name as both screen_name and label.
     */
    override fun sendAnalytics() {
        Tools.Static.sendEvent(
                Action.getOpenScreen(),
                Bundle().apply {
                    putString("screen_name", ScreenName.getWebBrowser())
                    putString("category", Category.getScreenCategory())
                    putString("label", ScreenName.getWebBrowser())
                }
        )
    }

    /**
     * Extras are read before the toolbar is set up because the toolbar title comes from them. All
     * three containers share this activity as refresh listener and the same color scheme, and the
     * field points at the loading container before the first loadPage call.
     */
    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        readExtras(intent.extras)
        findViewById<Toolbar>(R.id.toolbar).apply {
            this.title = this@WebBrowserActivity.title
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            supportActionBar
                    ?.apply { setDisplayHomeAsUpEnabled(true) }
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContent).apply {
            setOnRefreshListener(this@WebBrowserActivity)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutLoading).apply {
            setOnRefreshListener(this@WebBrowserActivity)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutError).apply {
            setOnRefreshListener(this@WebBrowserActivity)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutLoading).apply {
            setColorSchemeResources(2131099732)
            swipeRefreshLayout = this
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutContent).apply {
            setColorSchemeResources(2131099732)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutLoading).apply {
            setColorSchemeResources(2131099732)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutError).apply {
            setColorSchemeResources(2131099732)
        }
        loadPage()
    }
}
