package cn.galtetor.crps_compose.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/**
 * The "last_mac" key must match the one autoConnectIfMatched reads. apply() writes in the
 * background.
 */
internal class LastMacSaver(private val viewModel: MainViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // On state 3, remember the address of the last connected device
        if (value == 3) {
            // No write happens when no address is known, so an earlier saved "last_mac" stays.
            viewModel.ble.lastConnectedAddress?.let { address ->
                viewModel.prefs.edit().putString("last_mac", address).apply()
            }
        }
    }
}
