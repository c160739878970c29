/*
 * Exercises the app's network jobs end to end against the AppServer shared through TestHost. The
 * jobs are the Retrofit client's headers and host switching, the view models' save and detail
 * calls, the file upload manager, the background Uploader, the Downloader and the firmware lookup.
 * Each test checks what the server stored (requests, records, files, firmware) as well as the
 * app's callbacks. Results land on the main looper, so the tests wait through TestHost.waitFor.
 * The server and the client's Retrofit last for the whole run, so tests that point the app at
 * another host restore the properties and the net type in finally.
 */
package com.example.jumper_health_international.fetalheart.http

import android.os.Parcel
import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.TestHost
import com.example.jumper_health_international.TestHost.waitFor
import com.example.jumper_health_international.fetalheart.FetalHeartViewModel
import com.example.jumper_health_international.fetalheart.download.Downloader
import com.example.jumper_health_international.fetalheart.download.TaskDownloadListener
import com.example.jumper_health_international.fetalheart.download.TaskInfo
import com.example.jumper_health_international.fetalheart.early.detail.viewmodel.PrematureDetailViewModel
import com.example.jumper_health_international.fetalheart.upload.MonitorData
import com.example.jumper_health_international.fetalheart.upload.MonitorDataRecord
import com.example.jumper_health_international.fetalheart.upload.MonitorDatas
import com.example.jumper_health_international.fetalheart.upload.MonitorResult
import com.example.jumper_health_international.fetalheart.upload.TaskUploadListener
import com.example.jumper_health_international.fetalheart.upload.Uploader
import com.example.jumper_health_international.fetalheart.upload.manager.UploadFileManager
import com.example.jumper_health_international.fetalheart.utils.Constant
import com.google.gson.JsonObject
import com.qiniu.android.storage.Configuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.server.AppServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {
    /**
     * The first access to TestHost.server starts the server and sets both host properties before
     * the app builds its client.
     */
    private val server = TestHost.server
    private val app = RuntimeEnvironment.getApplication() as MyApplication

    /**
     * The server's accepted tokens and the app's token would otherwise carry into the next test,
     * so each test starts with no token accepted and none set.
     */
    @After
    fun resetServer() {
        server.loginTokens.clear()
        app.setToken(null)
    }

    /**
     * A minimal session for user u1 with two heart-rate readings and a result. Passing a file sets
     * localFile, which gives a background upload its audio.
     */
    private fun record(file: File?) = MonitorData().apply {
        userId = "u1"
        beginTime = "1700000000000"
        localFile = file?.path
        monitorData = MonitorDatas().apply {
            data = MonitorDataRecord().apply { heartRateFirst = listOf(140, 142) }
            result = MonitorResult().apply { monitorResults = "NSTI-IF" }
        }
    }

    /**
     * By default the content is 50,000 bytes cycling through 0 to 250, so the uploaded size can be
     * checked exactly.
     */
    private fun audioFile(bytes: ByteArray = ByteArray(50_000) { (it % 251).toByte() }) =
        File(app.filesDir, "session.wav").apply { writeBytes(bytes) }

    @Test
    fun requestsCarryTokenAndDeviceInformationAndFollowTheNetType() {
        server.loginTokens.add("login-1")
        app.setToken("login-1")
        // Only the request the server saw is checked here, not the answer.
        runBlocking { FetalHeartClient.getApi().getUserEarlyFetalDetail("none") }
        val seen = server.requests.last()
        // The server's header map is read with lower-case names. The token goes out with a Bearer
        // prefix, and the device information is JSON that includes sysName.
        assertEquals("Bearer login-1", seen.headers["authorization"])
        assertTrue(seen.headers["deviceinformation"]!!.contains("\"sysName\":\"Android\""))

        // another host, picked up only once the net type changes and Retrofit is rebuilt
        AppServer(0).use { other ->
            System.setProperty(MyApplication.NET_HOST_PROPERTY, other.url())
            try {
                // A new host property alone does not reach the client, which keeps the Retrofit it
                // already built, so this request still goes to the first server.
                runBlocking { FetalHeartClient.getApi().getUserEarlyFetalDetail("a") }
                assertEquals(0, other.requests.size)
                // Changing netType makes the client rebuild and read the host property again, so
                // request b reaches the other server.
                MyApplication.netType.value = Constant.NetType.TEST_GRAY
                runBlocking { FetalHeartClient.getApi().getUserEarlyFetalDetail("b") }
                assertEquals("b", other.requests.single().query["id"])
            } finally {
                // These are restored even when an assertion fails, because later tests and later
                // classes use the same server.
                System.setProperty(MyApplication.NET_HOST_PROPERTY, server.url())
                MyApplication.netType.value = MyApplication.BASE_NET_TYPE
            }
        }
    }

    @Test
    fun missingTokenIsAnExpiredLoginNotASuccess() {
        // The server accepts login-1, but the app sends no token, so the save must be refused.
        server.loginTokens.add("login-1")
        val stored = server.records.size
        val model = FetalHeartViewModel()
        model.saveOrUpdateEarlyFetalData(record(null))
        waitFor("the answer") { server.requests.any { it.path.endsWith("saveEarlyFetalData") } }
        // The sleep and one more pass over the looper give a late callback time to arrive. The
        // null checks then show that neither LiveData was set.
        Thread.sleep(200)
        waitFor("idle") { true }
        assertNull(model.monitorLiveData.value)
        assertNull(model.monitorFailLiveData.value)
        assertEquals(stored, server.records.size)
    }

    @Test
    fun sessionIsUploadedSavedWithTheServersIdAndReadBack() {
        var remote: String? = null
        var progress = 0
        // The upload goes to the host in UPLOAD_HOST_PROPERTY under the monitoraudio/ prefix. A
        // failure message is stored in remote too, so the wait ends either way and the assertion
        // prints the message.
        UploadFileManager.instance.uploadFile(audioFile().path, object : UploadFileManager.OnUploadCallback {
            override fun onStart(filePath: String) {}
            // Only the highest progress value is kept, and it must reach 100.
            override fun onProgress(filePath: String, progress: Int) { seen(progress) }
            override fun onComplete(isSuccess: Boolean, msg: String, remotePath: String?) { remote = if (isSuccess) remotePath else "failed: $msg" }
            fun seen(p: Int) { progress = maxOf(progress, p) }
        }, "monitoraudio/")
        waitFor("the upload") { remote != null }
        assertTrue(remote!!, remote!!.startsWith("https://images.upload-cdn.example/monitoraudio/"))
        assertEquals(100, progress)
        // The server's files map is keyed by the part of the remote URL after .example/, so the
        // key starts with monitoraudio/ and holds all 50,000 bytes.
        assertEquals(50_000, server.files[remote!!.substringAfter(".example/")]!!.size)

        val model = FetalHeartViewModel()
        val record = record(null)
        // The saved session's server id comes back on monitorLiveData and is the key of the JSON
        // the server stored.
        model.saveOrUpdateEarlyFetalData(record)
        waitFor("the saved record") { model.monitorLiveData.value != null }
        val id = model.monitorLiveData.value!!.id
        assertEquals(listOf(140, 142), server.records[id]!!.getAsJsonObject("monitorData").getAsJsonObject("data")
            .getAsJsonArray("heartRateFirst").map { it.asInt })

        val detail = PrematureDetailViewModel()
        detail.getMonitorDataDetail(id)
        waitFor("the detail") { detail.monitorDataDetailLiveData.value != null }
        assertEquals(listOf(140, 142), detail.monitorDataDetailLiveData.value!!.monitorData.data.heartRateFirst)
        // the record read back, without tips or rates, goes through a parcel as it is
        val parcel = Parcel.obtain().apply { detail.monitorDataDetailLiveData.value!!.writeToParcel(this, 0); setDataPosition(0) }
        val copy = MonitorData.CREATOR.createFromParcel(parcel)
        // Fields the server did not send, such as isTips and avgFetalRate, stay null through the
        // parcel.
        assertNull(copy.isTips)
        assertEquals("NSTI-IF", copy.monitorData.result.monitorResults)
        assertNull(copy.monitorData.result.avgFetalRate)
    }

    @Test
    fun failuresArePublished() {
        val detail = PrematureDetailViewModel()
        // The server has no record under this id, and its error message reaches the user as a
        // toast.
        detail.getMonitorDataDetail("unknown")
        waitFor("the error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("record not found", ShadowToast.getTextOfLatestToast())

        // The client is pointed at loopback port 1 with a new netType, so the rebuilt client uses
        // a host where the connection fails.
        System.setProperty(MyApplication.NET_HOST_PROPERTY, "http://127.0.0.1:1/")
        MyApplication.netType.value = Constant.NetType.DEV
        try {
            val model = FetalHeartViewModel()
            model.saveOrUpdateEarlyFetalData(record(null))
            waitFor("the failure") { model.monitorFailLiveData.value != null }
            // A failed request publishes false on monitorFailLiveData.
            assertFalse(model.monitorFailLiveData.value!!)
        } finally {
            System.setProperty(MyApplication.NET_HOST_PROPERTY, server.url())
            MyApplication.netType.value = MyApplication.BASE_NET_TYPE
        }
    }

    @Test
    fun unreachableUploadHostIsReportedOnce() {
        val messages = mutableListOf<String>()
        // Only the upload host is broken here, and the API host stays on the server.
        System.setProperty(Configuration.UPLOAD_HOST_PROPERTY, "http://127.0.0.1:1/upload")
        try {
            UploadFileManager.instance.uploadFile(audioFile().path, object : UploadFileManager.OnUploadCallback {
                override fun onStart(filePath: String) {}
                override fun onProgress(filePath: String, progress: Int) {}
                override fun onComplete(isSuccess: Boolean, msg: String, remotePath: String?) { messages += msg }
            }, "monitoraudio/")
            waitFor("the upload failure") { messages.isNotEmpty() }
            // Waiting a little longer gives a second onComplete time to arrive, so a count of one
            // shows the failure is reported once.
            Thread.sleep(300)
            waitFor("idle") { true }
            assertEquals(1, messages.size)
            assertTrue(messages[0], messages[0].startsWith("上传失败"))
        } finally {
            System.setProperty(Configuration.UPLOAD_HOST_PROPERTY, server.url() + "upload")
        }
    }

    @Test
    fun backgroundUploadBindsTheAudioUrlAndRemovesTheRow() {
        // The session is first saved through the API to get a server id. A local row carrying that
        // id and the audio file is then put into the Uploader's task table on IO.
        val saved = runBlocking { FetalHeartClient.getApi().saveOrUpdateEarlyFetalData(record(null)) }
        val row = record(audioFile()).apply { id = saved.data }
        val uploader = Uploader.instant
        runBlocking(Dispatchers.IO) { uploader.taskManager.insertTaskInfo(row) }
        val finished = mutableListOf<Boolean>()
        // The listener is registered under the row's id, so only that task's finish is counted,
        // and it must report one success.
        uploader.addListener(saved.data, object : TaskUploadListener {
            override fun onFinish(task: MonitorData, success: Boolean, msg: String?, isCache: Boolean) { finished += success }
        })
        // a task already uploaded and bound is passed over, and the queue goes on to the row
        uploader.enqueue(record(null).apply { id = "done"; isUpload = 1; monitorData.data.musicUrl = "https://images.upload-cdn.example/a" })
        uploader.enqueue(row)
        waitFor("the bound audio url") {
            server.records[saved.data]!!.getAsJsonObject("monitorData").getAsJsonObject("data").has("musicUrl")
        }
        // The task table is read on IO. An empty result means the Uploader deleted the row after
        // binding the audio URL.
        waitFor("the row removed") { runBlocking(Dispatchers.IO) { uploader.taskManager.getTaskInfoForTaskId(saved.data) }.isEmpty() }
        val url = server.records[saved.data]!!.getAsJsonObject("monitorData").getAsJsonObject("data")["musicUrl"].asString
        assertTrue(server.files.containsKey(url.substringAfter(".example/")))
        assertEquals(listOf(true), finished)
    }

    @Test
    fun downloadWritesTheFileAndReusesItFromTheCache() {
        // The 300,000 bytes are compared byte for byte with the downloaded file.
        val bytes = ByteArray(300_000) { (it * 7).toByte() }
        server.files["firmware.bin"] = bytes
        val dir = File(app.filesDir, "downloads").path
        val finished = mutableListOf<Pair<TaskInfo, Boolean>>()
        val failed = mutableListOf<TaskInfo>()
        val progress = mutableListOf<Double>()
        val listener = object : TaskDownloadListener {
            override fun onProgress(task: TaskInfo, progress: Double) { seen(progress) }
            override fun onFinish(task: TaskInfo, success: Boolean, msg: String?, isCache: Boolean) {
                if (success) finished += task to isCache else failed += task
            }
            fun seen(p: Double) { progress += p }
        }
        Downloader.instant.addListener(listener)
        try {
            Downloader.instant.enqueue(server.url() + "files/firmware.bin", dir, "firmware.bin")
            waitFor("the download") { finished.size == 1 }
            assertFalse(finished[0].second)
            assertArrayEquals(bytes, File(dir, "firmware.bin").readBytes())
            // Progress is reported as a fraction, and the last report must be 1.0.
            assertEquals(1.0, progress.last(), 0.0)
            // One finished download leaves one row in the Downloader's task table.
            assertEquals(1, runBlocking(Dispatchers.IO) { Downloader.instant.taskManager.getAllTaskInfo() }.size)

            val requestsBefore = server.requests.size
            // The same URL, folder and name are answered from the cache: isCache is true and the
            // server sees no new request.
            Downloader.instant.enqueue(server.url() + "files/firmware.bin", dir, "firmware.bin")
            waitFor("the cached answer") { finished.size == 2 }
            assertTrue(finished[1].second)
            assertEquals(requestsBefore, server.requests.size)

            // a file the server does not have is a failure: nothing saved, no record kept
            Downloader.instant.enqueue(server.url() + "files/missing.bin", dir, "missing.bin")
            waitFor("the failure") { failed.size == 1 }
            assertFalse(File(dir, "missing.bin").exists())
            assertEquals(1, runBlocking(Dispatchers.IO) { Downloader.instant.taskManager.getAllTaskInfo() }.size)
            // The failure does not also report a finish.
            assertEquals(2, finished.size)
        } finally {
            Downloader.instant.removeListener(listener)
        }
    }

    @Test
    fun firmwareUrlComesFromTheServersTable() {
        // The server answers firmware requests from its firmware map, keyed by model.
        server.firmware["JPD-300B"] = JsonObject().apply { addProperty("versionCode", "1.3"); addProperty("url", "http://fw.example/300b-1.3.bin") }
        val answer = runBlocking { FetalHeartClient.getApi().getFirmwareUrlByParam(80, "SN1", "JPD-300B", "JPD", "1.2") }
        assertEquals("200", answer.code)
        // data arrives as a Map, so url is read by key.
        assertEquals("http://fw.example/300b-1.3.bin", (answer.data as Map<*, *>)["url"])
        val unknown = runBlocking { FetalHeartClient.getApi().getFirmwareUrlByParam(null, "SN1", "other", "x", "1") }
        // An unknown model returns AppServer.NOT_FOUND as the answer's code, not as a thrown
        // error.
        assertEquals(AppServer.NOT_FOUND, unknown.code)
    }
}
