/*
 * Shows the power row: an icon, a title and an animated ON/OFF label driven by the device's
 * reported power state, plus a Switch that sends power commands through the view model. The Switch
 * shows pendingTarget when it is set and the reported state otherwise, so it jumps to the
 * requested position while a command is outstanding. Toggling stores the target in pendingTarget
 * and lastTarget before calling sendPower. The caller owns these states and must reset
 * pendingTarget to null for the Switch to follow the reported state again. The Switch is disabled
 * while disconnected or while powerPending is true.
 */
package cn.galtetor.crps_compose.ui.control

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.galtetor.crps_compose.R
import cn.galtetor.crps_compose.data.DynamicData
import cn.galtetor.crps_compose.viewmodel.MainViewModel

@Composable
internal fun ColumnScope.ControlPowerSectionContent(
    powerPending: State<Boolean>,
    lastTarget: MutableState<Boolean?>,
    viewModel: MainViewModel,
    connected: Boolean,
    dynamic: State<DynamicData?>,
    pendingTarget: MutableState<Boolean?>
) {
    // ========== Power Row ==========
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A null dynamic value counts as off, because only an exact true passes the comparison.
        PowerIcon(dynamic.value?.isPowerOn() == true)

        Spacer(modifier = Modifier.width(16.dp))

        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.power_state),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )

            val isOn = dynamic.value?.isPowerOn() == true

            // 平滑颜色过渡
            val powerTextColor by animateColorAsState(
                targetValue = if (isOn) {
                    // The color fades between tertiary for on and error for off whenever isOn
                    // flips, including the off state shown before any data has arrived.
                    MaterialTheme.colorScheme.tertiary
                } else {
                    MaterialTheme.colorScheme.error
                },
                label = "powerText"
            )

            // 状态文本淡入淡出动画
            AnimatedContent(
                targetState = isOn,
                transitionSpec = {
                    fadeIn(tween(180)) togetherWith fadeOut(tween(120))
                },
                label = "powerStatus"
            ) { currentState ->
                Text(
                    text = if (currentState) "ON" else "OFF",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = powerTextColor
                )
            }
        }

        // Switch 绑定 pending 状态
        val isOn = pendingTarget.value
            ?: (dynamic.value?.isPowerOn() == true)
        // Example: if pendingTarget is true while the device still reports off, the Switch stays
        // checked until pendingTarget is reset to null.
        Switch(
            checked = isOn,
            onCheckedChange = { target: Boolean ->
                if (!powerPending.value) {
                    // The powerPending check repeats the enabled condition, so a change that
                    // arrives before recomposition disables the Switch does not send a second
                    // command.
                    pendingTarget.value = target
                    lastTarget.value = target
                    viewModel.sendPower(target)
                }
            },
            enabled = connected && !powerPending.value
        )
    }
}
