/*
 * Holds the info screen's fixed placeholder bodies as lambdas with an AnimatedVisibilityScope
 * receiver, created once as object fields and handed out through getters. Because each getter
 * returns the same stored instance, callers get an identical lambda on every recomposition instead
 * of a new one. Both read their text from string resources when they are composed, not when the
 * object is created.
 */
package cn.galtetor.crps_compose.ui.info

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.galtetor.crps_compose.R

internal object ComposableSingletons {

    object InfoScreenKt {

        // Shown when no device info is available
        private val noInfo: @Composable AnimatedVisibilityScope.() -> Unit = {
            Text(
                text = stringResource(R.string.no_info),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 48.dp),
            )
        }

        // Shown when reading the static data was interrupted
        private val staticInterrupted: @Composable AnimatedVisibilityScope.() -> Unit = {
            Text(
                text = stringResource(R.string.static_interrupted),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onErrorContainer,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .padding(horizontal = 8.dp, vertical = 8.dp),
            )
        }

        /**
         * Returns the same lambda object on every call.
         */
        public fun getNoInfo() = noInfo

        /**
         * The chained paddings add up, so the text sits 20 dp below the top, 8 dp above the bottom
         * and 8 dp from each side.
         */
        public fun getStaticInterrupted() = staticInterrupted
    }
}
