/*
 * Unlike the disconnect handler, this skips the user-initiated check and hands every call to
 * handleUnexpectedDisconnect.
 */
package cn.galtetor.crps_compose.ble

import kotlinx.coroutines.CoroutineScope

/**
 * 连接断开时的处理：交给 handleUnexpectedDisconnect 尝试重连。
 */
internal class LinkErrorHandler(
    private val manager: BleManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.handleUnexpectedDisconnect()
    }
}
