/*
 * Small pieces of the Control screen: icons tinted by connection and power state, a status pill,
 * the scan button, and two functions that return content lambdas for the device picker and the
 * connect button. The builders take State and MutableState objects instead of plain values, so
 * their lambdas read the current value each time they run and write the picker's selection and
 * menu state back to the caller's state.
 */
package cn.galtetor.crps_compose.ui.control

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BluetoothConnected
import androidx.compose.material.icons.filled.BluetoothSearching
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.galtetor.crps_compose.R
import cn.galtetor.crps_compose.ble.BleManager

/**
 * connected wins over active for both icon and tint: connected gives the linked icon in primary,
 * active the searching icon in tertiary, and otherwise the plain icon in onSurfaceVariant.
 */
@Composable
internal fun BluetoothIcon(connected: Boolean, active: Boolean) {
    Icon(
        when {
            connected -> Icons.Filled.BluetoothConnected
            active -> Icons.Filled.BluetoothSearching
            else -> Icons.Filled.Bluetooth
        },
        contentDescription = null,
        tint = if (connected) MaterialTheme.colorScheme.primary
        else if (active) MaterialTheme.colorScheme.tertiary
        else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** Connection state as a coloured pill: 0 not connected, 1 scanning, 2 connecting, 3 connected. */
@Composable
internal fun StatusPill(state: Int) {
    // Background: 3 uses primaryContainer, 0 surfaceVariant, any other value tertiaryContainer;
    // the text's else branch covers 0 and any value outside 1 to 3.
    val colors = MaterialTheme.colorScheme
    Surface(
        shape = CircleShape,
        color = when (state) { 3 -> colors.primaryContainer; 0 -> colors.surfaceVariant; else -> colors.tertiaryContainer },
    ) {
        Text(
            stringResource(
                when (state) { 1 -> R.string.scanning; 2 -> R.string.connecting; 3 -> R.string.connected; else -> R.string.not_connected }
            ),
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        )
    }
}

/**
 * Tinted tertiary while a scan runs and primary otherwise; its description reuses the retry
 * string.
 */
@Composable
internal fun ScanButton(scanning: Boolean, enabled: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick, enabled = enabled) {
        Icon(
            Icons.Filled.Refresh,
            contentDescription = stringResource(R.string.retry),
            tint = if (scanning) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.primary,
        )
    }
}

/**
 * A 40 dp icon, tertiary when on and in the error colour when off.
 */
@Composable
internal fun PowerIcon(on: Boolean) {
    Icon(
        Icons.Filled.PowerSettingsNew,
        contentDescription = null,
        tint = if (on) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.error,
        modifier = Modifier.size(40.dp),
    )
}

/** The device picker: a read-only field with the picked device, and a menu of the scanned ones. */
@OptIn(ExperimentalMaterial3Api::class)
internal fun DevicePickerContent(
    connectedDevice: State<BleManager.ScannedDevice?>,
    devices: State<List<BleManager.ScannedDevice>>,
    selectedAddress: MutableState<String?>,
    expanded: MutableState<Boolean>,
): @Composable ExposedDropdownMenuBoxScope.() -> Unit = {
    val shown = connectedDevice.value ?: devices.value.find { it.address == selectedAddress.value }
    OutlinedTextField(
        value = shown?.name ?: stringResource(R.string.select_device),
        onValueChange = {},
        readOnly = true,
        singleLine = true,
        modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
    )
    ExposedDropdownMenu(expanded.value, onDismissRequest = { expanded.value = false }) {
        // Each scanned device is one item; picking it only stores its address in selectedAddress
        // and closes the menu, and the field above then shows that device unless one is connected,
        // whose name takes priority.
        devices.value.forEach { device ->
            DropdownMenuItem(
                text = {
                    Column {
                        // BleManager uses the address as the name when a device reports none, so
                        // both lines can show the same text.
                        Text(device.name)
                        Text(device.address, style = MaterialTheme.typography.bodySmall)
                    }
                },
                onClick = {
                    selectedAddress.value = device.address
                    expanded.value = false
                },
            )
        }
    }
}

/** The connect button's text. */
internal fun ConnectButtonContent(connectionState: State<Int>): @Composable RowScope.() -> Unit = {
    Text(
        stringResource(
            when (connectionState.value) { 3 -> R.string.disconnect; 2 -> R.string.connecting; else -> R.string.connect }
        )
    )
}
