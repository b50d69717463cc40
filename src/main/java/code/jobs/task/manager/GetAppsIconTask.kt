/*
 * Attaches app icons to list items, either all at once or in batches pushed through itemsLiveData.
 * process(Pair) runs loadAppIcon on each item, and the Boolean selects staged delivery. In staged
 * mode, batches of ten are posted as they fill and the remainder is posted at the end. Without
 * staging, the loaded items are returned and nothing is posted.
 */
package code.jobs.task.manager

import androidx.lifecycle.MutableLiveData

import code.data.adapters.file.FileItemInfo
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.Tools
import code.utils.tools.bitmapFromResource

import com.belreren.R

import java.util.concurrent.Executor

/**
 * [T] type List
 */
class GetAppsIconTask<T>(mainThread: MainThread,
                         executor: Executor) : BaseTask<Any, Any>(mainThread, executor) {


    private val itemsLiveData: MutableLiveData<List<T>> = MutableLiveData()


    /**
     * Only FileItemInfo items with a model are changed. Their preview becomes the package's icon
     * and is left alone if no icon comes back. If loading throws, the default drawable is used.
     * Other items pass through unchanged.
     */
    private fun loadAppIcon(item: T): T {
        when (item) {
            item as? FileItemInfo -> {
                val model = (item as FileItemInfo).model
                model?.let {
                    try {
                        val icon = Tools.getAppIconBitmap(model.file.appPackage)
                        icon?.let {
                            model.file.preview = icon
                        }
                    } catch (th: Throwable) {
                        val iconDef = bitmapFromResource(Res.getContext(), R.drawable.ic_app_default)
                        iconDef?.let { model.file.preview = iconDef }
                    }
                }
            }
        }
        return item
    }

    /**
     * Unchecked cast; callers must pass a Pair of a list and a Boolean.
     */
    override fun process(params: Any): Any = process(params as Pair<List<T>, Boolean>)

    fun getItemsLiveData() = itemsLiveData

    fun process(params: Pair<List<T>, Boolean>): List<T> {
        val listServices = params.first
        val withStageLoading = params.second
        val list = arrayListOf<T>()
        if (withStageLoading) {
            val listTmp = arrayListOf<T>()
            listServices.forEach { item ->
                try {
                    listTmp.add(loadAppIcon(item))
                    // For example, 25 items post 10, 10, then 5 at the end. toList posts a copy,
                    // so clearing the batch does not empty what observers receive.
                    if (listTmp.size >= 10) {
                        itemsLiveData.postValue(listTmp.toList())
                        listTmp.clear()
                    }
                } catch (e: Throwable) {
                    Tools.logE(TAG, "!!ERROR process withStageLoading = $withStageLoading", e)
                }
            }
            itemsLiveData.postValue(listTmp)
        } else {
            list.addAll(listServices.map { loadAppIcon(it) })
        }
        // In staged mode this list stays empty; items reach callers only through itemsLiveData.
        return list
    }

}
