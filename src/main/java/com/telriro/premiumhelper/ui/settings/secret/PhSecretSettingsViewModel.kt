/*
 * Backs a configuration-inspection screen by holding a StateFlow of ConfigUIState that the UI
 * collects through uiState. Creating the model loads the cached Toto response. loadConfig then
 * starts either a remote Toto fetch or a Firebase fetch followed by a read of Firebase's cached
 * values. Each load emits Loading first, then a success state or an Error. toggleConfigVisibility
 * flips only the visibility flag of a success state and keeps its rows.
 */
package com.telriro.premiumhelper.ui.settings.secret

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telriro.premiumhelper.PremiumHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class PhSecretSettingsViewModel: ViewModel() {
    enum class ConfigSource { Toto, Firebase }
    enum class TotoConfigSource { LOCAL, REMOTE }
    /**
     * Success is open so that TotoSuccess can extend it and add where the values came from and how
     * long the response took.
     */
    sealed class ConfigUIState {
        data class Loading(val source: ConfigSource) : ConfigUIState()
        open class Success(
            val params: List<ConfigListItem>,
            val isConfigVisible: Boolean
        ) : ConfigUIState()

        class TotoSuccess(
            params: List<ConfigListItem>,
            val source: TotoConfigSource,
            val responseTime: Long,
            isConfigVisible: Boolean
        ): Success(params, isConfigVisible)

        data class Error(val source: ConfigSource, val e: Exception) : ConfigUIState()
    }

    /**
     * The initial Loading(Toto) matches the cached Toto load started in init, so collectors see a
     * loading state before the first result.
     */
    private val stateFlow: MutableStateFlow<ConfigUIState> =
        MutableStateFlow(ConfigUIState.Loading(ConfigSource.Toto))
    val uiState: Flow<ConfigUIState> = stateFlow.asStateFlow()

    init {
        fetchCachedTotoConfig()
    }

    private fun fetchCachedFirebaseConfig() {
        viewModelScope.launch {
            stateFlow.emit(ConfigUIState.Loading(ConfigSource.Firebase))
            val params = PremiumHelper.getInstance().configuration.getFirebaseConfigValues()

            // Each key/value pair becomes a Key row followed by one Value row, so two parameters
            // give four items. The weight is -1 and the value is marked selected because the cache
            // holds only one value per key.
            val paramItems = params.flatMap { (key, value) ->
                buildList {
                    add(ConfigListItem.Key(key))
                    add(ConfigListItem.Value(value, -1, isSelected = true))
                }
            }

            // Every load resets isConfigVisible to false.
            stateFlow.emit(ConfigUIState.Success(paramItems, false))
        }
    }

    private fun fetchCachedTotoConfig() {
        viewModelScope.launch {
            stateFlow.emit(ConfigUIState.Loading(ConfigSource.Toto))
            val params = PremiumHelper.getInstance().configuration.getCachedResponse()

            val paramItems = params.flatMap { (key, value) ->
                buildList {
                    add(ConfigListItem.Key(key))
                    add(ConfigListItem.Value(value, -1, isSelected = true))
                }
            }

            // Marked LOCAL with a response time of 0 because this reads the cache and makes no
            // request.
            stateFlow.emit(ConfigUIState.TotoSuccess(paramItems, TotoConfigSource.LOCAL, 0, false))
        }
    }

    private fun fetchRemoteTotoConfig() {
        // Runs on Dispatchers.IO. Any Exception from the remote fetch or the cache read becomes an
        // Error(Toto) state rather than ending the coroutine unhandled.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                stateFlow.emit(ConfigUIState.Loading(ConfigSource.Toto))

                val configData = PremiumHelper.getInstance().totoFeature.getConfig()

                val localConfig = PremiumHelper.getInstance().configuration.getCachedResponse()

                val params = configData.params.flatMap { param ->
                    buildList {
                        add(ConfigListItem.Key(param.name))

                        // Adds one Value row per weighted value, with the weight cut to an Int. A
                        // row is selected when the cached value for the same parameter name equals
                        // its key. For example, if the cache holds "b" and the weighted values are
                        // a and b, only b is selected.
                        param.weightedValues.forEach { value ->
                            add(
                                ConfigListItem.Value(
                                    value = value.key,
                                    weight = value.value.toInt(),
                                    isSelected = localConfig.entries.find { it.key == param.name }?.value == value.key
                                )
                            )
                        }
                    }
                }

                stateFlow.emit(
                    ConfigUIState.TotoSuccess(
                        params,
                        TotoConfigSource.REMOTE,
                        configData.responseInfo.responseTime,
                        false
                    )
                )
            } catch (e: Exception) {
                stateFlow.emit(ConfigUIState.Error(ConfigSource.Toto, e))
            }
        }
    }

    /**
     * The update runs synchronously, so Loading is visible before fetch completes. The callback's
     * cached read then emits Loading again before its result.
     */
    private fun fetchFirebaseConfig() {
        // Set loading state
        stateFlow.update { ConfigUIState.Loading(ConfigSource.Firebase) }

        // Fetch latest config, then show the cached values
        PremiumHelper.getInstance().configuration.fetch {
            fetchCachedFirebaseConfig()
        }
    }

    /**
     * A Toto request always goes to the remote fetch, while init shows only the cached Toto
     * values.
     */
    fun loadConfig(source: ConfigSource) {
        when (source) {
            ConfigSource.Toto -> fetchRemoteTotoConfig()
            ConfigSource.Firebase -> fetchFirebaseConfig()
        }
    }

    /**
     * TotoSuccess must be matched before Success because it is a subclass. Otherwise it would be
     * rebuilt as a plain Success and lose its source and response time. Loading and Error pass
     * through unchanged.
     */
    fun toggleConfigVisibility() {
        stateFlow.update {
            when (it) {
                is ConfigUIState.TotoSuccess -> {
                    ConfigUIState.TotoSuccess(it.params, it.source, it.responseTime, !it.isConfigVisible)
                }

                is ConfigUIState.Success -> {
                    ConfigUIState.Success(it.params, !it.isConfigVisible)
                }

                else -> it
            }
        }
    }
}
