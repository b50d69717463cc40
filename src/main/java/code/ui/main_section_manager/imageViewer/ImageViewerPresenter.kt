/*
 * Backs an image viewer screen by building the list of sibling images in the current image's
 * folder and filling the view with details about the image the view reports as current.
 * fetchImages lists, filters and sorts the folder on an IO thread, records the current image's
 * index in currentPosition for getCurrentIndex, then hands the list to the callback on the main
 * thread. reloadImages pushes folder, dates, name, size, camera and location details to the view,
 * most of them read from EXIF tags. Paths that StorageTools says need a DocumentFile go through
 * content URIs; all other paths go through java.io.File. Other entry points share the image
 * through a send intent or open its EXIF position in a map app.
 */
package code.ui.main_section_manager.imageViewer

import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.media.ExifInterface
import android.net.Uri
import android.provider.OpenableColumns
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import code.SuperCleanerApp
import code.data.GeneralFile
import code.ui.base.BasePresenter
import code.utils.PhUtils
import code.utils.WorkWithInternalStorageAndSdCard.extensions.displayPath
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import code.utils.tools.loadWithListener
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.belreren.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.SimpleTimeZone
import kotlin.math.round

class ImageViewerPresenter : BasePresenter<ImageViewerContract.View>(), ImageViewerContract.Presenter {
    private val tag = ImageViewerPresenter::class.java.simpleName
    /**
     * Index of the current image in the last list built by fetchImages. It stays -1 until a list
     * is built. The File branch stores -1 when the image is not found, while the DocumentFile
     * branch leaves the earlier value on a miss.
     */
    private var currentPosition: Int = -1

    override fun fetchImages(callBack: (ArrayList<GeneralFile>) -> Unit) {
        Log.d("TESTTT","createImageList")

        // Without a view or a current image this returns at once, and the callback is never
        // called.
        val currentImage = view?.getCurrentImage() ?: return
        val subscriptions = CompositeDisposable()
        val disposable: Disposable
        // The DocumentFile branch lists through the parent DocumentFile and matches the current
        // image by URI string. The File branch lists the parent directory and matches by File
        // equality.
        if (StorageTools.isNeedToUseDocumentFile(currentImage.path)) {
            // A null parent gives an empty listing, because listImageDocumentFiles returns an
            // empty list for anything that is not a directory.
            val parentDocumentFile: DocumentFile? = currentImage.documentFile?.parentFile

            // Observable.fromCallable defers listImageDocumentFiles until subscription, so the
            // listing and the later steps run on the scheduler given to the chain.
            disposable = Observable.fromCallable { listImageDocumentFiles(parentDocumentFile) }
                    .subscribeOn(Schedulers.io())
                    .map { filterImageFiles(currentImage, it) }
                    .map { sortDocumentFilesByName(it) }
                    .doOnNext { findCurrentPosition(currentImage, it) }
                    .map { ArrayList(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<ArrayList<DocumentFile>> { list ->
                        callBack(ArrayList(list.map { GeneralFile.makeGeneralFileFromDocumentFile(it, currentImage.parent) }))
                    }, Consumer<Throwable> { callBack(ArrayList()) })
        } else {
            // Observable.just takes the parent File when the chain is built, but the listing
            // itself runs in the first map on the IO thread. An error from any step reaches the
            // error consumer, which calls back with an empty list.
            disposable = Observable.just(currentImage.file?.parentFile)
                    .subscribeOn(Schedulers.io())
                    .map { listImageFilesFrom(it) }
                    .map { filterImageTypeFiles(it) }
                    .map { sortFilesByName(it) }
                    .doOnNext { storeCurrentPosition(it) }
                    .map { toGeneralFiles(it) }
                    .map { ArrayList(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<ArrayList<GeneralFile>> 
                    {
                        Log.d("TESTTT","createImageList. finish")
                        // Runs on the main thread after observeOn, and by this point
                        // storeCurrentPosition has already set currentPosition on the IO thread.
                        callBack(it) 
                    },
                    Consumer<Throwable> { callBack(ArrayList()) })
        }
        subscriptions.add(disposable)
    }
    
    /**
     * Reflects the list from the most recent fetchImages, so it is meaningful once that fetch's
     * callback has run.
     */
    override fun getCurrentIndex(): Int = currentPosition

    /**
     * Opens the image's EXIF GPS position in whatever app handles geo: URIs. It returns quietly
     * when the image has no position, and any error is logged.
     */
    override fun loadImages() {
        try {
            val location: Pair<Double, Double> = getLocationFromExif()
                    ?: return

            // The point is given both as the centre and as the query; for example, latitude 48.5
            // and longitude -2.25 give geo:48.5,-2.25?q=48.5,-2.25(Label).
            val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:${location.first},${location.second}?q=${location.first},${location.second}(Label)"))
            Tools.startActivityForResultSafe(view?.getActivity(), mapIntent, 0)
            PhUtils.onExternalActivityStarted()
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(tag, "openMap", t)
        }
    }

    /**
     * Each setter reads the current image from the view on its own, and the EXIF-based ones reopen
     * the image through getExifInterface. All of this, including the Geocoder lookup in
     * setLocation, runs on the calling thread.
     */
    override fun reloadImages() {
        setFolderInfo()
        setCreationDate()
        setFileName()
        setResolutionInfo()
        setCameraInfo()
        setLocation()
    }

    /**
     * For document-backed paths this shares the DocumentFile URI of the view's current image. For
     * plain files it shares only when the file exists.
     */
    override fun setCurrentImage(image: GeneralFile) {
        if (StorageTools.isNeedToUseDocumentFile(image.path)) {
            view?.getCurrentImage()?.documentFile?.uri?.let {
                shareImage(it)
            }
        } else {
            image.file?.let { file ->
                if (file.exists()) {
                    val uri: Uri = if (Tools.isRuntimeSupported() && view != null) {
                        val activity = view!!.getActivity()!!
                        FileProvider.getUriForFile(
                                activity, activity.packageName + ".provider", file
                        )
                    } else {
                        Uri.fromFile(file)
                    }
                    shareImage(uri)
                }
            }
        }
    }

    /**
     * The sort ignores case. A null name sorts first, because compareBy places null before any
     * non-null key.
     */
    private fun sortDocumentFilesByName(list: List<DocumentFile>): List<DocumentFile> = list.sortedWith(compareBy {it.name?.lowercase(Locale.ROOT)})

    // File type 1 marks images
    private fun filterImageFiles(currentImage: GeneralFile, it: List<DocumentFile>): List<DocumentFile> =
            it.filter { FileTools.getFileType(GeneralFile.makeGeneralFileFromDocumentFile(it, currentImage.parent)) == 1 }

    /**
     * URIs are compared as strings. When several entries match, the last index wins.
     */
    private fun findCurrentPosition(currentImage: GeneralFile, it: List<DocumentFile>) {
        it.forEachIndexed { index, documentFile -> if (documentFile.uri.toString() == currentImage.uri.toString()) currentPosition = index }
    }

    /**
     * The MIME type is image/jpeg for every shared image. The read-permission flag lets the
     * receiving app open a content URI, and errors while building or launching the chooser are
     * logged and dropped.
     */
    private fun shareImage(imageUri: Uri) {
        try {
            val share = Intent().apply {
                action = Intent.ACTION_SEND
                type = "image/jpeg"
                putExtra(Intent.EXTRA_STREAM, imageUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            view?.getActivity()?.let {
                PhUtils.startChooser(it, share, R.string.menu_viewer_share_image)
            }
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(tag, "error shareText", t)
        }
    }

    /**
     * Returns signed decimal degrees, negated when the reference is S or W. It returns null when
     * either coordinate tag is missing or empty, or when parsing throws.
     */
    private fun getLocationFromExif(): Pair<Double, Double>? {
        try {
            val latStr = getExifInterface()?.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
            val lonStr = getExifInterface()?.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)

            if (latStr != null && latStr.isNotEmpty() &&
                    lonStr != null && lonStr.isNotEmpty()) {
                val latRef = getExifInterface()?.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
                val lonRef = getExifInterface()?.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)
                val (lat, lon) = parseLocation(latStr, lonStr)
                // For example, latitude "10/1,30/1,0/1" with reference S becomes -10.5, while any
                // other reference, including a missing one, keeps the value positive.
                return Pair(if (latRef == "S") -lat else lat, if (lonRef == "W") -lon else lon)
            }
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(tag, "getLocationFromMap ", t)
        }
        return null
    }

    /**
     * Keeps the children whose MIME type contains "image". A null parent or a parent that is not a
     * directory gives an empty list.
     */
    private fun listImageDocumentFiles(dir: DocumentFile?): ArrayList<DocumentFile> {
        val items = ArrayList<DocumentFile>()

        if (dir?.isDirectory == true) {
            dir.listFiles().forEach { f ->
                if (f.type?.contains("image") == true) {
                    items.add(f)
                }
            }
        }
        return items
    }

    private fun listImageFilesFrom(dir: File?):  ArrayList<File> = listImageFiles(dir)

    // File type 1 marks images
    private fun filterImageTypeFiles(list: List<File>):  List<File> = list.filter { FileTools.getFileType(it) == 1 }

    /**
     * The key is the name lower-cased with Locale.ROOT, so b.jpg and A.jpg sort as A.jpg, then
     * b.jpg.
     */
    private fun sortFilesByName(list: List<File>):  List<File> = list.sortedWith(compareBy {it.name.lowercase(Locale.ROOT)})

    /**
     * File equality compares path names, so the current image's File must use the same path form
     * as the listed entry. A miss, or a missing view, stores -1.
     */
    private fun storeCurrentPosition(list: List<File>) {
        currentPosition = list.indexOf(view?.getCurrentImage()?.file)
    }

    private fun toGeneralFiles(list: List<File>): List<GeneralFile> = list.map { GeneralFile.makeGeneralFileFromFile(it) }

    /**
     * Keeps the entries whose path FileTools.checkIfFileImage accepts; filterImageTypeFiles then
     * filters them again by file type.
     */
    private fun listImageFiles(dir: File?): ArrayList<File> {
        val items = ArrayList<File>()

        if (dir?.isDirectory == true) {
            dir.listFiles()!!.forEach { f ->
                if (FileTools.checkIfFileImage(f.path)) {
                    items.add(f)
                }
            }
        }
        return items
    }


    
    /**
     * The title comes from getCameraModel, followed by the four exposure strings, and any of these
     * may be empty when its tag is missing. An exception is logged and skips the calls after it.
     */
    private fun setCameraInfo() {
        try {
            view?.showName(getCameraModel())
            view?.showCameraInfo(getAperture(), getExposureTime(), getFocalLength(), getIsoSpeed())
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(tag, "setCameraInfo", t)
        }
    }

    /**
     * Both branches give the view a readable size and a WIDTHxHEIGHT string. Nothing is shown when
     * there is no current image or no backing file or DocumentFile.
     */
    private fun setResolutionInfo() {
        view?.getCurrentImage()?.let { currentImage ->
            if (StorageTools.isNeedToUseDocumentFile(currentImage.path)) {
                currentImage.documentFile?.let {
                    val imageResolution = getDocumentImageResolution(it)
                    val imageSize = getDocumentFileSize(it)
                    view?.showSizeInfo(imageSize, imageResolution)
                }
            } else {
                currentImage.file?.let {
                    val imageResolution = getFileImageResolution(it)
                    val imageSize = getFileSize(it)
                    view?.showSizeInfo(imageSize, imageResolution)
                }
            }
        }
    }

    /**
     * getAttributeDouble returns the -1.0 default when the tag is absent, which maps to an empty
     * string. For example, 2.8 gives "f/2.8".
     */
    private fun getAperture(): String {
        val aperture = if (Tools.isRuntimeSupported()) {
            getExifInterface()?.getAttributeDouble(ExifInterface.TAG_F_NUMBER, -1.0)
        } else {
            getExifInterface()?.getAttributeDouble(ExifInterface.TAG_F_NUMBER, -1.0)
        }
        Tools.logDebug(tag, "aperture = $aperture")
        return if (aperture != null && aperture != -1.0) "f/$aperture"
        else ""
    }

    /**
     * Exposure is stored in seconds and shown as a rounded reciprocal, so 0.008 gives 1/125.
     */
    private fun getExposureTime(): String {
        val exposureTime = getExifInterface()?.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, -1.0)
        return if (exposureTime != null && exposureTime != -1.0) "1/${round(1 / exposureTime).toInt()}"
        else ""
    }

    /**
     * The -1.0 default stands for a missing tag, and a value of 4.25 gives "4.25 mm".
     */
    private fun getFocalLength(): String {
        val focalLength = getExifInterface()?.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, -1.0)
        return if (focalLength != null && focalLength != -1.0) "$focalLength mm"
        else ""
    }

    /**
     * The -1 default stands for a missing tag, and a value of 200 gives "ISO: 200".
     */
    private fun getIsoSpeed(): String {
        val isoSpeed = getExifInterface()?.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, -1)
        Tools.logDebug(tag, "new iso = $isoSpeed")
        return if (isoSpeed != null && isoSpeed != -1) "ISO: $isoSpeed"
        else ""
    }

    /**
     * Needs both an EXIF position and an activity. It starts the map image load, then asks
     * Geocoder for at most one address and shows that address's first line. Every other outcome,
     * including an exception, shows an empty location.
     */
    private fun setLocation() {
        try {
            val location = getLocationFromExif()
            val activity = view?.getActivity()

            if (location != null && activity != null) {
                loadMap(location)
                val gcd = Geocoder(activity, Locale.getDefault())
                val addresses: List<Address>? = gcd.getFromLocation(location.first, location.second, 1)
                if (!addresses.isNullOrEmpty()) {
                    val cityName = addresses[0].getAddressLine(0)
                    view?.showLocation(cityName)
                } else {
                    view?.showLocation("")
                }
            } else {
                view?.showLocation("")
            }

        } catch (tr: Throwable) {
            Tools.logErrorWithThrowable(tag, "setLocation", tr)
            view?.showLocation("")
        }
    }

    private fun parseLocation(latStr: String, lonStr: String): Pair<Double, Double> {
        val lat = convertStrToLocation(latStr)
        val lon = convertStrToLocation(lonStr)
        return Pair(lat, lon)
    }

    /**
     * Parses EXIF rational degrees, minutes and seconds, so "40/1,26/1,4632/100" yields 40, 26 and
     * 46.32. Any other shape throws, and getLocationFromExif turns that into null.
     */
    private fun convertStrToLocation(str: String): Double {
        val parts = str.split(",")
        if (parts.size != 3) {
            throw Exception("convertStrToLocation: wrong format of location string")
        }

        val values = Array(3) { 0.0 }
        parts.forEachIndexed { index, item ->
            val parts1 = item.split("/")
            if (parts1.size != 2) {
                throw Exception("convertStrToLocation: wrong format of location string")
            }
            values[index] = parts1[0].toDouble() / parts1[1].toDouble()
        }

        return dmsToDecimal(values)
    }

    /**
     * With 40, 26 and 46.32, the result is 40 + 26/60 + 46.32/3600 ≈ 40.4462.
     */
    private fun dmsToDecimal(dms: Array<Double>): Double {
        // Converting minutes  and seconds to degrees
        return dms[0] + dms[1] / 60 + dms[2] / 3600
    }

    /**
     * Builds a static map image URL centred on the point, at zoom 14 and 400x400 pixels, and loads
     * it into the view's image view through loadWithListener.
     */
    private fun loadMap(location: Pair<Double, Double>) {
        val url = "https://maps.googleapis.com/maps/api/staticmap?center=${location.first},${location.second}&zoom=14&size=400x400&key="

        // Shows the image view when the map arrives and hides it on failure. Returning false in
        // both cases lets the normal target handling go on.
        val listener = object : RequestListener<Drawable?> {
            override fun onResourceReady(resource: Drawable, model: Any,
                                         target: Target<Drawable?>?, dataSource: DataSource,
                                         isFirstResource: Boolean): Boolean {
                view?.getImageView()?.visibility = View.VISIBLE
                return false // important to return false so the image can be set
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                view?.getImageView()?.visibility = View.GONE
                return false
            }
        }

        view?.let {
            loadWithListener(it.getActivity(), url, it.getImageView(), listener)
        }
    }

    /**
     * Uses the file's lastModified time rather than EXIF data. The time is formatted with the
     * locale's best pattern for the given skeleton.
     */
    private fun getCreationDateStr(currentImage: GeneralFile): String {
        val dateFormat = SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyy:MM:dd HH:mm:ss zzz"), Locale.getDefault())
        return dateFormat.format(currentImage.lastModified)
    }

    /**
     * Builds the photo time from the EXIF GPS date and time stamps, read as UTC, and shows it in
     * the device's default zone. It returns an empty string when either tag is missing or both
     * parse attempts fail.
     */
    private fun getCreationDatePhotoStr(): String {
        try {
            val dateStamp = getExifInterface()?.getAttribute(ExifInterface.TAG_GPS_DATESTAMP)
            val timeStamp = getExifInterface()?.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP)

            if (dateStamp != null && timeStamp != null) {
                val dateTime = "${dateStamp} ${timeStamp}"
                val parsedTimeMs: Long = try {
                    // The !! turns a null parse result into an exception, which sends control to
                    // the dash-separated fallback format.
                    Tools.parseDateToMillis(dateTime,"yyyy:MM:dd HH:mm:ss", Tools.getCurrentLocale(view?.getActivity()), SimpleTimeZone(0,"UTC"))!!
                } catch (t: Throwable) {
                    Tools.parseDateToMillis(dateTime,"yyyy-MM-dd HH:mm:ss", Tools.getCurrentLocale(view?.getActivity()), SimpleTimeZone(0,"UTC"))!!
                }

                val dateFormat = SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "dd:MM:yyyy HH:mm:ss zzz"), Locale.getDefault())

                return dateFormat.format(parsedTimeMs)
            }
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(tag, "setCreatePhotoTime", t)
        }
        return ""
    }

    /**
     * getCreationDatePhotoStr catches its own errors, so any failure that reaches this catch comes
     * from getCreationDateStr or the view. In that case both dates are shown empty.
     */
    private fun setCreationDate() {
        try {
            view?.getCurrentImage()?.let { currentImage ->
                val createDate = getCreationDateStr(currentImage)
                val createPhotoDate = getCreationDatePhotoStr()
                view?.showDates(createDate, createPhotoDate)
            }
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(tag, "getCreationDateStr", t)
            view?.showDates("", "")
        }
    }

    private fun setFileName() {
        view?.getCurrentImage()?.name?.let {
            view?.showTitle(it)
        }
    }

    /**
     * Document-backed paths take the folder name from the path string. Plain files use the parent
     * File's name.
     */
    private fun setFolderInfo() {
        // Returns the second-to-last segment, so "a/b/c.jpg" gives "b". A path without a slash
        // gives an empty string.
        fun getParentFolderName(path: String): String {
            val pathParts = path.split("/")
            return if (pathParts.size > 1) {
                pathParts[pathParts.size - 2]
            } else {
                ""
            }
        }

        view?.getCurrentImage()?.let { currentImage ->
            if (StorageTools.isNeedToUseDocumentFile(currentImage.path)) {
                currentImage.documentFile?.let {
                    view?.showPath(SuperCleanerApp.appContext.displayPath(currentImage.path), getParentFolderName(currentImage.path))
                }
            } else {
                currentImage.file?.let {
                    view?.showPath(SuperCleanerApp.appContext.displayPath(it.path), it.parentFile.name)
                }
            }
        }
    }

    /**
     * Joins make and model with a space, so make X and model Y give "X Y". The result is empty
     * unless both tags are present and non-empty.
     */
    private fun getCameraModel(): String {
        val make = getExifInterface()?.getAttribute(ExifInterface.TAG_MAKE)
        val model = getExifInterface()?.getAttribute(ExifInterface.TAG_MODEL)

        return if (make != null && make.isNotEmpty() &&
                model != null && model.isNotEmpty()) {
            "$make $model"
        } else {
            ""
        }
    }

    /**
     * inJustDecodeBounds makes BitmapFactory fill only outWidth and outHeight, without allocating
     * a bitmap. A zero width or height yields an empty string.
     */
    private fun getDocumentImageResolution(documentImage: DocumentFile): String {
        return try {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true

            val inputStream = view?.getActivity()?.getContentResolver()?.openInputStream(documentImage.uri)
            BitmapFactory.decodeStream(inputStream, null, bounds)
            val width = bounds.outWidth
            val height = bounds.outHeight

            if (width != 0 && height != 0) "${width}x$height"
            else ""
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(tag, "getImageResolution", t)
            ""
        }
    }

    /**
     * A zero in either dimension yields an empty string, and any exception is logged and also
     * yields an empty string.
     */
    private fun getFileImageResolution(image: File): String {
        return try {
            val (width, height) = FileTools.getImageResolution(image.path)

            if (width != 0 && height != 0) "${width}x$height"
            else ""
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(tag, "getImageResolution", t)
            ""
        }
    }

    /**
     * Queries the content provider for the URI and reads the OpenableColumns.SIZE column of the
     * first row. With no cursor or no row, the size counts as 0 bytes before formatting.
     */
    private fun getDocumentFileSize(imageFile: DocumentFile): String {
        return try {
            val selection: String? = null
            val selectionArgs: Array<String>? = null
            val sortOrder: String? = null
            val activity = view?.getActivity()
            val cur: Cursor? = activity?.getContentResolver()?.query(imageFile.uri, null, selection,
                    selectionArgs, sortOrder, null)
            val size_index: Int? = cur?.getColumnIndex(OpenableColumns.SIZE)
            val sizeInBytes: Long = if (cur != null && cur.moveToFirst() && size_index != null) {
                cur.getLong(size_index)
            } else {
                0L
            }
            cur?.close()
            FileTools.humanReadableByteCountSimple(activity, sizeInBytes)
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(tag, "getImageSizes", t)
            ""
        }
    }

    /**
     * File.length returns 0 for a missing file, which is then formatted like any other size.
     */
    private fun getFileSize(imageFile: File): String {
        return FileTools.humanReadableByteCountSimple(view?.getActivity(), imageFile.length())
    }

    /**
     * Returns null when there is no view or current image. Document-backed images are opened
     * through a read-only file descriptor, but only when Tools.isApi30OrNewer holds; otherwise the
     * result is null and every EXIF-based field falls back to its empty value. Plain files are
     * opened by path, and each call builds a new ExifInterface.
     */
    private fun getExifInterface(): ExifInterface? {
        return view?.getCurrentImage()?.let { currentImage ->
            if (StorageTools.isNeedToUseDocumentFile(currentImage.path)) {
                val fileDescriptor = view?.getActivity()?.getContentResolver()?.openFileDescriptor(currentImage.uri, "r")?.fileDescriptor
                if (fileDescriptor != null && Tools.isApi30OrNewer()) ExifInterface(fileDescriptor)
                else null
            } else {
                ExifInterface(currentImage.path)
            }
        }
    }
}
