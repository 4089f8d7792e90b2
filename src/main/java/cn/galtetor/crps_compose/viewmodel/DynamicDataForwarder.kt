/*
 * Passes each emitted dynamic data value unchanged to the view model's onDynamicData handler.
 */
package cn.galtetor.crps_compose.viewmodel

import cn.galtetor.crps_compose.data.DynamicData

import kotlinx.coroutines.flow.FlowCollector

internal class DynamicDataForwarder(private val viewModel: MainViewModel) : FlowCollector<DynamicData> {
    override suspend fun emit(value: DynamicData) {
        viewModel.onDynamicData(value)
    }
}
