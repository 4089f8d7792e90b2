/*
 * The app's start here: Robolectric is the host that runs MainActivity, with the Bluetooth adapter
 * on, the app's permissions granted (the user's "Allow") and the stand-in power supply in range.
 * -Dtaps="Connect,Info" taps those texts in order and lets 3 s pass after each; after every step
 * it prints the screen's texts and saves target/screens/step-N.png. Run it as the README says.
 */
package cn.galtetor.crps_compose.stubs

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.galtetor.crps_compose.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        StubPowerSupply().install(app)
        ActivityScenario.launch(MainActivity::class.java)
        val taps = System.getProperty("taps").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        for (step in 0..taps.size) {
            if (step > 0) {
                compose.onAllNodes(hasText(taps[step - 1]) or hasContentDescription(taps[step - 1])).onFirst().performClick()
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            compose.waitForIdle()
            val texts = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::texts)
            println("== step $step${if (step > 0) " (tapped ${taps[step - 1]})" else ""}: " + texts.joinToString(" | "))
            screenshot(File("target/screens/step-$step.png"))
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)))
            .map { it.text } + node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + node.children.flatMap(::texts)

    /** Draws every window (the activity, menus and sheets) where it stands on screen. */
    private fun screenshot(file: File) {
        val global = WindowManagerGlobal.getInstance()
        val views = global.viewRootNames.map { global.getRootView(it) }
        val bitmap = Bitmap.createBitmap(views[0].width, views[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (view in views) {
            val at = IntArray(2).also(view::getLocationOnScreen)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
