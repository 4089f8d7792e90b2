/*
 * Signals the view model whenever static data arrives; the StaticData value itself is not passed
 * on.
 */
package cn.galtetor.crps_compose.viewmodel

import cn.galtetor.crps_compose.data.StaticData

import kotlinx.coroutines.flow.FlowCollector

internal class StaticDataListener(private val viewModel: MainViewModel) : FlowCollector<StaticData> {
    override suspend fun emit(value: StaticData) {
        viewModel.onStaticData()
    }
}
