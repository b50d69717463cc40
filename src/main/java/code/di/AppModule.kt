/*
 * Supplies app-wide objects: one AppDatabase per application component and the DAOs obtained from
 * it, the network Api taken from a RestClient, and cloud-storage types. Apart from the database,
 * each method either returns its argument typed as an interface or returns what one of its
 * argument's accessors yields.
 */
package code.di

import android.content.Context

import code.SuperCleanerApp
import code.data.database.AppDatabase
import code.data.database.app.AppDBDao
import code.data.database.app.BlockedNotificationsAppDBDao
import code.data.database.app.ClearedCacheAppDBDao
import code.data.database.app.ClearedTrashAppDBDao
import code.data.database.app.IgnoredAppDBDao
import code.data.database.app.IgnoredListAppDBDao
import code.data.database.app.StoppedAppDBDao
import code.data.database.category.ImageCategoryDao
import code.data.database.file.FileDBDao
import code.data.database.folder.FolderDBDao
import code.data.database.historyWallpaper.HistoryDao
import code.data.database.notification.LastNotificationsDBDao
import code.data.database.notification.NotificationsHistoryDBDao
import code.di.base.BaseAppModule
import code.jobs.other.cloud.Cloud
import code.jobs.other.cloud.CloudHelper
import code.jobs.other.cloud.CloudHelperImpl
import code.jobs.other.cloud.dropBox.DropBoxImpl
import code.jobs.other.cloud.oneDrive.OneDriveImpl
import code.network.api.Api
import code.network.api.ApiClient
import code.network.api.RestClient
import dagger.Module
import dagger.Provides

@Module(
    includes = [
        ViewModelModuleProvides::class
    ]
)
/**
 * Receives the application instance and passes it to BaseAppModule; the included
 * ViewModelModuleProvides adds its bindings to the same graph.
 */
class AppModule(context: SuperCleanerApp) : BaseAppModule<SuperCleanerApp>(context) {


    //region ========================== Room =========================

    @AppScope
    @Provides
    fun provideAppDatabase(context: Context): AppDatabase {
        // Because of @AppScope, this method runs once per AppComponent, and every dependent
        // receives that same AppDatabase.
        return AppDatabase.getInstance(context)
    }

    /**
     * Each DAO method reads its accessor from the database passed in, so every DAO is tied to that
     * one database instance.
     */
    fun provideLastNotificationsDBDao(appDatabase: AppDatabase): LastNotificationsDBDao {
        return appDatabase.lastNotificationsDBDao()
    }

    fun provideNotificationsHistoryDBDao(appDatabase: AppDatabase): NotificationsHistoryDBDao {
        return appDatabase.notificationsHistoryDBDao()
    }

    fun provideImageCategoryDao(appDatabase: AppDatabase): ImageCategoryDao {
        return appDatabase.imageCategoryDao()
    }

    fun provideHistoryDao(appDatabase: AppDatabase): HistoryDao {
        return appDatabase.historyDao()
    }

    fun provideAppDBDao(appDatabase: AppDatabase): AppDBDao {
        return appDatabase.appDBDao()
    }

    fun provideIgnoredAppDBDao(appDatabase: AppDatabase): IgnoredAppDBDao {
        return appDatabase.ignoredAppDBDao()
    }

    fun provideIgnoredListAppDBDao(appDatabase: AppDatabase): IgnoredListAppDBDao {
        return appDatabase.ignoredListAppDBDao()
    }

    fun provideStoppedAppDBDao(appDatabase: AppDatabase): StoppedAppDBDao {
        return appDatabase.stoppedAppDBDao()
    }

    fun provideBlockedNotificationsAppDBDao(appDatabase: AppDatabase): BlockedNotificationsAppDBDao {
        return appDatabase.blockedNotificationsAppDBDao()
    }

    fun provideFolderDBDao(appDatabase: AppDatabase): FolderDBDao {
        return appDatabase.folderDBDao()
    }

    fun provideFileDBDao(appDatabase: AppDatabase): FileDBDao {
        return appDatabase.fileDBDao()
    }

    fun provideClearedTrashAppDBDao(appDatabase: AppDatabase): ClearedTrashAppDBDao {
        return appDatabase.clearedTrashAppDBDao()
    }

    fun provideClearedCacheAppDBDao(appDatabase: AppDatabase): ClearedCacheAppDBDao {
        return appDatabase.clearedCacheAppDBDao()
    }

    /**
     * Returns the RestClient unchanged, typed as its ApiClient interface, so dependents see only
     * ApiClient.
     */
    fun provideApiClient(retrofitClient: RestClient): ApiClient {
        return retrofitClient
    }

    /**
     * Returns the Api held by the client rather than building one; which instance that is depends
     * on the ApiClient passed.
     */
    fun provideApi(apiClient: ApiClient): Api {
        return apiClient.api
    }
    //endregion

    //region ========================== Cloud helper =========================

    fun provideDropBoxCloud(cloud: DropBoxImpl): Cloud {
        // Upcasts the DropBox implementation to the shared Cloud interface; provideOneDriveCloud
        // below does the same with OneDriveImpl and the same return type.
        return cloud
    }

    fun provideOneDriveCloud(cloud: OneDriveImpl): Cloud {
        return cloud
    }

    /**
     * Exposes CloudHelperImpl as CloudHelper without wrapping it.
     */
    fun provideCloudHelper(cloudHelper: CloudHelperImpl): CloudHelper {
        return cloudHelper
    }
    //endregion
}
