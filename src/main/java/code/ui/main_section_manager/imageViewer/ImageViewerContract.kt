/*
 * Contract between an image viewer screen and its presenter. The view shows camera, size, date,
 * path, location and name details as ready-made strings and exposes the current image and its
 * ImageView. The presenter tracks the current image and index and loads images, with fetchImages
 * delivering the list through a callback.
 */
package code.ui.main_section_manager.imageViewer

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import code.data.GeneralFile
import code.ui.base.BaseContract

interface ImageViewerContract {

    interface View : BaseContract.View {

        fun showCameraInfo(aperture: String, exposure: String, focalLength: String, iso: String)
        fun showSizeInfo(size: String, resolution: String)

        fun getCurrentImage(): GeneralFile?
        fun getActivity(): AppCompatActivity
        fun getImageView(): ImageView

        fun showTitle(name: String)
        fun showLocation(location: String)
        fun showDates(showCreationDate: String, takePhotoData: String)
        fun showPath(path: String, parentFolderName: String)
        fun showName(name: String)
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun setCurrentImage(image: GeneralFile)
        fun reloadImages()
        fun loadImages()
        fun getCurrentIndex(): Int

        fun fetchImages(callBack: (ArrayList<GeneralFile>) -> Unit)
    }
}
