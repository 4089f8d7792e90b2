/*
 * Exercises BleManager directly against StubPowerSupply, without any UI. The @Before method grants
 * the Bluetooth permissions, installs the supply, connects and idles 2 s, so each test starts with
 * a link up and at least one reading received. The tests cover reconnection after link loss,
 * one-at-a-time operations, dropping malformed notifications, and how DynamicData and StaticData
 * read JSON.
 */
package cn.galtetor.crps_compose

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import cn.galtetor.crps_compose.ble.BleManager
import cn.galtetor.crps_compose.data.DynamicData
import cn.galtetor.crps_compose.data.StaticData
import cn.galtetor.crps_compose.stubs.StubPowerSupply
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BleManagerTest {
    private lateinit var psu: StubPowerSupply
    private lateinit var ble: BleManager

    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * This returns the GATT most recently opened to the supply's address, so after a reconnect it
     * is the newest link.
     */
    private fun gatt(): BluetoothGatt =
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(psu.address)).bluetoothGatts.last()

    @Before
    fun connect() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
        psu = StubPowerSupply().apply { install(app) }
        ble = BleManager(app)
        ble.connect(psu.address)
        pass(2)
    }

    @Test
    fun linkLossReconnectsWhileTheSupplyIsInRange() {
        psu.dropLink()
        psu.inRange = true
        pass(6)
        assertEquals(3, ble.connectionState.value)
        // Two GATTs on the device show that exactly one reconnect was opened after the first link.
        assertEquals(2, shadowOf(gatt().device).bluetoothGatts.size)
    }

    @Test
    fun operationsRunOneAtATime() {
        val ran = mutableListOf<Int>()
        // Both closures return true. The second may run only after the shadow callback reports a
        // write on WRITE_UUID, and pass(0) runs posted tasks without moving time.
        ble.enqueue { ran += 1; true }
        ble.enqueue { ran += 2; true }
        pass(0)
        assertEquals(listOf(1), ran)
        val g = gatt()
        shadowOf(g).gattCallback.onCharacteristicWrite(g, g.getService(BleManager.SERVICE_UUID).getCharacteristic(BleManager.WRITE_UUID), 0)
        pass(0)
        assertEquals(listOf(1, 2), ran)
    }

    @Test
    fun badMessageIsDropped() {
        // This is non-null because @Before waited 2 s, past the supply's first tick at 1 s.
        val reading = ble.dynamicData.value!!
        val g = gatt()
        val notify = g.getService(BleManager.SERVICE_UUID).getCharacteristic(BleManager.NOTIFY_UUID)
        // The JSON is truncated. assertSame shows the earlier reading object is still held, so
        // nothing replaced it.
        notify.value = "{\"type\":\"dynamic\",\"vin\":".toByteArray()
        shadowOf(g).gattCallback.onCharacteristicChanged(g, notify)
        assertSame(reading, ble.dynamicData.value)
    }

    @Test
    fun offBitBlankTextAndAbsentStatusBytes() {
        val reading = DynamicData.from(
            JSONObject("""{"vin":230,"iin":0,"pin":4,"vout":0,"iout":0,"pout":0,"t1":25,"t2":30,"fan":0,"run":9,"sw":72,"si":0}""")
        )
        // sw 72 is 0x48, which contains the 0x40 bit the supply sets when off.
        assertFalse(reading.isPowerOn())
        assertEquals(0, reading.si)
        // si given as 0 reads as 0, while sn, absent from the JSON, reads as null.
        assertNull(reading.sn)
        val info = StaticData.from(
            JSONObject("""{"mid":" ACME ","mm":"","prev":"","msn":"","mloc":" ","mdate":"","mrev":"","rpmax":1,"rimax":1,"rt1":1,"rt2":1}""")
        )
        // mid " ACME " is trimmed, and mloc, which is only blank, reads as null.
        assertEquals("ACME", info.midDisplay)
        assertNull(info.mlocDisplay)
    }
}
