/*
 * Provides stateless file and app-package helpers for the UI, all in one companion object. They
 * format dates and sizes, sort files into integer type codes, load previews, check new file names
 * and open files. They also list a directory, with sizes and `ls -la` permission strings, launch,
 * install or uninstall apps through intents, and read an app's storage sizes. When listing a
 * directory, each entry passes through getFileType, the APK helpers and calculateFileSize before a
 * FileItem is built. Many methods catch any Throwable, log it and return an empty string, zero,
 * null or false. getMD5 asserts it runs off the main thread, and getSizesAppBelow26Api can block
 * for up to two seconds.
 */
package code.utils.tools

import android.app.Activity
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.format.DateFormat
import android.text.format.Formatter
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import code.data.FileItem
import code.data.FileType
import code.data.GeneralFile
import code.data.ProcessInfo
import code.ui.dialogs.FeatureApkDialog
import code.ui.main_section_manager.imageViewer.ImageViewerActivity
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentFile
import code.utils.WorkWithInternalStorageAndSdCard.extensions.truncate
import code.utils.permissions.PermissionType
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.common.util.IOUtils
import com.belreren.R
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.max

/**
 * Declares no instance members; every helper is in the companion object.
 */
class FileTools {
    @Keep
    companion object {
        /** This companion, for callers written as FileTools.helper.x(). */
        val helper get() = this

        /**
         * Formats epoch milliseconds as a locale-adapted date and time string, or returns an empty
         * string for zero or on any formatting error.
         */
        fun longToDateStr(date: Long): String {
            if (0L == date) {
                return ""
            }
            var str: String = ""
            try {
                val locale = Locale.getDefault()
                // The skeleton is only a request; getBestDateTimePattern reorders and localizes
                // its fields, so the separators and month form depend on the device locale.
                val pattern = DateFormat.getBestDateTimePattern(locale, "yyyy.MMM.dd 'at' HH:mm")
                val formatter = SimpleDateFormat(pattern, Locale.getDefault())

                str = formatter.format(date)
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable("FileTools", "error longToDateStr", e)
            }
            return str
        }

        /**
         * Reports whether BitmapFactory can read an image header at the path; a missing,
         * unreadable or non-image file gives false.
         */
        fun checkIfFileImage(path: String): Boolean {
            try {
                val options: BitmapFactory.Options = BitmapFactory.Options()
                // Reads only the dimensions without allocating pixel memory, so large images are
                // cheap to probe.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                // BitmapFactory leaves outWidth and outHeight at -1 when it cannot decode the
                // header.
                return (options.outWidth != -1) && (options.outHeight != -1)
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable("FileTools", "checkIfFileImage", e)
            }
            return false
        }

        /**
         * Returns (width, height) from the image header, or (0, 0) for a missing file, an
         * undecodable file or an error.
         */
        fun getImageResolution(filePath: String): Pair<Int, Int> {
            var outWidth = 0
            var outHeight = 0
            try {
                val file = File(filePath)
                if (file.exists()) {
                    val options: BitmapFactory.Options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options)
                    outWidth = options.outWidth
                    outHeight = options.outHeight
                    // An existing file that is not an image would otherwise return (-1, -1); this
                    // turns that into (0, 0).
                    if (outWidth == -1 || outHeight == -1) {
                        return Pair(0, 0)
                    }
                }
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable("FileTools", "error getImageResolution", e)
            }
            return Pair(outWidth, outHeight)
        }

        /**
         * Gives the view alpha for a file: 0.5 for hidden files, else 1, including for null paths
         * and errors.
         */
        fun getTransparent(filePath: String?): Float {
            if (filePath == null) {
                return 1f
            }
            try {
                val file = File(filePath)
                // On Unix-like file systems java.io.File treats a name starting with a dot as
                // hidden, so ".nomedia" returns 0.5.
                val isHidden = file.isHidden
                return if (isHidden) 0.5f else 1f
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable("FileTools", "error getTransparent", e)
            }
            return 1f
        }

        /**
         * Only the exact, case-sensitive extension "amr" maps to 5, the code getFileType also
         * gives audio MIME types; empty and all other extensions give 6.
         */
        fun getTypeByExtension(extension: String): Int {
            if (extension.isEmpty()) {
                return 6
            }
            if (extension == "amr") {
                return 5
            }
            return 6
        }

        /**
         * Loads a video thumbnail into iconView, with the default video icon shown while loading
         * and on error.
         */
        fun setPreviewForVideo(preview: Any, context: Context, iconView: ImageView) {
            val roundedCornersRequestOptions = RequestOptions().centerCrop()
                .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_video_def))
                .error(ContextCompat.getDrawable(context, R.drawable.ic_video_def))
                .priority(Priority.HIGH)
            // The preview is cast to String, so any other type throws ClassCastException here to
            // the caller.
            loadUrl(context, preview as String, iconView, roundedCornersRequestOptions)
        }

        /**
         * Passes the preview on unchanged, so it can be any model loadAny accepts, such as the
         * Drawable from getApkIconByPath.
         */
        fun setPreviewForApp(preview: Any, context: Context, iconView: ImageView) {
            val roundedCornersRequestOptions = RequestOptions().centerCrop()
                .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                .error(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                .priority(Priority.HIGH)
            loadAny(context, preview, iconView, roundedCornersRequestOptions)
        }

        /**
         * Loads an image preview from a path string, an InputStream or raw bytes, with the default
         * image icon as placeholder and error image.
         */
        fun setPreviewForImage(preview: Any, context: Context, iconView: ImageView) {
            val roundedCornersRequestOptions = RequestOptions().centerCrop()
                .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_image_def))
                .error(ContextCompat.getDrawable(context, R.drawable.ic_image_def))
                .priority(Priority.HIGH)

            // An InputStream is read fully into memory before loading, and a preview of any other
            // type is silently ignored.
            when (preview) {
                is String -> loadUrl(context, preview, iconView, roundedCornersRequestOptions)
                is InputStream -> loadAny(
                    context,
                    IOUtils.toByteArray(preview),
                    iconView,
                    roundedCornersRequestOptions
                )
                is ByteArray -> loadAny(context, preview, iconView, roundedCornersRequestOptions)
            }
        }

        /**
         * Sets a drawable resource on an optional ImageView, optionally resizing it to a
         * size-by-size square and applying alpha.
         */
        fun setIconPreview(
            iconView: ImageView?, context: Context, res: Int?, size: Int?,
            alpha: Float = 1f
        ) {
            if (size != null) {
                // Resizing only takes effect when the view sits in a RelativeLayout; under other
                // parents the size argument is ignored.
                val layoutParams = iconView?.layoutParams as? RelativeLayout.LayoutParams
                layoutParams?.let {
                    it.height = size
                    it.width = size
                    iconView?.layoutParams = it
                }
            }
            iconView?.invalidate()
            // Alpha is applied only together with a resource, so a null res leaves both image and
            // alpha unchanged.
            res?.let {
                iconView?.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        it
                    )
                )
                iconView?.alpha = alpha
            }
        }

        /**
         * Maps file access to 2 when writable, 1 when only readable, and 0 when neither or when
         * the checks throw.
         */
        fun getTypePermissionFile(file: GeneralFile): Int {
            try {
                return when {
                    file.canWrite -> 2
                    file.canRead -> 1
                    else -> 0
                }
            } catch (e: Throwable) {
                return 0
            }
        }

        /**
         * Asks the system to uninstall the package; true only means the request activity was
         * started, not that the app was removed.
         */
        fun uninstallApk(context: FragmentActivity?, apkPackage: String): Boolean {
            if (context == null) return false
            try {
                val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
                intent.data = Uri.parse("package:$apkPackage")
                // EXTRA_RETURN_RESULT makes the uninstaller report its outcome back to the
                // activity's result callback.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                Tools.startActivityForResultSafe(
                    context,
                    intent,
                    12345
                )
                PhUtils.trackAction()
                return true
            } catch (e: Throwable) {
                Tools.logCrash2("FileTools", "ERROR!!! uninstallApk($apkPackage)", e)
            }
            return false
        }

        /**
         * Starts the system package installer for an APK file and returns true once the intent is
         * launched, or false on null context or error.
         */
        fun installApk(context: FragmentActivity?, apkPath: String): Boolean {
            if (context == null) return false
            try {
                val apkFile = File(apkPath)
                val intent = if (Tools.isRuntimeSupported()) {
                    val contentUri = getFileUri(context, apkFile)
                    val installIntent = Intent(Intent.ACTION_VIEW)
                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    installIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    installIntent
                } else {
                    val setupIntent = Intent(Intent.ACTION_VIEW)
                    setupIntent.setDataAndType(
                        Uri.fromFile(apkFile), "application/vnd.android.package-archive"
                    )
                    setupIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    setupIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    setupIntent
                }

                val requestCode = 1234
                Tools.startActivityForResultSafe(context, intent, requestCode)
                PhUtils.trackAction()
                return true
            } catch (e: Throwable) {
                Tools.logCrash2("FileTools", "ERROR!!! installApk($apkPath)", e)
            }
            return false
        }

        /**
         * Launches an installed app by package name, choosing how to start it from the callback's
         * type; false means no start or an error.
         */
        fun launchApk(context: FragmentActivity?, apkPackage: String, callback: Any): Boolean {
            if (context == null) return false
            try {
                // Activity must be checked before Context, since every Activity is also a Context;
                // a Fragment is neither, so it gets its own branch.
                when (callback) {
                    is Fragment -> {
                        // A package with no launch intent makes the Fragment branch return false.
                        Tools.getLaunchIntent(context, apkPackage)?.also { intent ->
                            context.startActivityFromFragment(
                                callback,
                                intent,
                                1234
                            )
                        } ?: return false
                    }
                    is Activity -> {
                        Tools.getLaunchIntent(context, apkPackage)?.also { intent ->
                            context.startActivityForResult(intent, 1234)
                        }
                    }
                    is Context -> {
                        context.startActivity(Tools.getLaunchIntent(context, apkPackage))
                    }
                    else -> return false
                }
            } catch (e: Throwable) {
                Tools.logCrash2("FileTools", "ERROR!!! launchApk($apkPackage)", e)
                return false
            }
            return true
        }

        /**
         * Returns the icon of an installed app, or null when the package is unknown or packageName
         * is null.
         */
        fun getAppIcon(packageManager: PackageManager, packageName: String?): Drawable? {
            return try {
                // A null packageName throws here and ends in the catch, giving null.
                val applicationInfo = packageManager.getApplicationInfo(packageName!!, 0)
                packageManager.getApplicationIcon(applicationInfo)
            } catch (e: Exception) {
                Tools.logCrash2("FileTools", "ERROR!!! getAppIcon($packageName)", e)
                null
            }
        }

        /**
         * Loads the icon stored inside an APK file at the path, with null on any failure, logged
         * nowhere.
         */
        fun getApkIconByPath(path: String?): Drawable? {
            try {
                val pm = Res.getPackageManager2()
                // Works because getPackageInfoForApkByPath points the application info at the
                // archive, letting loadIcon read resources from it.
                return getPackageInfoForApkByPath(pm, path)?.applicationInfo?.loadIcon(pm)
            } catch (e: Throwable) {
            }
            return null
        }

        /**
         * Same as getMD5(File), for a path string.
         */
        fun getMD5(fileFullName: String): String {
            return getMD5(File(fileFullName))
        }

        /**
         * Streams the file through MD5 in 8 KB chunks and returns 32 lowercase hex digits, or an
         * empty string when the file cannot be read.
         */
        fun getMD5(file: File): String {
            // Hashing reads the whole file, so calling this on the main thread is rejected.
            Tools.assertNotMainThread()
            val buffer = ByteArray(1024 * 8)

            var digest: MessageDigest? = null
            var inputStream: FileInputStream? = null
            val md5: String

            try {
                digest = MessageDigest.getInstance("MD5")
                inputStream = FileInputStream(file)

                var len = inputStream.read(buffer)

                while (len > 0) {
                    digest.update(buffer, 0, len)
                    len = inputStream.read(buffer)
                }

                // Signum 1 makes BigInteger treat the digest bytes as unsigned, so the value is
                // never negative.
                val bigInt = BigInteger(1, digest.digest())

                // toString(16) drops leading zeros, so a digest starting 0x0a yields 31 digits;
                // "%32s" pads with spaces and replace turns them into '0'.
                md5 = String.format("%32s", bigInt.toString(16)).replace(' ', '0')
            } catch (e: Throwable) {
                if (inputStream != null) Tools.closeQuietly(inputStream)
                return ""
            }

            Tools.closeQuietly(inputStream)
            return md5
        }

        /**
         * Builds a content URI for the file through the app's FileProvider authority; the file
         * must lie under a path the provider declares.
         */
        fun getFileUri(ctx: Context, file: File): Uri {
            return FileProvider.getUriForFile(ctx, "com.belreren.provider", file)
        }

        /**
         * Same lookup using the shared PackageManager from Res.
         */
        fun getPackageInfoForApkByPath(path: String?): PackageInfo? {
            return getPackageInfoForApkByPath(Res.getPackageManager2(), path)
        }

        /**
         * Parses an APK archive without installing it; null or empty paths and unparsable files
         * give null.
         */
        fun getPackageInfoForApkByPath(pm: PackageManager, path: String?): PackageInfo? {
            return if (path.isNullOrEmpty()) null else pm.getPackageArchiveInfo(path, 0)?.apply {
                // An archive's application info has no source paths; setting both to the archive
                // lets label and icon loading read its resources.
                this.applicationInfo?.sourceDir = path
                this.applicationInfo?.publicSourceDir = path
            }
        }

        /**
         * Finds a display name: installed app label first, then the label inside the APK at path,
         * then the package name itself.
         */
        fun getApkName(packageManager: PackageManager, packageName: String, path: String? = ""): String {
            var name: String? = StorageTools.getAppName(packageManager, packageName)
            return try {
                if (name.isNullOrEmpty()) {
                    name = getPackageInfoForApkByPath(packageManager, path)?.applicationInfo?.let{packageManager.getApplicationLabel(it).toString() }
                }
                name ?: packageName

            } catch (e: Throwable) {
                packageName
            }
        }

        /**
         * Returns the installed version name, or else the one inside the APK at path, or null when
         * both are missing.
         */
        fun getApkVersion(packageManager: PackageManager, packageName: String, path: String? = ""): String? {
            var version: String? = null
            try {
                version = packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: Throwable) {
            }

            try {
                return if (!version.isNullOrEmpty()) {
                    version
                } else {
                    getPackageInfoForApkByPath(packageManager, path)?.versionName
                }
            } catch (e: Throwable) {
            }
            return null
        }

        /**
         * Returns an installed app's label, using the given info or looking it up, and falls back
         * to the package name.
         */
        fun getAppName(packageManager: PackageManager, packageName: String, applicationInfo: ApplicationInfo? = null): String {
            return try {
                val appInfo = applicationInfo ?: Tools.getApplicationInfoOrNull(packageManager, packageName)
                if (appInfo != null) {
                    packageManager.getApplicationLabel(appInfo).toString()
                } else {
                    packageName
                }
            } catch (e: Throwable) {
                packageName
            }
        }

        /**
         * Formats the file's byte length; File.length() is 0 for a missing file, so a bad path
         * shows a zero size, not null.
         */
        fun getApkSizeByPath(path: String?): String? {
            if (path == null) return null
            return try {
                Res.formatFileSize(File(path).length())
            } catch (e: Throwable) {
                return null
            }
        }

        /**
         * Reads the package name declared inside an APK file, or an empty string when it cannot be
         * parsed.
         */
        private fun getAppPackageNameByPath(path: String): String {
            return try {
                val pm = Res.getPackageManager2()
                getPackageInfoForApkByPath(pm, path)?.packageName ?: ""

            } catch (e: Throwable) {
                Tools.logErrorWithThrowable("FileTools", "ERROR!!! getAppPackageNameByPath($path)", e)
                ""
            }
        }

        fun getFileType(file: File): Int {
            return getFileType(GeneralFile.makeGeneralFileFromFile(file))
        }

        private fun getApplicationTypeRomMimeType(mimeType: String): Int {
            return when {
                mimeType.endsWith("/ogg") -> 5
                mimeType.endsWith("/x-mpegurl") -> 5
                mimeType.endsWith("/vnd.apple.mpegurl") -> 5
                mimeType.endsWith("package-archive") -> 4
                else -> 6
            }
        }

        /**
         * Classifies a file by MIME type guessed from its extension: audio 5, video 0, image 1,
         * application types via the helper, others 6.
         */
        fun getFileType(file: GeneralFile): Int {
            val u = MimeTypeMap.getFileExtensionFromUrl(file.uri.toString())
            // When the URI yields no extension, falls back to the text after the last dot in the
            // name; "song.mp3" gives "mp3", so audio/mpeg and 5.
            val fileExtension = if (u.isNullOrEmpty()) {
                val fn = file.name
                val dotpos = fn.lastIndexOf('.')
                if (dotpos >= 0) {
                    fn.substring(dotpos + 1)
                } else {
                    u
                }
            } else u
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
            if (mimeType != null) {
                return when {
                    mimeType.startsWith("audio") -> 5
                    mimeType.startsWith("video") -> 0
                    mimeType.startsWith("image") -> 1
                    mimeType.startsWith("application") -> {
                        getApplicationTypeRomMimeType(mimeType)
                    }
                    else -> 6
                }
            } else if (file.isDirectory) {
                return 3
            }
            return 6
        }

        /**
         * Short size string such as "1.2 MB", using the platform's units and locale.
         */
        fun humanReadableByteCountSimple(ctx: Context?, bytes: Long): String {
            return Formatter.formatFileSize(ctx, bytes)
        }

        /**
         * Combines the short size with the exact byte count in the string resource's format.
         */
        fun humanReadableByteCount(context: Context, bytes: Long): String {
            val formatString = Res.getStringById(R.string.files_size_formatter)
            // With a comma-grouping locale, 1234567 becomes "1,234,567" and then "1 234 567";
            // locales with other separators keep them.
            val fullSize = String.format("%,d", bytes).replace(",", " ")
            return String.format(
                formatString,
                Formatter.formatFileSize(context, bytes),
                fullSize
            )
        }

        /**
         * Checks a proposed file name and returns true only when it is acceptable, showing a toast
         * with the reason otherwise unless withToast is false.
         */
        fun validateFileName(newFileName: String?, path: String? = null,
                             withToast: Boolean? = true): Boolean {
            val toast = withToast ?: true
            if (newFileName == null || newFileName.isEmpty()) {
                if (toast) Tools.showToast(Res.getStringById(R.string.text_empty_name_rename_edit_dialog))
            } else if (newFileName.length >= 40) {
                if (toast) Tools.showToast(Res.getStringById(R.string.error_text_long_name_rename_edit_dialog))
            } else if (Pattern.compile("[*/:?|<>]").matcher(newFileName).find()) {
                if (toast) Tools.showToast(Res.getStringById(R.string.error_text_spec_symbol_in_name_rename_edit_dialog))
            } else if (newFileName == "." || Pattern.compile("^[.]+$").matcher(newFileName).find()) {
                if (toast) Tools.showToast(Res.getStringById(R.string.error_text_dot_name_rename_edit_dialog))
            } else if (path.isNullOrEmpty() || !File(path + "/" + newFileName).exists()) {
                return true
            } else {
                if (toast) Tools.showToast(Res.getStringById(R.string.error_file_already_exist))
            }
            return false
        }

        /**
         * Returns the text after the last dot: "a.tar.gz" gives "gz", "README" gives "".
         */
        fun getFileExtension(fileName: String): String {
            val lastDot = fileName.lastIndexOf(".")
            if (lastDot == -1) return ""
            // A dot at the start marks a hidden file, not an extension, so ".bashrc" gives "".
            if (lastDot == 0) return ""
            return fileName.substring(lastDot + 1)
        }

        /**
         * Lists one directory level as FileItems, with folders first and each group sorted by
         * name; a non-directory or unreadable path gives an empty list.
         */
        fun getAllFilesFromDirPath(path: String): List<FileItem> {
            val directory = File(path)
            var fileAndFolderList: MutableList<FileItem> = mutableListOf()
            val fileList: Array<File>? = directory.listFiles()
            if (!directory.isDirectory || fileList == null) return fileAndFolderList

            // Runs `ls -la` once for the whole directory; each entry below then finds its own line
            // in that output.
            val fileListRaw = getListFilesRights(path)

            for (file in fileList) {
                val type = getFileType(file)
                val pathFile = file.absolutePath
                var packageName = ""
                var iconPath: Any? = null

                // Only APK entries, type 4, get a package name and icon, since each requires
                // parsing the archive.
                if (type == 4) {
                    packageName = getAppPackageNameByPath(pathFile)
                    iconPath = getApkIconByPath(pathFile)
                }

                val folderFile = File(pathFile)
                // For directories this walks the whole subtree, so large folders make listing
                // slow.
                val size = calculateFileSize(folderFile)
                // Matches the line whose tail is a space plus the name; for "a.txt" the last 6
                // characters must equal " a.txt", and max keeps the start index non-negative.
                val rights = fileListRaw.find { it.substring(max(0, it.length - (file.name.length + 1))) == " " + file.name }

                val rightsCut = rights?.truncate(10) ?: ""

                val fileAndFolder = FileItem(
                    type = type,
                    preview = iconPath ?: "",
                    name = file.name,
                    appPackage = packageName,
                    path = pathFile,
                    dateLastChange = folderFile.lastModified(),
                    fileSize = size,
                    rights = rightsCut
                )

                fileAndFolderList.add(fileAndFolder)
            }

            // sortedBy is stable, so sorting by name and then by the folder flag leaves folders
            // first with alphabetical order kept inside each group.
            fileAndFolderList = fileAndFolderList.sortedBy { it.name }.sortedByDescending { it.type == 3 }.toMutableList()

            return fileAndFolderList
        }

        /**
         * Runs `ls -la` in the given directory and returns its raw output lines; a failed start
         * throws to the caller.
         */
        fun getListFilesRights(path: String): List<String> {
            val pb = ProcessBuilder(
                "ls",
                "-la"
            ).directory(File(path))
            val process = pb.start()
            val errCode = PrintWriter(OutputStreamWriter(process.outputStream))
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            errCode.flush()
            // readLines blocks until the process closes its output.
            return reader.readLines()
        }

        /**
         * Byte size of a file, or the summed size of everything beneath a directory.
         */
        fun calculateFileSize(file: File) : Long {
            return when {
                file.isDirectory -> {
                    calculateDirectorySize(file)
                }
                else -> file.length()
            }
        }

        /**
         * Recursively sums file lengths under the directory; entries listFiles cannot read add
         * nothing, and errors stop the walk with the partial sum.
         */
        fun calculateDirectorySize(directory: File): Long {
            // Without storage permission every call, including each recursive one, returns 0.
            if (!PermissionType.STORAGE.isGranted(Res.getContext())) {
                return 0
            }

            var length: Long = 0

            try {
                val files = directory.listFiles()
                if (files != null) {
                    for (file in files) {
                        length += if (file.isFile) {
                            file.length()
                        } else {
                            calculateDirectorySize(file)
                        }
                    }
                }
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable("FileTools", "calculateFolderSize()", e)
            }

            return length
        }

        /**
         * Opens the file and, if that throws, shows a retry toast and logs the error instead of
         * propagating it.
         */
        fun tryOpenFile(ctx: Context, path: String) {
            try {
                openFile(ctx, path)
            } catch (e: Throwable) {
                Tools.showToast(Res.getStringById(R.string.message_error_and_retry))
                Tools.logCrash2("FileTools", "error open file: $path", e)
                Tools.logErrorWithThrowable("FileTools", "error open file: $path", e)
            }
        }

        /**
         * Opens the path in the in-app image viewer, showing a retry toast on failure.
         */
        fun openPhoto(ctx: Context, path: String) {
            try {
                val file = File(path)
                ImageViewerActivity.launch(ctx, file)
            } catch (e: Throwable) {
                Tools.showToast(Res.getStringById(R.string.message_error_and_retry))
                Tools.logCrash2("FileTools", "error open image:", e)
            }
        }

        /**
         * Opens a file in an external app through an ACTION_VIEW intent; errors, including no
         * handler, are thrown to the caller.
         */
        fun openFile(ctx: Context, path: String) {
            // Paths that must be reached through DocumentFile use its URI; if none is found, uri,
            // extension and MIME type all end up null.
            val needUseDocFile = StorageTools.isNeedToUseDocumentFile(path)
            val uri = if (needUseDocFile) {
                ctx.getDocumentFile(path)?.uri
            } else {
                null
            }

            val ext = if (needUseDocFile) MimeTypeMap.getFileExtensionFromUrl(uri?.toString()) else MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(path)).toString())

            val mimeTypeFile = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)

            val contentUri = if (needUseDocFile) {
                uri
            } else {
                val file = File(path)
                if (Tools.isRuntimeSupported()) {
                    FileProvider.getUriForFile(ctx, "com.belreren.provider", file)
                } else {
                    Uri.fromFile(file)
                }
            }

            val mime = if (!needUseDocFile && !Tools.isRuntimeSupported() && mimeTypeFile == null) {
                "*/*"
            } else {
                mimeTypeFile
            }

            val openFile = android.content.Intent(Intent.ACTION_VIEW).setDataAndType(contentUri, mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            val packageManager = ctx.packageManager
            if (packageManager != null) {
                val startIntent = if (openFile.resolveActivity(packageManager) == null) {
                    android.content.Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(path), "*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                } else {
                    openFile
                }
                ctx.startActivity(startIntent)
                PhUtils.trackAction()
            }
        }

        /**
         * Logs name, path and date of each saved action of the given type; map is used only for
         * its side effect.
         */
        fun printPrefs(type: FileType) {
            Preferences.getSavedActions(type).map {
                Log.d("myLog", it.name + " : " + it.path + " : " + it.date)
            }
        }

        /**
         * Shows the APK action dialog and, on confirm, runs clearCache with the dialog's
         * ProcessInfo and refresh callback; a null ProcessInfo skips it.
         */
        fun clickApk(apkInfo: FileItem, transaction: FragmentTransaction,
                     clearCache: (info: ProcessInfo, refreshFiles: (b: Boolean) -> Unit) -> Unit) {
            FeatureApkDialog.show(this, transaction, apkInfo, object : FeatureApkDialog.Callback {
                override fun confirm(apkPackage: String, isAppInstalled: Boolean, delValue: ProcessInfo?, mCallback: (Boolean) -> Unit) {
                    delValue?.let { clearCache(it, mCallback) }
                }
            })
        }

        /**
         * Two-argument form delegates to getApkName with an empty path, so an app that is not
         * installed falls back to its package name.
         */
        fun getAppName(packageManager: PackageManager, packageName: String): String {
            return getApkName(packageManager, packageName)
        }

        /**
         * Returns (app, data, cache) byte sizes from StorageStatsManager, an API 26 service; an
         * unknown package or any error gives zeros.
         */
        fun getSizesAppAbove26Api(ctx: Context, packageName: String): Triple<Long, Long, Long> {
            try {
                val pi = Tools.getApplicationInfoOrNull(ctx.packageManager, packageName)
                    ?: return Triple(0L, 0L, 0L)

                val statsManager: StorageStatsManager =
                    ctx.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                // Stats are queried for the app's storage volume and UID.
                val stats: StorageStats = statsManager.queryStatsForUid(pi.storageUuid, pi.uid)
                val appInfo = stats.appBytes
                var dataSize = 0L
                var cacheSize = 0L
                try {
                    dataSize = stats.dataBytes
                    cacheSize = stats.cacheBytes
                } catch (e: Throwable) {
                    Tools.logError("FileTools", "ERROR!!! getSizesAppAbove26Api($packageName)")
                }

                return Triple(appInfo, dataSize, cacheSize)
            } catch (e: Throwable) {
                Tools.logError("FileTools", "ERROR!!! getSizesAppAbove26Api($packageName)")
            }
            return Triple(0L, 0L, 0L)

        }

        /**
         * Gets (code, data, cache) sizes through the hidden getPackageSizeInfo method called by
         * reflection; results arrive on a binder callback.
         */
        @Throws(InterruptedException::class)
        fun getSizesAppBelow26Api(ctx: Context, packageName: String): Triple<Long, Long, Long> {
            var codeSizeOut = 0L
            var dataSizeOut = 0L
            var cacheSizeOut = 0L
            // The latch lets the calling thread wait for the asynchronous callback.
            val bool = CountDownLatch(1)

            try {
                val packageManager = ctx.packageManager
                val getPackageSizeInfo = packageManager.javaClass.getMethod("getPackageSizeInfo", String::class.java, IPackageStatsObserver::class.java)
                val callback = object : IPackageStatsObserver.Stub() {
                    override fun onGetStatsCompleted(pStats: PackageStats?, succeeded: Boolean) {
                        if (pStats != null) {
                            codeSizeOut = pStats.codeSize
                            dataSizeOut = pStats.dataSize
                            cacheSizeOut = pStats.cacheSize
                        }
                        // Counts down even when stats are null, so a failed query does not hold
                        // the caller for the full timeout.
                        bool.countDown()
                    }
                }

                getPackageSizeInfo.invoke(packageManager, packageName, callback)
            } catch (e: Throwable) {
                Tools.logError("FileTools", "ERROR!!! getSizesAppBelow26Api($packageName)")
            }

            // Blocks for at most 2 seconds; if invoke failed or the callback is late, the zeros or
            // any values already written are returned.
            bool.await(2000, TimeUnit.MILLISECONDS)
            return Triple(codeSizeOut, dataSizeOut, cacheSizeOut)
        }

        /**
         * Finds the first free name "name(n).ext" beside the file, counting up from 1: "photo.jpg"
         * gives "photo(1).jpg", or "photo(2).jpg" if that exists.
         */
        fun getAlternativeFile(file: File): File {
            var index = 1
            var alternativeFile: File
            do {
                // With an empty extension the format still adds the dot, so "notes" becomes
                // "notes(1).".
                val name =  String.format("%s(%d).%s", file.nameWithoutExtension, index,
                    file.extension)
                alternativeFile = File(file.parent, name)
                index++
            } while (File(alternativeFile.absolutePath).exists())
            return alternativeFile
        }
    }
}
