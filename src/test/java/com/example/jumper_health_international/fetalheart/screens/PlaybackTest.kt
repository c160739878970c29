package com.example.jumper_health_international.fetalheart.screens

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.daltalix.chart.premature.detail.ADDetailFetalHeartPlayChart
import com.example.jumper_health_international.R
import com.example.jumper_health_international.TestHost
import com.example.jumper_health_international.fetalheart.early.detail.PrematureDetailActivity
import com.example.jumper_health_international.fetalheart.http.FetalHeartClient
import com.example.jumper_health_international.fetalheart.upload.FetalRecord
import com.example.jumper_health_international.fetalheart.upload.MonitorData
import com.example.jumper_health_international.fetalheart.upload.MonitorDataRecord
import com.example.jumper_health_international.fetalheart.upload.MonitorDatas
import com.example.jumper_health_international.fetalheart.utils.MonitorDataManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** PrematureDetailActivity from its start, on a record of the server and on a row of the phone. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = RuntimeEnvironment.getApplication()

    /** 4 minutes of readings: the heart rate climbs 100..199 and again */
    private fun record() = MonitorData().apply {
        userId = "u1"; beginTime = "1700000000000"
        monitorData = MonitorDatas().apply {
            data = MonitorDataRecord().apply {
                heartRateFirst = ArrayList(List(480) { 100 + it % 100 })
                uterus = ArrayList(List(480) { 0 })
                fetalMove = ArrayList(listOf(FetalRecord("00:30")))
                fetalMoveAuto = ArrayList()
            }
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun chartOf(screen: PrematureDetailActivity) = screen.findViewById<ADDetailFetalHeartPlayChart>(R.id.adFetalHeartPlayChart)

    private fun assertDrawn(screen: PrematureDetailActivity) {
        val chart = chartOf(screen).playChartView
        chart.measure(0, 0)
        assertTrue(chart.measuredWidth >= 480 * chart.perX)
        // a user's scroll to a quarter shows the reading there
        val scroll = chartOf(screen).horizontalView
        val now = SystemClock.uptimeMillis()
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        scroll.scrollTo(Math.ceil(120 * chart.perX.toDouble()).toInt(), 0)
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // and playback goes on from there, a reading each half second
        val shown = screen.findViewById<TextView>(R.id.fetal_heart_rate).text.toString().toInt()
        assertTrue("$shown", shown in 120..130)
    }

    @Test
    fun aRowOfThePhoneIsDrawnAndFollowsTheScroll() {
        val dao = MonitorDataManager.initDatabase(app).monitorDataDao()
        dao.insertAll(record())
        val uid = dao.getAll().last().uid
        val screen = Robolectric.buildActivity(PrematureDetailActivity::class.java,
            Intent(app, PrematureDetailActivity::class.java).putExtra("localId", uid.toString())).setup().get()
        idle()
        assertDrawn(screen)
    }

    @Test
    fun aRecordOfTheServerIsDrawn() {
        TestHost.server
        val id = runBlocking { FetalHeartClient.getService_2().saveOrUpdateEarlyFetalData(record()) }.data
        val screen = Robolectric.buildActivity(PrematureDetailActivity::class.java,
            Intent(app, PrematureDetailActivity::class.java).putExtra("monitorId", id).putExtra("token", "t1")).setup().get()
        TestHost.waitFor("the record") { chartOf(screen).playChartView.run { measure(0, 0); measuredWidth >= 480 * perX } }
        assertDrawn(screen)
    }

    @Test(expected = NumberFormatException::class)
    fun aLocalIdThatIsNoNumberIsRefused() {
        Robolectric.buildActivity(PrematureDetailActivity::class.java,
            Intent(app, PrematureDetailActivity::class.java).putExtra("localId", "first")).setup()
    }
}
