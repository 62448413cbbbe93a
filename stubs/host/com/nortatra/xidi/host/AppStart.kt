// The start command's entry (see README): runs the app from its launcher in its host, Robolectric,
// with native graphics; prints what is showing and saves a screenshot under target/.
package com.nortatra.xidi.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val host = AppHost()
        host.launch()
        host.pump(1500)
        println("[xidi] API server stand-in: ${AppHost.server.baseUrl()}")
        println("[xidi] showing: ${host.describe()}")
        val file = host.screenshot(File(System.getProperty("xidi.screenshot", "target/start-screen.png")))
        println("[xidi] screenshot: ${file.absolutePath}")
    }
}
