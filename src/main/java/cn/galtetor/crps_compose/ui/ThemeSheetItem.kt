/*
 * Renders one cell of a theme-picker grid shown in a bottom sheet. The constructor takes the mode,
 * current selection, callbacks and sheet state, and invoke is called for each grid cell with its
 * display index. That index is mapped to a stored palette index, which drives the preset lookup,
 * the selection check and the value passed to onSelect. A tap records the choice, then hides the
 * sheet and calls onDismiss.
 */
package cn.galtetor.crps_compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.galtetor.crps_compose.theme.ThemePalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 主题选择网格中的单个卡片项。
 *
 * 显示主题预览色块（渐变）+ 主题名称，选中态带主色描边。
 *
 * @param dark            当前是否为深色模式
 * @param storedSelected  当前已选中的主题索引（内部存储值）
 * @param onSelect        选中回调，返回内部存储索引
 * @param scope           协程作用域
 * @param sheetState      底部弹窗状态（用于点击后收起）
 * @param onDismiss       弹窗收起回调
 */
internal class ThemeSheetItem(
    private val dark: Boolean,
    private val storedSelected: Int,
    private val onSelect: (Int) -> Unit,
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val onDismiss: () -> Unit,
) {
    /**
     * index is the grid display position, so everything below uses storedIdx instead.
     */
    @Composable
    operator fun invoke(items: LazyGridItemScope, index: Int) {
        // ── 索引映射 ─────────────────────────────────────────────────────────
        // 将网格显示索引转换为 ThemePalette 内部存储索引
        val storedIdx: Int = ThemePalette.displayIndexToStored(index)
        // The preset depends on dark as well as storedIdx. Its primary, secondary and name feed
        // the swatch and label.
        val preset = ThemePalette.getPreset(storedIdx, dark)
        // storedSelected holds a stored index, so it is compared with storedIdx rather than index;
        // the two can differ.
        val isSelected: Boolean = storedIdx == storedSelected

        // ── 渲染 ─────────────────────────────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // onSelect runs first, so the choice is recorded before the sheet animates
                    // away. invokeOnCompletion also fires if the hide job is cancelled, so
                    // onDismiss still runs.
                    onSelect(storedIdx)
                    // 收起底部弹窗，收起后执行回调
                    scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 主题预览色块（主色 → 次色 水平渐变）
            val gradientBrush = Brush.horizontalGradient(
                listOf(
                    Color(preset.primary),
                    Color(preset.secondary)
                )
            )
            // The border reuses the 10.dp shape so it traces the swatch. Unselected cells add an
            // empty Modifier and get no border.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(gradientBrush, RoundedCornerShape(10.dp))
                    .then(
                        if (isSelected) Modifier.border(
                            3.dp,
                            MaterialTheme.colorScheme.primary,
                            RoundedCornerShape(10.dp)
                        ) else Modifier
                    )
            )
            // The preset name appears in small type under the swatch.
            Text(
                text = preset.name,
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
