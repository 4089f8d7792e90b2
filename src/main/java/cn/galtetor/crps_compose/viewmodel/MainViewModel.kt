/*
 * Sits between the screens and BleManager. It re-exposes the manager's connection, scan and data
 * flows, and keeps the preset and dark-mode choices in the "settings" SharedPreferences. It also
 * adds three flags: powerPending, dataInterrupted and staticInterrupted. The init collectors hand
 * manager events to listener objects built with this view model, and one collector watches
 * connection-state transitions itself. sendPower and onDynamicData share powerTarget and
 * powerWait: a command stays pending until a reading shows the target state or a 5 s timer fires.
 * Each reading also restarts a 3 s watchdog held in dataWatch.
 */
package cn.galtetor.crps_compose.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.galtetor.crps_compose.R
import cn.galtetor.crps_compose.ble.BleManager
import cn.galtetor.crps_compose.data.DynamicData
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        const val POWER_TIMEOUT_MILLIS = 5_000L
        const val DATA_TIMEOUT_MILLIS = 3_000L
    }

    internal val ble = BleManager(application)
    internal val prefs = application.getSharedPreferences("settings", Context.MODE_PRIVATE)
    /**
     * With extraBufferCapacity 8, tryEmit does not suspend while up to 8 messages wait for slow
     * collectors. With no collector, a message is dropped. When the buffer is full, tryEmit
     * returns false and the message is lost.
     */
    internal val _errors = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val errors: SharedFlow<String> = _errors

    /**
     * Initial values are read from the saved preferences, so the theme is restored at creation.
     * setPreset and setDarkMode update the flow and the file together.
     */
    private val _presetIndex = MutableStateFlow(prefs.getInt("preset", 0))
    val presetIndex: StateFlow<Int> = _presetIndex
    private val _darkMode = MutableStateFlow(prefs.getBoolean("dark_mode", false))
    val darkMode: StateFlow<Boolean> = _darkMode

    val connectionState = ble.connectionState
    val scannedDevices = ble.scannedDevices
    val connectedDevice = ble.connectedDevice
    val dynamicData = ble.dynamicData
    val staticData = ble.staticData
    private val _powerPending = MutableStateFlow(false)
    val powerPending: StateFlow<Boolean> = _powerPending
    private val _dataInterrupted = MutableStateFlow(false)
    val dataInterrupted: StateFlow<Boolean> = _dataInterrupted
    private val _staticInterrupted = MutableStateFlow(false)
    val staticInterrupted: StateFlow<Boolean> = _staticInterrupted

    /**
     * This is the state the latest sendPower asked for; onDynamicData compares each reading's
     * isPowerOn() with it.
     */
    private var powerTarget = false
    private var powerWait: Job? = null
    private var dataWatch: Job? = null

    init {
        viewModelScope.launch { ble.errors.collect(ErrorForwarder(this@MainViewModel)) }
        viewModelScope.launch { ble.connectionState.collect(LastMacSaver(this@MainViewModel)) }
        viewModelScope.launch { ble.dynamicData.filterNotNull().collect(DynamicDataForwarder(this@MainViewModel)) }
        viewModelScope.launch { ble.staticData.filterNotNull().collect(StaticDataListener(this@MainViewModel)) }
        viewModelScope.launch { ble.scannedDevices.collect(AutoConnectTrigger(this@MainViewModel)) }
        viewModelScope.launch {
            // Worked cases for this check: a transition 3 → 0 while staticData is null sets the
            // flag. The same transition after static data arrived does not set it, and 2 → 0 never
            // does because previous was not 3. Only connect() and onStaticData clear the flag.
            var previous = 0
            ble.connectionState.collect {
                if (previous == 3 && it != 3 && ble.staticData.value == null) _staticInterrupted.value = true
                previous = it
            }
        }
    }

    fun setPreset(stored: Int) {
        _presetIndex.value = stored
        prefs.edit().putInt("preset", stored).apply()
    }

    fun setDarkMode(dark: Boolean) {
        _darkMode.value = dark
        prefs.edit().putBoolean("dark_mode", dark).apply()
    }

    fun retry() = ble.startScan()

    fun stopScan() = ble.stopScan()

    fun connect(address: String) {
        // Both notices are cleared before the new attempt, so an interruption from an earlier link
        // does not show on the new one.
        _staticInterrupted.value = false
        _dataInterrupted.value = false
        ble.connect(address)
    }

    fun disconnect() = ble.disconnect()

    /** Sends the power command and waits until a reading shows the target, or times out. */
    fun sendPower(target: Boolean) {
        powerTarget = target
        _powerPending.value = true
        ble.sendPower(target)
        // The previous timer is cancelled, so a second tap restarts the full 5 s instead of
        // letting the older timer end the newer wait.
        powerWait?.cancel()
        powerWait = viewModelScope.launch {
            // If no matching reading cancels this job within 5 s, the pending state is cleared and
            // the timeout text is emitted to errors.
            delay(POWER_TIMEOUT_MILLIS)
            _powerPending.value = false
            _errors.tryEmit(getApplication<Application>().getString(R.string.operation_timeout))
        }
    }

    internal fun onDynamicData(data: DynamicData) {
        // Only a reading whose power state equals the target ends the wait. A reading that still
        // shows the old state leaves the timer running.
        if (_powerPending.value && data.isPowerOn() == powerTarget) {
            powerWait?.cancel()
            _powerPending.value = false
        }
        // Each reading clears the notice and restarts a 3 s watchdog. The flag is set only if 3 s
        // pass with no reading while the state is still 3, so a disconnect does not raise it.
        _dataInterrupted.value = false
        dataWatch?.cancel()
        dataWatch = viewModelScope.launch {
            delay(DATA_TIMEOUT_MILLIS)
            if (ble.connectionState.value == 3) _dataInterrupted.value = true
        }
    }

    internal fun onStaticData() {
        _staticInterrupted.value = false
    }

    /** Connects by itself to a scanned device that was the last one connected. */
    internal fun autoConnectIfMatched() {
        // Connection states 2 and above return early, so an ongoing attempt or link is never
        // replaced. A saved last_mac is also required.
        if (ble.connectionState.value >= 2) return
        val last = prefs.getString("last_mac", null) ?: return
        // The first scanned device with the saved address is connected through connect(), which
        // clears the notice flags as a manual connect does.
        ble.scannedDevices.value.find { it.address == last }?.let { connect(it.address) }
    }

    override fun onCleared() {
        // Coroutines in viewModelScope are cancelled at this same point, so the collectors and
        // timers stop along with the manager.
        ble.close()
    }
}
