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
}
