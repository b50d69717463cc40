/*
 * Small app-wide settings: the package-folder list, build and theme checks and the defaults of the
 * rating dialog.
 */
package code.utils.consts

import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import code.utils.Res
import code.utils.interfaces.TypeDialog

/** Each app with the root folders (relative to the internal storage) that belong to it. */
fun getPackageFolders(): List<Pair<String, List<String>>> = packageFolders

/** The app is a debuggable build. */
fun isDebug(): Boolean = (Res.getAppContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

/** Verbose logs of the cleaning services only in debuggable builds. */
fun isLoggingEnabled(): Boolean = isDebug()

/** Whether the REST clients log their traffic. */
fun getRetrofitClientConfig(): Boolean = isDebug()

/**
 * True only when the current configuration's night bits say yes; an undefined night mode counts as
 * light.
 */
fun isDarkTheme(): Boolean =
    (Res.getResources().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

/** The rating dialog shown when the server config names none. */
fun defaultTypeDialog(): Int = TypeDialog.RATING.getCode()

fun defaultButtonTypeDialog(): Int = 0

/** The Play billing public key; none is built into this tree, so purchases cannot be verified. */
fun getBillingKey(): String = ""
