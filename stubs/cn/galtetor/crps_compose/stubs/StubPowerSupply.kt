/*
 * Stand-in for the device: a CRPS power supply with its BLE bridge, answering the app through
 * Robolectric's Bluetooth shadows. It speaks the app's protocol (BleManager's UUIDs, JSON messages)
 * and computes its readings from its own state; identity and operating point come from a
 * properties file (stubs/psu.properties, or the file named by -Dpsu=...).
 */
package cn.galtetor.crps_compose.stubs

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import cn.galtetor.crps_compose.ble.BleManager
import java.io.File
import java.util.Properties
import org.json.JSONObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.Shadows.shadowOf

class StubPowerSupply(file: String = System.getProperty("psu") ?: "stubs/psu.properties") {
    private val props = Properties().apply { File(file).inputStream().use { load(it) } }
    val address: String = props.getProperty("address")
    private fun number(key: String) = props.getProperty(key).toDouble()

    var on = true
    var load = number("load")
    /** Out of range: the link drops and reconnects go unanswered. */
    var inRange = true
    var silent = false
    var ignorePower = false

    private val handler = Handler(Looper.getMainLooper())
    private val started = SystemClock.uptimeMillis()
    private lateinit var device: BluetoothDevice
    private var gatt: BluetoothGatt? = null
    private val cccd = BluetoothGattDescriptor(BleManager.CCCD_UUID, PERMISSION_WRITE)
    private val notify = BluetoothGattCharacteristic(BleManager.NOTIFY_UUID, PROPERTY_NOTIFY, 0).apply { addDescriptor(cccd) }
    /**
     * Android's BluetoothGattCharacteristic.setValue only stores the bytes. This override also
     * parses them as JSON and posts the command to onCommand on the main looper, so each setValue
     * on this characteristic acts as a command to the supply.
     */
    private val write = object : BluetoothGattCharacteristic(BleManager.WRITE_UUID, PROPERTY_WRITE, PERMISSION_WRITE) {
        override fun setValue(value: ByteArray?): Boolean {
            value?.let { handler.post { onCommand(JSONObject(String(it))) } }
            return super.setValue(value)
        }
    }
    private val service = BluetoothGattService(BleManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(notify)
        addCharacteristic(write)
    }

    /** Turns the adapter on, puts this supply in scan range and takes the app's GATT connections. */
    fun install(context: Context) {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(address)
        val shadow = Shadow.extract<ShadowBluetoothDevice>(device)
        shadow.setName(props.getProperty("name"))
        shadow.setGattConnectionInterceptor { g ->
            if (inRange) handler.post { accept(g) }
        }
        Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
            .addScanResult(ScanResult(device, null, -48, SystemClock.elapsedRealtimeNanos()))
    }

    fun dropLink() {
        inRange = false
        gatt = null
        Shadow.extract<ShadowBluetoothDevice>(device).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED)
    }

    private fun accept(g: BluetoothGatt) {
        val shadow = Shadow.extract<ShadowBluetoothGatt>(g)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        gatt = g
        shadow.notifyConnection(address)
        handler.postDelayed(::tick, 1000)
    }

    private fun linked(): BluetoothGatt? = gatt?.takeIf { Shadow.extract<ShadowBluetoothGatt>(it).isConnected }

    private fun tick() {
        linked() ?: return
        if (!silent) send(reading())
        handler.postDelayed(::tick, 1000)
    }

    private fun onCommand(command: JSONObject) {
        when (command.getString("cmd")) {
            "static" -> send(JSONObject().put("type", "static").apply {
                listOf("mid", "mm", "prev", "msn", "mloc", "mdate", "mrev").forEach { put(it, props.getProperty(it)) }
                listOf("rpmax", "rimax", "rt1", "rt2").forEach { put(it, number(it)) }
            })
            "power" -> if (!ignorePower) on = command.getBoolean("on")
        }
    }

    /** Output from volts and amps, input through an efficiency that falls at light load, heat and fan from the load. */
    private fun reading(): JSONObject {
        val vout = if (on) number("vout") else 0.0
        val iout = if (on) load else 0.0
        val pout = vout * iout
        val ratio = pout / number("rpmax")
        val pin = if (on) pout / (0.80 + 0.14 * minOf(ratio * 2, 1.0)) + 4 else 4.0
        val t2 = 30 + 70 * ratio
        return JSONObject().put("type", "dynamic")
            .put("vin", number("vin")).put("iin", pin / number("vin")).put("pin", pin)
            .put("vout", vout).put("iout", iout).put("pout", pout)
            .put("t1", 25 + 15 * ratio).put("t2", t2).put("fan", (1800 + 9000 * ratio).toInt())
            .put("run", (SystemClock.uptimeMillis() - started) / 1000)
            .put("sw", if (on) 0 else 0x40)
            // PMBus warning bits: IOUT_OC_WARNING, VIN_UV_WARNING, OT_WARNING.
            .put("si", if (iout > number("rimax")) 0x20 else 0)
            .put("sn", if (number("vin") < 90) 0x20 else 0)
            .put("st", if (t2 > number("rt2")) 0x40 else 0)
            .put("sf", 0)
    }

    private fun send(message: JSONObject) {
        val g = linked() ?: return
        if (!cccd.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return
        val bytes = message.toString().toByteArray()
        notify.value = bytes
        Shadow.extract<ShadowBluetoothGatt>(g).gattCallback.onCharacteristicChanged(g, notify, bytes)
    }
}
