/*
 * Builds a two-group trash list with StorageTools.makeTrashList and checks the group totals and
 * selection it computes. It also checks how getSelectedItems and hasThisTypeInSelectedItems filter
 * the entries under those groups. The input groups carry zero size and zero chooseCount, so every
 * number asserted must come from makeTrashList. Res is constructed before each test, and the plain
 * Application config keeps the app's own start-up out of the run.
 */
package code.utils.tools

import android.app.Application
import code.data.ProcessInfo
import code.data.TrashType
import code.data.items.ExpandableItem
import code.data.items.TrashExpandableItemInfo
import code.utils.Res
import code.utils.consts.TypeSelectedItemForClean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The trash list the cleaner shows: group sums and which entries a cleaning takes */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StorageToolsTest {

    @Before
    fun setUp() {
        Res(RuntimeEnvironment.getApplication())
    }

    private fun process(pkg: String, size: Long) =
        ProcessInfo(appName = pkg, appPackage = pkg, size = size, pathList = arrayListOf("/data/$pkg"))

    private fun trash(type: TrashType.Type, vararg processes: ProcessInfo) =
        TrashType(trashType = type, size = 0L, chooseCount = 0, processList = processes.toList())

    private fun list(startSelected: Boolean = true) = StorageTools.makeTrashList(
        listOf(
            trash(TrashType.Type.CACHE, process("a.cache", 100L), process("b.cache", 200L)),
            trash(TrashType.Type.HIDDEN_CACHE, process("c.hidden", 50L)),
        ),
        startSelected = startSelected,
    )

    @Test
    fun makeTrashList_sumsEachGroup() {
        val items = list()
        val cache = (items[0].model as ExpandableItem).trashItem
        // 100 + 200 from the two cache entries; with everything selected the selected size equals
        // the total and both entries are counted.
        assertEquals(300L, cache.size)
        assertEquals(300L, cache.selectedSize)
        assertEquals(2, cache.chooseCount)
        // A single-entry group: its 50 is all selected.
        assertEquals(50L, (items[1].model as ExpandableItem).trashItem.selectedSize)
    }

    @Test
    fun getSelectedItems_followsTheTypeFilters() {
        val items = list()
        // ALL takes every entry across both groups: two cache and one hidden.
        assertEquals(3, StorageTools.getSelectedItems(items, listOf(TypeSelectedItemForClean.ALL)).size)
        assertEquals(
            listOf("c.hidden"),
            StorageTools.getSelectedItems(items, listOf(TypeSelectedItemForClean.ONLY_HIDDEN_CACHE)).map { it.appPackage },
        )
        // With two filters, the hidden cache is left out and the two cache entries remain in list
        // order.
        assertEquals(
            listOf("a.cache", "b.cache"),
            StorageTools.getSelectedItems(
                items, listOf(TypeSelectedItemForClean.WITHOUT_HIDDEN_CACHE, TypeSelectedItemForClean.WITHOUT_UNUSED_APPS)
            ).map { it.appPackage },
        )
    }

    @Test
    fun deselectedEntries_areLeftOut() {
        val items = list()
        assertTrue(StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.HIDDEN_CACHE))
        (items[1] as TrashExpandableItemInfo).subItems.single().model!!.selected = false
        assertFalse(StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.HIDDEN_CACHE))
        assertEquals(2, StorageTools.getSelectedItems(items, listOf(TypeSelectedItemForClean.ALL)).size)

        // Built with nothing selected, even ALL returns an empty list.
        assertTrue(StorageTools.getSelectedItems(list(startSelected = false), listOf(TypeSelectedItemForClean.ALL)).isEmpty())
    }
}
