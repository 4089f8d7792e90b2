/*
 * Renders the device connection card body as a composable function object that the card calls with
 * its ColumnScope. All state is hoisted: the caller supplies State and MutableState holders, which
 * are read on each recomposition. Only selectedAddress and deviceMenuExpanded are written back
 * here. User actions go to MainViewModel: retry from the scan button, connect or disconnect from
 * the wide button. Rendering of the dropdown and button bodies is delegated to DevicePickerContent
 * and ConnectButtonContent.
 */
package cn.galtetor.crps_compose.ui.control

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.galtetor.crps_compose.R
import cn.galtetor.crps_compose.ble.BleManager
import cn.galtetor.crps_compose.viewmodel.MainViewModel

/**
 * Content of the device connection card: status header, device picker with scan button,
 * and the connect/disconnect button.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class ConnectionCardContent(
    private val connected: Boolean,
    private val viewModel: MainViewModel,
    private val selectedAddress: MutableState<String?>,
    private val devices: State<List<BleManager.ScannedDevice>>,
    private val connectionState: State<Int>,
    private val deviceMenuExpanded: MutableState<Boolean>,
    private val connectedDevice: State<BleManager.ScannedDevice?>,
) : (@Composable (ColumnScope) -> Unit) {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The second flag is true for any connectionState other than 0.
            BluetoothIcon(
                connected,
                connectionState.value != 0
            )
            Spacer(
                Modifier.width(8.dp)
            )
            // Weight 1f makes the title take the leftover width, pushing StatusPill to the row's
            // right end.
            Text(
                text = stringResource(
                    R.string.device_connection
                ),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(
                    1f
                ),
            )
            StatusPill(
                connectionState.value
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) {
            // The same deviceMenuExpanded holder is passed to DevicePickerContent, so the box and
            // its content share one open flag. Weight 1f leaves room for ScanButton.
            ExposedDropdownMenuBox(
                expanded = deviceMenuExpanded.value,
                onExpandedChange = { deviceMenuExpanded.value = it },
                modifier = Modifier.weight(1f),
                content = DevicePickerContent(
                    connectedDevice,
                    devices,
                    selectedAddress,
                    deviceMenuExpanded
                ),
            )
            // The first flag is true only when the state is 1. The button is enabled only while
            // the state is not 2 and nothing is connected.
            ScanButton(
                connectionState.value == 1,
                connectionState.value != 2 && !connected,
                viewModel::retry
            )
        }
        // Disabled whenever the state is 2, for both connect and disconnect.
        Button(
            {
                if (connected) viewModel.disconnect()
                else {
                    // An explicit selection wins; otherwise the first scanned device is used. For
                    // example, with no selection and devices [A, B], A is connected.
                    val current = selectedAddress.value
                        ?: devices.value.firstOrNull()?.address
                    if (current != null) {
                        viewModel.connect(current)
                        // Saving the address after connecting makes a fallback device become the
                        // visible selection.
                        selectedAddress.value = current
                    } else {
                        // Reached only when nothing is selected and the device list is empty.
                        viewModel.retry()
                    }
                }
            }, modifier = Modifier.fillMaxWidth()
                .padding(top = 12.dp),
            enabled = connectionState.value != 2,
            shape = RoundedCornerShape(24.dp),
            content = ConnectButtonContent(connectionState),
        )
    }
}
