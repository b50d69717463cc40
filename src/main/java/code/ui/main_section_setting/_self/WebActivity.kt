/*
 * Opens the account-deletion web form in a JavaScript-enabled WebView. After each page load it
 * reads the page's HTML. The first time that HTML contains "Form submitted", it signs the user out
 * once through the auth manager.
 */
package code.ui.main_section_setting._self

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import code.utils.bindActivityView
import code.utils.managers.GoogleAuthManager
import code.utils.managers.IGoogleAuth
import com.belreren.R

class WebActivity : AppCompatActivity() {
    private val webView: WebView by bindActivityView(R.id.webView)
    private var formSubmitted = false
    private var authManager: GoogleAuthManager? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        // The manager is bound to this activity; onSignedOut is empty, so the screen stays open
        // after sign-out.
        authManager = GoogleAuthManager(object : IGoogleAuth {
            override fun getActivity(): Activity = this@WebActivity
            override fun onSignedOut(){}
        })
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                view?.evaluateJavascript("document.documentElement.outerHTML") { html ->
                    if (html.replace("\\u003C", "<").contains("Form submitted")) {
                        // The flag keeps later page loads or reloads from signing out again.
                        if (!formSubmitted) {
                            formSubmitted = true
                            authManager?.signOut()
                        }
                    }
                }
            }
        }

        // The target address comes from the delete_account_url string resource.
        val url = getString(R.string.delete_account_url)
        webView?.loadUrl(url)
    }
}
