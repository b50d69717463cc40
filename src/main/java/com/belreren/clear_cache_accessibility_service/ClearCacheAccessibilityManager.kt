package com.belreren.clear_cache_accessibility_service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings

import androidx.core.content.ContextCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClearCacheAccessibilityManager private constructor (private var service: IAccessibilityService): ISingleton<IAccessibilityService> {

    companion object: SingletonHolder<ClearCacheAccessibilityManager, IAccessibilityService>(::ClearCacheAccessibilityManager),
        ITagImpl {

        private fun getServiceComponentName(ctx: Context): String {
            // Written as package/class, the form used in the enabled services setting.
            return "${ctx.packageName}/${ClearCacheAccessibilityService::class.qualifiedName}"
        }

        /**
         * Проверка включен ли AS
         *
         * @param ctx - Контекст
         */
        fun isAccessibilityEnabled(ctx: Context): Boolean {
            val accessibilityEnabled = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: ""
            // The setting is a colon-separated list of component names and is null when none are
            // enabled, which is read as empty.
            return accessibilityEnabled.contains(getServiceComponentName(ctx))
        }

        /**
         * Отправка broadcast на завершение работы для приложения
         *
         * @param ctx - Контекст
         * @param success - Успешный статус операции для текущего приложения
         */
        fun sendFinishWorkWithApp(
            ctx: Context,
            success: Boolean,
            typeWork: Int? = null,
            packageName: String? = null
        ) {
            Tools.logDebug(TAG, "sendFinishWorkWithApp(${success}, ${typeWork}, ${packageName})")
            val intent = Intent(STR_BROADCAST_SUCCESS_OPERATION_ACTION)
            intent.putExtra(STR_EXTRA_SUCCESS, success)
            if (typeWork != null) {
                intent.putExtra(STR_EXTRA_TYPE_WORK, typeWork)
            }
            if (packageName != null) {
                intent.putExtra(STR_EXTRA_PACKAGE_NAME, packageName)
            }
            ctx.sendBroadcast(intent)
        }

        /**
         * Попытки остановки работы AS
         *
         * @param ctx - Контекст
         */
        fun tryStop(ctx: Context) {
            Tools.logDebug(TAG, "tryStop()")
            ClearCacheAccessibilityService.sendCancelWork(ctx)
            // Data is reset only when peekInstance returns a manager.
            peekInstance()?.resetData(true)
        }

        /**
         * Обновление состояния AS (включен/выключен), если сессия не запущена
         *
         * @param ctx - Контекст
         */
        fun update(ctx: Context) {
            peekInstance()?.apply {
                if (state == ClearCacheAccessibilityState.ENABLED || state == ClearCacheAccessibilityState.DISABLED) {
                    state = if (isAccessibilityEnabled(ctx)) ClearCacheAccessibilityState.ENABLED else ClearCacheAccessibilityState.DISABLED
                }
            }
        }
    }

    private var appList: MutableList<Any> = mutableListOf()

    private var pendingCount = 0

    private var delayBetweenApps: Long = 1000

    private var expectedProgress = 0L
    private var realProgress = 0L
    private var totalProgress = 0L

    private var busy = false

    private var currentIndex = -1

    /**
     * The initial state comes from the system setting at the time of construction.
     */
    private var state = if (isAccessibilityEnabled(service.context)) ClearCacheAccessibilityState.ENABLED else ClearCacheAccessibilityState.DISABLED

    /**
     * Получение выбранного инстанса менеджмента
     *
     * @return выбранный инстанс менеджмента сервиса доступности
     */
    override fun getInstance() = service

    /**
     * Установка нового инстанса менеджмента сервиса доступности
     *
     * @param arg - интерфейс с обобщенными методами сервиса доступности
     */
    override fun setInstance(arg: IAccessibilityService) {
        service = arg
    }

    /**
     * Регистрация receiver внутри менеджмента
     */
    private fun registerBroadcast() {
        Tools.logDebug(TAG, "registerBroadcast()")
        ContextCompat.registerReceiver(
            service.context,
            broadcastReceiver,
            IntentFilter(STR_BROADCAST_SUCCESS_OPERATION_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Попытка отключить receiver внутри менеджмента, если не осталось незавершенных шагов
     *
     * @return Результат операции обертнут в [Result] (успех или обычный [Throwable])
     */
    private fun tryUnregisterBroadcast(): Result<Unit> {
        return try {
            Tools.logDebug(TAG, "tryUnregisterBroadcast($pendingCount)")

            // The receiver stays registered while finish broadcasts are still expected. Failures
            // such as a receiver that is not registered come back as a Result instead of being
            // thrown.
            if (pendingCount <= 0) {
                service.context.unregisterReceiver(broadcastReceiver)
            }
            Result.success(Unit)
        } catch (tr: Throwable) {
            Result.failure(tr)
        }
    }

    /**
     * Сброс данных об операциях для текущей сессии в ноль
     *
     * @param force - Обязательное удаление receiver внутри менеджмента
     * @return Результат [tryUnregisterBroadcast] или [Unit] при ошибке сброса
     */
    private fun resetData(force: Boolean): Any {
        return try {
            Tools.logDebug(TAG, "resetData($force)")
            appList = mutableListOf()

            currentIndex = -1

            // Going back to ENABLED means tryProcessOnResume does nothing until a new session
            // starts.
            state = ClearCacheAccessibilityState.ENABLED

            service.resetService()
            // Only a forced reset drops the outstanding count, which lets the receiver be removed
            // at once.
            if (force) {
                pendingCount = 0
            }
            tryUnregisterBroadcast()
        } catch (tr: Throwable) {
            // At most the first 30 characters of the message are logged.
            Tools.logError(TAG, "ERROR!!! resetData(${tr.message?.take(tr.message?.length?.coerceAtMost(30) ?: 0)})")
        }
    }

    /**
     * Отображение прогресса для текущей сессии
     *
     * @param nextApp - приложение для которого происходит очистка кэша или принудительная остановка
     */
    private fun showProgress(nextApp: Any) {
        try {
            Tools.logDebug(TAG, "showProgress()")
            when(state) {
                ClearCacheAccessibilityState.CLEAR_CACHE_ACTION -> {
                    (service as? IClearCacheAccessibilityService)?.showClearCacheProgress(expectedProgress, realProgress, totalProgress, nextApp)
                }

                ClearCacheAccessibilityState.FORCE_STOP_ACTION -> {
                    (service as? IForceStopAccessibilityService)?.showForceStopProgress(expectedProgress, realProgress, totalProgress, nextApp)
                }

                else -> Unit
            }
        } catch (err: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! showProgress()", err)
        }
    }

    private val broadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Tools.logDebug(TAG, "successActionAccessibilityServiceBroadcast onReceive()")
            when(intent.action) {
                STR_BROADCAST_SUCCESS_OPERATION_ACTION -> {
                    busy = false
                    // Each finish broadcast counts one app as done. clearCache and forceStop start
                    // the count at the list size, and the receiver is removed once it reaches
                    // zero.
                    pendingCount--

                    if (intent.getBooleanExtra(STR_EXTRA_SUCCESS, false)) {
                        // Type 0 adds the app's cache size and type 1 adds one app. A missing type
                        // reads as -1 and changes no progress.
                        when(intent.getIntExtra(STR_EXTRA_TYPE_WORK, -1)) {
                            0 -> {
                                // Without a package name this returns at once, so the unregister
                                // check below is skipped for this broadcast.
                                val packageName = intent.getStringExtra(STR_EXTRA_PACKAGE_NAME) ?: return
                                (service as? IClearCacheAccessibilityService)?.findAppByPackage(appList, packageName)?.also { app ->
                                    realProgress += (service as? IClearCacheAccessibilityService)?.getAppCacheSize(app) ?: 0L
                                    showProgress(app)
                                }
                            }

                            1 -> {
                                realProgress++
                            }
                        }
                    }

                    tryUnregisterBroadcast()
                }
            }
        }
    }

    /**
     * Шаг текущей сессии - выполнение действий для следующего приложения
     *
     * @param delay - задержка между запусками приложений
     */
    private fun doNextAction(delay: Long) {
        try {
            Tools.logDebug(TAG, "doNextAction($delay)")
            currentIndex++

            appList.getOrNull(currentIndex)?.also { nextApp ->
                when(state) {
                    ClearCacheAccessibilityState.CLEAR_CACHE_ACTION -> {
                        // The size added is that of the previous app, so expected progress counts
                        // apps already handed over. For the first app the index is -1, getOrNull
                        // gives null, and null is passed to getAppCacheSize.
                        expectedProgress += (service as? IClearCacheAccessibilityService)?.getAppCacheSize(appList.getOrNull(currentIndex - 1)) ?: 0L
                    }

                    ClearCacheAccessibilityState.FORCE_STOP_ACTION -> {
                        expectedProgress++
                    }

                    else -> Unit
                }

                showProgress(nextApp)

                val packageName = (service.getAppPackageName(nextApp))

                // With a null or blank package no action is launched and busy stays false, so the
                // next tryProcessOnResume moves on to the following app.
                if (!packageName.isNullOrBlank()) {
                    service.prepareNextApp()
                    // Only a finish broadcast clears busy again. Until then tryProcessOnResume
                    // does not start another app.
                    busy = true
                    // The delay sleeps on an IO thread so the caller is not blocked. State is read
                    // again after the sleep, so if stop() resets it to ENABLED meanwhile, nothing
                    // is started.
                    GlobalScope.launch(Dispatchers.IO) {
                        if (delay > 0) {
                            Tools.sleepMillis(delay)
                        }
                        when(state) {
                            ClearCacheAccessibilityState.CLEAR_CACHE_ACTION -> {
                                ClearCacheAccessibilityService.sendClearCache(service.context, packageName)
                            }
                            ClearCacheAccessibilityState.FORCE_STOP_ACTION -> {
                                ClearCacheAccessibilityService.sendForceStop(service.context, packageName)
                            }
                            else -> Unit
                        }
                    }
                }
            }
        } catch (err: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! doNextAction()", err)
        }
    }

    /**
     * Запуск действия очистки кэша для всего списка приложений
     *
     * @param list - Список приложений для очистки
     */
    fun clearCache(list: List<Any>) {
        Tools.logDebug(TAG, "clearCache(${list.size})")
        state = ClearCacheAccessibilityState.CLEAR_CACHE_ACTION

        currentIndex = -1

        // The cast does not copy, so this is the caller's own list and the manager sees later
        // changes made to it.
        appList = list as MutableList<Any>
        pendingCount = appList.size
        registerBroadcast()

        doNextAction(delayBetweenApps)
    }

    /**
     * Запуск действия принудительной остановки для всего списка приложений
     *
     * @param list - Список приложений для принудительной остановки
     */
    fun forceStop(list: List<Any>) {
        Tools.logDebug(TAG, "forceStop(${list.size})")
        state = ClearCacheAccessibilityState.FORCE_STOP_ACTION

        currentIndex = -1

        appList = list as MutableList<Any>
        pendingCount = appList.size
        registerBroadcast()

        doNextAction(delayBetweenApps)
    }

    /**
     * Установка начальных параметров прогресса для сессии
     *
     * @param expected - Ожидаемый результат
     * @param real - Фактический результат
     * @param total - Общий потенциально возможный прирост размера результата при успешном выполнении
     */
    fun setCurrentStartingParams(expected: Long, real: Long, total: Long): ClearCacheAccessibilityManager {
        Tools.logDebug(TAG, "setCurrentStartingParams($expected, $real, $total)")
        expectedProgress = expected
        realProgress = real
        totalProgress = total
        return this
    }

    /**
     * Установка задержки между запусками приложений
     *
     * @param arg - Задержка к исполнению в мсек между запусками приложений
     */
    fun setDelayBetweenApps(arg: Long): ClearCacheAccessibilityManager {
        Tools.logDebug(TAG, "setDelayBetweenApps($arg)")

        // Values under one second are raised to it. For example, 500 becomes 1000, while 1500 is
        // kept.
        if (arg < 1000) {
            delayBetweenApps = 1000
        } else {
            delayBetweenApps = arg
        }

        return this
    }

    /**
     * Установка включения логов внутри менеджера
     *
     * @param arg - Включить логирование
     */
    fun setLogging(arg: Boolean): ClearCacheAccessibilityManager {
        Tools.logDebug(TAG, "setLogging($arg)")
        Tools.setEnabled(arg)
        return this
    }

    /**
     * Попытка остановить сессию с очисткой данных
     */
    fun stop() {
        Tools.logDebug(TAG, "stop()")
        ClearCacheAccessibilityService.sendCancelWork(service.context)
        resetData(true)
    }

    /**
     * Попытка запуска нового шага сессии при возвращении фокуса на интерфейс
     */
    fun tryProcessOnResume() {
        Tools.logDebug(TAG, "tryProcessOnResume($busy, ${this.state})")
        if (!busy) {
            when(state) {
                ClearCacheAccessibilityState.FORCE_STOP_ACTION,
                ClearCacheAccessibilityState.CLEAR_CACHE_ACTION -> {
                    // Any running action is stopped before the next step or the reset.
                    ClearCacheAccessibilityService.sendCancelWork(service.context)
                    // Advances while items remain. Otherwise it resets without force, so
                    // pendingCount is kept and the receiver stays registered if broadcasts are
                    // still pending.
                    if ((currentIndex + 1) < appList.size) {
                        doNextAction(delayBetweenApps)
                    } else {
                        resetData(false)
                    }
                }

                else -> Unit
            }
        }
    }
}
