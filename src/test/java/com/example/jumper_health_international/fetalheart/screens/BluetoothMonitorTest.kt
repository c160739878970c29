/*
 * Runs EarlyHeartMonitorActivity under Robolectric against a BleDoppler that advertises, links and
 * sends readings, sound and control bytes. The tests check what the screen shows, what is played,
 * what is sent back to the device and where sessions are stored. Before each test, the phone is
 * made ready, the first-run guide is marked as seen and the SDK's Bluetooth service binder is
 * handed over. Helpers build on one another: picker() follows discovery, linked() reconnects a
 * saved device, recording() starts on top of linked(), and stop() answers the stop dialog. Saved
 * sessions are checked both on the shared server and in the local database.
 */
package com.example.jumper_health_international.fetalheart.screens

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.media.AudioTrack
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltalix.coreservice.BaseBluetoothService
import com.daltalix.device.JDP300DDevice
import com.daltalix.fetalheart.ADFetalHeart
import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.TestHost
import com.example.jumper_health_international.fetalheart.utils.Constant
import com.example.jumper_health_international.fetalheart.utils.MonitorDataManager
import com.qiniu.android.storage.Configuration
import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog
import com.example.jumper_health_international.fetalheart.dialog.MonitoringInterruptionDialog
import com.example.jumper_health_international.fetalheart.dialog.SelectBluetoothDeviceDialog
import com.example.jumper_health_international.fetalheart.early.fragment.FindHeartFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.example.jumper_health_international.fetalheart.early.monitor.EarlyHeartMonitorActivity
import com.example.jumper_health_international.TestHost.answer
import com.example.jumper_health_international.TestHost.waitFor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import standin.doppler.BleDoppler
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.sin

/** EarlyHeartMonitorActivity from its start against the Bluetooth doppler stand-in. */
@RunWith(RobolectricTestRunner::class)
class BluetoothMonitorTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * Every buffer written to an AudioTrack is collected in a thread-safe list, which the waits on
     * the test thread read.
     */
    private val played = CopyOnWriteArrayList<ByteArray>()
    private val audio = ShadowAudioTrack.OnAudioDataWrittenListener { _: AudioTrack, data: ByteArray, _ -> played += data }
    /**
     * 200 samples of a sine wave with a 25-sample period and amplitude 12000, so eight full
     * cycles, sent as the doppler's sound.
     */
    private val tone = ShortArray(200) { (12000 * sin(it * 2 * Math.PI / 25)).toInt().toShort() }

    @Before
    fun phoneAndHost() {
        TestHost.phoneReadyForBluetooth(app)
        // the first-run guide has been seen
        app.mmkv!!.encode("FIND_PREMATURE_HEART", 1)
        // This hands over the service's binder and clears the SDK's single instance, so the screen
        // builds a new SDK bound to this test's application.
        TestHost.bindBluetoothService(app)
        ShadowAudioTrack.addAudioDataListener(audio)
    }

    /**
     * The audio listener is removed after each test, so listeners do not pile up across tests.
     */
    @After
    fun quiet() = ShadowAudioTrack.removeAudioDataListener(audio)


    /**
     * open() keeps the controller so a test can drive the rest of the lifecycle later.
     */
    private var controller: ActivityController<EarlyHeartMonitorActivity>? = null
    /**
     * Counts live threads named Mp3RecordTime. Comparing the count before and after a screen
     * closes shows whether that screen's clock thread stopped.
     */
    private fun clocks() = Thread.getAllStackTraces().keys.count { it.name == "Mp3RecordTime" && it.isAlive }

    private fun open(): EarlyHeartMonitorActivity {
        // The extras the screen needs: user, token, type, an empty language dictionary and week
        // 12.
        val intent = Intent(app, EarlyHeartMonitorActivity::class.java).putExtra("userId", "u1").putExtra("token", "t1")
            .putExtra("type", "1").putExtra("langDict", "{}").putExtra("week", 12)
        controller = Robolectric.buildActivity(EarlyHeartMonitorActivity::class.java, intent).setup()
        return controller!!.get()
    }

    private fun TextView.string() = text.toString()

    /** the device picker as the doppler's discovery leaves it, its list laid out */
    private fun picker(screen: EarlyHeartMonitorActivity, doppler: BleDoppler): SelectBluetoothDeviceDialog {
        // Advertising and then finishing discovery is what makes the screen show its device
        // picker.
        doppler.advertise(app)
        doppler.finishDiscovery(app)
        shadowOf(Looper.getMainLooper()).idle()
        val picker = screen.supportFragmentManager.findFragmentByTag("bluetoothDeviceDialog") as SelectBluetoothDeviceDialog
        val list = picker.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The list is measured and laid out so its rows have view holders to tap.
        list.measure(0, 0)
        list.layout(0, 0, 480, 400)
        return picker
    }

    @Test
    fun discoveryPickerConnectionAndLiveHeartRate() {
        val doppler = BleDoppler("00:11:22:33:44:10", "JPD300D-100S", BleDoppler.Family.JPD)
        val screen = open()
        // With the guide marked as seen, opening the screen starts discovery at once.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering)
        val list = picker(screen, doppler).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the link") { doppler.isLinked }
        doppler.sendReading(143, 0)
        // The connection state and the reading are applied on the main looper, so each is waited
        // for. The linked device's name is then saved under HEART_NAME.
        waitFor("the connection") { screen.findViewById<TextView>(R.id.deviceNow).string() == "已连接" }
        waitFor("the heart rate") { screen.findViewById<TextView>(R.id.fetal_heart_rate).string() == "143" }
        assertEquals("JPD300D-100S", app.mmkv!!.decodeString("HEART_NAME"))

        doppler.sendVoice(tone)
        // The doppler's sound is played through an AudioTrack and caught by the audio listener.
        waitFor("the doppler's sound") { played.isNotEmpty() }

        // job 6: a fetal movement while recording, not twice within 15 s, and the count sent to the device
        screen.findViewById<TextView>(R.id.tvStarts).performClick()
        // Two points on the chart show that recording is under way before the movement taps.
        waitFor("the chart") { (screen.binding.aDFetalHeartChart.lineView.fhrData?.size ?: 0) >= 2 }
        screen.findViewById<TextView>(R.id.TvFetalMove).performClick()
        screen.findViewById<TextView>(R.id.TvFetalMove).performClick()
        assertEquals("1", screen.findViewById<TextView>(R.id.fetal_movements).string())
        shadowOf(Looper.getMainLooper()).idle()
        // The bytes sent to the device must match JDP300DDevice's movement command for a count of
        // 1.
        assertTrue(doppler.lastCommand()!!.contentEquals(com.daltalix.device.JDP300DDevice().getMovementCmd(1)))
    }

    @Test
    fun rescanThenExitClosesThePickerAndTheScreen() {
        val doppler = BleDoppler("00:11:22:33:44:1A", "JPD300D-100S", BleDoppler.Family.JPD)
        // The count is taken before opening, so the check after destroy allows for clock threads
        // that other tests left running.
        val clocksBefore = clocks()
        val screen = open()
        val picker = picker(screen, doppler)
        picker.requireView().findViewById<TextView>(R.id.rescan).performClick()
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering)
        // the emptied list laid out again
        picker.requireView().findViewById<RecyclerView>(R.id.recycler_view).apply { measure(0, 0); layout(0, 0, 480, 400) }
        // Exit both dismisses the picker and finishes the screen.
        picker.requireView().findViewById<TextView>(R.id.exit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!picker.isAdded && screen.isFinishing)
        // closed without a recording, its clock stops too
        controller!!.pause().stop().destroy()
        waitFor("the clock stopped") { clocks() <= clocksBefore }
    }

    @Test
    fun aLinkLostBeforeRecordingOffersToReconnectOrExit() {
        val doppler = BleDoppler("00:11:22:33:44:1B", "JPD300D-100S", BleDoppler.Family.JPD)
        val screen = linked(doppler)
        // Used for both waits below: true while any FetalheartBindDialog is added.
        val failed = { screen.supportFragmentManager.fragments.any { it is FetalheartBindDialog && it.isAdded } }
        // The link is lost before any recording starts, so the screen shows the connection-failed
        // dialog.
        doppler.setInRange(false)
        waitFor("the connection-failed dialog", done = failed)
        // The device is back in range before the reconnect tap, so the new link can succeed.
        doppler.setInRange(true)
        assertEquals(app.getString(R.string.early_remote_ble_device_tips), answer(screen, "重新连接"))
        waitFor("the link again") { doppler.isLinked }
        doppler.sendReading(133, 0)
        waitFor("a reading after it") { screen.findViewById<TextView>(R.id.fetal_heart_rate).string() == "133" }
        doppler.setInRange(false)
        waitFor("the connection-failed dialog", done = failed)
        // The other button closes the screen.
        answer(screen, "取消")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theSavedDeviceIsReconnectedWithoutThePicker() {
        // A saved HEART_NAME that equals the advertised name makes the screen link as soon as the
        // device is seen.
        app.mmkv!!.encode("HEART_NAME", "SHA20-0011")
        val doppler = BleDoppler("00:11:22:33:44:11", "SHA20-0011", BleDoppler.Family.JPD)
        val screen = open()
        doppler.advertise(app)
        waitFor("the link") { doppler.isLinked }
        doppler.sendReading(139, 0)
        waitFor("the heart rate") { screen.findViewById<TextView>(R.id.fetal_heart_rate).string() == "139" }
        // Discovery finishing after the link must not open the picker.
        doppler.finishDiscovery(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("bluetoothDeviceDialog"))
    }

    /** connected again to the saved stand-in, its reading shown */
    private fun linked(doppler: BleDoppler): EarlyHeartMonitorActivity {
        // Saving the device's name lets open() reconnect without the picker, as
        // theSavedDeviceIsReconnectedWithoutThePicker checks.
        app.mmkv!!.encode("HEART_NAME", doppler.device.name)
        val screen = open()
        doppler.advertise(app)
        waitFor("the link") { doppler.isLinked }
        doppler.sendReading(141, 0)
        waitFor("the heart rate") { screen.findViewById<TextView>(R.id.fetal_heart_rate).string() == "141" }
        return screen
    }

    /** connected to the stand-in and recording, with n half-second readings on the chart */
    private fun recording(doppler: BleDoppler, readings: Int): EarlyHeartMonitorActivity {
        val screen = linked(doppler)
        screen.findViewById<TextView>(R.id.tvStarts).performClick()
        // Sound is sent after the start tap, so the session has audio behind it when it is saved.
        repeat(3) { doppler.sendVoice(tone) }
        // the chart as that many ticks leave it
        repeat(readings) { screen.binding.aDFetalHeartChart.lineView.addData(141, -1) }
        return screen
    }

    /** tvStop, then the stop dialog's text and the button with the label given */
    private fun stop(screen: EarlyHeartMonitorActivity, button: String): String {
        screen.findViewById<TextView>(R.id.tvStop).performClick()
        // The looper is idled so the stop dialog is added before answer() looks for it.
        shadowOf(Looper.getMainLooper()).idle()
        return answer(screen, button)
    }

    @Test
    fun aSessionOf30sOrMoreIsUploadedSavedAndOpensPlayback() {
        val server = TestHost.server
        val doppler = BleDoppler("00:11:22:33:44:12", "JPD300D-100S", BleDoppler.Family.JPD)
        // 60 chart readings at half a second each make 30 s, the length a session needs to be
        // uploaded. A test with 10 readings, or 5 s, stays below that length.
        val screen = recording(doppler, 60)
        val before = server.records.size
        // The first answer keeps recording, and the second stop saves the session.
        assertEquals("确定要结束录制吗？", stop(screen, "继续录制"))
        assertTrue(screen.mADFetalHeart!!.isRecording)
        stop(screen, "保存")
        // nextStartedActivity hands each started intent out once, so the intent is held in started
        // and the wait still ends if a later pass reads null.
        waitFor("the playback screen") { shadowOf(screen).nextStartedActivity?.also { started = it } != null || started != null }
        val id = started!!.getStringExtra("monitorId")!!
        assertEquals(before + 1, server.records.size)
        val saved = server.records[id]!!
        val musicUrl = saved.getAsJsonObject("monitorData").getAsJsonObject("data")["musicUrl"].asString
        assertTrue(server.files.containsKey(musicUrl.substringAfter(".example/")))
        // The local database also keeps a row under the server's id.
        assertEquals(id, MonitorDataManager.initDatabase(app).monitorDataDao().queryByTaskId(id).single().id)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aShortSessionIsKeptOnThePhoneOnly() {
        val server = TestHost.server
        val doppler = BleDoppler("00:11:22:33:44:13", "JPD300D-100S", BleDoppler.Family.JPD)
        val screen = recording(doppler, 10)
        val before = server.records.size
        // With 10 readings, the dialog shows the short-session text. The session is stored locally
        // with no server id, and the server record count is unchanged.
        assertEquals("测量时间少于30s，结束录制后胎心数据将保存在手机本地", stop(screen, "保存"))
        waitFor("the screen to close") { screen.isFinishing }
        assertEquals(before, server.records.size)
        val rows = MonitorDataManager.initDatabase(app).monitorDataDao().queryByUserId("u1")
        assertEquals(null, rows.single().id)
    }

    @Test
    fun aFailingServerKeepsTheSessionOnThePhone() {
        // This only makes sure the server exists and the host properties are set, since the
        // finally block restores them from it.
        TestHost.server
        val doppler = BleDoppler("00:11:22:33:44:14", "JPD300D-100S", BleDoppler.Family.JPD)
        val screen = recording(doppler, 60)
        // Both hosts point at loopback port 1 after recording has begun, and the netType change
        // makes the client rebuild with them.
        System.setProperty(MyApplication.NET_HOST_PROPERTY, "http://127.0.0.1:1/")
        System.setProperty(Configuration.UPLOAD_HOST_PROPERTY, "http://127.0.0.1:1/upload")
        MyApplication.netType.value = Constant.NetType.DEV
        try {
            stop(screen, "保存")
            waitFor("the screen to close") { screen.isFinishing }
            val rows = MonitorDataManager.initDatabase(app).monitorDataDao().queryByUserId("u1")
            assertEquals(null, rows.single().id)
            // The local row keeps all 60 readings even though the save failed.
            assertEquals(60, rows.single().monitorData.data.heartRateFirst.size)
        } finally {
            System.setProperty(MyApplication.NET_HOST_PROPERTY, TestHost.server.url())
            System.setProperty(Configuration.UPLOAD_HOST_PROPERTY, TestHost.server.url() + "upload")
            MyApplication.netType.value = MyApplication.BASE_NET_TYPE
        }
    }

    @Test
    fun tenMinutesOfReadingsAskToSaveAndGoingOnKeepsRecording() {
        val doppler = BleDoppler("00:11:22:33:44:19", "JPD300D-100S", BleDoppler.Family.JPD)
        val screen = recording(doppler, 0)
        val chart = screen.binding.aDFetalHeartChart.lineView
        // one reading short of 1200 (ten minutes); the next tick brings the prompt
        repeat(1199 - (chart.fhrData?.size ?: 0)) { chart.addData(141, -1) }
        waitFor("the ten-minute prompt") { screen.supportFragmentManager.findFragmentByTag("fetalheartBindDialog") != null }
        assertEquals("  您已测量10 分钟了，已超出必要的测量时间。", answer(screen, "继续录制"))
        // Choosing to go on leaves the session recording and the screen open.
        assertTrue(screen.mADFetalHeart!!.isRecording && !screen.isFinishing)
    }

    /**
     * Set by the wait for the playback screen. JUnit builds a new test instance for each test, so
     * it starts as null.
     */
    private var started: Intent? = null

    @Test
    fun movementAndWakeUpEventsOfTheDeviceAreMarked() {
        val doppler = BleDoppler("00:11:22:33:44:18", "JPD300D-100S", BleDoppler.Family.JPD)
        val screen = recording(doppler, 4)
        // a JPD-300D's two 10-byte events: the movement total is now 2, and a wake-up
        val events = byteArrayOf(0xFE.toByte(), 0xA0.toByte(), 7, 2, 0, 9, 3, 0, 2, 0,
            0xFE.toByte(), 0xA0.toByte(), 7, 2, 0, 9, 4, 0, 0, 0)
        doppler.sendControl(events)
        shadowOf(Looper.getMainLooper()).idle()
        // the screen shows the device's total
        assertEquals("2", screen.findViewById<TextView>(R.id.fetal_movements).string())
        // The same events are sent again. The screen shows the device's total as it is, so the
        // repeat does not add to it.
        doppler.sendControl(events)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2", screen.findViewById<TextView>(R.id.fetal_movements).string())
        // a tap 15 s after that one record adds the second: 2 is shown and sent to the device
        val clock = screen.findViewById<TextView>(R.id.tvTime)
        // tvTime reads minutes and seconds separated by a colon, so 01:05 gives 65.
        fun seconds() = clock.string().split(":").let { it[0].toInt() * 60 + it[1].toInt() }
        val marked = seconds()
        // Waits up to 30 s for the screen's own clock to move 15 s past the marked time.
        waitFor("15 s on the clock", 30_000) { seconds() >= marked + 15 }
        val tap = screen.findViewById<TextView>(R.id.TvFetalMove)
        tap.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2", screen.findViewById<TextView>(R.id.fetal_movements).string())
        // The tap keeps the total at 2 and sends a movement command for that count.
        assertArrayEquals(JDP300DDevice().getMovementCmd(2), doppler.lastCommand())
        // another tap at once is refused
        tap.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("15秒记录一次胎动", ShadowToast.getTextOfLatestToast())
        assertEquals("2", screen.findViewById<TextView>(R.id.fetal_movements).string())
    }

    @Test
    fun aRecordingIsAutosavedEvery120Readings() {
        val doppler = BleDoppler("00:11:22:33:44:17", "JPD300D-100S", BleDoppler.Family.JPD)
        recording(doppler, 0)
        val dao = MonitorDataManager.initDatabase(app).monitorDataDao()
        // Nothing is saved when recording starts.
        assertTrue(dao.queryByUserId("u1").isEmpty())
        // a tick each half second: the 120th (a minute) saves the session
        val end = System.currentTimeMillis() + 80_000
        // Each pass sends one reading, moves the looper's clock 100 ms and sleeps 100 ms. The loop
        // runs until the first autosaved row appears or 80 s pass.
        while (dao.queryByUserId("u1").isEmpty() && System.currentTimeMillis() < end) {
            doppler.sendReading(142, 0)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        val row = dao.queryByUserId("u1").single()
        // The autosaved row has no server id.
        assertEquals(null, row.id)
        assertTrue(row.monitorData.data.heartRateFirst.isNotEmpty())
    }

    // job 10: guidance while monitoring

    @Test
    fun theFirstRunShowsTheGuideBeforeSearchingAndTheTitleIconShowsItAgain() {
        // This undoes the seen-guide mark set in phoneAndHost, so the screen opens with the guide.
        app.mmkv!!.encode("FIND_PREMATURE_HEART", 0)
        val screen = open()
        val guide = screen.supportFragmentManager.findFragmentByTag("fetalHeartBindDialog") as FindHeartFragment
        // The first-run guide cannot be cancelled, and discovery starts only after its submit tap.
        assertTrue(!guide.isCancelable && !BluetoothAdapter.getDefaultAdapter().isDiscovering)
        guide.requireView().findViewById<TextView>(R.id.submit).performClick()
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering)
        shadowOf(Looper.getMainLooper()).idle()

        // The title's right icon opens the guide again, and this time it can be cancelled.
        screen.findViewById<android.view.View>(R.id.base_right_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((screen.supportFragmentManager.findFragmentByTag("fetalHeartBindDialog") as FindHeartFragment).isCancelable)
    }

    @Test
    fun switchingTheMonitorTypePostsTheEventAndCloses() {
        val screen = open()
        val switched = mutableListOf<Boolean>()
        // observeForever needs no lifecycle owner, and every value posted to the switch event is
        // collected.
        LiveEventBus.get<Boolean>("action.switch.heart.rate.mode").observeForever { switched += it }
        // The left title icon asks to switch the monitor type. Submitting posts true and finishes
        // the screen.
        screen.findViewById<android.view.View>(R.id.base_left_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = screen.supportFragmentManager.findFragmentByTag("fetalHeartBindDialog") as FetalheartBindDialog
        assertEquals(app.getString(R.string.switch_heart), dialog.requireView().findViewById<TextView>(R.id.tvContent).string())
        dialog.requireView().findViewById<TextView>(R.id.submit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), switched)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aLostLinkShowsTheReconnectStateUntilItIsBack() {
        val doppler = BleDoppler("00:11:22:33:44:15", "JPD300D-100S", BleDoppler.Family.JPD)
        val screen = recording(doppler, 20)
        // drop() cuts the link while recording is under way.
        doppler.drop()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(android.view.View.VISIBLE, screen.findViewById<android.view.View>(R.id.constraintLayoutTitle).visibility)
        assertEquals("手机蓝牙不稳定，正在重连中...", screen.findViewById<TextView>(R.id.tvReconnectText).string())
        // The reconnect bar hides again once the link is back, and pbTip hides with it.
        waitFor("the link back") { screen.findViewById<android.view.View>(R.id.constraintLayoutTitle).visibility == android.view.View.GONE }
        assertEquals(android.view.View.GONE, screen.findViewById<android.view.View>(R.id.pbTip).visibility)
    }

    @Test
    fun emptyTicksBringTheGuideAndThenTheInterruptionDialog() {
        val doppler = BleDoppler("00:11:22:33:44:16", "JPD300D-100S", BleDoppler.Family.JPD)
        val screen = recording(doppler, 0)
        // no more readings: ten empty ticks (5 s) bring the guide, thirty (15 s) the interruption dialog
        waitFor("the guide") { screen.supportFragmentManager.findFragmentByTag("fetalHeartBindDialog") is FindHeartFragment }
        // The guide comes first, and the interruption dialog follows later under its own tag.
        waitFor("the interruption dialog") { screen.supportFragmentManager.findFragmentByTag("showMonitoringInterruptionDialog") != null }
        val dialog = screen.supportFragmentManager.findFragmentByTag("showMonitoringInterruptionDialog") as MonitoringInterruptionDialog
        // The i_see button dismisses the interruption dialog.
        dialog.requireView().findViewById<TextView>(R.id.i_see).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!dialog.isAdded)
    }
}
