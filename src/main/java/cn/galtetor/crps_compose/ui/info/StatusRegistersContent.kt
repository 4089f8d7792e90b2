/*
 * Fills the status card with four status-register rows read from the DynamicData held in a Compose
 * State.
 */
package cn.galtetor.crps_compose.ui.info

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import cn.galtetor.crps_compose.R
import cn.galtetor.crps_compose.data.DynamicData

// Content of the status card: nothing is shown until dynamic data is present
internal class StatusRegistersContent(
    private val dynamicData: State<DynamicData?>,
) : (@Composable (ColumnScope) -> Unit) {

    @Composable
    override fun invoke(
        scope: ColumnScope,
    ) {
        // Reading the value once keeps all four rows on the same snapshot, and a null value
        // returns early so no rows are emitted at all.
        val dyn = dynamicData.value ?: return
        StatusRow(stringResource(R.string.status_iout), dyn.si)
        StatusRow(stringResource(R.string.status_input), dyn.sn)
        StatusRow(stringResource(R.string.status_temperature), dyn.st)
        StatusRow(stringResource(R.string.status_fans), dyn.sf)
    }
}
