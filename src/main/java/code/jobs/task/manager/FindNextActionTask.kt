/*
 * Picks the next recommendation to show and publishes it. process hands the requested type and the
 * repositories to computeNextAction. That method first checks whether a storage clean-up is worth
 * suggesting. Otherwise it draws a random feature suggestion from a filtered list. The result is
 * both returned and posted to statusLiveData, so observers see every outcome, including null after
 * a thrown error. The randomly chosen type is saved in Preferences, so each draw depends on the
 * one before it.
 */
package code.jobs.task.manager

import androidx.lifecycle.MutableLiveData

import code.data.TrashType
import code.data.TrueAction
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.app.IgnoredListAppDBRepository
import code.data.database.app.StoppedAppDBRepository
import code.data.database.file.FileDBRepository
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.jobs.task.cleaner.FindTrashTask
import code.utils.Preferences
import code.utils.RemoteConfUtils
import code.utils.currentTime
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools

import java.util.concurrent.Executor

class FindNextActionTask(mainThread: MainThread,
                         executor: Executor,
                         private val fileRepository: FileDBRepository,
                         private val clearedCacheAppDBRepository: ClearedCacheAppDBRepository,
                         private val clearedTrashAppDBRepository: ClearedTrashAppDBRepository,
                         private val stoppedAppDBRepository: StoppedAppDBRepository,
                         private val ignoredListAppDBRepository: IgnoredListAppDBRepository) : BaseTask<TrueAction.Companion.Type, TrueAction?>(mainThread, executor) {

    /**
     * Receives the outcome of every computeNextAction call through postValue, which works from the
     * executor thread. A null value means no action, including when the computation threw.
     */
    private val statusLiveData = MutableLiveData<TrueAction?>()

    fun getStatusLiveData() = statusLiveData

    override fun process(params: TrueAction.Companion.Type): TrueAction? = Static.computeNextAction(
            params,
            fileRepository,
            clearedCacheAppDBRepository,
            clearedTrashAppDBRepository,
            stoppedAppDBRepository,
            ignoredListAppDBRepository,
            statusLiveData
    )

    private companion object Static : ITagImpl {

        // True only when three things hold: the cooldown has passed, a trash scan over the listed
        // types finds something, and the trash size is above zero. The scan runs only after the
        // time check passes, so its cost is skipped inside the cooldown.
        private fun shouldClearStorage(fileRepo: FileDBRepository,
                                       clearedCacheAppDBRepo: ClearedCacheAppDBRepository,
                                       clearedTrashAppDBRepo: ClearedTrashAppDBRepository): Boolean {
            val trashTypeList = listOf(TrashType.Type.CACHE,
                    TrashType.Type.HIDDEN_CACHE,
                    TrashType.Type.DUPLICATE_FILES,
                    TrashType.Type.APP_DATA,
                    TrashType.Type.LARGEST_FILES,
                    TrashType.Type.SCREENSHOTS,
                    TrashType.Type.DOWNLOADS,
                    TrashType.Type.CLEAR_APK_FILES,
                    TrashType.Type.UNUSED_APPS)

            //Do not suggest next time until 30 minutes
            return if (currentTime() > LocalNotificationManager.NotificationObject.CLEAR_STORAGE.lastTimeMadeAction + 30 * 60 * 1000)
                // Reached only more than 1,800,000 ms (30 * 60 * 1000) after lastTimeMadeAction.
                // For example, with the last action at 10,000,000 ms, this runs once currentTime
                // passes 11,800,000.
                if (FindTrashTask.scanTrash(false, trashTypeList, fileRepo, clearedCacheAppDBRepo, clearedTrashAppDBRepo, null)
                                .isNotEmpty())
                    Tools.getTrashSize() > 0
                else false
            else
                false
        }

        /**
         * Finds for next action based on the list of enabled recommendations
         */
        fun computeNextAction(currentTypeAction: TrueAction.Companion.Type,
                              fileRepo: FileDBRepository,
                              clearedCacheAppDBRepo: ClearedCacheAppDBRepository,
                              clearedTrashAppDBRepo: ClearedTrashAppDBRepository,
                              stoppedAppDBRepo: StoppedAppDBRepository,
                              ignoredListAppDBRepository: IgnoredListAppDBRepository,
                              statusLiveData: MutableLiveData<TrueAction?>): TrueAction? {
            val startTime = System.currentTimeMillis()
            val nextAction: TrueAction? = try {
                /**Priorities*/
                when {
                    // Storage clean-up has top priority, but it is never offered twice in a row.
                    // When the current type is already CLEAR_MEMORY, the storage check is skipped
                    // and a feature suggestion is drawn instead. The action's value is the trash
                    // size as a float.
                    TrueAction.Companion.Type.CLEAR_MEMORY != currentTypeAction &&
                            shouldClearStorage(fileRepo, clearedCacheAppDBRepo, clearedTrashAppDBRepo) -> TrueAction(TrueAction.Companion.Type.CLEAR_MEMORY, Tools.getTrashSize().toFloat())
                    else -> {
                        val triplesList = arrayOf(TrueAction.Companion.Type.VPN,
                                TrueAction.Companion.Type.FILE_MANAGER,
                                TrueAction.Companion.Type.BLOCK_NOTIFICATIONS,
                                TrueAction.Companion.Type.BATTERY_OPTIMIZATION,
                                TrueAction.Companion.Type.APPS_USAGE).toMutableList()
                        if (!RemoteConfUtils.isVpnEnabled()) {
                            triplesList.remove(TrueAction.Companion.Type.VPN)
                        }
                        // Once the notification blocker has been enabled, used or opened, it is no
                        // longer offered.
                        if (Preferences.isNotificationBlockerEnabled() || Preferences.isNotificationBlockerUsed() || Preferences.isNotificationBlockerOpened()) {
                            triplesList.remove(TrueAction.Companion.Type.BLOCK_NOTIFICATIONS)
                        }
                        //Prevent from repeat the recommendation
                        val lastAction = Preferences.getLastTrueActionType()
                        // Iterating from the end lets removeAt drop matches without shifting the
                        // indices still to be visited. Of the five candidates, at most VPN,
                        // BLOCK_NOTIFICATIONS and the last shown type are removed. At least two
                        // remain, so random() always has a choice.
                        for (i in (triplesList.size - 1) downTo 0) {
                            if (triplesList[i].name == lastAction) {
                                triplesList.removeAt(i)
                            }
                        }
                        val randomTypeAction = triplesList.random()
                        // Stored so the next call excludes this type from the draw.
                        Preferences.setLastTrueActionType(randomTypeAction)
                        // Only BATTERY_OPTIMIZATION carries a value, the current battery level;
                        // every other feature suggestion uses 0.
                        TrueAction(randomTypeAction, if (randomTypeAction == TrueAction.Companion.Type.BATTERY_OPTIMIZATION) Tools.getBatteryLevel().toFloat() else 0f)
                    }
                }
            } catch(e: Throwable) {
                Tools.logE(TAG, "ERROR!!! scan()", e)
                null
            }
            // Logs the elapsed milliseconds for successful and failed runs alike.
            Tools.log(TAG, "Finish time:${System.currentTimeMillis() - startTime}")
            statusLiveData.postValue(nextAction)
            return nextAction
        }
    }
}
