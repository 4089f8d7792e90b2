/*
 * Picks the app's Material 3 color scheme. An index inside ThemePalette's range selects a preset,
 * whose primary and secondary colors override the light or dark defaults. Any other index, such as
 * -1 or ThemePalette.size, uses seedColor as the primary and keeps the scheme's default secondary.
 */
package cn.galtetor.crps_compose.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import cn.galtetor.crps_compose.theme.ThemePalette

/** The preset's primary and secondary over Material 3's light or dark scheme; seedColor when no preset. */
@Composable
fun CrpsTheme(colorPresetIndex: Int, seedColor: Int, darkTheme: Boolean, content: @Composable () -> Unit) {
    val preset = if (colorPresetIndex in 0 until ThemePalette.size) ThemePalette.getPreset(colorPresetIndex, darkTheme) else null
    val primary = preset?.let { Color(it.primary) } ?: Color(seedColor)
    val base = if (darkTheme) darkColorScheme(primary = primary) else lightColorScheme(primary = primary)
    val scheme = preset?.let { base.copy(secondary = Color(it.secondary)) } ?: base
    MaterialTheme(colorScheme = scheme, content = content)
}
