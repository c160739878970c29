package com.example.jumper_health_international

import android.os.Looper
import com.qiniu.android.storage.Configuration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import standin.server.AppServer
import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Environment
import org.robolectric.shadows.ShadowEnvironment
import android.content.ComponentName
import android.content.Intent
import com.daltalix.coreservice.BaseBluetoothService
import com.daltalix.fetalheart.ADFetalHeart
import org.robolectric.Robolectric
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog

/** The host's part for the tests: the stand-in server on a free loopback port, and waiting. */
object TestHost {
    /** One server for the whole run, as the app's clients keep their Retrofit between tests. */
    val server: AppServer by lazy {
        AppServer(0).also {
            System.setProperty(MyApplication.NET_HOST_PROPERTY, it.url())
            System.setProperty(Configuration.UPLOAD_HOST_PROPERTY, it.url() + "upload")
        }
    }

    /** Runs the main looper, its clock going on, until done() holds, as the app's callbacks land there. */
    fun waitFor(what: String, timeoutMs: Long = 25_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** A new SDK entry point, as in a new process: ADFetalHeart keeps one instance a process. */
    fun newSdk() {
        ADFetalHeart::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** The host's part for the SDK's Bluetooth service: Robolectric binds no real service, so its binder is handed over. */
    fun bindBluetoothService(app: Application) {
        val service = Robolectric.buildService(BaseBluetoothService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BaseBluetoothService::class.java), service.onBind(Intent()))
        newSdk()
    }

    /** The phone as the Bluetooth monitor wants it: Bluetooth on, BLE, location on, permissions given, storage mounted. */
    fun phoneReadyForBluetooth(app: Application) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    /** Seconds of sound in an MP3 file: its MPEG-1 layer III frames at 44.1 kHz, 1152 samples each. */
    fun mp3Seconds(file: java.io.File): Double {
        val mp3 = file.readBytes()
        val bitrates = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
        var frames = 0
        var i = 0
        while (i + 4 <= mp3.size) {
            val h = ((mp3[i].toInt() and 0xFF) shl 24) or ((mp3[i + 1].toInt() and 0xFF) shl 16) or ((mp3[i + 2].toInt() and 0xFF) shl 8)
            if (h ushr 21 == 0x7FF && (h ushr 19 and 3) == 3 && (h ushr 17 and 3) == 1) {
                frames++
                i += 144000 * bitrates[h ushr 12 and 15] / 44100 + (h ushr 9 and 1)
            } else i++
        }
        return frames * 1152 / 44100.0
    }

    /** The open FetalheartBindDialog's text (stop, save, unplug or link-failed), then a tap on its button with the label given. */
    fun answer(screen: FragmentActivity, button: String): String {
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<FetalheartBindDialog>().single { it.isAdded }
        val text = dialog.requireView().findViewById<TextView>(R.id.tvContent).text.toString()
        listOf(R.id.submit, R.id.cannel).map { dialog.requireView().findViewById<TextView>(it) }
            .single { it.text.toString() == button }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return text
    }
}
