/*
 * Lets a plain Runnable be passed where a suspend block taking a coroutine scope is expected.
 */
package cn.galtetor.crps_compose.ble

import kotlinx.coroutines.CoroutineScope

/**
 * 在 GATT 操作队列中执行单个操作。
 */
internal class GattOperationRunner(
    private val op: Runnable
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        op.run()
    }
}
