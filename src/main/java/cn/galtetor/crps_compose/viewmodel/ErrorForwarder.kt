/*
 * Forwards each emitted error string into the view model's _errors flow via tryEmit, ignoring its
 * result.
 */
package cn.galtetor.crps_compose.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class ErrorForwarder(private val viewModel: MainViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel._errors.tryEmit(value)
    }
}
