/*
 * Recomputes size totals up a three-level tree of expandable trash items and writes them into each
 * node's trashItem before refreshing its view. makeUpdate picks the level by item type.
 * prepareHeaderHeader first recomputes each child through prepareHeader, and the head case
 * recomputes each child through one of the other two, so a child's selectedSize is current before
 * the parent sums it. At the leaves, sizes come from each item's process; higher up, they come
 * from the children's stored totals.
 */
package code.utils.tools

import androidx.annotation.Keep
import code.data.ProcessInfo
import code.data.TrashType
import code.data.adapters.base.ExpandableAdapterItem
import code.data.items.BaseTrashItemView
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.TrashExpandableFullItemInfo
import code.data.items.TrashExpandableHeadItemInfo
import code.data.items.TrashExpandableItemInfo
import code.data.items.TrashInteriorItemInfo

class ExpandableItemsProcessor {
    @Keep
    companion object {
        val TAG: String = ClearTools::class.java.simpleName

        /**
         * Returns the total size of the given node, or 0 for any other item type. Children of a
         * head item that are neither full nor expandable items add nothing to its size.
         */
        fun makeUpdate(
            trashItem: ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>
        ) :Long{
            return when (trashItem) {
                is TrashExpandableItemInfo -> {
                    prepareHeader(trashItem)
                }

                is TrashExpandableFullItemInfo -> {
                    prepareHeaderHeader(trashItem)
                }
                is TrashExpandableHeadItemInfo -> {
                    var totalShowSize = 0L
                    trashItem.subItems.forEach {
                        totalShowSize += when(it){
                            is TrashExpandableFullItemInfo -> prepareHeaderHeader(it)
                            is TrashExpandableItemInfo -> prepareHeader(it)
                            else -> return@forEach
                        }
                    }
                    // Only selected children count toward the selected total and chooseCount. A
                    // selected child adds its whole stored selectedSize, and every child must have
                    // a model.
                    var totalSelectedSize = 0L
                    //считаем итоги для хедера
                    val selectedSubItem = trashItem.subItems.filter {
                        it.model!!.selected
                    }
                    val selectedItem = selectedSubItem.mapNotNull {
                        (it.model as? ExpandableItem)?.trashItem
                    }
                    selectedItem.forEach {
                        totalSelectedSize += it.selectedSize
                    }
                    (trashItem.model as? ExpandableItem)?.trashItem?.also {
                        it.selectedSize = totalSelectedSize
                        it.chooseCount = selectedItem.size
                        it.size = totalShowSize
                    }
                    trashItem.model?.updateView()
                    totalShowSize
                }
                else ->0L
            }


        }

        /**
         * For example, three leaves with process sizes 100, 50 and 30, where the first and third
         * are selected, give size 180, selectedSize 130 and chooseCount 2. A missing process
         * counts as 0 in size, but every selected leaf must have one.
         */
        private fun prepareHeader(
            trashHeaderItem: TrashExpandableItemInfo
        ): Long {
            // считаем итоги для экспандейбелов

            var totalShowSize = 0L
            var totalSelectedSize = 0L
            val outList = ArrayList<TrashInteriorItemInfo>()

            trashHeaderItem.subItems.forEach {
                if (it.model!!.selected) {
                    outList.add(it)
                }
            }
            val outProcessList = ArrayList<ProcessInfo?>()
            outList.forEach {
                outProcessList.add(it.model!!.process)
            }

            trashHeaderItem.subItems.forEach {
                totalShowSize += it.model?.process?.size ?: 0
            }

            outProcessList.forEach {
                totalSelectedSize += it!!.size
            }
            (trashHeaderItem.model as? ExpandableItem)?.trashItem?.also {
                it.selectedSize = totalSelectedSize
                it.size = totalShowSize
                it.chooseCount = outProcessList.size
            }
            trashHeaderItem.model?.updateView()
            return totalShowSize
        }

        private fun prepareHeaderHeader(
            trashHeaderItem: TrashExpandableFullItemInfo
        ): Long {
            //считаем итоги для хедера
            var totalShowSize = 0L
            var totalSelectedSize = 0L
            // Each child is recomputed first, so the selectedSize read from it below reflects its
            // own leaves.
            trashHeaderItem.subItems.forEach {
                totalShowSize += prepareHeader(it)
            }
            // An unselected child adds nothing to the selected total, even if some of its leaves
            // are selected.
            val hmm = trashHeaderItem.subItems.filter {
                it.model!!.selected
            }
            val chosed = ArrayList<TrashType>()
            hmm.forEach {
                (it.model as? ExpandableItem)?.trashItem?.also {
                    chosed.add(it)
                }
            }
            chosed.forEach {
                totalSelectedSize += it.selectedSize
            }
            (trashHeaderItem.model as? ExpandableItem)?.trashItem?.also {
                it.selectedSize = totalSelectedSize
                it.size = totalShowSize
                it.chooseCount = chosed.size
            }
            trashHeaderItem.model?.updateView()
            return totalShowSize
        }
    }
}
