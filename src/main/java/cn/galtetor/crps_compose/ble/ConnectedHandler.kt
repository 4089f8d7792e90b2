/*
 * Runs when a link comes up: sets connection state 3 on the manager, then asks the stack for a
 * 247-byte MTU.
 */
package cn.galtetor.crps_compose.ble

import android.bluetooth.BluetoothGatt
import kotlinx.coroutines.CoroutineScope

/**
 * 连接正常建立时的处理：设置状态、请求 MTU。
 */
internal class ConnectedHandler(
    private val manager: BleManager,
    private val gatt: BluetoothGatt
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.setConnectionState(3)
        gatt.requestMtu(247)
    }
}
