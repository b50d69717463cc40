/*
 * Keeps the application context in a companion field, set whenever a Res is built. Every resource
 * lookup goes through that context, falling back to the app class's context when none is set. Most
 * members are aliases of a few core calls (getAppContext, getResources, getString, getColor,
 * formatFileSize), so behaviour changes belong in those. The companion also owns one file logger,
 * built lazily in the app's files folder and shared by all callers.
 */
package code.utils

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.format.Formatter
import android.util.TypedValue
import androidx.core.content.ContextCompat
import code.SuperCleanerApp
import code.utils.managers.IAdsManager
import code.utils.tools.Tools
import com.belreren.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * App-wide access to the application context and its resources: strings, colours, dimensions,
 * drawables, and the size formats the screens show.
 */
class Res(context: Context) {

    init {
        // Stores the application context rather than an activity, so the static field never keeps
        // a screen alive; the last Res built sets the value.
        appContextRef = context.applicationContext ?: context
    }

    companion object Static {

        /** Set by the app module when the app starts (new Res(context)). */
        private var appContextRef: Context? = null

        /** This companion, for callers that go through Res.statics. */
        @JvmStatic
        val statics: Static
            get() = this

        @JvmStatic fun getApp(): SuperCleanerApp = SuperCleanerApp.application
        @get:JvmName("appValue") @JvmStatic val app: SuperCleanerApp get() = getApp()
        @JvmStatic fun getApplication(): Application = getApp()

        /**
         * The stored context wins; until a Res is built, the app class's own context is used.
         */
        @JvmStatic fun getAppContext(): Context = appContextRef ?: SuperCleanerApp.appContext
        @JvmStatic fun getContext(): Context = getAppContext()
        @get:JvmName("appContextValue") @JvmStatic val appContext: Context get() = getAppContext()
        @get:JvmName("contextValue") @JvmStatic val context: Context get() = getAppContext()
        @JvmStatic fun context(): Context = getAppContext()

        @JvmStatic fun getResources(): Resources = getAppContext().resources
        @JvmStatic fun getResources2(): Resources = getResources()
        @JvmStatic fun getRes(): Resources = getResources()
        @JvmStatic fun resources(): Resources = getResources()
        @get:JvmName("resources2Value") @JvmStatic val resources2: Resources get() = getResources()

        @JvmStatic fun getPackageManager(): PackageManager = getAppContext().packageManager
        @JvmStatic fun getPackageManager2(): PackageManager = getPackageManager()

        /** Installed apps that have a launcher entry. */
        @JvmStatic
        fun getInstalledApps(): List<ApplicationInfo> {
            val pm = getPackageManager()
            // Flag 0 lists every installed package. The filter keeps only packages with a launch
            // intent, so services and libraries without a launcher entry drop out. It makes one
            // package-manager call per package, so it costs more on devices with many apps.
            return pm.getInstalledApplications(0).filter { pm.getLaunchIntentForPackage(it.packageName) != null }
        }

        /**
         * The legacy in-app ads manager. Ads run through the premium helper (PhUtils); the legacy
         * AdMob/Yandex/Appodeal managers are not part of the app, so there is none.
         */
        @JvmStatic fun getAdsManager(): IAdsManager? = null

        // ------------------------------------------------------------ strings

        @JvmStatic fun getString(id: Int): String = getResources().getString(id)
        /**
         * Passes args on as the format arguments of Resources.getString. A call with no args
         * resolves to the one-argument overload above.
         */
        @JvmStatic fun getString(id: Int, vararg args: Any?): String = getResources().getString(id, *args)
        @JvmStatic fun getStringById(id: Int): String = getString(id)
        @JvmStatic fun string(id: Int, vararg args: Any?): String = getString(id, *args)
        @JvmStatic fun getStringFormatted(id: Int, vararg args: Any?): String = getString(id, *args)
        @JvmStatic fun getFormattedString(id: Int, vararg args: Any?): String = getString(id, *args)
        @JvmStatic fun formatString(id: Int, vararg args: Any?): String = getString(id, *args)
        @JvmStatic fun formattedString(id: Int, vararg args: Any?): String = getString(id, *args)
        @JvmStatic fun getStringFormat(id: Int, vararg args: Any?): String = getString(id, *args)
        @JvmStatic fun getBoolean(id: Int): Boolean = getResources().getBoolean(id)

        // ------------------------------------------------------------ colours, drawables, dimensions

        @JvmStatic fun getColor(id: Int): Int = ContextCompat.getColor(getAppContext(), id)
        @JvmStatic fun getColor2(id: Int): Int = getColor(id)
        @JvmStatic fun color(id: Int): Int = getColor(id)
        @JvmStatic fun drawable(id: Int): Drawable? = ContextCompat.getDrawable(getAppContext(), id)

        @JvmStatic fun getDimensionPixelSize(id: Int): Int = getResources().getDimensionPixelSize(id)
        @JvmStatic fun getDimensionPixelSize2(id: Int): Int = getDimensionPixelSize(id)

        @JvmStatic
        fun dpToPx(dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), getResources().displayMetrics).roundToInt()

        @JvmStatic fun dp(dp: Int): Int = dpToPx(dp)

        // ------------------------------------------------------------ sizes

        /** A size for display, e.g. "1.50 MB" (units of 1000, as the system shows storage). */
        @JvmStatic fun formatFileSize(size: Long): String = Formatter.formatFileSize(getAppContext(), size)
        @JvmStatic fun formatFileSize(size: Long, context: Context): String = Formatter.formatFileSize(context, size)

        /** A size with at most one decimal, e.g. "1.5 MB"; 0 shows as "0 B". */
        @JvmStatic
        fun formatFileSize2(size: Long): String {
            // Zero and negative sizes both show as 0 B.
            if (size <= 0L) return "0 B"
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            var value = size.toDouble()
            var unit = 0
            // Divides by 1000 until the value is under 1000 or the unit reaches TB, so sizes of
            // 1000 TB and more stay in TB.
            while (value >= 1000.0 && unit < units.size - 1) {
                value /= 1000.0
                unit++
            }
            // Bytes, values of 100 and above, and whole values get no decimal. For example, 1 536
            // 000 becomes 1.536 MB and shows as 1.5 MB; 150 000 shows as 150 KB; 1 000 000 is a
            // whole 1.0 MB and shows as 1 MB.
            val text = if (unit == 0 || value >= 100.0 || value == Math.floor(value)) {
                // Locale.US keeps the decimal point a dot in every device language.
                String.format(Locale.US, "%.0f", value)
            } else {
                String.format(Locale.US, "%.1f", value)
            }
            return "$text ${units[unit]}"
        }

        @JvmStatic fun formatSize(size: Long): String = formatFileSize(size)
        @JvmStatic fun formatSizeBytes(size: Long): String = formatFileSize(size)
        @JvmStatic fun getMemorySize(size: Long): String = formatFileSize(size)
        @JvmStatic fun getStringSizeOfMemory(size: Long): String = formatFileSize(size)
        @JvmStatic fun formatShortFileSize(size: Long): String = Formatter.formatShortFileSize(getAppContext(), size)
        @JvmStatic fun formatShortFileSize2(size: Long): String = formatShortFileSize(size)

        /** "75%" for 75. */
        @JvmStatic fun memoryPercentToText(percent: Long): String = "$percent%"

        /** The percent as shown in a sentence: "75 %" with a no-break space. */
        @JvmStatic fun nLongToMemoryPercentBeautifulText(percent: Long): String = "$percent\u00A0%"

        // ------------------------------------------------------------ file log

        private val fileLog by lazy { FileLogger(File(getAppContext().filesDir, "logs/app.log")) }

        /**
         * The logger and its file under filesDir/logs are created on first use, which needs the
         * app context; both getters return that same instance.
         */
        @JvmStatic fun getLogger(): FileLogger = fileLog
        @JvmStatic fun getFileLogger(): FileLogger = fileLog
    }

    /** Appends timestamped lines to a log file in the app's storage (and to logcat). */
    class FileLogger(private val file: File) {
        /**
         * Synchronized on the logger, and all callers share one logger, so lines from different
         * threads are written whole, one after another.
         */
        @Synchronized
        fun log(msg: String) {
            Tools.logDebug("FileLogger", msg)
            try {
                // Creates the logs folder on every call, so a deleted folder is made again.
                file.parentFile?.mkdirs()
                // A new formatter is made on every call, since SimpleDateFormat is not thread-safe
                // and so is not shared.
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
                file.appendText("$time $msg\n")
            } catch (t: Throwable) {
                Tools.logError("FileLogger", "ERROR!!! log()", t)
            }
        }
    }
}
