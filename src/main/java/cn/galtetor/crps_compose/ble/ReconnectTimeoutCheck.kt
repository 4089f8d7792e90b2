/*
 * Waits five seconds and reads the state once; only a state still at 2 leads to a GATT disconnect,
 * a reset to 0 and an error.
 */
package cn.galtetor.crps_compose.ble

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 5 秒后的重连超时检查。
 * 如果 5 秒后状态仍为 2（连接中），判定为超时并断开。
 */
internal class ReconnectTimeoutCheck(
    private val manager: BleManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(5000L)
        // Any other state, such as 3 or 0, leaves everything unchanged.
        if (manager._connectionState.value == 2) {
            Log.w("BleManager", "Reconnect timeout, giving up")
            manager.disconnectGatt()
            manager.setConnectionState(0)
            manager.postError("连接已断开")
        }
    }
}
