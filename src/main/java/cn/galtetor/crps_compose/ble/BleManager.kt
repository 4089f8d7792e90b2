/*
 * Scans for BLE devices, holds at most one GATT link and publishes scan results, connection state,
 * errors and parsed readings as flows for the UI. GATT callbacks arrive on Bluetooth threads and
 * are checked against the current gatt field, so callbacks from a replaced or dropped link are
 * ignored. Connection changes are handed to handler objects launched in scope on the main thread.
 * Every GATT request goes through one queue that runs a single operation at a time. A reported MTU
 * change queues service discovery, whose completion queues the notification enable and then a
 * request for static data; after that, notifications feed onMessage.
 */
package cn.galtetor.crps_compose.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.util.Log
import cn.galtetor.crps_compose.data.DynamicData
import cn.galtetor.crps_compose.data.StaticData
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Finds the power supply's BLE bridge, keeps one GATT link to it and turns its JSON notifications
 * into StaticData and DynamicData. Connection state: 0 not connected, 1 scanning, 2 connecting,
 * 3 connected.
 */
@SuppressLint("MissingPermission")
class BleManager(private val context: Context) {
    data class ScannedDevice(val name: String, val address: String)

    companion object {
        private const val TAG = "BleManager"
        const val SCAN_MILLIS = 10_000L
        val SERVICE_UUID: UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
        val NOTIFY_UUID: UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
        val WRITE_UUID: UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")
        val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    /**
     * SupervisorJob keeps one failed child, such as a handler, from cancelling the rest;
     * Dispatchers.Main moves all launched work, callback handling included, onto the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Internal, so other code in the module can write it directly, which skips the cleanup
     * setConnectionState does for 0.
     */
    internal val _connectionState = MutableStateFlow(0)
    val connectionState: StateFlow<Int> = _connectionState
    /**
     * tryEmit never suspends: with a collector, up to 8 messages wait in the buffer and later ones
     * are dropped; with no collector the message is lost.
     */
    private val _errors = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val errors: SharedFlow<String> = _errors
    private val _dynamicData = MutableStateFlow<DynamicData?>(null)
    val dynamicData: StateFlow<DynamicData?> = _dynamicData
    private val _staticData = MutableStateFlow<StaticData?>(null)
    val staticData: StateFlow<StaticData?> = _staticData
    private val _scannedDevices = MutableStateFlow<List<ScannedDevice>>(emptyList())
    val scannedDevices: StateFlow<List<ScannedDevice>> = _scannedDevices
    private val _connectedDevice = MutableStateFlow<ScannedDevice?>(null)
    val connectedDevice: StateFlow<ScannedDevice?> = _connectedDevice

    /**
     * Set by disconnect() and cleared by connect(), so it stays true until a device is picked
     * again.
     */
    internal var userInitiatedDisconnect = false
    /**
     * Recorded on every STATE_CONNECTED and not cleared on disconnect here, so it keeps the last
     * device that actually connected.
     */
    var lastConnectedAddress: String? = null
        private set
    private var gatt: BluetoothGatt? = null
    private var scanStop: Job? = null
    private var reconnectWatch: Job? = null
    /**
     * The deque and operationRunning are touched only under synchronized(operations), since
     * enqueue runs from Bluetooth callback threads as well as the main thread.
     */
    private val operations = ArrayDeque<Runnable>()
    private var operationRunning = false

    /**
     * Looked up on each use; BluetoothManager gives null on hardware without Bluetooth, which
     * startScan and stopScan guard with ?.
     */
    private val adapter get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /**
     * Setting 0 also clears connectedDevice and drops the current GATT, so state 0 leaves no
     * device shown and no link open.
     */
    fun setConnectionState(state: Int) {
        _connectionState.value = state
        if (state != 0) return
        _connectedDevice.value = null
        disconnectGatt()
    }

    fun postError(message: String) {
        _errors.tryEmit(message)
    }

    /** Scans for SCAN_MILLIS, listing each device once; not while connecting or connected. */
    fun startScan() {
        // States 2 and 3 mean a link is being made or held, so scanning is refused; a null adapter
        // or scanner, as when Bluetooth is off, also returns quietly.
        if (_connectionState.value >= 2) return
        val scanner = adapter?.bluetoothLeScanner ?: return
        // Stopping first cancels an earlier timer and ends a running scan, so a restart gives a
        // fresh list and a full SCAN_MILLIS window.
        stopScan()
        _scannedDevices.value = emptyList()
        setConnectionState(1)
        scanner.startScan(scanCallback)
        scanStop = scope.launch { delay(SCAN_MILLIS); stopScan() }
    }

    fun stopScan() {
        scanStop?.cancel()
        // Only a scan in progress (state 1) is stopped; in any other state the call just cancels
        // the timer, so calling it while connecting leaves the connection alone.
        if (_connectionState.value != 1) return
        adapter?.bluetoothLeScanner?.stopScan(scanCallback)
        setConnectionState(0)
    }

    /**
     * Ends any scan and earlier link and clears old readings before opening the new one, so stale
     * values are not shown for the new device.
     */
    fun connect(address: String) {
        stopScan()
        disconnectGatt()
        userInitiatedDisconnect = false
        _staticData.value = null
        _dynamicData.value = null
        openGatt(address)
    }

    fun disconnect() {
        userInitiatedDisconnect = true
        val current = gatt
        // With no link there is no callback to wait for, so the state drops to 0 at once;
        // otherwise this gatt's disconnected callback carries on.
        if (current == null) setConnectionState(0) else current.disconnect()
    }

    /** Reconnects to the same device; ReconnectTimeoutCheck gives up after 5 s. */
    fun handleUnexpectedDisconnect() {
        // Needs the link still set to learn the address; if it was already dropped, nothing is
        // retried.
        val address = gatt?.device?.address ?: return
        disconnectGatt()
        openGatt(address)
        // Cancelling first keeps a single watchdog running when disconnects repeat.
        reconnectWatch?.cancel()
        reconnectWatch = scope.launch(block = ReconnectTimeoutCheck(this))
    }

    /** Drops the current GATT first, so that its late callbacks are ignored. */
    fun disconnectGatt() {
        val old = gatt ?: return
        // Cleared before disconnect() so the identity checks in gattCallback reject whatever the
        // old object still reports; the queue is emptied because its entries belonged to the old
        // link.
        gatt = null
        synchronized(operations) { operations.clear(); operationRunning = false }
        old.disconnect()
        old.close()
    }

    fun close() {
        stopScan()
        disconnectGatt()
        // Cancelling the scope's job ends the scan timer, the reconnect watch and running
        // operations; anything launched in scope afterwards is cancelled at once.
        scope.coroutineContext[Job]?.cancel()
    }

    /**
     * Queues a write such as {"cmd":"power","on":true}.
     */
    fun sendPower(on: Boolean) = write(JSONObject().put("cmd", "power").put("on", on))

    private fun openGatt(address: String) {
        val device = adapter.getRemoteDevice(address)
        // Prefers the name seen while scanning; a device reached by address alone uses its system
        // name, or its address when that is null.
        _connectedDevice.value = _scannedDevices.value.find { it.address == address }
            ?: ScannedDevice(device.name ?: address, address)
        setConnectionState(2)
        // autoConnect false makes one direct attempt; TRANSPORT_LE forces LE on dual-mode devices.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    /**
     * Returns false when the service or characteristic is missing, so the queue moves on; on
     * success the slot is held until onCharacteristicWrite.
     */
    private fun write(message: JSONObject) = enqueue { g ->
        val characteristic = g.getService(SERVICE_UUID)?.getCharacteristic(WRITE_UUID)
        characteristic?.value = message.toString().toByteArray()
        characteristic != null && g.writeCharacteristic(characteristic)
    }

    /** Queues a GATT operation; one runs at a time, the next once the previous one completes. */
    internal fun enqueue(operation: (BluetoothGatt) -> Boolean) {
        synchronized(operations) {
            // The gatt is read when the operation runs, not when queued, so entries left over
            // after disconnectGatt find null and are skipped; a false result means no callback
            // will come, so the next operation starts right away.
            operations.addLast(Runnable { val g = gatt; if (g == null || !operation(g)) nextOperation() })
            // The running operation's callback calls nextOperation, which will reach this entry.
            if (operationRunning) return
        }
        nextOperation()
    }

    private fun nextOperation() {
        val next = synchronized(operations) {
            // operationRunning mirrors whether an entry was taken, so an empty queue leaves it
            // false and the next enqueue starts at once.
            operations.removeFirstOrNull().also { operationRunning = it != null }
        } ?: return
        scope.launch(block = GattOperationRunner(next))
    }

    private fun onMessage(bytes: ByteArray) {
        try {
            // Each notification value is parsed alone as one UTF-8 JSON object; type "static" or
            // "dynamic" replaces that flow's value and any other type is ignored.
            val message = JSONObject(String(bytes, Charsets.UTF_8))
            when (message.getString("type")) {
                "static" -> _staticData.value = StaticData.from(message)
                "dynamic" -> _dynamicData.value = DynamicData.from(message)
            }
        } catch (e: JSONException) {
            // A missing type, missing fields and broken JSON all throw JSONException and end here,
            // leaving the previous readings in place.
            Log.w(TAG, "Dropped a message that does not parse", e)
        }
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // Results repeat for the same device, so only the first per address is listed; +=
            // builds a new list, which makes the StateFlow emit.
            if (_scannedDevices.value.none { it.address == device.address }) {
                _scannedDevices.value += ScannedDevice(device.name ?: device.address, device.address)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            stopScan()
            postError("Scan failed ($errorCode)")
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            // Ignores callbacks from a gatt this manager has already replaced or dropped.
            if (g !== gatt) return
            val manager = this@BleManager
            // Order matters: connected is handled first, other non-disconnected states such as
            // connecting are ignored, and only a disconnect is split by status into a clean close
            // or a link error.
            when {
                newState == BluetoothProfile.STATE_CONNECTED -> {
                    lastConnectedAddress = g.device.address
                    scope.launch(block = ConnectedHandler(manager, g))
                }
                newState != BluetoothProfile.STATE_DISCONNECTED -> Unit
                status == BluetoothGatt.GATT_SUCCESS ->
                    scope.launch(block = DisconnectedHandler(manager))
                else -> scope.launch(block = LinkErrorHandler(manager))
            }
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            // The MTU status is not checked; discovery is queued either way.
            if (g === gatt) enqueue { it.discoverServices() }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            if (g !== gatt) return
            // Frees the slot held by discoverServices before queueing more, so the notification
            // enable can start at once.
            nextOperation()
            val notify = g.getService(SERVICE_UUID)?.getCharacteristic(NOTIFY_UUID)
                ?: return postError("Power supply service not found")
            // Enables notifications locally and writes the CCCD to the device; if any step fails
            // the result is false and the queue moves on.
            enqueue {
                val cccd = notify.getDescriptor(CCCD_UUID)
                cccd?.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                it.setCharacteristicNotification(notify, true) && cccd != null && it.writeDescriptor(cccd)
            }
            // Queued behind the CCCD write, so the static request goes out after that write
            // finishes.
            write(JSONObject().put("cmd", "static"))
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            // Descriptor and characteristic writes end their queue slot here whatever the status.
            if (g === gatt) nextOperation()
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            if (g === gatt) nextOperation()
        }

        @Deprecated("Kept for API < 33; the newer overload calls this one")
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            // Only values from the current link's notify characteristic are parsed.
            if (g === gatt && c.uuid == NOTIFY_UUID) onMessage(c.value)
        }
    }
}
