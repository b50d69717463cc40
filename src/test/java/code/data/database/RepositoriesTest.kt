/*
 * Exercises each repository against a fresh in-memory AppDatabase built before every test and
 * closed after it, so no rows carry over between tests. A test body runs as one block on the
 * single worker thread, and an assertion failing inside surfaces from Future.get wrapped in an
 * ExecutionException. Each block ends in an assertion, so the test method returns Unit, as JUnit
 * requires of a test method. Repositories that also take the REST api get a proxy that throws,
 * naming the method, on any call.
 */
package code.data.database

import androidx.room.Room
import code.data.database.app.AppDB
import code.data.database.app.AppDBRepository
import code.data.database.app.BlockedNotificationsAppDB
import code.data.database.app.BlockedNotificationsAppDBRepository
import code.data.database.app.IgnoredAppDB
import code.data.database.app.IgnoredAppDBRepository
import code.data.database.app.IgnoredListAppDB
import code.data.database.app.IgnoredListAppDBRepository
import code.data.database.category.ImageCategory
import code.data.database.category.ImageCategoryRepository
import code.data.database.file.FileDB
import code.data.database.file.FileDBRepository
import code.data.database.folder.FolderDB
import code.data.database.folder.FolderDBRepository
import code.data.database.historyWallpaper.History
import code.data.database.historyWallpaper.HistoryRepository
import code.data.database.notification.NotificationsHistoryDB
import code.data.database.notification.NotificationsHistoryDBRepository
import code.network.api.Api
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.util.concurrent.Executors

/** Each repository the jobs use reads back what it writes, through AppDatabase_Impl's DAOs */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    /**
     * Assigned in open before each test, because each test needs its own empty database.
     */
    private lateinit var db: AppDatabase
    /**
     * One thread per test run: all Room calls of a test run on it in order, and close shuts it
     * down.
     */
    private val worker = Executors.newSingleThreadExecutor()

    /** The repositories that take the REST api never call it while reading or writing rows */
    private val noApi = Proxy.newProxyInstance(Api::class.java.classLoader, arrayOf(Api::class.java)) { _, m, _ ->
        throw UnsupportedOperationException(m.name)
    } as Api

    /** Room refuses queries on the main thread, which is the test thread here */
    private fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    @Before
    fun open() {
        // In-memory database: its tables come straight from the entities, without migrations, and
        // its contents vanish on close.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
    }

    @After
    fun close() {
        // Closes the database before stopping the worker, once the test's block has finished on
        // it.
        db.close()
        worker.shutdown()
    }

    @Test
    fun appsRescanDeletesUpdatesAndAddsInOneCall() = offMain {
        val repository = AppDBRepository(noApi, db.appDBDao())
        // Arguments are deletions, updates and insertions; this first call only inserts two apps.
        repository.makeAllChanges(emptyList(), emptyList(),
                listOf(AppDB(packageName = "a.one", name = "One"), AppDB(packageName = "b.two", name = "Two")))
        // The destructuring expects exactly two rows, with a.one first.
        val (one, two) = repository.getAll()

        // Deletes a.one, renames b.two to Two v2 and adds c.three, leaving b.two and c.three.
        repository.makeAllChanges(listOf(one), listOf(two.copy(name = "Two v2")), listOf(AppDB(packageName = "c.three", name = "Three")))

        assertEquals(listOf("b.two" to "Two v2", "c.three" to "Three"), repository.getAll().map { it.packageName to it.name })
        // the live list leaves out apps marked deleted and sorts by name
        repository.update(repository.getAll()[0].copy(dateDeleted = 5))
        // getAll()[0] is b.two here, so once it carries dateDeleted 5 the live list keeps only
        // Three.
        assertEquals(listOf("Three"), repository.subscribeOnAllApps().blockingFirst().map { it.name })
    }

    @Test
    fun ignoredAppsReadBack() = offMain {
        val ignored = IgnoredAppDBRepository(db.ignoredAppDBDao())
        // Inserts a whole list in one call.
        ignored.insert(listOf(IgnoredAppDB(packageName = "a.one"), IgnoredAppDB(packageName = "b.two")))
        assertEquals(setOf("a.one", "b.two"), ignored.getAll().map { it.packageName }.toSet())

        val list = IgnoredListAppDBRepository(db.ignoredListAppDBDao())
        list.insert(listOf(IgnoredListAppDB(packageName = "a.one"), IgnoredListAppDB(packageName = "b.two")))
        // deleteByPkg returns the number of rows removed: one, for a.one.
        assertEquals(1, list.deleteByPkg("a.one"))
        assertEquals(listOf("b.two"), list.getAll().map { it.packageName })
        // The count stream first emits the current count: one row, b.two.
        assertEquals(1, list.getItemsCountAndSubscribe().blockingFirst())
    }

    @Test
    fun foldersAndFilesReadBack() = offMain {
        val folders = FolderDBRepository(db.folderDBDao())
        val files = FileDBRepository(db.fileDBDao())
        // insert returns the folder's row id.
        val folderId = folders.insert(FolderDB(parentId = 0, name = "Download", path = "/storage"))
        // the same folder again keeps its row and id
        assertEquals(folderId, folders.insert(FolderDB(parentId = 0, name = "Download", path = "/storage")))
        // Folders are found by path and name joined with a slash: /storage plus Download gives
        // /storage/Download.
        assertEquals(folderId, folders.getByFullName("/storage/Download")?.id)

        files.insert(FileDB(parentId = folderId, name = "b.apk", path = "/storage/Download", md5 = "m1", size = 10))
        files.insert(FileDB(parentId = folderId, name = "a.jpg", path = "/storage/Download", md5 = "m1", size = 10))
        // Inserted b.apk then a.jpg but read back a.jpg first, so a folder's files come sorted by
        // name.
        assertEquals(listOf("a.jpg", "b.apk"), files.getAllFromOneFolderById(folderId).map { it.name })
        assertEquals("b.apk", files.getByFullName("/storage/Download/b.apk").name)
        // Two files with hash m1 yield one m1 entry: one per repeated hash, not one per file.
        assertEquals(listOf("m1"), files.getDuplicateMD5().map { it.md5 })
    }

    @Test
    fun notificationsHistoryAndBlockedAppsReadBack() = offMain {
        val history = NotificationsHistoryDBRepository(db.notificationsHistoryDBDao())
        history.insert(NotificationsHistoryDB(postTime = 1, packageName = "a.one", title = "old"))
        history.insert(NotificationsHistoryDB(postTime = 2, packageName = "a.one", title = "new"))
        // Newest postTime first: 2 before 1.
        assertEquals(listOf("new", "old"), history.getAll().map { it.title })

        val blocked = BlockedNotificationsAppDBRepository(db.blockedNotificationsAppDBDao())
        blocked.insert(BlockedNotificationsAppDB(packageName = "a.one", isGrouped = true))
        assertEquals(true, blocked.getItemByAppPackage("a.one")?.isGrouped)
        // An unknown package gives null rather than an error.
        assertNull(blocked.getItemByAppPackage("b.two"))
    }

    @Test
    fun wallpaperHistoryAndCategoriesReadBack() = offMain {
        // Each insert returns a stream, and blockingFirst waits for it before the next row is
        // inserted.
        val history = HistoryRepository(db.historyDao())
        (1L..3L).forEach { id ->
            history.insertHistory(History(historyId = id, imageId = id, timeFavourite = if (id == 2L) 0 else id, timeRecord = id)).blockingFirst()
        }
        // favourites only, newest record first, one page of two
        assertEquals(listOf(3L), history.getFavorite(page = 1, pageSize = 1).blockingFirst().map { it.imageId })
        // Row 2 has timeFavourite 0, so rows 3 and 1 are the favourites: page 1 of size 1 holds 3,
        // page 2 holds 1, so pages count from 1.
        assertEquals(listOf(1L), history.getFavorite(page = 2, pageSize = 1).blockingFirst().map { it.imageId })
        // getRowById finds row 2 even though it isn't a favourite.
        assertEquals(listOf(2L), history.getRowById(2).blockingFirst().map { it.historyId })

        val categories = ImageCategoryRepository(noApi, db.imageCategoryDao())
        // blockingAwait waits until the categories are written before reading them back.
        categories.insertImageCategories(listOf(ImageCategory(categoryId = 5, name = "Space", imageCount = 3))).blockingAwait()
        assertEquals(listOf("Space"), categories.getAllImageCategories().blockingFirst().map { it.name })
    }
}
