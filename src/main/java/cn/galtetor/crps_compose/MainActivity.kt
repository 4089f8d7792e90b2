/*
 * Hosts the Compose UI: keeps the screen on while visible, draws edge to edge, and wraps the main
 * screen in a theme driven by the view model's color preset and dark-mode values.
 */
package cn.galtetor.crps_compose

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cn.galtetor.crps_compose.ui.MainScreen
import cn.galtetor.crps_compose.ui.theme.CrpsTheme
import cn.galtetor.crps_compose.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {
    /**
     * viewModels() scopes the view model to this activity, so it outlives configuration changes
     * such as rotation.
     */
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContent {
            // collectAsState recomposes the theme on each emission, so preset or dark-mode changes
            // apply live.
            val colorPresetIndex by viewModel.presetIndex.collectAsState()
            val darkMode by viewModel.darkMode.collectAsState()

            CrpsTheme(
                colorPresetIndex = colorPresetIndex,
                seedColor = -13872456,
                darkTheme = darkMode
            ) {
                MainScreen(viewModel)
            }
        }
    }
}
