/*
 * SectionCard puts its content in a full-width card inside a Column padded by 16 dp, and since the
 * content receives ColumnScope, callers stack their children vertically. SectionTitle is the
 * heading used inside these cards.
 */
package cn.galtetor.crps_compose.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One card of the Control and Info screens. */
@Composable
fun SectionCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), content = content)
    }
}

/**
 * Takes a string resource id and shows it bold in the titleMedium style.
 */
@Composable
fun SectionTitle(id: Int) {
    Text(stringResource(id), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}
