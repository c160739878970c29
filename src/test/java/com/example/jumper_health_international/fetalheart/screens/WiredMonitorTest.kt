package com.example.jumper_health_international.fetalheart.screens

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.daltalix.fetalheart.ADFetalHeart
import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog
import com.example.jumper_health_international.fetalheart.wire.monitor.WireHeartMonitorActivity
import com.example.jumper_health_international.TestHost
import com.example.jumper_health_international.TestHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import standin.doppler.WiredDoppler
import java.time.Duration
import kotlin.math.abs

/** WireHeartMonitorActivity from its start with the wired doppler stand-in in the headset jack. */
@RunWith(RobolectricTestRunner::class)
class WiredMonitorTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication


    @Test
    fun heartRateOfTheCableIsShownChartedAndUnpluggingStops() {
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE", Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        app.mmkv!!.encode("FIND_PREMATURE_HEART", 1)
        TestHost.newSdk()
        WiredDoppler(140.0)
        WiredDoppler.plugIn(app)
        val intent = Intent(app, WireHeartMonitorActivity::class.java).putExtra("userId", "u1").putExtra("token", "t1")
            .putExtra("type", "1").putExtra("langDict", "{}").putExtra("week", 12)
        val screen = Robolectric.buildActivity(WireHeartMonitorActivity::class.java, intent).setup().get()
        val rate = screen.findViewById<TextView>(R.id.fetal_heart_rate)
        waitFor("140 bpm") { rate.text.toString().toIntOrNull()?.let { abs(it - 140) <= 3 } == true }

        screen.findViewById<TextView>(R.id.tvStarts).performClick()
        waitFor("140 bpm on the chart") { screen.binding.aDFetalHeartChart.lineView.fhrData?.any { abs(it - 140) <= 3 } == true }

        WiredDoppler.unplug(app)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<FetalheartBindDialog>().single()
        assertEquals(app.getString(R.string.less_than_30_secord_data_out), dialog.requireView().findViewById<TextView>(R.id.tvContent).text.toString())
    }
}
