/*
 * Draws the top-level screen: a prompt while Bluetooth permissions are missing or Bluetooth is
 * off, otherwise a Control tab and an Info tab, plus a bottom sheet of colour presets. Permission
 * and adapter state live in local Compose state and are rechecked on each resume. Their
 * combination, ready, decides which branch is drawn and whether a scan starts when the app comes
 * to the foreground. Errors from the view model show one at a time in a snackbar, and the top bar
 * writes dark mode and the preset sheet writes the preset back to the view model.
 */
package cn.galtetor.crps_compose.ui

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import cn.galtetor.crps_compose.R
import cn.galtetor.crps_compose.theme.ThemePalette
import cn.galtetor.crps_compose.ui.control.ControlScreen
import cn.galtetor.crps_compose.ui.info.InfoScreen
import cn.galtetor.crps_compose.viewmodel.MainViewModel

/**
 * Android 12 (API 31, S) and later need the two Bluetooth runtime permissions, and older versions
 * need fine location to get scan results; the array size, 2 or 1, later picks which explanation is
 * shown.
 */
private val blePermissions =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }

/**
 * True only when every permission in blePermissions is granted.
 */
private fun Context.hasBlePermissions() =
    blePermissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

/**
 * False when the device has no adapter as well as when Bluetooth is off.
 */
private fun Context.bluetoothOn() =
    (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.isEnabled == true

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val dark by viewModel.darkMode.collectAsState()
    val preset by viewModel.presetIndex.collectAsState()
    // Seeded at first composition, then refreshed by the launcher result and by each resume.
    var granted by remember { mutableStateOf(context.hasBlePermissions()) }
    // Set once a request comes back without all permissions, which switches the prompt to the
    // settings button.
    var denied by remember { mutableStateOf(false) }
    var bluetoothOn by remember { mutableStateOf(context.bluetoothOn()) }
    var tab by remember { mutableIntStateOf(0) }
    var showSheet by remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        granted = context.hasBlePermissions()
        denied = !granted
    }
    val ready = granted && bluetoothOn

    // Rechecks both conditions on every resume, since either can change in system settings while
    // the app is in the background. The block's value, RecheckObserverRemoval, is the
    // DisposableEffectResult Compose calls when the effect leaves.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                granted = context.hasBlePermissions()
                bluetoothOn = context.bluetoothOn()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        RecheckObserverRemoval(lifecycleOwner, observer)
    }
    // Keyed on ready: the observer added anew gets ON_START replayed, so scanning starts once allowed and on.
    DisposableEffect(lifecycleOwner, ready) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Leaving the foreground stops any scan.
                Lifecycle.Event.ON_STOP -> viewModel.stopScan()
                // Only the idle state 0 triggers retry, so coming back while scanning, connecting
                // or connected leaves that alone.
                Lifecycle.Event.ON_START -> if (ready && viewModel.connectionState.value == 0) viewModel.retry()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ScanObserverRemoval(lifecycleOwner, observer)
    }
    // showSnackbar suspends until the snackbar is dismissed, so errors queue up and appear one
    // after another for as long as MainScreen is composed.
    LaunchedEffect(Unit) { viewModel.errors.collect { snackbar.showSnackbar(it) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = {
                    IconButton(onClick = { showSheet = true }) {
                        Icon(Icons.Filled.Palette, stringResource(R.string.theme_palette))
                    }
                    IconButton(onClick = { viewModel.setDarkMode(!dark) }) {
                        // The icon shows the mode a tap switches to: a sun while dark, a moon
                        // while light.
                        if (dark) Icon(Icons.Filled.LightMode, stringResource(R.string.light_mode))
                        else Icon(Icons.Filled.DarkMode, stringResource(R.string.dark_mode))
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Permissions are checked before Bluetooth, and the tabs appear only when both pass.
            when {
                // Text and button follow one rule: after a denial the settings wording, else with
                // two permissions the Bluetooth wording, else the location wording; e.g. at first
                // launch on an API 33 phone, the Bluetooth message with the request button.
                !granted -> Prompt(
                    if (denied) R.string.permission_denied_message
                    else if (blePermissions.size > 1) R.string.permission_ble_message
                    else R.string.permission_location_message,
                    if (denied) R.string.open_settings
                    else if (blePermissions.size > 1) R.string.permission_ble_title
                    else R.string.permission_location_title,
                ) {
                    // After a denial the button opens this app's details page in system settings,
                    // where permissions can be granted by hand.
                    if (denied) {
                        context.startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        )
                    } else {
                        launcher.launch(blePermissions)
                    }
                }
                // The button only rechecks the adapter; it does not turn Bluetooth on.
                !bluetoothOn -> Prompt(R.string.bluetooth_off_message, R.string.retry) {
                    bluetoothOn = context.bluetoothOn()
                }
                else -> {
                    // Tab 0 is Control and 1 is Info.
                    TabRow(selectedTabIndex = tab) {
                        Tab(tab == 0, { tab = 0 }, text = { Text(stringResource(R.string.tab_control)) })
                        Tab(tab == 1, { tab = 1 }, text = { Text(stringResource(R.string.tab_info)) })
                    }
                    if (tab == 0) ControlScreen(viewModel) else InfoScreen(viewModel)
                }
            }
        }
    }

    if (showSheet) {
        // Sheet state and scope are created only while the sheet is shown, so each opening starts
        // fresh.
        val sheetState = rememberModalBottomSheetState()
        val scope = rememberCoroutineScope()
        ModalBottomSheet(onDismissRequest = { showSheet = false }, sheetState = sheetState) {
            Text(
                stringResource(R.string.presets_title),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(horizontal = 24.dp),
            )
            // With three fixed columns, the six presets of ThemePalette fill two rows.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // index is the grid position, 0 to ThemePalette.size - 1; ThemeSheetItem(...)
                // yields a function called at once with the item scope and that index, and the
                // trailing lambda passed to it sets showSheet to false.
                items(ThemePalette.size) { index ->
                    ThemeSheetItem(dark, preset, viewModel::setPreset, scope, sheetState) { showSheet = false }(this, index)
                }
            }
        }
    }
}

/** A message with one button, in place of the tabs: permissions or Bluetooth off. */
@Composable
private fun Prompt(message: Int, button: Int, onClick: () -> Unit) {
    // message and button are string resource ids, centred both ways with 16 dp between them.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(message), style = MaterialTheme.typography.bodyLarge)
        Button(onClick) { Text(stringResource(button)) }
    }
}
