/*
 * Reacts to a lost link: unless the user asked to disconnect, recovery goes to the manager;
 * otherwise state drops to 0.
 */
package cn.galtetor.crps_compose.ble

import kotlinx.coroutines.CoroutineScope

/**
 * 连接断开时的处理。
 */
internal class DisconnectedHandler(
    private val manager: BleManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!manager.userInitiatedDisconnect) {
            // 非主动断开：尝试重连
            manager.handleUnexpectedDisconnect()
        } else {
            manager.setConnectionState(0)
        }
    }
}
