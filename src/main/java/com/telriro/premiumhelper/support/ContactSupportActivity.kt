/*
 * Builds a mailto intent for a support address taken from the helper's configuration, hands it to
 * the mail app and finishes at once, so this activity never shows a screen of its own. Callers go
 * through start, which passes an optional source string that ends up in the mail subject.
 */
package com.telriro.premiumhelper.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import timber.log.Timber

/**
 * Contact support: opens the user's mail app with a message to the support address (the VIP one
 * for premium users), then closes.
 */
class ContactSupportActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val helper = PremiumHelper.getInstance()
        val email = if (helper.isPremium()) {
            // A premium user gets the VIP address, and when that configured value is empty the
            // regular support address is used instead.
            helper.configuration[BuildConfig.PH_SUPPORT_VIP_EMAIL].ifEmpty { helper.configuration[BuildConfig.PH_SUPPORT_EMAIL] }
        } else {
            helper.configuration[BuildConfig.PH_SUPPORT_EMAIL]
        }
        // listOfNotNull drops a missing source, so the subject is the app label alone; with a
        // source the parts are joined, e.g. label "Cleaner" and source "settings" give "Cleaner -
        // settings".
        val subject = listOfNotNull(applicationInfo.loadLabel(packageManager).toString(), intent.getStringExtra(EXTRA_SOURCE))
            .joinToString(" - ")
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")).putExtra(Intent.EXTRA_SUBJECT, subject)
        // Called before leaving for the mail client, so coming back from it is not handled as a
        // new app start.
        helper.ignoreNextAppStart()
        // With no app able to handle mailto, startActivity throws; the error is only logged and
        // the activity still finishes.
        runCatching { startActivity(mail) }.onFailure { Timber.e(it, "No mail app") }
        finish()
    }

    companion object {
        const val EXTRA_SOURCE = "source"

        fun start(activity: android.app.Activity, source: String?) {
            activity.startActivity(Intent(activity, ContactSupportActivity::class.java).putExtra(EXTRA_SOURCE, source))
        }
    }
}
