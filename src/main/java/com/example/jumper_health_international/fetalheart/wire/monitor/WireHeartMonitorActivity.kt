/*
 * Runs a wired fetal heart monitoring session on one screen: it sets up the ADFetalHeart device
 * and the shared BlueFetalService, takes one FHRInfo sample at a time through onDataRead, and
 * turns each sample into on-screen text, a chart point and growing in-memory lists. A session
 * starts in onStartClick, which switches isRecord on and starts device recording; while it runs,
 * every 120 recorded samples are written to the local database as one row keyed by the session's
 * startTime. Stopping goes through sureToStop, either directly or from the stop dialogs, and
 * saveRecorderFile runs when the service's result callback delivers the recording path. With
 * enough data it uploads the audio and record through the view model, whose answer is handled in
 * observe; otherwise it keeps the row local and closes the screen. The flags isRecord, testState
 * and fhrNullDataTime are shared by the sample callbacks, dialogs and nested bind classes, and
 * chartView must be assigned by initChart before any sample arrives.
 */
package com.example.jumper_health_international.fetalheart.wire.monitor

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager


import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.databinding.ActivityEarlyHeartMonitorBinding
import com.example.jumper_health_international.fetalheart.FetalHeartViewModel
import com.example.jumper_health_international.fetalheart.base.BaseVMActivity
import com.example.jumper_health_international.fetalheart.dialog.FetalheartBindDialog
import com.example.jumper_health_international.fetalheart.dialog.MonitoringInterruptionDialog
import com.example.jumper_health_international.fetalheart.dialog.SelectBluetoothDeviceDialog
import com.example.jumper_health_international.fetalheart.early.detail.PrematureDetailActivity
import com.example.jumper_health_international.fetalheart.early.fragment.FindHeartFragment
import com.example.jumper_health_international.fetalheart.service.MyReceiver
import com.example.jumper_health_international.fetalheart.upload.AppDatabase
import com.example.jumper_health_international.fetalheart.upload.FetalRecord
import com.example.jumper_health_international.fetalheart.upload.MonitorData
import com.example.jumper_health_international.fetalheart.upload.MonitorDataDao
import com.example.jumper_health_international.fetalheart.upload.MonitorDataRecord
import com.example.jumper_health_international.fetalheart.upload.MonitorDatas
import com.example.jumper_health_international.fetalheart.upload.manager.UploadFileManager
import com.example.jumper_health_international.fetalheart.utils.Constant
import com.example.jumper_health_international.fetalheart.utils.MonitorDataManager
import com.example.jumper_health_international.fetalheart.utils.PermissionsUtils
import com.example.jumper_health_international.fetalheart.utils.Tools
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.daltalix.chart.detail.FetalRecords
import com.daltalix.chart.premature.PrematureFHRAndTocoScrollLineView
import com.daltalix.data.FHRInfo
import com.daltalix.fetalheart.ADFetalHeart
import com.daltalix.fetalheart.ConnectCallback
import com.daltalix.fetalheart.line.HeadSetUnit
import com.daltalix.help.FileTools

import java.io.File

/**
 * Builds on BaseVMActivity with the generated view binding and FetalHeartViewModel, and handles
 * taps on the start, stop and fetal movement buttons itself through onClick.
 */
open class WireHeartMonitorActivity :
    BaseVMActivity<ActivityEarlyHeartMonitorBinding, FetalHeartViewModel>(
        ActivityEarlyHeartMonitorBinding::inflate
    ), View.OnClickListener {

    /**
     * Read from the launching intent in initData; userId is written into every saved or uploaded
     * MonitorData, and token is passed on to the detail screen.
     */
    private var token: String? = null
    private var userId: String? = null
    /**
     * Copied from mBtDevice?.address when a connection succeeds, so it stays null whenever
     * mBtDevice is null at that moment.
     */
    private var oldMac: String? = null

    private var type: String? = null
    private var langDict: String? = null
    /**
     * Taken from the intent extra "week", or -1 when the extra is missing; its only use here is
     * being forwarded to FindHeartFragment.
     */
    private var week = -1
    /**
     * Device handle set in initFetalHeart; onDataRead, onStartClick and fetalMoveAnother
     * dereference it with !!, so it must be set before any of them runs.
     */
    var mADFetalHeart: ADFetalHeart? = null


    private val mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    /**
     * Most recent sample from the service; refreshText reads fhr, toco and the automatic movement
     * total from it.
     */
    private var mFhrData: FHRInfo? = null
    /**
     * Last positive heart rate shown. It lets a single zero reading keep showing the previous
     * value, and it decides whether the "no data" text uses two or three dashes.
     */
    private var lastData = 0
    private var isDisConnect = false
    /**
     * True from onStartClick until stopRecorder or clearUi. Every counter and list in this class
     * only grows while it is set; isStart() also requires the device to report isRecording.
     */
    private var isRecord = false
    private var timeString: String? = null
    private var isConnect = false
    private var isFindDevice = false
    private var retest = false
    private var secondClick: Long = 0
    /**
     * Holds the last timer text other than "00:00", as kept by setTestTimeUi, and is stored as
     * completeTime in saved rows.
     */
    private var complete_time = "00:00"
    /**
     * State of the contraction counter in refreshText. toco_duration grows by 0.5 per sample above
     * base_value, toco_period grows by 0.5 per sample at or below it, and toco_period_temp keeps
     * the last nonzero gap when a new rise begins.
     */
    private var toco_period = 0.0
    private var toco_period_temp = 0.0
    private var toco_duration = 0.0
    /**
     * Number of rises whose duration ended inside 40..90. It is set back to 0 when the second such
     * rise follows a stored gap of 120..360.
     */
    private var toco_count = 0

    /**
     * Last automatic movement total read from getafmTotal(); refreshText compares each new total
     * against it, so only a change produces a record.
     */
    private var AutoFetal = 0


    /**
     * Manual taps and device-reported movements go into fetalList; device automatic movements go
     * into autoFetalList. Each FetalRecord holds the timer text from when it was made. The lists
     * feed the chart and are copied into fetalMove and fetalMoveAuto whenever a row is built.
     */
    private var fetalList: ArrayList<FetalRecord> = ArrayList()
    private val autoFetalList = ArrayList<FetalRecord>()

    private var fhrModel = 1
    protected var fetalMoveOnceAuto = ""
    /**
     * Set from the value byte of a 0x01 event. Automatic movement changes are recorded only while
     * it equals 1, which is also its starting value.
     */
    private var isfhrAutomatic = 1

    /**
     * Chooses stop behaviour. isRemote treats 2 as real-time remote, isNormalRemote treats 1 as
     * normal remote, and getState maps any other value to Normal; it starts at 1.
     */
    protected var testState = 1

    /**
     * 记录胎心和宫缩数据
     */
    private var fhrValues = IntArray(1)
    /**
     * Together with fhrValues, it grows by one element per recorded sample. refreshText writes
     * into the last slot and then copies to a longer array, so the final element is an unfilled
     * zero; after n samples each array holds n + 1 elements.
     */
    private var Toco = IntArray(1)

    //胎心报警
    private val upper_Limit = 160
    /**
     * The range check in refreshText uses strict comparisons, so a reading of exactly 90 or 160
     * counts as in range and resets the alarm counter.
     */
    private val lower_Limit = 90
    private val warning_Time = 12
    /**
     * Adds 0.5 for each consecutive out-of-range heart rate. alarm becomes 1 only when it exceeds
     * warning_Time (12), which takes 25 such samples in a row; the counter then starts again from
     * 0.
     */
    private var fh_duration = 0.0
    /**
     * This class sets it to 1 from refreshText and changes it otherwise only through setAlarm.
     */
    private var alarm = 0


    /**
     * 宫缩报警
     */
    private val base_value = 45
    /**
     * 最近一次胎动时间
     */
    protected var fetalMoveOnce = ""
    /**
     * 宫缩复位
     */
    private val wakeUpList = ArrayList<FetalRecord>()
    /**
     * 胎心率图
     */
    private lateinit var chartView: PrematureFHRAndTocoScrollLineView

    /**
     * 胎心数据
     */
    private val FetalheartList = ArrayList<Int>()

    /**
     * Raw heart and toco values, appended once per recorded sample in showData. The heart list's
     * size triggers the autosave at each multiple of 120.
     */
    private val TocoList = ArrayList<Int>()

    /**
     * 胎心为0计数
     */
    private var outtime = 0

    /**
     * 宫缩为0计数
     */
    private var tocoouttime = 0

    /**
     * 宫缩归零记录
     */
    private val contractionsReturnedZero = ArrayList<FetalRecord>()

    /**
     * State codes returned by getState and compared in changeViewState; Normal, the third code, is
     * declared further down with value 0.
     */
    private val RealTimeRemote = 2
    private val NormalRemote = 1

    /**
     * Registered on the device in initFetalHeart and detached in onDestroy, so these callbacks
     * never reach a destroyed screen through this registration.
     */
    private val mConnectCallback: ConnectCallback = object : ConnectCallback {
        override fun onConnectSuccess(device: BluetoothDevice) {
            try {
                // Enables the start button only after a connection exists, so a session cannot be
                // started before the device is connected.
                builderRecordViewByOrderType()
                hideLoading()
                isConnect = true
                oldMac = mBtDevice?.address

            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        override fun onConnectFail(b: Boolean) {
            hideLoading()
            isConnect = false


            // If a session is recording, a failed connection does not end it. The stop button
            // follows the same rule as viewCanClickDisplay, and the reconnect text and progress
            // bar are hidden.
            if (isStart()) {
                viewCanClickDisplay()
                binding.tvReconnectText.visibility = View.GONE
                binding.pbTip.visibility = View.GONE
            } else {
                // Without an active session, the partial state is discarded. A dialog then offers
                // reconnecting: confirming reruns permissionOnGranted and cancelling closes the
                // screen.
                clearUi()
                if (isStart()) {
                    val start = FetalheartBindDialog(
                        resources.getString(R.string.connection_failed),
                        getString(R.string.early_remote_ble_device_tips),
                        resources.getString(R.string.reconnect),
                        resources.getString(R.string.cancel)
                    ).apply { setFetalheartBinds(ReconnectFetalheartBind(this@WireHeartMonitorActivity)) }
                    start.show(supportFragmentManager, "fetalHeartBindDialog")
                } else {
                    val start = FetalheartBindDialog(
                        "连接失败",
                        getString(R.string.early_remote_ble_device_tips),
                        "重新连接",
                        "取消"
                    ).apply { setFetalheartBinds(CancelFetalheartBind(this@WireHeartMonitorActivity)) }
                    start.show(supportFragmentManager, "fetalHeartBindDialog")
                }

            }
        }
    }

    /**
     * Obtained in initDatabase. Every DAO call goes through ?., so while it is null, inserts,
     * lookups and updates are silently skipped.
     */
    private var monitorDataDao: MonitorDataDao? = null

    /**
     * monitorData is the record sent to the server and is first created in initDatabase.
     * monitorDatas is the local snapshot rebuilt by setLocalDate, and upLoadMonitorData is the
     * server's reply. All three are lateinit, so monitorDatas must be built by setLocalDate before
     * insertAll reads it.
     */
    lateinit var monitorData: MonitorData
    lateinit var monitorDatas: MonitorData
    lateinit var upLoadMonitorData: MonitorData
    private var deviceName: String? = null

    /**
     * Plain accessors for session fields follow. The nested bind classes and other screens change
     * activity state through these and through sureToStop, backActivity and permissionOnGranted.
     */
    fun getMonitorUserId(): String? {
        return userId
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun getToken(): String? {
        return token
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun getType(): String? {
        return type
    }

    fun setType(type: String?) {
        this.type = type
    }

    fun getLangDict(): String? {
        return langDict
    }

    fun setLangDict(langDict: String?) {
        this.langDict = langDict
    }

    fun getWeek(): Int {
        return week
    }

    fun setWeek(week: Int) {
        this.week = week
    }

    fun getMBluetoothAdapter(): BluetoothAdapter? {
        return mBluetoothAdapter
    }

    fun getOldMac(): String? {
        return oldMac
    }

    fun setOldMac(oldMac: String?) {
        this.oldMac = oldMac
    }

    fun isRecord(): Boolean {
        return isRecord
    }

    fun setRecord(record: Boolean) {
        isRecord = record
    }

    fun getAutoFetal(): Int {
        return AutoFetal
    }

    fun setAutomatic(automatic: Int) {
        isAutomatic = automatic
    }

    fun isAutomatic(): Int {
        return isAutomatic
    }

    fun setAutoFetal(autoFetal: Int) {
        AutoFetal = autoFetal
    }

    private var isAutomatic = 0

    fun getAlarm(): Int {
        return alarm
    }

    fun setAlarm(alarm: Int) {
        this.alarm = alarm
    }

    private var startTime: Long = 0

    fun getStartTime(): Long {
        return startTime
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    private var endTime: Long = 0

    fun getEndTime(): Long {
        return endTime
    }

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }

    fun getVersionTime(): Long {
        return versionTime
    }

    fun setVersionTime(versionTime: Long) {
        this.versionTime = versionTime
    }

    private var versionTime: Long = 0


    fun getEndOfMonitoring(): Long {
        return endOfMonitoring
    }

    fun setEndOfMonitoring(monitoring: Long) {
        endOfMonitoring = monitoring
    }

    private var endOfMonitoring: Long = 0
    private var testCount = 0
    /**
     * Exit codes read by sureToStop: values of 1 or more stop and keep the recording, values of -1
     * or less stop and delete it, and EXIT_STATE_IDLE (0) stops nothing.
     */
    private val EXIT_STATE_SAVE_UPLOAD = 1
    private val EXIT_STATE_DELETE = -1
    private val EXIT_STATE_DELETE_AND_FINISH = -2
    private var EXIT_STATE_IDLE = 0
    private var exitState = 0

    fun getEXIT_STATE_SAVE_UPLOAD(): Int {
        return EXIT_STATE_SAVE_UPLOAD
    }

    fun getEXIT_STATE_DELETE(): Int {
        return EXIT_STATE_DELETE
    }

    fun getEXIT_STATE_DELETE_AND_FINISH(): Int {
        return EXIT_STATE_DELETE_AND_FINISH
    }

    fun getEXIT_STATE_IDLE(): Int {
        return EXIT_STATE_IDLE
    }

    /**
     * 是否录音中
     */
    fun isRecording(): Boolean {
        return isRecording
    }

    fun setRecording(recording: Boolean) {
        isRecording = recording
    }

    private var isRecording = false

    fun getDeviceName(): String? {
        return deviceName
    }

    fun setDeviceName(deviceName: String?) {
        this.deviceName = deviceName
    }

    fun getRealTimeRemote(): Int {
        return RealTimeRemote
    }

    fun getNormalRemote(): Int {
        return NormalRemote
    }

    fun getNormal(): Int {
        return Normal
    }

    private val Normal = 0
    private var db: AppDatabase? = null

    private var remarksString: String = ""

    /**
     * Set once the automatic find-heart prompt in onDataRead has been posted. Nothing in this
     * class clears it, so that automatic prompt appears at most once per screen instance, while
     * the top-bar button can still open the dialog at any time.
     */
    private var showFindHeartDialog = false


    fun getDb(): AppDatabase? {
        return db
    }

    fun setDb(db: AppDatabase?) {
        this.db = db
    }

    fun getMonitorDataDao(): MonitorDataDao? {
        return monitorDataDao
    }

    fun setMonitorDataDao(monitorDataDao: MonitorDataDao?) {
        this.monitorDataDao = monitorDataDao
    }

    fun isFirstSave(): Boolean {
        return isFirstSave
    }

    fun setFirstSave(firstSave: Boolean) {
        isFirstSave = firstSave
    }

    private var file: File? = null

    fun getFile(): File? {
        return file
    }

    fun setFile(files: File?) {
        file = files
    }

    fun getStatus(): Int {
        return status
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    private var status = 1
    private var orderId: String? = null
    fun getOrderId(): String? {
        return orderId
    }

    fun setOrderId(orderIds: String?) {
        orderId = orderIds
    }

    fun getEquipmentName(): String {
        return equipmentName
    }

    fun setEquipmentName(equipmentName: String) {
        this.equipmentName = equipmentName
    }

    fun getEquipmentType(): Int {
        return equipmentType
    }

    fun setEquipmentType(equipmentType: Int) {
        this.equipmentType = equipmentType
    }

    private var orderType: Int? = null

    fun getOrderType(): Int? {
        return orderType
    }

    fun setOrderType(orderType: Int?) {
        this.orderType = orderType
    }

    fun getRemarksString(): String {
        return remarksString
    }

    fun setRemarksString(remarksString: String) {
        this.remarksString = remarksString
    }

    fun getBeginTime(): Long {
        return beginTime
    }

    fun setBeginTime(beginTime: Long) {
        this.beginTime = beginTime
    }

    fun getIndex(): Int {
        return index
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    fun getList(): MutableList<BluetoothDevice> {
        return list
    }

    fun setList(list: MutableList<BluetoothDevice>) {
        this.list = list
    }

    fun isConnect(): Boolean {
        return isConnect
    }

    fun setConnect(connect: Boolean) {
        isConnect = connect
    }

    fun getFhrNullDataTime(): Int {
        return fhrNullDataTime
    }

    fun setFhrNullDataTime(fhrNullDataTime: Int) {
        this.fhrNullDataTime = fhrNullDataTime
    }

    /**
     * Counts consecutive recorded samples without a positive heart rate. It drives the find-heart
     * prompt at 10 and the interruption dialog at 30, and is reset by a positive reading, by the
     * i_see button and by every stop path.
     */
    private var fhrNullDataTime = 0
    fun getSecondClick(): Long {
        return secondClick
    }

    fun setSecondClick(secondClick: Long) {
        this.secondClick = secondClick
    }

    private var equipmentType: Int = 0

    private var equipmentName: String = ""
    fun isAbnormalExit(): Boolean {
        return isAbnormalExit
    }

    fun setAbnormalExit(abnormalExit: Boolean) {
        isAbnormalExit = abnormalExit
    }

    private var beginTime: Long = 0

    private var isAbnormalExit = false

    private var bluetoothDeviceDialog: SelectBluetoothDeviceDialog? = null

    @JvmField
    var mBtDevice: BluetoothDevice? = null

    private var mFhrFileName: String? = null
    private var mFinishFilePath: String? = null

    /**
     * Chooses insert or update: the first save of a session inserts monitorDatas, and later saves
     * look up the row by startTime and update it. This lets autosaves and the final save share one
     * row.
     */
    private var isFirstSave = true

    private val REQUEST_CODE_OPEN_GPS = 1
    private val MONITOR_REQUEST_ENABLE_BT = 2

    private var index = -1
    private var list: MutableList<BluetoothDevice> = ArrayList()

    /**
     * Sets up the screen. Two steps depend on order: initDatabase creates monitorData before any
     * save can happen, and initChart assigns the lateinit chartView before changeViewState or any
     * sample touches it. The chart is then switched to heart rate only, with seven minutes per
     * screen.
     */
    override fun initData() {
        this.window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setTopBar()
        initDatabase()



        userId = intent.getStringExtra("userId")
        token = intent.getStringExtra("token")
        type = intent.getStringExtra("type")
        langDict = intent.getStringExtra("langDict")
        week = intent.getIntExtra("week", -1)
        MyApplication.instance.setToken(token)
        initFetalHeart()

        // Of these broadcast actions, receiverUpdate acts only on ACTION_HEADSET_PLUG; the others
        // fall into its empty else branch.
        registerReceiver(Intent.ACTION_HEADSET_PLUG, BluetoothDevice.ACTION_FOUND,
            BluetoothAdapter.ACTION_DISCOVERY_STARTED,
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
            BluetoothAdapter.ACTION_STATE_CHANGED
        )
        initChart()
        changeViewState(false)
        setupListeners()
        permissionDialog()
        secondClick = System.currentTimeMillis()

        binding.aDFetalHeartChart.setHaveToco(false)
        // chartView is fetched again here after setHaveToco, so later chart calls go to the line
        // view as it is now configured.
        this.chartView = binding.aDFetalHeartChart.getLineView()
        chartView.setOneScreenMinute(7)
        binding.llDeviceHeader.llDeviceHeader.visibility = View.GONE
    }

    /**
     * permissionOnGranted sets the same mode 1 again, and only in mode 1 does it require a
     * plugged-in headset before starting the device.
     */
    private fun initFetalHeart() {
        mADFetalHeart = ADFetalHeart.getInstance(applicationContext)
        mADFetalHeart?.setConnectCallback(mConnectCallback)
        mADFetalHeart?.setMode(1)
        initFetalHeartBlueFetalService()

    }

    /**
     * Hands the device to the shared BlueFetalService. The result callback passes a saved
     * recording path to saveRecorderFile on the UI thread, and repData passes each sample to
     * onDataRead.
     */
    private fun initFetalHeartBlueFetalService() {
        BlueFetalService.getInstance()
            .initADfetal(this@WireHeartMonitorActivity, mADFetalHeart, object : BlueFetalService.BlueFetalCallBack {
                override fun result(path: String) {
                    saveDataToNative(path)
                }

                override fun repData(info: FHRInfo, time: String) {
                    onDataRead(info, time)
                }
            })
        BlueFetalService.getInstance().initWork()
    }

    /**
     * saveRecorderFile shows a loading view and may finish the activity, so the call is moved onto
     * the UI thread with runOnUiThread.
     */
    private fun saveDataToNative(path: String) {
        runOnUiThread {
            saveRecorderFile(path)
        }
    }

    /**
     * Runs once per sample from the service, so every view change here is posted with
     * runOnUiThread. Example: with isRecord true and 30 readings of 0 in a row, the find-heart
     * prompt is posted from the 10th reading on (shown once), and on the 30th the interruption
     * dialog is posted and the counter restarts at 0.
     */
    private fun onDataRead(info: FHRInfo, time: String) {
        mFhrData = info
        if (mADFetalHeart!!.isRecording && !isInReConnect) {
            // Counts samples while the device records and no reconnect is running; showData wraps
            // it back to 0 when it reaches 6.
            timerCount++
        }
        if (isRecord) {
            if (mFhrData != null) {
                val fhr = mFhrData!!.fhr

                if (fhr > 0) {
                    fhrNullDataTime = 0
                } else {
                    fhrNullDataTime++
                    if (fhrNullDataTime >= 10) {
                        runOnUiThread {
                            if (!showFindHeartDialog) {
                                showFindHeartDialog(false)
                            }
                            showFindHeartDialog = true
                        }
                    }
                    if (fhrNullDataTime >= 30) {
                        runOnUiThread {
                            showMonitoringInterruptionDialog()
                        }
                        fhrNullDataTime = 0
                    }
                }
            } else {
                fhrNullDataTime++
                if (fhrNullDataTime >= 10) {
                    runOnUiThread {
                        if (!showFindHeartDialog) {
                            showFindHeartDialog(false)
                        }
                        showFindHeartDialog = true
                    }
                }
                // In this branch the interruption dialog is also held back during a reconnect. The
                // counter is then not reset and keeps rising until a reading arrives.
                if (fhrNullDataTime >= 30 && !isInReConnect) {
                    runOnUiThread {
                        showMonitoringInterruptionDialog()
                    }
                    fhrNullDataTime = 0
                }
            }
        }

        // refreshText does all per-sample counting as well as the display, so samples that arrive
        // during a reconnect are neither shown nor counted.
        if (mFhrData != null) {
            if (!isInReConnect) {
                runOnUiThread {
                    refreshText()
                }
            }
        }
    }

    private var internalDialog: MonitoringInterruptionDialog? = null

    fun getInternalDialog(): MonitoringInterruptionDialog? {
        return internalDialog
    }

    fun setInternalDialog(internalDialog: MonitoringInterruptionDialog?) {
        this.internalDialog = internalDialog
    }

    private fun showMonitoringInterruptionDialog() {
        try {
            if (isInReConnect) {
                return
            }
            // Stops a second copy being stacked while one is visible and not being removed.
            if (internalDialog != null && internalDialog!!.dialog != null && internalDialog!!.dialog!!.isShowing() && !internalDialog!!.isRemoving) {
                return
            }
            internalDialog = MonitoringInterruptionDialog()
            internalDialog!!.clickListener = this@WireHeartMonitorActivity
            internalDialog!!.show(supportFragmentManager, "showMonitoringInterruptionDialog")
        } catch (e: Exception) {
            internalDialog = MonitoringInterruptionDialog()
            internalDialog!!.clickListener = this@WireHeartMonitorActivity
            internalDialog!!.show(supportFragmentManager, "showMonitoringInterruptionDialog")
        }
    }

    /**
     * This one-argument form does nothing during a reconnect and passes isCancel as true.
     * showFindPrematureHeartDialog calls the two-argument form directly with false.
     */
    private fun showFindHeartDialog(showMediaPlayer: Boolean) {
        if (isInReConnect) {
            return
        }
        showFindHeartDialog(showMediaPlayer, true)
    }

    private fun showFindHeartDialog(showMediaPlayer: Boolean, isCancel: Boolean) {
        FindHeartFragment(showMediaPlayer, isCancel, week).apply {
            setFindHeartBinds(ShowFindHeartBind(isCancel))

        }.show(supportFragmentManager, "fetalHeartBindDialog")
    }

    /**
     * The back arrow goes through onBack(false), so a running session asks before closing. The
     * switch-heart icon is hidden right after being set up, and the find-heart icon opens the
     * dialog.
     */
    private fun setTopBar() {
        setTopLine(0)
        setTopTitle(R.string.early_heart_monitoring)
        setTopTitleBack(this.resources.getColor(R.color.white))
        setLeftImg { onBack(false) }
        setRightTextGone(false)



        //胎心切换
        setLeftIcons(R.mipmap.change_heart) {
            showSwitchHeartDialog()
        }
        hideChangeHeartBtn()


        //寻找胎心
        setRightIcons(R.mipmap.find_heart) {
            // The media-player flag is true only when no session is recording.
            if (isStart()) {
                showFindHeartDialog(false)
            } else {
                showFindHeartDialog(true)
            }
        }
    }

    fun hideChangeHeartBtn() {
        setLeftIconsVisibility(false)
    }


    /**
     * Confirming posts true on the SWITCH_HEART_RATE_MODE event and closes this screen; cancelling
     * changes nothing.
     */
    private fun showSwitchHeartDialog() {
        val continueSave = FetalheartBindDialog(
            getString(R.string.tips),
            getString(R.string.switch_heart),
            getString(R.string.ok),
            getString(R.string.cancel)
        )
        continueSave.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
            override fun onSubmit() {
                LiveEventBus.get<Boolean>(Constant.ActionKey.SWITCH_HEART_RATE_MODE).post(true)
                finish()
            }

            override fun onCancel() {

            }

        })
        continueSave.show(supportFragmentManager, "fetalHeartBindDialog")
    }

    private fun builderRecordViewByOrderType() {
        binding.tvStarts.visibility = View.VISIBLE
        binding.tvStarts.isEnabled = true
    }

    /**
     * 初始化数据库
     */
    private fun initDatabase() {
        monitorData = MonitorData()
        db = MonitorDataManager.initDatabase(applicationContext)
        monitorDataDao = db?.monitorDataDao()
    }

    private fun setupListeners() {
        binding.tvStarts.setOnClickListener(this)
        binding.TvFetalMove.setOnClickListener(this)
        binding.tvStop.setOnClickListener(this)
    }

    /**
     * Example: with the default testState of 1, getState returns NormalRemote, so starting hides
     * tvStop here; onStartClick shows it again right after this call. With false, both the stop
     * and fetal movement buttons are hidden.
     */
    private fun changeViewState(start: Boolean) {
        val state = getState()
        if (start) {
            setFetalMoveUi()
            if (state == Normal) {
                binding.tvStop.visibility = View.VISIBLE
            } else if (state == NormalRemote) {
                binding.tvStop.visibility = View.GONE
            } else if (state == RealTimeRemote) {

                binding.tvStop.visibility = View.VISIBLE
            }
        } else {
            binding.tvStop.visibility = View.GONE
            binding.TvFetalMove.visibility = View.GONE
        }
    }

    /**
     * Precedence is real-time remote first, then normal remote, then Normal.
     */
    private fun getState(): Int {
        var state = Normal
        if (isRemote()) {
            state = RealTimeRemote
        } else if (isNormalRemote()) {
            state = NormalRemote
        }
        return state
    }

    private var isInReConnect = false

    /**
     * In real-time remote state, the stop button appears only after the chart holds more than one
     * minute of data; in other states it appears at once.
     */
    private fun viewCanClickDisplay() {
        if (!isRemote()) {
            binding.tvStop.visibility = View.VISIBLE
        } else {
            if (chartView.isLongerThanMinute(1)) {
                binding.tvStop.visibility = View.VISIBLE
            }
        }
    }

    private fun initializationView(visibility: Int) {
        binding.linear.visibility = visibility
    }

    /**
     * Resets exitState to idle before a new session, so an earlier stop code does not carry over.
     */
    private fun prepareRecorder() {
        setExitState(EXIT_STATE_IDLE)
    }

    private fun setExitState(exitState: Int) {
        this.exitState = exitState
    }

    /**
     * Empties the chart and sets the image drawn at wake-up marks. It runs at startup and again
     * from clearScreen after a recording is deleted.
     */
    private fun initChart() {
        chartView = binding.aDFetalHeartChart.getLineView()
        chartView.clean()
        chartView.requestLayout()
        chartView.setWakeUpBitmap(R.mipmap.weak)
    }

    /**
     * 停止监测后保存数据
     */
    private fun saveRecorderFile(s: String) {
        file = File(s)
        showLoading()

        if (((chartView.getFhrData()?.size ?: 0) >= 60) && isUpload) // 有胎心数据
        {
            endOfMonitoring = System.currentTimeMillis()
            monitorData = MonitorData()
            monitorData.beginTime = startTime.toString()
            monitorData.endTime = endOfMonitoring.toString()
            monitorData.businessId = 13
            monitorData.collectionType = 2
            monitorData.equipmentName = mBtDevice?.name
            monitorData.serialNumber = mBtDevice?.name ?: ""
            monitorData.type = equipmentType.toString()
            monitorData.userId = userId
            monitorData.version = versionTime.toString()
            monitorData.audioName = ""
            monitorData.monitorType = 1
            monitorData.isLocal = 0
            monitorData.billType = orderType ?: 0
            monitorData.localFile = file?.getAbsolutePath()
            monitorData.isUpload = 0
            monitorData.descriptionField = remarksString
            val monitorDataRecord = MonitorDataRecord()
            monitorDataRecord.heartRateFirst = chartView.getFhrData()
            monitorDataRecord.uterus = chartView.getTocoData()
            monitorDataRecord.fetalMove = fetalList.toMutableList()
            monitorDataRecord.fetalMoveAuto = autoFetalList.toMutableList()
            monitorDataRecord.uterusReset = wakeUpList.toMutableList()
            monitorDataRecord.fetalArousal = contractionsReturnedZero.toMutableList()
            val datas = MonitorDatas()
            datas.data = monitorDataRecord
            monitorData.monitorData = datas
            uploadEarlyFetalFile()
        } else {
            setLocalDate()
            // Inserts on the first save; otherwise updates the row whose beginTime equals this
            // session's startTime, the same row the autosave in showData wrote.
            if (isFirstSave) {
                monitorDataDao?.insertAll(monitorDatas)
                isFirstSave = false
            } else {
                val monitorData =
                    monitorDataDao?.getByBeginTime(startTime.toString())
                monitorData?.let {
                    setLocalDates(it)
                    monitorDataDao?.updateAll(it)
                }

            }
            backActivity()
        }
    }

    /**
     * Without a local file path, the record is saved straight away. Otherwise the audio is
     * uploaded to the "monitoraudio/" folder first, and the record is saved afterwards whether or
     * not the upload succeeded.
     */
    private fun uploadEarlyFetalFile() {
        showLoading()
        if (monitorData.localFile == null) {
            saveOrUpdateEarlyFetalData()
        } else {
            UploadFileManager.instance
                .uploadFile(monitorData.localFile, object :
                    UploadFileManager.OnUploadCallback {
                    override fun onStart(filePath: String) {}
                    override fun onProgress(filePath: String, progress: Int) {}
                    override fun onComplete(
                        isSuccess: Boolean,
                        msg: String,
                        remotePath: String?
                    ) { // remotePath 就是你要传给后端的路径
                        if (isSuccess) {
                            try {
                                // On success, the remote path becomes musicUrl inside the record
                                // before saving.
                                monitorData.monitorData?.data?.musicUrl = remotePath
                                saveOrUpdateEarlyFetalData()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // On failure, a toast tells the user about the sound file, and the
                            // record is saved without a musicUrl.
                            hideLoading()
                            ToastUtils.show(R.string.fetal_sound)
                            try {
                                saveOrUpdateEarlyFetalData()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }, "monitoraudio/")
        }
    }

    private var isUpload = true

    /**
     * The outcome comes back through monitorLiveData and monitorFailLiveData, which observe
     * handles.
     */
    fun saveOrUpdateEarlyFetalData() {
        if (monitorData == null) {
            ToastUtils.show(R.string.monitoring_record)
        } else {
            mViewModel.saveOrUpdateEarlyFetalData(monitorData)
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.monitorFailLiveData.observe(this) {
            // A false value means the server save failed; the session is then kept as a local row
            // in the same way saveRecorderFile does for short sessions, and the screen closes.
            if (!it!!) {
                setLocalDate()
                if (isFirstSave) {
                    monitorDataDao?.insertAll(monitorDatas)
                    isFirstSave = false
                } else {
                    val monitorData =
                        monitorDataDao?.getByBeginTime(startTime.toString())
                    monitorData?.let {
                        setLocalDates(it)
                        monitorDataDao?.updateAll(it)
                    }
                }
                backActivity()
            }
        }

        // On a server reply, the local row for this session is updated or created, the detail
        // screen is opened with the server id, and this screen closes.
        mViewModel.monitorLiveData.observe(this) { result: MonitorData? ->
            if (result != null) {
                hideLoading()
                upLoadMonitorData = result
                // Gives the local record the server-assigned id before it is written, so the
                // stored row and the detail screen use the same id.
                monitorData.id = upLoadMonitorData.id

                val data =
                    monitorDataDao?.getByBeginTime(startTime.toString())
                if (data != null) {
                    data.id = monitorData.id
                    data.localFile = monitorData.localFile
                    // setLocalDates marks the row as local, so isLocal is set back to 0 after it
                    // to record that the server already has the data.
                    setLocalDates(data)
                    data.isLocal = 0
                    monitorDataDao?.updateAll(data)
                } else {
                    monitorDataDao?.insertAll(monitorData)
                }
                goMonitorDetailActivity(monitorData.id)
                backActivity()
            }
        }
    }

    /**
     * Handles each sample. It shows the value and adds a chart point through showData. Then, only
     * while recording, it tracks automatic movements, offers a save prompt each full minute from
     * ten minutes on, extends the raw arrays, and updates the heart-rate alarm and contraction
     * counters.
     */
    private fun refreshText() {
        Log.e("refreshText", "refreshText")
        val fhr = mFhrData!!.fhr
        showData(fhr, mFhrData!!.toco)

        if (isRecord) {
            // Automatic movements arrive as a running total from the device. Any change adds one
            // record at the current elapsed time, so a jump from 2 to 4 adds one entry. A total of
            // 0 clears both automatic lists. Only while the device's automatic recording is on.
            if (mFhrData!!.getafmTotal() != AutoFetal && isfhrAutomatic == 1) {
                AutoFetal = mFhrData!!.getafmTotal()
                if (AutoFetal == 0) {
                    autoFetalList.clear()
                    fetalMoveAutoList.clear()
                } else {
                    autoFetalList.add(FetalRecord(getTestTimeString()))
                    fetalMoveAutoList.add(FetalRecord(getTestTimeString()))
                }
                fetalMoveOnceAuto = getTestTimeString()
                // The chart receives the whole automatic list each time, not just the new record.
                val data: ArrayList<FetalRecords> = ArrayList<FetalRecords>()
                for (fetal in autoFetalList) {
                    data.add(fetal)
                }
                Log.e("refreshText", "refreshText123456")
                chartView.notifyAuto(data)
            }
            if (chartView.getFhrData() != null) {
                val fhrCount = chartView.getFhrData()?.size
                // By this code's own count of 120 chart samples per minute, the first prompt comes
                // at 1200 samples with the text for 10 minutes, then at 1320, 1440 and so on; the
                // 1199 bound only rules out smaller multiples of 120.
                if (fhrCount != null && isStart() && fhrCount >= 1199 && fhrCount % 120 == 0) {
                    moreThan10MinutesDialog(
                        resources.getString(R.string.measured)
                            + fhrCount / 120 + resources.getString(
                            R.string.minutes_elapsed
                        )
                    )
                }
            }

            // Writes the sample into the last slot before growing the array, so the zero
            // placeholder always sits at the end.
            fhrValues[fhrValues.size - 1] = mFhrData!!.fhr
            fhrValues = fhrValues.copyOf(fhrValues.size + 1)
            Toco[Toco.size - 1] = mFhrData!!.toco
            Toco = Toco.copyOf(Toco.size + 1)
            // Example: readings of 170 for 25 samples push fh_duration to 12.5, which exceeds 12,
            // so alarm becomes 1 and fh_duration starts again at 0.
            if (mFhrData!!.fhr > upper_Limit || mFhrData!!.fhr < lower_Limit) {
                fh_duration += 0.5
                if (fh_duration > warning_Time) {
                    alarm = 1
                    fh_duration = 0.0
                }
            } else {
                fh_duration = 0.0
            }


            // Example: 100 samples above 45 make toco_duration 50. The next sample at or below 45
            // finds 50 inside 40..90, counts one rise, and then resets the duration to 0 and
            // starts the gap at 0.5. When a later rise begins, that gap is copied into
            // toco_period_temp.
            if (mFhrData!!.toco > base_value) {
                toco_duration += 0.5
                if (toco_period > 0) {
                    toco_period_temp = toco_period
                }
                toco_period = 0.0
            } else {
                if (toco_duration >= 40 && toco_duration <= 90) {
                    toco_count++
                    if (toco_count == 2) {
                        if (toco_period_temp >= 120 && toco_period_temp <= 360) {
                            toco_count = 0
                            toco_period_temp = 0.0
                        }
                    }
                    toco_period = 0.0
                }
                toco_duration = 0.0
                toco_period += 0.5
            }
        }
    }

    /**
     * Confirming stops with EXIT_STATE_SAVE_UPLOAD; cancelling leaves the session running until
     * the next full minute triggers another prompt.
     */
    fun moreThan10MinutesDialog(msg: String) {
        val moreThan10Minutes: FetalheartBindDialog = FetalheartBindDialog(
            resources.getString(R.string.notifyTitle), msg, resources
                .getString(R.string.save), resources.getString(R.string.resume_recording)
        )
        moreThan10Minutes
            .setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
                override fun onSubmit() {
                    sureToStop(getEXIT_STATE_SAVE_UPLOAD())
                }

                override fun onCancel() {
                }
            })
        moreThan10Minutes.show(supportFragmentManager, "fetalheartBindDialog")
    }


    private fun isRemote(): Boolean {
        return testState == 2
    }

    private fun isNormalRemote(): Boolean {
        return testState == 1
    }

    /**
     * Reads two event frames from one buffer, at offsets 0 and 10. A frame is handled only when
     * its first byte is 0xfe and its third byte is 0x07; bytes 6 and 8 of that frame are passed on
     * as event code and value. The buffer must hold at least 19 bytes, or the index reads throw.
     */
    private fun handle300DFrames(frames: ByteArray) {
        if (frames[0] == 0xfe.toByte() && frames[2] == 0x07.toByte()) {
            handle300DEvent(frames[6], frames[8])
        }
        if (frames[10] == 0xfe.toByte() && frames[12] == 0x07.toByte()) {
            handle300DEvent(frames[16], frames[18])
        }
    }

    private fun handle300DEvent(a: Byte, b: Byte) {
        when (a.toInt()) {
            0x01 -> {
                isfhrAutomatic = b.toInt()
            }
            0x02 -> {
                fhrModel = b.toInt()
            }
            0x03 -> {
                // A device count is taken only while recording and only when it grows. A jump from
                // 2 to 5 adds a single record at the current timer text but sets the total to 5;
                // the chart and text are refreshed either way.
                if (isRecord && b > fetalTotalNumber) {
                    fetalTotalNumber = b.toInt()
                    fetalList.add(FetalRecord(getTestTimeString()))
                    fetalMoveList.add(FetalRecord(getTestTimeString()))
                    fetalMoveOnce = getTestTimeString()
                }
                setFetalMoveUi()
                val data: ArrayList<FetalRecords> = ArrayList()
                for (fetal in fetalList) {
                    data.add(fetal)
                }
                chartView.notify(data)
            }
            0x04 -> {
                // wakeUp touches the chart, so it is posted to the UI thread.
                runOnUiThread { wakeUp() }
            }
        }
    }

    /**
     * Synchronized so that concurrent calls add to wakeUpList one at a time. The chart receives
     * the full list of wake-up marks each time.
     */
    @Synchronized
    private fun wakeUp() {
        if (isRecord()) {
            wakeUpList.add(FetalRecord(getTestTimeString()))
            val data: ArrayList<FetalRecords> = ArrayList()
            for (fetal in wakeUpList) {
                data.add(fetal)
            }
            chartView.wakeUp(data)
        }
    }

    override fun receiverUpdate(intent: Intent?) {
        super.receiverUpdate(intent)
        // A headset-plug broadcast with state 0 means the headset was unplugged. onBack(true) then
        // shows the "out" variant of the stop dialog while recording, or closes the screen.
        when (intent?.action ?: return) {
            Intent.ACTION_HEADSET_PLUG ->  /** 耳机拔出  */
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        onBack(true)
                    }
                }
            else -> {
            }
        }
    }

    /**
     * True from 60 chart samples on, the same threshold used by setStatus and saveRecorderFile.
     */
    private fun getIsLongThan30second(): Boolean {
        val fhrData = chartView.fhrData
        return fhrData != null && fhrData.size > 59
    }

    /**
     * Every FetalRecord is stamped with the timer text shown on screen, not a system time, so
     * records line up with the elapsed session clock.
     */
    private fun getTestTimeString(): String {
        return binding.tvTime.text.toString()
    }

    private var fetalTotalNumber = 0
    /**
     * With clear set to true, it also drops movement totals and lists and resets the real-time
     * index and alarm count. Both forms reset testCount and redraw the time and movement text.
     */
    private fun clearData(clear: Boolean) {
        testCount = 0
        if (clear) {
            AutoFetal = 0
            fetalTotalNumber = 0
            fetalList.clear()
            autoFetalList.clear()
            fetalMoveAutoList.clear()
            clearRealTimePostIndex()
        }
        setTestTimeUi()
        setFetalMoveUi()
    }

    protected var mRealTimePostIndex = 0
    fun clearRealTimePostIndex() {
        mRealTimePostIndex = 0
        clearAlarmCount()
    }

    protected var alarmCount = 0
    private fun clearAlarmCount() {
        alarmCount = 0
    }

    private fun showData(heart: Int, toco: Int) {
        if (isRecord) {
            if (heart == 0) {
                outtime++
            } else {
                outtime = 0
            }
            if (toco == 0) {
                tocoouttime++
            } else {
                tocoouttime = 0
            }
        }
        // Example: readings 140, 0, 0 show 140, 140, "---" and chart 140, 140, 0. A single zero
        // keeps the last value, and a second zero in a row switches to the no-data text and a zero
        // point.
        val chartData = if (heart > 0) heart else 0
        if (heart == 0) {
            testCount++
            if (testCount > 1) {
                showDataAndDrawLine(0, getNoData())
            } else {
                showDataAndDrawLine(lastData, "" + lastData)
            }
        } else {
            testCount = 0
            lastData = chartData
            showDataAndDrawLine(chartData, "" + chartData)
        }
        setTestTimeUi()
        if (timerCount == 6) {
            timerCount = 0
        }

        if (isRecord) {
            FetalheartList.add(heart)
            TocoList.add(toco)

            // 每 120 个数据自动保存到本地
            if (FetalheartList.size != 0 && FetalheartList.size % 120 == 0) {
                // A storage error during autosave is printed and ignored, so sample handling
                // continues.
                try {
                    setLocalDate()
                    if (isFirstSave) {
                        monitorDataDao?.insertAll(monitorDatas)
                        isFirstSave = false
                    } else {
                        val monitorData =
                            monitorDataDao?.getByBeginTime(startTime.toString())
                        monitorData?.let {
                            setLocalDates(it)
                            monitorDataDao?.updateAll(it)
                        }

                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Builds a fresh monitorDatas snapshot of the session so far. beginTime is startTime so later
     * updates can find the row, isLocal is 1, and the movement lists are copied with toMutableList
     * so later additions do not change the snapshot.
     */
    private fun setLocalDate() {
        endTime = System.currentTimeMillis()
        monitorDatas = MonitorData()
        monitorDatas.beginTime = startTime.toString()
        monitorDatas.endTime = endTime.toString()
        monitorDatas.createTime = Tools.getTimeByYearMonthMins(endTime)
        monitorDatas.completeTime = complete_time
        monitorDatas.businessId = 13
        monitorDatas.collectionType = 2
        monitorDatas.equipmentMac = "" + (mBtDevice?.address ?: "")
        monitorDatas.equipmentName = "" + equipmentName
        monitorDatas.serialNumber = "" + (mBtDevice?.name ?: "")
        monitorDatas.type = "" + equipmentType.toString()
        monitorDatas.userId = userId
        monitorDatas.version = "" + versionTime.toString()
        monitorDatas.audioName = ""
        monitorDatas.isLocal = 1
        monitorDatas.localFile = file?.absolutePath
        monitorDatas.isUpload = 0
        monitorDatas.monitorType = 1
        monitorDatas.orderId = orderId
        monitorDatas.billType = orderType ?: 0
        monitorDatas.descriptionField = remarksString
        val monitorDataRecord = MonitorDataRecord()
        monitorDataRecord.heartRateFirst = chartView.getFhrData()
        monitorDataRecord.uterus = chartView.getTocoData()
        monitorDataRecord.fetalMove = fetalList.toMutableList()
        monitorDataRecord.fetalMoveAuto = autoFetalList.toMutableList()
        monitorDataRecord.uterusReset = wakeUpList.toMutableList()
        monitorDataRecord.fetalArousal = contractionsReturnedZero.toMutableList()
        val datas = MonitorDatas()
        datas.data = monitorDataRecord
        monitorDatas.monitorData = datas
    }

    /**
     * Three dashes when the last shown value had three digits (100 or more), otherwise two.
     */
    private fun getNoData(): String {
        return if (lastData >= 100) "---" else "--"
    }

    /**
     * The text is always updated, but a chart point is added only while isStart() holds, so the
     * chart covers recording time only.
     */
    private fun showDataAndDrawLine(chartData: Int, showingText: String) {
        runOnUiThread { setHeartRateUi(showingText) }
        if (isStart()) {
            chartView.addData(chartData, -1)
        }
    }


    private fun setHeartRateUi(str: String) {
        binding.fetalHeartRate.text = str
        if (isStart()) {
            binding.fetalHeartRate.setTextColor(resources.getColor(R.color.color_333333))
            binding.tvFetalHeartMark.setTextColor(resources.getColor(R.color.color_333333))
        } else {
            binding.fetalHeartRate.setTextColor(resources.getColor(R.color.color_cccccc))
            binding.tvFetalHeartMark.setTextColor(resources.getColor(R.color.color_cccccc))
        }
    }

    private var timerCount = 0


    /**
     * complete_time is replaced only by a timer text other than "00:00", so a timer reset does not
     * wipe the last completion time.
     */
    private fun setTestTimeUi() {
        runOnUiThread {
            if (BlueFetalService.getInstance().timeCreater?.timeString != "00:00") {
                BlueFetalService.getInstance().timeCreater?.timeString?.let { complete_time = it }
            }
            binding.tvTime.text = BlueFetalService.getInstance().timeCreater?.timeString
            if (isStart()) {
                binding.tvTime.setTextColor(resources.getColor(R.color.text_FD77AA))
            } else {
                binding.tvTime.setTextColor(resources.getColor(R.color.text_color_black_666666))
            }
        }

    }

    private fun setFetalMoveUi() {
        binding.fetalMovements.text = fetalTotalNumber.toString()
        if (isStart()) {
            binding.fetalMovements.setTextColor(resources.getColor(R.color.color_333333))
            binding.tvMark.setTextColor(resources.getColor(R.color.color_333333))
        } else {
            binding.fetalMovements.setTextColor(resources.getColor(R.color.color_cccccc))
            binding.tvMark.setTextColor(resources.getColor(R.color.color_cccccc))
        }
    }

    /**
     * Requires both the activity flag and the device's own recording state.
     */
    fun isStart(): Boolean {
        return isRecord && mADFetalHeart?.isRecording == true
    }


    /**
     * Order matters: if external storage is not mounted, the method returns after startTime and
     * the timer text were already reset but before isRecord is set. Otherwise lists are cleared
     * before buttons appear, and the device gets the sound file path before startRecording is
     * called with the notification.
     */
    private fun onStartClick() {
        startTime = System.currentTimeMillis()
        versionTime = System.currentTimeMillis()
        binding.linearDate.visibility = View.VISIBLE
        initTestTime()
        val soundFile =
            File(FileTools.getVoicePath(), "" + System.currentTimeMillis())
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
            ToastUtils.show(R.string.memory_card)
            return
        }

        isRecord = true
        prepareRecorder()
        clearData(true)
        changeViewState(true)
        mADFetalHeart!!.setFile(soundFile.absolutePath)
        val nCompat: Notification = sendNotification()!!
        mADFetalHeart!!.startRecording(nCompat)
        binding.tvStop.visibility = View.VISIBLE
        binding.TvFetalMove.visibility = View.VISIBLE
        BlueFetalService.getInstance().startRecord()
    }

    /**
     * Tapping the notification reopens this activity through an immutable PendingIntent with
     * request code 1.
     */
    private fun sendNotification(): Notification? {
        val channelName = resources.getString(R.string.fetal_heart_rate)
        val time = 111
        val intent =
            Intent(this@WireHeartMonitorActivity, WireHeartMonitorActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this@WireHeartMonitorActivity,
            1,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        return MyReceiver.getNotification(
            this@WireHeartMonitorActivity,
            pendingIntent,
            channelName,
            time,
            false,
            false
        )
    }

    private fun initTestTime() {
        binding.tvDate.text = Tools.getDateString()
        timeString = "00:00"
        binding.tvTime.text = "00:00"
    }

    private fun onFetalClick() {
        binding.llDeviceHeader.llDeviceHeader.visibility = View.GONE
        onStartClick()
    }


    override fun onClick(v: View) {
        when (v.id) {
            // In states 1 and 2 the stop button asks first through setStatus; in any other state
            // it saves straight away.
            R.id.tvStop -> if (isNormalRemote() || isRemote()) {
                setStatus(false)
            } else {
                showDialog()
            }
            R.id.TvFetalMove -> fetalMoveAnother()
            R.id.exit -> backActivity()
            // Only resets the empty-sample counter, which postpones the next interruption dialog
            // by another 30 empty samples.
            R.id.i_see -> fhrNullDataTime = 0
            R.id.tvStarts -> {

                binding.constraint.visibility = View.GONE
                // Clears the device's stored samples and automatic counters before starting, so a
                // new session does not pick up totals from before.
                mADFetalHeart?.getFHRInfo()?.clear()
                mADFetalHeart?.Reset()
                AutoFetal = 0
                autoFetalList.clear()
                onFetalClick()
                hideChangeHeartBtn()
            }
        }
    }

    private fun showDialog() {
        Tools.getDateTimeString()
        sureToStop(EXIT_STATE_SAVE_UPLOAD)
    }

    /**
     * In real-time remote state, isRecording is cleared first. An idle exit state stops nothing,
     * and the empty-sample counter is reset in every case.
     */
    fun sureToStop(exitState: Int) {
        setExitState(exitState)
        if (isRemote()) {
            isRecording = false
        }
        if (this.exitState >= EXIT_STATE_SAVE_UPLOAD) {
            stopRecorder()
        } else if (this.exitState <= EXIT_STATE_DELETE) {
            stopRecorder()
            deleteRecorderFile()
        }
        fhrNullDataTime = 0
    }

    /**
     * Device recording stops and isRecord turns false first, so samples still arriving are no
     * longer counted; then the service is told to stop and keep the file.
     */
    private fun stopRecorder() {
        mADFetalHeart?.stopRecording()
        isRecord = false
        clearData(false)
        wakeUpList.clear()
        fhrNullDataTime = 0
        stopRecord(true)
    }

    private fun stopRecord(saveFile: Boolean) {
        BlueFetalService.getInstance().stopRecord(saveFile)
    }

    /**
     * Does nothing when mFinishFilePath is empty. Otherwise it deletes the file if it exists and
     * resets the chart and counters.
     */
    private fun deleteRecorderFile() {
        if (TextUtils.isEmpty(mFinishFilePath)) {
            return
        }
        val file = File(mFinishFilePath!!)
        if (file.exists()) {
            file.delete()
        }
        clearScreen()
    }

    private fun clearScreen() {
        initChart()
        clearData(false)
    }

    /**
     * 胎动
     */
    private val fetalMoveList = ArrayList<FetalRecord>()
    private val fetalMoveAutoList = ArrayList<FetalRecord>()
    /**
     * The first manual tap is always recorded. A later tap is rejected with a toast when the last
     * record's isLargerFifteenSecond check against the current timer text returns false. The total
     * then follows the list size, and the device is told the new count through Movemen.
     */
    private fun fetalMoveAnother() {
        if (fetalTotalNumber == 0) {
            fetalList.add(FetalRecord(getTestTimeString()))
            fetalMoveList.add(FetalRecord(getTestTimeString()))
            fetalMoveOnce = getTestTimeString()
        } else {
            if (!fetalList[fetalTotalNumber - 1]
                    .isLargerFifteenSecond(getTestTimeString())
            ) {
                ToastUtils.show(R.string.record_one_fetal)
                return
            }
            fetalList.add(FetalRecord(getTestTimeString()))
            fetalMoveList.add(FetalRecord(getTestTimeString()))
            fetalMoveOnce = getTestTimeString()
        }
        fetalTotalNumber = fetalList.size
        val data: ArrayList<FetalRecords> = ArrayList()
        for (fetal in fetalList) {
            data.add(fetal)
        }
        chartView.notify(data)
        mADFetalHeart!!.Movemen(fetalTotalNumber)
        setFetalMoveUi()
    }


    /**
     * Any exception from finish is swallowed, so the bind classes and observers can call this
     * without guarding.
     */
    fun backActivity() {
        try {
            finish()
        } catch (_: Exception) {
        }
    }




    private fun goMonitorDetailActivity(monitorId: String?) {
        try {
            PrematureDetailActivity.start(
                this,
                token,
                monitorId
            )
        } catch (_: java.lang.Exception) {
        }
    }


    /**
     * Clears keep-screen-on, detaches the connect callback and shuts the service down. It stops
     * any session still marked as recording, empties the movement lists, and finally detaches the
     * remaining device callbacks and stops device work. Exceptions are printed so teardown never
     * crashes the app.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            this.window.clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )

            mADFetalHeart?.setConnectCallback(null)
            BlueFetalService.getInstance().onStopRead()
            BlueFetalService.getInstance().finish()
            isRecording = false
            // isRecord alone is enough, which also covers a session where the device already
            // stopped recording.
            if (isRecord || isStart()) {
                stopRecorder()
            }
            fetalList.clear()
            autoFetalList.clear()
            fetalMoveAutoList.clear()
            fetalMoveList.clear()
            mADFetalHeart?.setReConnectCallback(null)
            mADFetalHeart?.setFinishCallback(null)
            mADFetalHeart?.stopWork()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Resets to the pre-start state after a failed connection. It stops recording, clears counts
     * and wake-up marks, deletes any finished file, hides the session buttons and shows the start
     * panel again.
     */
    fun clearUi() {
        mADFetalHeart?.stopRecording()
        isRecord = false
        clearData(false)
        wakeUpList.clear()
        fhrNullDataTime = 0
        setExitState(EXIT_STATE_DELETE)
        deleteRecorderFile()
        changeViewState(false)
        binding.constraint.visibility = View.VISIBLE
    }

    /**
     * While a session is recording, the stop dialog is shown instead of closing; outheart chooses
     * the headset-removed wording.
     */
    private fun onBack(outheart: Boolean) {
        if (isStart()) {
            setStatus(outheart)
        } else {
            backActivity()
        }
    }

    override fun onBackPressed() {
        if (isStart()) ////录制中
        {
            setStatus(false)
        } else {
            backActivity()
        }
    }

    /**
     * 60 chart samples are the dividing line; example: 59 samples show the short-session dialog
     * and 60 show the longer one.
     */
    private fun setStatus(outheart: Boolean) {
        if ((chartView.getFhrData()?.size ?: 0) >= 60) {
            above30SecondDialog(outheart)
        } else {
            showLessThan30SecondDialog(outheart)
        }
    }

    /**
     * With outtime set to true, the message switches to the "out" text, the first button text
     * becomes i_see and the save text is empty.
     */
    private fun showLessThan30SecondDialog(outtime: Boolean) {
        var message: String
        var sure: String = MyApplication.instance.getString(R.string.save)
        var cannel: String = MyApplication.instance.getString(R.string.resume_recording)
        message = MyApplication.instance.getString(R.string.less_than_30_secord_data)
        if (outtime) {
            message = MyApplication.instance.getString(R.string.less_than_30_secord_data_out)
        }
        if (outtime) {
            cannel = MyApplication.instance.getString(R.string.i_see)
            sure = ""
        }
        val mBluetoothConnect: FetalheartBindDialog = FetalheartBindDialog(
            MyApplication.instance.getString(R.string.tips),
            message,
            cannel,
            sure
        )
        mBluetoothConnect.setFetalheartBinds(com.example.jumper_health_international.fetalheart.wire.monitor.Less30SecondBind(outtime, this@WireHeartMonitorActivity))
        mBluetoothConnect.show(supportFragmentManager, "fetalHeartBindDialog")
    }

    /**
     * Refreshes a stored row in place. It never sets beginTime, so the row stays findable by
     * getByBeginTime(startTime.toString()). It marks the row as local (isLocal = 1) and not uploaded.
     */
    fun setLocalDates(monitorData: MonitorData) {
        endTime = System.currentTimeMillis()
        monitorData.endTime = endTime.toString()
        monitorData.createTime = Tools.getTimeByYearMonthMins(endTime)
        monitorData.completeTime = complete_time
        monitorData.businessId = 13
        monitorData.collectionType = 2
        monitorData.equipmentMac = "" + (mBtDevice?.address ?: "")
        monitorData.equipmentName = "" + equipmentName
        monitorData.serialNumber = "" + (mBtDevice?.name ?: "")
        monitorData.type = "" + equipmentType.toString()
        monitorData.userId = userId
        monitorData.version = "" + versionTime.toString()
        monitorData.audioName = ""
        monitorData.isLocal = 1
        monitorData.localFile = file?.absolutePath
        monitorData.isUpload = 0
        monitorData.monitorType = 1
        monitorData.orderId = orderId
        monitorData.billType = orderType ?: 0
        monitorData.descriptionField = remarksString
        val monitorDataRecord = MonitorDataRecord()
        monitorDataRecord.heartRateFirst = chartView.getFhrData()
        monitorDataRecord.uterus = chartView.getTocoData()
        monitorDataRecord.fetalMove = fetalList.toMutableList()
        monitorDataRecord.fetalMoveAuto = autoFetalList.toMutableList()
        monitorDataRecord.uterusReset = wakeUpList.toMutableList()
        monitorDataRecord.fetalArousal = contractionsReturnedZero.toMutableList()
        val datas = MonitorDatas()
        datas.data = monitorDataRecord
        monitorData.monitorData = datas
    }

    /**
     * Holds the activity in a plain property. Confirming reruns permissionOnGranted and cancelling
     * closes the screen; CancelFetalheartBind below behaves the same way.
     */
    class ReconnectFetalheartBind(activity: WireHeartMonitorActivity) : FetalheartBindDialog.FetalheartBind {
        var activityRef: WireHeartMonitorActivity? = null

        init {
            activityRef = activity
        }

        override fun onSubmit() {
            activityRef?.permissionOnGranted()
        }

        override fun onCancel() {
            activityRef?.backActivity()
        }
    }

    class CancelFetalheartBind(activity: WireHeartMonitorActivity) : FetalheartBindDialog.FetalheartBind {
        var activityRef: WireHeartMonitorActivity? = null

        init {
            activityRef = activity
        }

        override fun onSubmit() {
            activityRef?.permissionOnGranted()
        }

        override fun onCancel() {
            activityRef?.backActivity()
        }
    }

    /**
     * Stores isCancel, but both callbacks do nothing, so closing the find-heart dialog leaves the
     * session as it was.
     */
    class ShowFindHeartBind(isCancel: Boolean) : FindHeartFragment.FindHeartBind {
        private var isCancel = false

        init {
            this.isCancel = isCancel
        }

        override fun onSubmit() {
        }

        override fun onCancel() {
        }
    }

    /**
     * When outtime is false, submit stops the session with EXIT_STATE_SAVE_UPLOAD; with outtime
     * true, or on cancel, nothing happens.
     */
    class LessThan30SecondBind(outtime: Boolean, activity: WireHeartMonitorActivity): FetalheartBindDialog.FetalheartBind {
        private var outtime = false
        var activityRef: WireHeartMonitorActivity? = null

        init {
            this.outtime = outtime
            activityRef = activity
        }

        override fun onSubmit() {
            if (!outtime) {
                try {
                    activityRef?.sureToStop(
                        activityRef?.EXIT_STATE_SAVE_UPLOAD!!
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onCancel() {
            if (!outtime) {
            }
        }
    }

    /**
     * Same layout as the short-session dialog, but with the above-30-second messages; with outtime
     * set to true, only the i_see button text is given.
     */
    private fun above30SecondDialog(outtime: Boolean) {
        var cannel: String = MyApplication.instance.getString(R.string.resume_recording)
        var sure: String = MyApplication.instance.getString(R.string.save)
        val title: String = MyApplication.instance.getString(R.string.tips)
        var msg: String = MyApplication.instance.getString(R.string.above_30_second_data)

        if (outtime ) {
            msg = MyApplication.instance.getString(R.string.above_30_second_data_out)
        }
        if (outtime ) {
            cannel = MyApplication.instance.getString(R.string.i_see)
            sure = ""
        }
        val mBluetoothConnect: FetalheartBindDialog = FetalheartBindDialog(
            title,
            msg, cannel, sure

        )
        mBluetoothConnect.setFetalheartBinds(com.example.jumper_health_international.fetalheart.wire.monitor.Above30SecondBind(outtime, this@WireHeartMonitorActivity))
        mBluetoothConnect.show(supportFragmentManager, "fetalHeartBindDialog")
    }

    /**
     * Without outTime, submit stops and saves while cancel closes the screen without calling
     * sureToStop. With outTime, submit only closes the screen and cancel does nothing.
     */
    class Above30SecondBind(outTime: Boolean, activity: WireHeartMonitorActivity): FetalheartBindDialog.FetalheartBind {
        private var outTime = false
        var activityRef: WireHeartMonitorActivity? = null

        init {
            this.outTime = outTime
            activityRef = activity
        }
        override fun onSubmit() {
            if (outTime) {
                activityRef?.backActivity()
            } else {
                try {
                    activityRef?.sureToStop(activityRef?.EXIT_STATE_SAVE_UPLOAD!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onCancel() {
            if (outTime) {

            } else {
                activityRef?.backActivity()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Confirming the explanation runs the runtime request in permission, declining closes the
     * screen, and onFinish goes straight to permissionOnGranted.
     */
    private fun permissionDialog() {
        val permissions = arrayOf(
            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
        )
        PermissionsUtils.checkPermissionsOpen(
            this,
            permissions,
            resources.getString(R.string.notifyTitle),
            resources.getString(R.string.order_enable_you_connect_device),
            object : PermissionsUtils.PermissionsOnClick {
                override fun onSubmit() {
                    permission()
                }

                override fun onCancel() {
                    backActivity()
                }

                override fun onFinish() {
                    permissionOnGranted()
                }
            })
    }


    /**
     * The device is started only when every requested permission is granted; a partial grant with
     * all set to false does nothing.
     */
    fun permission() {
        val permissions = arrayOf(
            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
        )
        XXPermissions.with(this)
            .permission(*permissions)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (all) {
                        permissionOnGranted()
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    // 如果 never 为 true 代表权限被永久拒绝了
                    val title: String = MyApplication.instance.getString(R.string.tips)
                    val msg: String =
                        MyApplication.instance.getString(R.string.open_external_record_permission)
                    // For a permanent denial, a dialog whose only action closes the screen is
                    // shown; otherwise a toast appears and the screen closes at once.
                    if (never) {
                        val build: FetalheartBindDialog = FetalheartBindDialog(
                            title,
                            msg, null, ""

                        )
                        build.setFetalheartBinds(PermissionDeniedBind(this@WireHeartMonitorActivity))
                        build.show(supportFragmentManager, "fetalHeartBindDialog")
                    } else {
                        ToastUtils.show(MyApplication.instance.getString(R.string.failed_permission))
                        backActivity()
                    }
                }
            })
    }

    /**
     * Confirming closes the screen; cancelling does nothing.
     */
    class PermissionDeniedBind(activity: WireHeartMonitorActivity): FetalheartBindDialog.FetalheartBind {
        var activityRef: WireHeartMonitorActivity? = null

        init {
            activityRef = activity
        }
        override fun onSubmit() {
            activityRef?.backActivity()
        }

        override fun onCancel() {

        }
    }

    /**
     * Also used as the reconnect action by the connect-failure dialogs. This no-argument
     * startRecording is separate from the notification overload that onStartClick uses.
     */
    fun permissionOnGranted(){
        mADFetalHeart?.setMode(1)
        // Without a headset, the method returns quietly and the device is not prepared or started.
        if (mADFetalHeart?.getMode() == 1 && !HeadSetUnit.checkHeadSet(this@WireHeartMonitorActivity)) {
            return
        }
        if (mADFetalHeart?.getMode() == 1) {
            isDisConnect = false
        }
        initializationView(View.VISIBLE)
        mADFetalHeart?.setSoundOn(true)
        mADFetalHeart?.prepare()
        mADFetalHeart?.startWork()
        mADFetalHeart?.startRecording()
    }


    /**
     * Uses the FIND_PREMATURE_HEART value in MMKV as a once-only flag. The first time, it stores
     * 1, shows the find-heart dialog with the media player and isCancel false, and returns true;
     * afterwards it returns false without showing anything.
     */
    private fun showFindPrematureHeartDialog(): Boolean {
        val recordWorkingStatusStartTime =
            MyApplication.instance.mmkv?.decodeInt(Constant.MMKVKey.FIND_PREMATURE_HEART, 0)
        if (recordWorkingStatusStartTime == 0) {
            MyApplication.instance.mmkv?.encode(Constant.MMKVKey.FIND_PREMATURE_HEART, 1)
            showFindHeartDialog(true, false)
            return true
        }
        return false
    }

    /**
     * Tells BaseVMActivity which view model class to create for mViewModel.
     */
    override fun viewModelClass(): Class<FetalHeartViewModel> {
        return FetalHeartViewModel::class.java
    }

}
