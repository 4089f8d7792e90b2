/*
 * Builds the info tab: one card with the power supply's identity and one with its status
 * registers, both fed from MainViewModel's flows. InfoScreen collects staticData, dynamicData and
 * staticInterrupted as Compose state, so each new value from the view model recomposes the cards
 * that read it. StatusRow turns a status byte into text and hands it to InfoRow. InfoRow lays out
 * a label on the left and the value, or a placeholder, on the right.
 */
package cn.galtetor.crps_compose.ui.info

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.galtetor.crps_compose.R
import cn.galtetor.crps_compose.ui.components.SectionCard
import cn.galtetor.crps_compose.ui.components.SectionTitle
import cn.galtetor.crps_compose.viewmodel.MainViewModel

// Not named InfoScreen.kt: its generated ComposableSingletons$InfoScreenKt is the given ComposableSingletons.InfoScreenKt.

@Composable
fun InfoScreen(viewModel: MainViewModel) {
    // staticData and dynamicData stay as State objects and are passed whole to StaticInfoContent
    // and StatusRegistersContent. interrupted is unwrapped with by because it is only read here.
    val staticData = viewModel.staticData.collectAsState()
    val dynamicData = viewModel.dynamicData.collectAsState()
    val interrupted by viewModel.staticInterrupted.collectAsState()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SectionCard {
            SectionTitle(R.string.power_info)
            // This and the next line test the same value for null and non-null, so exactly one is
            // visible; the placeholder animates out when the first static data arrives.
            AnimatedVisibility(staticData.value == null, content = ComposableSingletons.InfoScreenKt.getNoInfo())
            AnimatedVisibility(staticData.value != null) { Column { StaticInfoContent(staticData)(this) } }
            // This is independent of the two lines above, so the notice can show under the
            // placeholder when the view model flags that the link ended before the identity was
            // read.
            AnimatedVisibility(interrupted, content = ComposableSingletons.InfoScreenKt.getStaticInterrupted())
        }
        SectionCard {
            SectionTitle(R.string.status_registers)
            // As with StaticInfoContent, the returned content is invoked with the enclosing scope
            // as its receiver.
            StatusRegistersContent(dynamicData)(this)
        }
    }
}


@Composable
internal fun InfoRow(label: String, value: String?) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A null value gives the unknown text, so rows can be drawn before any data has arrived.
        Text(value ?: stringResource(R.string.unknown))
    }
}

/** A status byte: 0 normal, anything else abnormal with its value in hex, null unknown. */
@Composable
internal fun StatusRow(label: String, value: Int?) {
    // Worked values for the hex text: 32 gives "0x20" and 5 gives "0x05". A value above 255 is not
    // cut, so 300 gives "0x12C".
    InfoRow(
        label,
        when (value) {
            null -> stringResource(R.string.status_unknown)
            0 -> stringResource(R.string.status_normal)
            else -> stringResource(R.string.status_abnormal, "0x%02X".format(value))
        },
    )
}
