/*
 * Starts the example: the backend replacement with stubs/host/session.json on this machine, the
 * host activity under Robolectric, and the flow it launches. It prints the texts of the screen the
 * flow settles on and any outcome, and saves that screen as a PNG.
 * Run: mvn -B -ntp -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
package io.lorlavex.suresign.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.lorlavex.suresign.stubs.StubBackend
import io.lorlavex.suresign.ui.ESignActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleRun {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val backend = StubBackend(File("stubs/host/session.json"), "demo-token")
        System.setProperty("io.lorlavex.suresign.BASE_URL", backend.start())
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        ActivityScenario.launch<ESignActivity>(shadowOf(host).nextStartedActivity).use { scenario ->
            // Let the session check and the first step's requests finish.
            compose.waitUntil(15_000) {
                ShadowLooper.idleMainLooper()
                compose.onAllNodesWithText("Checking", substring = true).fetchSemanticsNodes().isEmpty()
            }
            repeat(20) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
            println("Screen texts:")
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes()
                .forEach { node -> node.config[SemanticsProperties.Text].forEach { println("  $it") } }
            scenario.onActivity { activity ->
                val view = activity.window.decorView.rootView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("sdk/target/example-screen.png")
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screen saved: ${png.absolutePath}")
            }
        }
        backend.shutdown()
    }
}
