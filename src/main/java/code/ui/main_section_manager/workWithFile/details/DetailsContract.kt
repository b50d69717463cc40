package code.ui.main_section_manager.workWithFile.details

import android.content.Context
import code.data.FileItem
import code.ui.base.BaseContract
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity

/**
 * The presenter reports type, size, date, resolution and object count through callbacks rather
 * than return values, so the view fills each row when its callback runs.
 */
interface DetailsContract {

    interface View : BaseContract.View {
        /**
         * Non-null: implementations cast the host activity, so this may only be called while
         * attached to a FileWorkActivity.
         */
        override fun getContext(): FileWorkActivity

    }

    interface Presenter : BaseContract.Presenter<View> {

        /**
         * Method is used to open a file
         *
         * @param fileItem represent a file that we should open
         * @return when false, the details screen is closed
         */
        fun openFile(fileItem: FileItem?): Boolean

        /**
         * Method is used to  indicate state file open button
         *
         * @param item represent a file that used in buttons state
         */
        fun canOpen(item: FileItem): Boolean

        /**
         * Method is used to get type of a file
         *
         * @param fileItem represent a file whose type we get
         * @param callBack receives the type
         */
        fun getType(fileItem: FileItem?, callBack: (String) -> Unit)

        /**
         * Method is used to get size of a file
         *
         * @param fileItem represent a file that we use for calculate size
         * @param callBack receives the size in bytes
         */
        fun getSize(fileItem: FileItem?, callBack: (Long) -> Unit)

        /**
         * Method is used to get formated last modified date
         *
         * @param fileItem represent a file that we use for getting date
         * @param callBack receives the modified date
         */
        fun getLastModified(fileItem: FileItem?, context: Context?, callBack: (String) -> Unit)

        /**
         * Method is used to calculate resolution of a file
         *
         * @param fileItem represent a file that we use for calculate format
         * @param callBack receives the resolution, or null if there is none
         */
        fun getResolution(fileItem: FileItem?, callBack: (String?) -> Unit)

        /**
         * Method is used to get count of objects in a file
         *
         * @param fileItem represent a file that we use for counting
         * @param callBack receives the count of objects, or null if there is none
         */
        fun getObjectCount(fileItem: FileItem?, callBack: (String?) -> Unit)
    }
}
