/*
 * Fills the static info card with eleven labelled rows, each taken from the StaticData snapshot
 * held in a Compose State. Reading staticData.value during composition subscribes this content to
 * that state, so the rows recompose when new data arrives. When the value is null all eleven rows
 * are still emitted, each with a null value.
 */
package cn.galtetor.crps_compose.ui.info

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import cn.galtetor.crps_compose.R
import cn.galtetor.crps_compose.data.StaticData

// Content of the static info card: one row per static field
internal class StaticInfoContent(
    private val staticData: State<StaticData?>,
) : (@Composable (ColumnScope) -> Unit) {

    @Composable
    override fun invoke(
        scope: ColumnScope,
    ) {
        InfoRow(stringResource(R.string.manufacturer), staticData.value?.midDisplay)
        InfoRow(stringResource(R.string.model), staticData.value?.mmDisplay)
        // toInt truncates toward zero, so a rated power of 749.9 shows as "749 W"; the current row
        // works the same way.
        InfoRow(stringResource(R.string.rated_power), staticData.value?.let { "${it.rpmax.toInt()} W" })
        InfoRow(stringResource(R.string.rated_current), staticData.value?.let { "${it.rimax.toInt()} A" })
        InfoRow(stringResource(R.string.pmbus_version), staticData.value?.prevDisplay)
        InfoRow(stringResource(R.string.serial_number), staticData.value?.msnDisplay)
        InfoRow(stringResource(R.string.manufacture_location), staticData.value?.mlocDisplay)
        InfoRow(stringResource(R.string.manufacture_date), staticData.value?.mdateDisplay)
        InfoRow(stringResource(R.string.firmware_version), staticData.value?.mrevDisplay)
        // Both temperature limits are shown as whole degrees Celsius, with any fraction dropped.
        InfoRow(stringResource(R.string.ambient_otp), staticData.value?.let { "${it.rt1.toInt()} °C" })
        InfoRow(stringResource(R.string.hotspot_otp), staticData.value?.let { "${it.rt2.toInt()} °C" })
    }
}
