/*
 * Renders a number as text that moves smoothly from its previous value to each new one, passing
 * every in-between frame through the caller's format function.
 */
package cn.galtetor.crps_compose.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

@Composable
fun AnimatedNumber(
    value: Float,
    modifier: Modifier = Modifier,
    style: TextStyle,
    format: (Float) -> String,
    animate: Boolean = false,
) {
    val animated by animateFloatAsState(
        targetValue = value,
        animationSpec = if (animate) {
            spring(stiffness = 200f)
        } else {
            tween(durationMillis = 280)
        },
        label = "animatedNumber",
    )
    // format runs on each animation frame, so moving from 10 to 20 it may receive values such as
    // 14.3.
    Text(
        text = format(animated),
        style = style,
        modifier = modifier,
    )
}
