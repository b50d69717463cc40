/*
 * Automates the system app-details screen through accessibility to clear one app's cache or
 * force-stop it, on request from a broadcast. The companion's send methods broadcast a job type
 * and package to updateReceiver, which stores them, sets needDoAction and opens the settings
 * screen. onAccessibilityEvent then filters events through isValidEvent and hands the chosen
 * settings node to processClearCache or processForceStop, which find buttons by text, click them
 * and advance step. Each successful or failed run goes through exitFromService, which reports the
 * result, updates Prefs and presses back once for every window recorded in listOfOpenedWindows. A
 * 5-second per-app timer ends a run that stalls.
 */
package com.belreren.clear_cache_accessibility_service

import android.accessibilityservice.AccessibilityService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import java.util.Timer
import java.util.TimerTask

/**
 * All run state is kept in fields of this one instance and is read and written from the receiver,
 * the accessibility callbacks and the Timer threads that run the timeout and emergency tasks.
 */
class ClearCacheAccessibilityService : AccessibilityService() {

    // Системный бродкаст для связи с внешним миром "ClearCacheAccessibilityManager"
    // 0 - очистить кэш, 1 - принудительно остановить приложение, 2 - отменить текущие задачи, 3 - отключить сервис
    private val updateReceiver = object : BroadcastReceiver() {
        // Both this check and the registration in onCreate build the action name with
        // getActionName from the same package name, so only broadcasts built by the companion's
        // send methods get past it.
        override fun onReceive(context: Context, receivedIntent: Intent) {
            val actionName: String = Static.getActionName(application.packageName)

            if (receivedIntent.action != actionName) return

            // typeWork is overwritten before the branch, so a cancel (2) or disable (3) message
            // also replaces the job type. A missing extra gives -1, which falls into else: with a
            // non-empty package the screen still opens, but the when in onAccessibilityEvent has
            // no branch for -1, so no button is clicked and the 5-second timer ends the run.
            typeWork =
                receivedIntent.getIntExtra("EXTRA_TYPE_WORK", -1)
            // When the intent has no log flag, the current Tools setting is passed back in, so
            // logging stays as it was.
            Tools.setEnabled(
                receivedIntent.getBooleanExtra(
                    "EXTRA_HAS_LOG",
                    Tools.isEnabled()
                )
            )

            Tools.logDebug(TAG, "updatedAccessibilityServiceBroadcast onReceive($typeWork)")

            when (typeWork) {
                2 -> {
                    cancelManually()
                    return
                }

                3 -> {
                    disableService()
                    return
                }

                else -> {
                    // orEmpty turns a missing package extra into an empty string, which the next
                    // check treats as no job.
                    appPackage = receivedIntent.getStringExtra(
                        "EXTRA_PACKAGE_NAME"
                    ).orEmpty()

                    if (appPackage.isEmpty()) {
                        // Only the event gate is cleared here; timers, step and the window list
                        // are left as they are.
                        needDoAction = false
                        return
                    }
                    needDoAction = true
                    // Assigning serviceInfo back to the service is what applies the new
                    // notificationTimeout; changing the returned object alone would not reach the
                    // system.
                    serviceInfo = serviceInfo.apply {
                        notificationTimeout = Prefs.notificationTimeout
                    }
                    Tools.logError(
                        TAG, "Receive updatedAccessibilityServiceBroadcast:\n" +
                                "currentTypeWork: $typeWork\n" +
                                "package: $appPackage\n" +
                                "notificationTimeout: ${serviceInfo.notificationTimeout}\n" +
                                "needDoAction = $needDoAction"
                    )
                    // From here on the run is driven by the accessibility events that the opened
                    // screen produces.
                    openAppSettings(appPackage)
                }
            }
        }
    }

    /**
     * Gate checked first in onAccessibilityEvent. It is true only between a valid request and
     * exitFromService, cancelManually or a request with an empty package.
     */
    private var needDoAction = false
    /**
     * resetStates puts it back to -1, for which onAccessibilityEvent runs neither job.
     */
    private var typeWork = -1
    private var appPackage = ""
    /**
     * Progress inside one run. Clear cache: 0 on the details screen, 1 after a storage button
     * click, 2 after the clear-cache click. Force stop: 0, then 1 after the force-stop click. Any
     * value above 0 routes events to the dialog handler.
     */
    private var step = 0
    /**
     * Set only when the special storage button (clearDataTexts) was clicked; tryClickOkAlertDialog
     * then skips pushing the dialog's window id.
     */
    private var storageBtnClicked = false
    /**
     * Set before the single scroll attempt of a run. While true, isValidEvent accepts every event,
     * including scroll events and events from other packages, until resetStates clears it.
     */
    private var scrollDownDone = false

    private var notificationShowingState = NotificationShowingState.NONE
    /**
     * Stack of window ids pushed as settings screens are handled. Its last entry is the screen
     * expected under a confirmation dialog, and closeSettingScreens pops one entry per back press.
     * resetStates does not clear it; only those pops empty it.
     */
    private var listOfOpenedWindows = mutableListOf<Int>()

    /**
     * Per-app timeout: cancelled and rescheduled for each opened app, and cancelled again in
     * exitFromService, cancelManually, onDestroy and onInterrupt.
     */
    private var timeOutPerAppTimer: Timer? = null
    private var firstEmergencyTimer: Timer? = null
    private var secondEmergencyTimer: Timer? = null

    /**
     * Scroll, content and notification events are not relevant here, so they reach the main logic
     * only through scrollDownDone.
     */
    private fun isRelevantEventType(event: AccessibilityEvent) =
        event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.eventType == AccessibilityEvent.TYPE_VIEW_CLICKED

    /**
     * The stock settings app and the MIUI security center, which openAppSettings targets on MIUI
     * devices.
     */
    private fun isSettingsPackage(packageName: CharSequence) =
        packageName == "com.android.settings"
                || packageName == "com.miui.securitycenter"

    /**
     * Branches are tried in order and the first match wins. After a scroll, even a notification
     * event returns MAIN_LOGIC, so notificationShowingState is not updated while scrollDownDone is
     * set.
     */
    private fun isValidEvent(event: AccessibilityEvent): Boolean {
        Tools.logDebug(TAG, "getValidEventState()")
        val eventState = when {
            scrollDownDone -> ValidEventState.MAIN_LOGIC
            isRelevantEventType(event) && isSettingsPackage(event.packageName) -> ValidEventState.MAIN_LOGIC

            // Events whose class name is this exact marker string are accepted even though they
            // come from no settings package.
            isRelevantEventType(event) && event.className == "CUSTOM_EVENT_CLASS_NAME" -> ValidEventState.CUSTOM_CLASS_NAME_EVENT

            // Notification events are rejected, but first they mark the state as appeared and call
            // generateCustomEvent. The same call happens when the pane disappears.
            event.eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED -> {
                notificationShowingState = NotificationShowingState.STATE_APPEARED
                Tools.generateCustomEvent(this)
                ValidEventState.NOTIFICATION_EVENT
            }

            // getNotificationShowingState mutates notificationShowingState, so this check must
            // stay below the notification branch.
            isRelevantEventType(event)
                    && getNotificationShowingState(event) == NotificationShowingState.STATE_DISAPPEARED
            -> {
                Tools.generateCustomEvent(this)
                ValidEventState.NOTIFICATION_EVENT_DISAPPEARED
            }

            else -> ValidEventState.NONE
        }
        // Обрабатываем только основную логику и собственные события
        val isValid = eventState == ValidEventState.MAIN_LOGIC
                || eventState == ValidEventState.CUSTOM_CLASS_NAME_EVENT
        Tools.logInfo(TAG, "getValidEventState() eventState = $eventState, isValid = $isValid")
        return isValid
    }

    /**
     * On MIUI devices the security center's details activity is opened with the package as an
     * extra; elsewhere the standard details action is used with a "package:" URI.
     */
    private fun openAppSettings(appPackage: String) {
        Tools.logDebug(TAG, "openAppSettings($appPackage)")
        try {
            // The timer below is created only when the field is null. Cancelling and nulling it
            // first gives each opened app its own full 5 seconds instead of letting the previous
            // app's timer end this run early.
            cancelTimeOutPerAppTimer()

            val intent = Intent()
            if (Tools.isMiuiDevice(this@ClearCacheAccessibilityService)) {
                intent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.appmanager.ApplicationsDetailsActivity"
                )
                intent.putExtra("package_name", appPackage)
            } else {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.setData(Uri.fromParts("package", appPackage, null))
            }
            // NEW_TASK is required to start an activity from a service context. Together with
            // CLEAR_TASK it replaces any existing settings task, so the screen starts fresh and
            // the window stack begins at the details page.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

            startActivity(intent)

            // Because the cancel above nulls the field, a new timer is normally scheduled on every
            // call. It fires 5000 ms after the screen was opened unless exitFromService or a
            // cancel stops it first.
            if (timeOutPerAppTimer == null) {
                timeOutPerAppTimer = Timer()
                timeOutPerAppTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        timeOutPerAppRunnable()
                    }
                }, 5000L)
            }

            Tools.logInfo(
                TAG,
                "openAppSettings(appPackage:$appPackage): SUCCESS"
            )
        } catch (throwable: Throwable) {
            // Any throw from building the intent or starting the activity ends the run at once
            // through exitFromService.
            Tools.logErrorWithThrowable(
                TAG,
                "ERROR!!! openAppSettings(appPackage:$appPackage)",
                throwable
            )
            exitFromService(false)
        }
    }

    /**
     * Runs on the Timer's own thread and ends the run as a failure, which also resets the success
     * streak in exitFromService.
     */
    private fun timeOutPerAppRunnable() {
        Tools.logError(TAG, "timeOutPerAppRunnable need open next app\n")
        exitFromService(true)
    }

    // “Очистить кеш” > «Хранилище» > “Очистить кеш” > “OK”
    // Проверка по появлению кнопок, нажатие на них, и завершение работы
    // В случае если появились незапланированные окна -- тормозим работу сервиса/апп
    private fun processClearCache(
        event: AccessibilityEvent,
        node: AccessibilityNodeInfo
    ) {
        // Tries the steps in a fixed order on every valid event. The clear-cache button is tried
        // first, so screens that show it directly on the details page go from step 0 to 2 without
        // passing through storage.
        Tools.logInfo(TAG, "processingClearCache")
        // A window id is pushed on every valid event at step 0. Three events on window 7 leave [7,
        // 7, 7], which exitFromService later reduces to [7].
        if (step == 0) {
            changeListOfOpenedWindows(true, node)
        }

        // Кнопка "Очистить кэш" - ищем и нажимаем
        if (step < 2 && tryClickClearCacheBtn(event, node)) return
        // A click path above may already have ended the run through exitFromService, so
        // needDoAction is checked again before going further.
        if (!needDoAction) return

        // Кнопка "Хранилище" -- ищем и нажимаем или скролл вниз
        if (step == 0 && tryClickStorageBtn(event, node)) return
        if (!needDoAction) return

        // Кнопка "ОК" в алерт диалоге -- ищем и закрываем
        if (step == 2) {
            // Step 2 means clear cache was clicked. The next event's window decides between
            // finishing without a dialog and confirming one.
            tryClickOkAlertDialog(event, node)
        }
    }

    // Нажать на кнопку "Остановить принудительно"
    // В появившихся окнах очистки кэша нажать "ОК"
    private fun processForceStop(event: AccessibilityEvent, node: AccessibilityNodeInfo) {
        // Force stop has no fallback path: tryClickForceStopBtn ends the run on any miss, and
        // every later event is treated as a possible confirmation dialog.
        Tools.logInfo(TAG, "processingForceStop")
        if (step == 0) {
            tryClickForceStopBtn(event, node)
        } else {
            tryClickOkAlertDialog(event, node)
        }
    }


    /**
     * Scroll events reach this point only after scrollDownDone makes isValidEvent accept all
     * events. Refreshing then makes the node's children show the scrolled contents before buttons
     * are searched.
     */
    private fun refreshOnScrollEvent(eventType: Int, node: AccessibilityNodeInfo) {
        Tools.logDebug(TAG, "refreshOnScrollEvent()")
        if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            try {
                // refresh returns false when the node can no longer be updated; that case is
                // neither logged nor treated as an error.
                if (node.refresh()) {
                    Tools.logError(TAG, "SUCCESS node.refresh()")
                }
            } catch (throwable: Throwable) {
                Tools.logError(TAG, "ERROR node.refresh()")
            }
        }
    }

    /**
     * needDoAction, appPackage, the window list and the timers are left alone; callers handle them
     * themselves.
     */
    private fun resetStates() {
        Tools.logDebug(TAG, "resetStates()")
        typeWork = -1
        step = 0
        scrollDownDone = false
        storageBtnClicked = false
        notificationShowingState = NotificationShowingState.NONE
    }

    /**
     * Started by every exitFromService: about 2000 ms later it presses back and chains the second
     * timer, which presses back about 2000 ms after that. These presses come on top of those made
     * by closeSettingScreens.
     */
    private fun runFirstEmergencyBackToAppTimer() {
        Tools.logDebug(TAG, "runFirstEmergencyBackToAppTimer()")
        firstEmergencyTimer = Timer()
        firstEmergencyTimer?.schedule(object : TimerTask() {
            override fun run() {
                firstEmergencyBackToAppRunnable()
            }
        }, 2000L)
    }

    /**
     * Runs on the first Timer's thread; the second timer is scheduled only once this back press
     * has been issued.
     */
    private fun firstEmergencyBackToAppRunnable() {
        Tools.logError(TAG, "firstEmergencyBackToAppTimer run()\n")
        performGlobalAction(GLOBAL_ACTION_BACK)
        runSecondEmergencyBackToAppTimer()
    }

    private fun runSecondEmergencyBackToAppTimer() {
        Tools.logDebug(TAG, "runSecondEmergencyBackToAppTimer()")
        secondEmergencyTimer = Timer()
        secondEmergencyTimer?.schedule(object : TimerTask() {
            override fun run() {
                secondEmergencyBackToAppRunnable()
            }
        }, 2000L)
    }

    /**
     * Last task in the chain; nothing is scheduled after it.
     */
    private fun secondEmergencyBackToAppRunnable() {
        Tools.logError(TAG, "secondEmergencyBackToAppTimer run()\n")
        performGlobalAction(GLOBAL_ACTION_BACK)
    }

    /**
     * A null button gives false without a click; otherwise the result is whatever
     * Tools.performViewClick returns.
     */
    private fun tryClick(validBtn: AccessibilityNodeInfo?) =
        run {
            Tools.logInfo(TAG, "tryClick($validBtn})")
            if (validBtn == null) return@run false

            // Искусственно генерируем клик
            Tools.performViewClick(validBtn)
        }

    /**
     * Misses and failed clicks are only logged and return false, so tryClickStorageBtn can fall
     * back to scrolling. The caller, not this method, advances step.
     */
    private fun tryClickBasicStorageBtn(event: AccessibilityEvent, node: AccessibilityNodeInfo) =
        run {
            Tools.logDebug(TAG, "tryClickBasicStorageBtn try click:  ${Consts.storageTexts.joinToString("; ")}")
            val texts = Tools.findTexts(this, event, Consts.storageTexts)
            if (texts.isEmpty()) {
                Tools.logDebug(TAG, "tryClickBasicStorageBtn failed: texts are empty")
                return@run false
            }

            val validBtn = Tools.validateTexts(texts, node)
            if (validBtn == null) {
                Tools.logDebug(TAG, "tryClickBasicStorageBtn failed: validBtn == null")
                return@run false
            }

            if (tryClick(validBtn)) {
                Tools.logInfo(TAG, "tryClickBasicStorageBtn success click: ${validBtn.text}")
                // The click already counts as a success, so a failing refresh is ignored instead
                // of turning the result into false.
                kotlin.runCatching { node.refresh() }
                return@run true
            } else {
                Tools.logDebug(TAG, "tryClickBasicStorageBtn failed click: ${validBtn.text}")
                return@run false
            }
        }

    /**
     * errorAction acts only at step 1. At step 0 a missing clear-cache button is expected on a
     * details page that needs the storage screen first, so processClearCache moves on to
     * tryClickStorageBtn.
     */
    private fun tryClickClearCacheBtn(event: AccessibilityEvent, node: AccessibilityNodeInfo) =
        run {
            Tools.logDebug(TAG, "tryClickClearCacheBtn try click: ${Consts.clearCacheTexts.joinToString("; ")}")
            val errorAction: Consumer<String> = Consumer { errorMessage ->
                if (step == 1) {
                    Tools.logError(TAG, errorMessage)
                    exitFromService(true)
                }
            }

            // At step 1 the storage screen's window id is pushed on every call, in the same way
            // step 0 pushes the details screen.
            if (step == 1) changeListOfOpenedWindows(true, node)

            val texts = Tools.findTexts(this, event, Consts.clearCacheTexts)
            if (texts.isEmpty()) {
                errorAction.accept("!!ERROR exit from service: texts are empty")
                return@run false
            }

            val validBtn = Tools.validateTexts(texts, node)
            if (validBtn == null) {
                errorAction.accept("!!ERROR exit from service: validBtn == null")
                return@run false
            }

            if (tryClick(validBtn)) {
                // Step becomes 2 whether the click came from step 0 or step 1, so the next event
                // goes to tryClickOkAlertDialog.
                step = 2
                kotlin.runCatching { node.refresh() }
                return@run true
            } else {
                errorAction.accept("!!ERROR exit from service: failed click: $validBtn")
                return@run false
            }
        }

    // В данном методе нажали "принудительно остановить" -- попали на что если ошибка, то выходим
    private fun tryClickForceStopBtn(
        event: AccessibilityEvent,
        node: AccessibilityNodeInfo
    ) =
        run {
            // Unlike the clear-cache helper, errorAction here always ends the run as a failure,
            // because force stop has no other button to try.
            Tools.logDebug(TAG, "tryClickForceStopBtn try click:  ${Consts.closeTexts.joinToString("; ")}")
            val errorAction: Consumer<String> = Consumer<String> { errorMessage ->
                Tools.logError(TAG, errorMessage)
                exitFromService(true)
            }

            // Called only at step 0, so every event before the click pushes the current window id.
            changeListOfOpenedWindows(true, node)

            val texts = Tools.findTexts(this, event, Consts.closeTexts)
            if (texts.isEmpty()) {
                errorAction.accept("!!ERROR exit from service: texts are empty")
                return@run false
            }

            val validBtn = Tools.validateTexts(texts, node)
            if (validBtn == null) {
                errorAction.accept("!!ERROR exit from service: validBtn == null")
                return@run false
            }

            if (tryClick(validBtn)) {
                Tools.logInfo(TAG, "tryClickForceStopBtn success click:  ${validBtn.text}")
                node.refresh()
                // Step 1 sends all further events for this run to tryClickOkAlertDialog.
                step = 1
                return@run true
            } else {
                errorAction.accept(
                    "!!ERROR tryClickForceStopBtn() exit from service: failed click ${
                        texts.joinToString("; ")
                    }"
                )
                return@run false
            }
        }

    // В данном методе или нажали кнопку "ок" в алерте и вышли
    // или ошибка и мы вышли
    private fun tryClickOkAlertDialog(
        event: AccessibilityEvent,
        node: AccessibilityNodeInfo
    ) =
        run {
            // Decides by comparing the chosen node's window id with the last recorded screen id.
            Tools.logInfo(TAG, "tryClickOkAlertDialog()")
            // Needs a non-empty list; the step 0 and step 1 paths push an id before step can reach
            // 1 or 2. On an empty list last() throws, and the catch in onAccessibilityEvent logs
            // it.
            val lastWindowId = listOfOpenedWindows.last()
            // The dialog is expected in the window whose id is exactly one above the screen's.
            // With a last id of 12: a node in 12 means no dialog and success, 13 means click OK,
            // and any other id such as 15 ends the run as a failure.
            val alertDialogWindowId = lastWindowId + 1
            return@run when (node.windowId) {
                lastWindowId -> {
                    // Алерта нет -- завершаем работу
                    Tools.logError(TAG, "!!SUCCESS exit from service: not found alert dialog, lastWindowId = $lastWindowId")
                    exitFromService(false)
                    true
                }
                alertDialogWindowId -> {
                    Tools.logDebug(TAG, "tryClickOkAlertDialog try click:  ${Consts.okTexts.joinToString("; ")}")
                    // When storageBtnClicked is set the dialog id is not pushed, so the pop after
                    // a successful click removes the screen id below it instead.
                    if (!storageBtnClicked) changeListOfOpenedWindows(true, node)

                    val errorAction: Consumer<String> = Consumer<String> { errorMessage ->
                        Tools.logError(TAG, errorMessage)
                        exitFromService(true)
                    }

                    val texts = Tools.findTexts(this, event, Consts.okTexts)
                    if (texts.isEmpty()) {
                        errorAction.accept("tryClickOkAlertDialog() exit from service: texts are empty")
                        return@run false
                    }

                    // When no text match gives a button, Tools.validateOkButtonOldWay searches the
                    // node for one instead.
                    val validBtn = Tools.validateTexts(texts, node)
                        ?: Tools.validateOkButtonOldWay(node)
                    if (validBtn == null) {
                        errorAction.accept("tryClickOkAlertDialog() exit from service: validBtn == null")
                        return@run false
                    }

                    if (tryClick(validBtn)) {
                        // Drops the dialog's id before exitFromService, so closeSettingScreens
                        // does not press back once more for a dialog that the click has already
                        // closed.
                        changeListOfOpenedWindows(false, null)
                        Tools.logError(TAG, "!!SUCCESS tryClickOkAlertDialog() exit from service: click ${validBtn.text}")
                        exitFromService(false)
                        return@run true
                    } else {
                        errorAction.accept("tryClickOkAlertDialog() exit from service: failed click ${validBtn.text}")
                        return@run false
                    }
                }
                else -> {
                    // A window that is neither the screen nor the expected dialog is treated as an
                    // unplanned window and ends the run as a failure.
                    Tools.logDebug(TAG, "!!ERROR exit from service: failed found alert dialog lastWindowId = $lastWindowId, node.windowId = ${node.windowId}")
                    exitFromService(true)
                    false
                }
            }
        }

    /**
     * Не проверяем здесь какое окно открыто -- используем в методе "processClearCache",
     * где мы уже "на верхнем уровне окна"
     * Если нашли -- нажимаем мы и возвращаем true, иначе false
     */
    private fun tryClickSpecialStorageBtn(event: AccessibilityEvent, node: AccessibilityNodeInfo) =
        run {
            // Searches with clearDataTexts rather than storageTexts. Misses are only logged, so
            // tryClickStorageBtn can try the basic texts next.
            Tools.logDebug(TAG, "tryClickSpecialStorageBtn try click:  ${Consts.clearDataTexts.joinToString("; ")}")
            val texts = Tools.findTexts(this, event, Consts.clearDataTexts)
            if (texts.isEmpty()) {
                Tools.logDebug(TAG, "tryClickSpecialStorageBtn failed: texts are empty")
                return@run false
            }

            val validBtn = Tools.validateTexts(texts, node)
            if (validBtn == null) {
                Tools.logDebug(TAG, "tryClickSpecialStorageBtn failed: validBtn == null")
                return@run false
            }

            if (tryClick(validBtn)) {
                Tools.logDebug(TAG, "tryClickSpecialStorageBtn success click: ${validBtn.text}")
                kotlin.runCatching { node.refresh() }
                return@run true
            } else {
                Tools.logDebug(TAG, "tryClickSpecialStorageBtn failed click: ${validBtn.text}")
                return@run false
            }
        }

    /**
     * The special button is tried first, then the basic one. storageBtnClicked records only a
     * special click. If neither is found and no scroll has been done yet, one scroll is tried. A
     * successful scroll returns true without changing step, so the next event, now accepted
     * through scrollDownDone, searches again at step 0. If the scroll fails, the method falls
     * through and returns false.
     */
    private fun tryClickStorageBtn(event: AccessibilityEvent, node: AccessibilityNodeInfo) =
        run {
            Tools.logDebug(TAG, "tryClickStorageBtn()")
            var isSuccess = tryClickSpecialStorageBtn(event, node)
            if (!isSuccess) {
                isSuccess = tryClickBasicStorageBtn(event, node)
            } else {
                storageBtnClicked = true
            }
            Tools.logDebug(TAG, "tryClickStorageBtn() 1 isSuccess = $isSuccess, isScrollDownSuccess = $scrollDownDone")
            if (!isSuccess && !scrollDownDone) {
                // Set before scrolling, so a failed scroll is not tried again in this run.
                scrollDownDone = true
                val isScrollDownSuccess = tryScrollDown(node)
                if (isScrollDownSuccess) return@run true
            }
            Tools.logDebug(TAG, "tryClickStorageBtn() 2 isSuccess = $isSuccess, isScrollDownSuccess = $scrollDownDone")
            if (isSuccess) {
                step = 1
                kotlin.runCatching { node.refresh() }
                return@run true
            }
            return@run false
        }

    /**
     * Scrolls the first scrollable node that Tools.collectNodes returns and passes on that
     * scroll's result; if no node is scrollable, it returns false.
     */
    private fun tryScrollDown(node: AccessibilityNodeInfo) =
        run {
            Tools.logDebug(TAG, "tryScrollDown()")
            val nodes = Tools.collectNodes(node)
            for (nodeToScroll in nodes) {
                if (nodeToScroll.isScrollable) {
                    return@run Tools.performScrollForward(nodeToScroll)
                } else {
                    kotlin.runCatching { node.recycle() }
                }
            }
            return@run false
        }


    /**
     * Both timers are cancelled and nulled; runCatching means a throw from the first block skips
     * the second.
     */
    private fun cancelEmergencyBackToAppTimers() {
        Tools.logDebug(TAG, "cancelEmergencyBackToAppTimers()")
        runCatching {
            firstEmergencyTimer?.apply {
                cancel()
                firstEmergencyTimer = null
            }
            secondEmergencyTimer?.apply {
                cancel()
                secondEmergencyTimer = null
            }
        }
    }

    // Если получили откуда-то действие, отменяем текущую работу
    private fun cancelManually() {
        Tools.logDebug(TAG, "cancelManually() listOfOpenedWindows = ${listOfOpenedWindows.joinToString("; ")}")
        cancelTimeOutPerAppTimer()
        needDoAction = false
        cancelEmergencyBackToAppTimers()
        resetStates()
    }

    private fun cancelTimeOutPerAppTimer() {
        Tools.logDebug(TAG, "cancelTimeOutPerAppTimer()")
        runCatching {
            timeOutPerAppTimer?.apply {
                cancel()
                timeOutPerAppTimer = null
            }
        }
    }

    /**
     * Removal also happens when needAdd is true but node is null. removeAt(lastIndex) throws on an
     * empty list, so callers must know the list is non-empty.
     */
    private fun changeListOfOpenedWindows(
        needAdd: Boolean,
        node: AccessibilityNodeInfo?
    ) {
        Tools.logError(TAG, "changeListOfOpenedWindows($needAdd, ${node?.windowId})")
        Tools.logDebug(TAG, "listOfOpenedWindows BEFORE = ${listOfOpenedWindows.joinToString("; ")}")
        if (needAdd && node != null) {
            listOfOpenedWindows.add(node.windowId)
        } else {
            listOfOpenedWindows.removeAt(listOfOpenedWindows.lastIndex)
        }
        Tools.logDebug(TAG, "listOfOpenedWindows AFTER = ${listOfOpenedWindows.joinToString("; ")}")
    }

    /**
     * Pops one id, then after 500 ms presses back and calls itself again. [7, 9] gives two back
     * presses about 500 ms apart, and then resetStates once the list is empty.
     */
    private fun closeSettingScreens() {
        Tools.logDebug(TAG, "closeSettingScreens() listOfOpenedWindows.size = ${listOfOpenedWindows.size}")
        if (listOfOpenedWindows.isNotEmpty()) {
            changeListOfOpenedWindows(false, null)
            Tools.postDelayed(500L) {
                performGlobalAction(GLOBAL_ACTION_BACK)
                closeSettingScreens()
            }
        } else {
            resetStates()
        }
    }


    /**
     * disableSelf turns the accessibility service off from inside; a throw is only logged.
     */
    private fun disableService() {
        Tools.logDebug(TAG, "disableService()")
        try {
            disableSelf()
        } catch (throwable: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! disableService()", throwable)
        }
    }

    /**
     * A failure sets the success streak to zero and asks Tools to raise the notification timeout.
     * A success adds one to the streak, asks Tools to lower the timeout and reports typeWork and
     * appPackage. These fields still hold this run's values, because resetStates runs only after
     * closeSettingScreens has emptied the list.
     */
    private fun exitFromService(withError: Boolean) {
        Tools.logInfo(TAG, "exitFromService()")
        if (withError) {
            Prefs.numberSuccessActionInRow = 0
            Tools.tryIncreaseNotificationTimeOut()
            ClearCacheAccessibilityManager.sendFinishWorkWithApp(this, false)
        } else {
            Prefs.numberSuccessActionInRow++
            Tools.tryDecreaseNotificationTimeOut()
            ClearCacheAccessibilityManager.sendFinishWorkWithApp(
                this,
                true,
                typeWork,
                appPackage
            )
        }
        // Stops the per-app timer so it cannot end the next run; the cleared gate makes later
        // events from these screens be ignored.
        cancelTimeOutPerAppTimer()
        needDoAction = false
        Tools.logDebug(TAG, "exitFromService() listOfOpenedWindows = ${listOfOpenedWindows.joinToString("; ")}")
        // Убираем повторяющиеся окна, чтобы не возвращаться назад лишний раз
        listOfOpenedWindows = listOfOpenedWindows.toMutableSet().toMutableList()
        // Independent extra back presses fire at about 2 s and 4 s. Only cancelManually,
        // onDestroy and onInterrupt stop them.
        runFirstEmergencyBackToAppTimer()
        // Starts the chain of delayed back presses that ends with resetStates.
        closeSettingScreens()
    }

    /**
     * Small state machine with side effects. A notification event sets APPEARED. A window-state
     * change from a non-settings package turns APPEARED into DISAPPEARED only when
     * contentChangeTypes equals exactly PANE_DISAPPEARED, and turns DISAPPEARED into NONE on the
     * next such event. Clicks and settings-package events leave the state unchanged.
     */
    private fun getNotificationShowingState(event: AccessibilityEvent): NotificationShowingState {
        Tools.logInfo(TAG, "getNotificationShowingState()")
        if (event.eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            notificationShowingState = NotificationShowingState.STATE_APPEARED
        } else if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            when {
                isSettingsPackage(event.packageName) -> {}
                notificationShowingState == NotificationShowingState.STATE_APPEARED -> {
                    when (event.contentChangeTypes) {
                        AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED -> {
                            notificationShowingState = NotificationShowingState.STATE_APPEARED
                        }
                        AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED -> {
                            notificationShowingState = NotificationShowingState.STATE_DISAPPEARED
                        }
                    }
                }
                notificationShowingState == NotificationShowingState.STATE_DISAPPEARED -> {
                    notificationShowingState = NotificationShowingState.NONE
                }
            }
        }
        Tools.logInfo(TAG, "notificationShowingState = $notificationShowingState")
        return notificationShowingState
    }


    // Методы саммых родителей
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // Null events are ignored. The locals only feed the log line built below.
        event?.apply {
            val eventTypeString = AccessibilityEvent.eventTypeToString(eventType)
            val contentChangeTypeString = Tools.contentChangeTypeName(contentChangeTypes)
            val packageName = packageName
            val className = className
            val windowsId = windowId
            val someParams =
                "eventType = $eventTypeString, contentChangeTypes = $contentChangeTypeString, " +
                        "package = $packageName, className = $className, windowsId = $windowsId, " +
                        "notificationShowingState = $notificationShowingState, needDoAction = $needDoAction"

            someParams.let {
                Tools.logDebug(TAG, "onAccessibilityEvent($it)")
                // This return leaves onAccessibilityEvent itself, because let and apply are
                // inline. needDoAction is tested first, so isValidEvent and its state changes run
                // only during an active run.
                if (!needDoAction || !isValidEvent(event)) return


                try {
                    Tools.logDebug(TAG, "onAccessibilityEvent!!!! GOOD:  $it")
                    // Works on the node that Tools.getNodeInfo picks from the current windows, not
                    // on the event's source node.
                    val node: AccessibilityNodeInfo? = Tools.getNodeInfo(windows)
                    if (node == null) {
                        return
                    } else {
                        Tools.logDebug(TAG, "node.windowId = ${node.windowId}")
                    }

                    // Even events accepted through scrollDownDone or the marker class name do
                    // nothing unless the chosen node belongs to a settings package.
                    if (!isSettingsPackage(node.packageName)) return


                    refreshOnScrollEvent(eventType, node)

                    // Only job types 0 and 1 act; -1, 2 and 3 fall through with no effect.
                    when (typeWork) {
                        0 -> processClearCache(event, node)
                        1 -> processForceStop(event, node)
                    }
                } catch (throwable: Throwable) {
                    // A throw is only logged. The run stays active, and the per-app timer is still
                    // pending to end it.
                    Tools.logErrorWithThrowable(
                        TAG,
                        "ERROR!! onAccessibilityEvent($it) + step= $step",
                        throwable
                    )
                }
            }
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and the companion's
     * senders also set the package explicitly.
     */
    override fun onCreate() {
        val actionName = Static.getActionName(application.packageName)
        Tools.logDebug(TAG, "onCreate($actionName)")
        ContextCompat.registerReceiver(
            this,
            updateReceiver,
            IntentFilter(actionName),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroy() {
        Tools.logDebug(TAG, "onDestroy()")
        // runCatching covers the case where unregistering throws, for example when the receiver is
        // no longer registered.
        kotlin.runCatching { unregisterReceiver(updateReceiver) }
        cancelEmergencyBackToAppTimers()
        cancelTimeOutPerAppTimer()
        super.onDestroy()
    }

    /**
     * Only the timers are stopped; needDoAction stays as it was, so later events can still drive a
     * run already in progress.
     */
    override fun onInterrupt() {
        Tools.logDebug(TAG, "onInterrupt()")
        cancelEmergencyBackToAppTimers()
        cancelTimeOutPerAppTimer()
    }

    override fun onServiceConnected() {
        Tools.logDebug(TAG, "onServiceConnected()")
        super.onServiceConnected()
        // Prefs must be initialised before exitFromService or the receiver read or write it.
        Prefs.init(applicationContext)
        Tools.selectSettingsPackage(this)
    }


    // Для связи с "ClearCacheAccessibilityManager"
    companion object Static : ITagImpl {
        /**
         * Every sender and the receiver derive the action from the package name through this one
         * function, so any change here applies to both sides at once.
         */
        private fun getActionName(packageName: String): String {
            return "$packageName.ACTION_START_CLEARING+"
        }

        // 0 - очистить кэш, 1 - принудительно остановить приложение, 2 - отменить текущие задачи
        private fun sendUpdateWork(ctx: Context?, typeWork: Int, appPackage: String) {
            Tools.logDebug(TAG, "updateWork(typeWork = $typeWork, appPackage = $appPackage")
            // A null context makes the call do nothing, with no error.
            if (ctx == null) return

            val actionName: String = getActionName(ctx.packageName)
            val intent = Intent(actionName)

            // The explicit package limits delivery to this app, which matches the not-exported
            // registration in onCreate.
            intent.setPackage(ctx.packageName)
            intent.putExtra("EXTRA_PACKAGE_NAME", appPackage)
            intent.putExtra("EXTRA_TYPE_WORK", typeWork)
            intent.putExtra("EXTRA_HAS_LOG", Tools.isEnabled())

            ctx.sendBroadcast(intent)
        }

        /**
         * No package extra is sent; the receiver handles type 2 before it reads the package.
         */
        fun sendCancelWork(ctx: Context?) {
            Tools.logDebug(TAG, "cancelWork()")
            if (ctx == null) return

            val actionName: String = getActionName(ctx.packageName)
            val intent = Intent(actionName)

            intent.setPackage(ctx.packageName)
            intent.putExtra("EXTRA_TYPE_WORK", 2)
            intent.putExtra("EXTRA_HAS_LOG", Tools.isEnabled())

            ctx.sendBroadcast(intent)
        }

        /**
         * Job type 0; the receiver opens the settings screen for packageName.
         */
        fun sendClearCache(ctx: Context?, packageName: String) {
            Tools.logDebug(TAG, "clearCache($packageName)")
            sendUpdateWork(ctx, 0, packageName)
        }

        /**
         * Job type 1; processForceStop then handles the opened screen.
         */
        fun sendForceStop(ctx: Context?, packageName: String) {
            Tools.logDebug(TAG, "forceStop($packageName)")
            sendUpdateWork(ctx, 1, packageName)
        }
    }
}
