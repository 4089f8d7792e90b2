/*
 * On each emitted list of scanned devices, asks the view model to try auto-connecting; the list
 * itself is not passed on.
 */
package cn.galtetor.crps_compose.viewmodel

import cn.galtetor.crps_compose.ble.BleManager

import kotlinx.coroutines.flow.FlowCollector

internal class AutoConnectTrigger(private val viewModel: MainViewModel) : FlowCollector<List<BleManager.ScannedDevice>> {
    override suspend fun emit(value: List<BleManager.ScannedDevice>) {
        viewModel.autoConnectIfMatched()
    }
}
