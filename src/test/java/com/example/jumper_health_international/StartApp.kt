package com.example.jumper_health_international

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app the way its host does, for a person to try (README):
 * mvn -Dkotlin.compiler.daemon=false test -Dtest=StartApp
 * It creates MyApplication, launches MainActivity, sends one body-composition message through the
 * engine's messenger as the Flutter side would, prints the reply and saves the screen under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val message = mapOf("sex" to "0", "age" to "28", "height" to "162", "weight" to "585",
            "impedance" to "520", "VKeyCode" to "0")
        BasicMessageChannel<Any?>(main.flutterEngine.dartExecutor,
            "com.example.jumper_health_international.BasicMessageChannel", StandardMessageCodec())
            .send(message) { println("body composition of $message:\n  $it") }
        saveScreen(main, "main-activity")
    }

    private fun saveScreen(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved: ${file.absolutePath}")
    }
}
