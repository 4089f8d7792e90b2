/*
 * Draws the Control tab: a connection card, a power card and, once connected with data, the latest
 * readings. The screen collects the view model's flows as State objects and keeps picker and
 * power-target state in remember, handing both to the section builders so they read and write the
 * same values. Readings turns one DynamicData into input and output rows, an efficiency figure and
 * temperature, fan and runtime lines.
 */
package cn.galtetor.crps_compose.ui.control

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.galtetor.crps_compose.R
import cn.galtetor.crps_compose.data.DynamicData
import cn.galtetor.crps_compose.ui.components.AnimatedNumber
import cn.galtetor.crps_compose.ui.components.SectionCard
import cn.galtetor.crps_compose.ui.components.SectionTitle
import cn.galtetor.crps_compose.util.NumberFormatter
import cn.galtetor.crps_compose.viewmodel.MainViewModel
import java.util.Locale

/** Output below this many watts counts as a low load, where efficiency reads poorly. */
private const val LOW_LOAD_WATTS = 50f

@Composable
fun ControlScreen(viewModel: MainViewModel) {
    // Kept as State objects rather than delegated, so the builders below read .value when they
    // run.
    val connectionState = viewModel.connectionState.collectAsState()
    val devices = viewModel.scannedDevices.collectAsState()
    val connectedDevice = viewModel.connectedDevice.collectAsState()
    val dynamic = viewModel.dynamicData.collectAsState()
    val powerPending = viewModel.powerPending.collectAsState()
    val interrupted by viewModel.dataInterrupted.collectAsState()
    val selectedAddress = remember { mutableStateOf<String?>(null) }
    val menuExpanded = remember { mutableStateOf(false) }
    // pendingTarget and lastTarget are shared only with ControlPowerSectionContent.
    val pendingTarget = remember { mutableStateOf<Boolean?>(null) }
    val lastTarget = remember { mutableStateOf<Boolean?>(null) }
    // Restarts whenever powerPending changes; only the change to false clears pendingTarget.
    LaunchedEffect(powerPending.value) { if (!powerPending.value) pendingTarget.value = null }
    val connected = connectionState.value == 3

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SectionCard {
            // ConnectionCardContent returns a ColumnScope lambda, which is called here with the
            // card's own scope.
            ConnectionCardContent(
                connected, viewModel, selectedAddress, devices, connectionState, menuExpanded, connectedDevice
            )(this)
        }
        SectionCard { ControlPowerSectionContent(powerPending, lastTarget, viewModel, connected, dynamic, pendingTarget) }
        val data = dynamic.value
        // Order matters: when not connected the disconnected card shows whatever data is held;
        // when connected without a reading, no_data; otherwise the readings, with the interruption
        // warning above them.
        when {
            !connected -> SectionCard {
                Text(stringResource(R.string.disconnected_overlay), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.disconnected_hint), style = MaterialTheme.typography.bodyMedium)
            }
            data == null -> Text(stringResource(R.string.no_data), color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> {
                if (interrupted) Text(stringResource(R.string.data_interrupted), color = MaterialTheme.colorScheme.error)
                Readings(data)
            }
        }
    }
}

@Composable
private fun Readings(data: DynamicData) {
    val style = MaterialTheme.typography.titleLarge
    SectionCard {
        SectionTitle(R.string.ac_input)
        // Weight 1f on each number gives three equal columns.
        Row {
            AnimatedNumber(data.vin, Modifier.weight(1f), style, InputVoltageLabel(NumberFormatter))
            AnimatedNumber(data.iin, Modifier.weight(1f), style, InputCurrentLabel(NumberFormatter))
            AnimatedNumber(data.pin, Modifier.weight(1f), style, InputPowerLabel(NumberFormatter))
        }
        SectionTitle(R.string.dc_output)
        Row {
            AnimatedNumber(data.vout, Modifier.weight(1f), style, OutputVoltageLabel(NumberFormatter))
            AnimatedNumber(data.iout, Modifier.weight(1f), style, OutputCurrentLabel(NumberFormatter))
            AnimatedNumber(data.pout, Modifier.weight(1f), style, OutputPowerLabel(NumberFormatter))
        }
    }
    SectionCard {
        SectionTitle(R.string.conversion_efficiency)
        // Efficiency is output over input as a percent, e.g. pout 460 W over pin 500 W gives "92.0
        // %"; a pin of zero or below shows a dash instead of dividing by it.
        Text(if (data.pin > 0f) format("%.1f %%", data.pout / data.pin * 100) else "—", style = style)
        // Shown when output is under LOW_LOAD_WATTS, e.g. at 30 W.
        if (data.pout < LOW_LOAD_WATTS) Text(stringResource(R.string.low_power_hint), style = MaterialTheme.typography.bodySmall)
    }
    SectionCard {
        SectionTitle(R.string.temperature_monitor)
        Text(stringResource(R.string.ambient_t1) + ": " + format("%.1f °C", data.t1))
        Text(stringResource(R.string.hotspot_t2) + ": " + format("%.1f °C", data.t2))
        SectionTitle(R.string.fan_speed)
        Text(format("%d RPM", data.fan))
        SectionTitle(R.string.runtime)
        // run is treated as seconds and split into h:mm:ss, e.g. 3725 gives 1:02:05; hours are not
        // capped, so 100000 gives 27:46:40.
        Text(format("%d:%02d:%02d", data.run / 3600, data.run / 60 % 60, data.run % 60))
    }
}


/**
 * Locale.US keeps the decimal separator a dot whatever the device locale, e.g. "12.3 °C" rather
 * than "12,3 °C".
 */
private fun format(pattern: String, vararg args: Any) = String.format(Locale.US, pattern, *args)
