/*
 * Each step waits on state it can observe before it moves on: the doppler's link, the chart's
 * sample count, the next activity the monitor starts, and the width of the detail chart. Screens
 * are drawn from each activity's decor view into ARGB bitmaps and written as PNG files under
 * target/, relative to the working directory.
 */
package com.example.jumper_health_international

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.daltalix.chart.premature.detail.ADDetailFetalHeartPlayChart
import com.daltalix.coreservice.BaseBluetoothService
import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog
import com.example.jumper_health_international.fetalheart.early.detail.PrematureDetailActivity
import com.example.jumper_health_international.fetalheart.early.monitor.EarlyHeartMonitorActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import standin.doppler.BleDoppler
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
 * Then it opens EarlyHeartMonitorActivity against the Bluetooth doppler stand-in and the server
 * stand-in, records a 30-second session, saves it, and opens PrematureDetailActivity on the saved
 * record, saving each screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Same fields as in MainActivityTest; weight 585 is 58.5 kg in tenths.
        val message = mapOf("sex" to "0", "age" to "28", "height" to "162", "weight" to "585",
            "impedance" to "520", "VKeyCode" to "0")
        BasicMessageChannel<Any?>(main.flutterEngine.dartExecutor,
            "com.example.jumper_health_international.BasicMessageChannel", StandardMessageCodec())
            .send(message) { println("body composition of $message:\n  $it") }
        saveScreen(main, "main-activity")

        // the phone: Bluetooth on, permissions given, the doppler seen before; the host binds the SDK's service
        val app = RuntimeEnvironment.getApplication() as MyApplication
        TestHost.phoneReadyForBluetooth(app)
        // HEART_NAME matches the name BleDoppler advertises below.
        app.mmkv!!.encode("FIND_PREMATURE_HEART", 1)
        app.mmkv!!.encode("HEART_NAME", "JPD300D-100S")
        TestHost.bindBluetoothService(app)
        println("server stand-in: ${TestHost.server.url()}")

        val doppler = BleDoppler("00:11:22:33:44:55", "JPD300D-100S", BleDoppler.Family.JPD)
        val monitor = Robolectric.buildActivity(EarlyHeartMonitorActivity::class.java,
            Intent(app, EarlyHeartMonitorActivity::class.java).putExtra("userId", "u1").putExtra("token", "t1").putExtra("week", 12)).setup().get()
        // Advertising starts only after the monitor activity is set up.
        doppler.advertise(app)
        TestHost.waitFor("the doppler's link") { doppler.isLinked }
        monitor.findViewById<TextView>(R.id.tvStarts).performClick()
        repeat(60) { i ->
            doppler.sendReading(138 + i % 8, 0)
            TestHost.waitFor("a tick") { monitor.binding.aDFetalHeartChart.lineView.fhrData!!.size > i }
        }
        println("monitor shows ${monitor.findViewById<TextView>(R.id.fetal_heart_rate).text} bpm after ${monitor.findViewById<TextView>(R.id.tvTime).text}")
        saveScreen(monitor, "monitor")
        monitor.findViewById<TextView>(R.id.tvStop).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (monitor.supportFragmentManager.findFragmentByTag("fetalheartBindDialog") as FetalheartBindDialog).requireView().findViewById<TextView>(R.id.cannel).performClick()
        var playback: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in playback on the
        // first call that finds one.
        TestHost.waitFor("the saved record") { shadowOf(monitor).nextStartedActivity?.also { playback = it } != null }
        println("saved on the server as ${playback!!.getStringExtra("monitorId")}")
        val detail = Robolectric.buildActivity(PrematureDetailActivity::class.java, playback).setup().get()
        // measure(0, 0) passes UNSPECIFIED specs, so the chart reports its full width. The wait
        // ends once that width covers at least 60 samples.
        TestHost.waitFor("the record's chart") { detail.findViewById<ADDetailFetalHeartPlayChart>(R.id.adFetalHeartPlayChart).playChartView.run { measure(0, 0); measuredWidth >= 60 * perX } }
        saveScreen(detail, "playback")
    }

    private fun saveScreen(activity: Activity, name: String) {
        val view = activity.window.decorView
        // The decor view must already have been laid out: a width or height of 0 makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A relative path resolves against the working directory. The target directory must exist
        // or opening the stream fails.
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved: ${file.absolutePath}")
    }
}
