/*
 * Runs the whole app under Robolectric. Each test launches MainActivity with StubPowerSupply
 * installed, taps texts in the Compose UI, and checks what is shown and what is stored in the
 * "settings" preferences. Time moves only when pass() idles the main looper. The supply's
 * one-second readings and the view model's 3 s and 5 s timers therefore advance only by the
 * seconds a test passes. start() must run before any UI lookup, and connect() is start() plus a
 * tap on Connect.
 */
package cn.galtetor.crps_compose

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.galtetor.crps_compose.stubs.StubPowerSupply
import cn.galtetor.crps_compose.viewmodel.MainViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The jobs, run from MainActivity against the stand-in power supply. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The empty rule launches no activity; start() launches MainActivity through ActivityScenario,
     * and the rule then finds its compose hierarchy.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val prefs by lazy { app.getSharedPreferences("settings", 0) }
    /**
     * This is lazy, so the properties file (stubs/psu.properties or -Dpsu) is read only when a
     * test first uses the supply.
     */
    private val psu by lazy { StubPowerSupply() }
    private lateinit var activity: MainActivity

    private fun start(grant: Boolean = true, bluetooth: Boolean = true) {
        // Permissions are granted before launch; withoutPermissionsTheyAreAskedFor skips this to
        // see the request screen.
        if (grant) shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
        psu.install(app)
        // The factory keeps the first test's Application in a static field; each test has its own.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        // This runs after psu.install, which turns the adapter on, so bluetooth = false can still
        // leave it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth)
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        pass(1)
    }

    private fun pass(seconds: Long) {
        // idleFor advances the looper clock, so delayed posts such as the supply's ticks and the
        // view model's timers run; waitForIdle then lets Compose settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        compose.waitForIdle()
    }

    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)

    private fun tap(text: String) {
        // The text can match several nodes, and the first one is clicked. The following 2 s give
        // the app and the supply time to react.
        compose.onAllNodes(hasText(text) or hasContentDescription(text)).onFirst().performClick()
        pass(2)
    }

    /**
     * This returns false instead of failing when nothing matches, so tests can assert absence, as
     * with !shown(no_info). Text matches on substrings, and the unmerged tree is searched.
     */
    private fun shown(text: String) =
        compose.onAllNodes(hasText(text, substring = true) or hasContentDescription(text), true).fetchSemanticsNodes().isNotEmpty()

    private fun connect() {
        start()
        tap(s(R.string.connect))
    }

    @Test
    fun startKeepsScreenOnAndShowsBothTabs() {
        start()
        assertTrue(activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
        assertTrue(shown(s(R.string.tab_control)) && shown(s(R.string.tab_info)))
    }

    @Test
    fun scanListsTheSupply() {
        start()
        assertTrue(shown(s(R.string.scanning)))
        tap(s(R.string.select_device))
        assertTrue(shown(psu.address))
    }

    @Test
    fun connectIsRememberedAndDisconnectEndsAtNotConnected() {
        connect()
        assertTrue(shown(s(R.string.connected)))
        assertEquals(psu.address, prefs.getString("last_mac", null))
        tap(s(R.string.disconnect))
        // A further 6 s pass before the screen is checked.
        pass(6)
        assertTrue(shown(s(R.string.not_connected)))
    }

    @Test
    fun scanFindingTheRememberedSupplyConnects() {
        // commit() writes synchronously, so last_mac is in place before the view model starts.
        // pass(2) lets the scan result arrive and trigger autoConnectIfMatched.
        prefs.edit().putString("last_mac", psu.address).commit()
        start()
        pass(2)
        assertTrue(shown(s(R.string.connected)))
    }

    @Test
    fun readingsShowAndSilenceIsNoticed() {
        connect()
        // The values come from the supply's properties through NumberFormatter's formats. For
        // example, 12.20 V out times 20.50 A load gives 250.1 W with one decimal.
        assertTrue(shown("230.00 V") && shown("12.20 V") && shown("20.50 A") && shown("250.1 W"))
        psu.silent = true
        pass(4)
        // Readings stop, so 4 s covers the last reading's age plus the view model's 3 s watchdog.
        assertTrue(shown(s(R.string.data_interrupted)))
    }

    @Test
    fun powerSwitchWaitsForTheDevice() {
        connect()
        compose.onNode(isToggleable()).performClick()
        // The switch stays disabled while the power command is pending.
        compose.onNode(isToggleable()).assertIsNotEnabled()
        pass(2)
        assertFalse(psu.on)
        // The supply applies the command and its next one-second reading shows it off. That
        // matches the target within 2 s, well before the 5 s timeout.
        assertTrue(shown("OFF") && !shown(s(R.string.operation_timeout)))
    }

    @Test
    fun ignoredPowerCommandTimesOut() {
        connect()
        psu.ignorePower = true
        compose.onNode(isToggleable()).performClick()
        pass(6)
        // The supply keeps running, so no reading matches the target, and after 6 s the 5 s
        // timeout has fired while the switch still reads ON.
        assertTrue(shown(s(R.string.operation_timeout)) && shown("ON"))
    }

    @Test
    fun infoShowsIdentityOnceRead() {
        start()
        tap(s(R.string.tab_info))
        assertTrue(shown(s(R.string.no_info)))
        tap(s(R.string.tab_control))
        tap(s(R.string.connect))
        tap(s(R.string.tab_info))
        // These texts are the supply's identity and rated power from its properties, shown only
        // after connecting.
        assertTrue(shown("ACME Power") && shown("550 W") && !shown(s(R.string.no_info)))
    }

    @Test
    fun statusRegistersShowAnAbnormalBit() {
        // When the load exceeds the supply's rimax, the supply sets si to 0x20, while the other
        // status bytes stay 0 and read as normal.
        psu.load = 50.0
        connect()
        tap(s(R.string.tab_info))
        assertTrue(shown(s(R.string.status_abnormal, "0x20")) && shown(s(R.string.status_normal)))
    }

    @Test
    fun pickedPresetIsStoredAndApplied() {
        start()
        tap(s(R.string.theme_palette))
        tap("Forest")
        assertEquals(1, prefs.getInt("preset", 0))
        // "Forest" is stored as index 1, and the view model's flow holds the same value as the
        // file.
        assertEquals(1, ViewModelProvider(activity)[MainViewModel::class.java].presetIndex.value)
    }

    @Test
    fun darkModeToggleIsStoredAndApplied() {
        start()
        tap(s(R.string.dark_mode))
        // After the toggle, the button offers the opposite mode, so the light_mode text shows.
        assertTrue(prefs.getBoolean("dark_mode", false) && shown(s(R.string.light_mode)))
    }

    @Test
    fun linkLossGivesUpAfterFiveSecondsWithAnError() {
        connect()
        psu.dropLink()
        pass(1)
        // dropLink also takes the supply out of range, so reconnect attempts go unanswered.
        assertTrue(shown(s(R.string.connecting)))
        pass(5)
        assertTrue(shown("连接已断开") && shown(s(R.string.not_connected)))
    }

    @Test
    fun withoutPermissionsTheyAreAskedFor() {
        start(grant = false)
        assertTrue(shown(s(R.string.permission_ble_message)))
    }

    @Test
    fun withBluetoothOffTheScreenSaysSo() {
        start(bluetooth = false)
        assertTrue(shown(s(R.string.bluetooth_off_message)))
    }
}
