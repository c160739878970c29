/*
 * Runs a Bluetooth fetal heart monitoring session. It checks permissions, scans for monitors and
 * connects through ADFetalHeart. While recording, each reading from the timer callback goes onto
 * the chart, into the movement and range counters, and into the local database every 120 readings.
 * Control runs from permissionDialog to permissionOnGranted and startDiscovery, then through
 * receiverUpdate and mConnectCallback, then to onClick, which starts recording, and sureToStop,
 * which ends it; the library's finish callback hands back the audio path and recordThreadStop
 * saves or discards it. Sessions of at least 60 chart points with isUpload set also upload their
 * audio and send their record through FetalHeartViewModel, whose results are handled in observe.
 * The flags isRecord, isConnect, isInReConnect and exitState steer the timer, the scan receiver
 * and the stop path, and startTime as a string is the key that finds the session's database row.
 */
package com.example.jumper_health_international.fetalheart.early.monitor

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.databinding.ActivityEarlyHeartMonitorBinding
import com.example.jumper_health_international.fetalheart.FetalHeartViewModel
import com.example.jumper_health_international.fetalheart.base.BaseVMActivity
import com.example.jumper_health_international.fetalheart.dialog.BluetoothItemClickListener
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
import com.example.jumper_health_international.fetalheart.utils.RvUtils
import com.example.jumper_health_international.fetalheart.utils.Tools
import com.example.jumper_health_international.fetalheart.utils.TopSheetBehavior
import com.example.jumper_health_international.fetalheart.wire.monitor.BlueFetalService
import com.example.jumper_health_international.fetalheart.wire.monitor.WireHeartMonitorActivity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.daltalix.chart.detail.FetalRecords
import com.daltalix.chart.premature.PrematureFHRAndTocoScrollLineView
import com.daltalix.data.FHRInfo
import com.daltalix.fetalheart.ADFetalHeart
import com.daltalix.fetalheart.ConnectCallback
import com.daltalix.fetalheart.InterruptReConnectCallback
import com.daltalix.help.Mp3RecordTimeCreater
import com.zhy.adapter.recyclerview.CommonAdapter
import java.io.File

/**
 * Holds the whole session state in its fields. BaseVMActivity supplies binding and mViewModel, and
 * onClick handles this screen's buttons plus the rescan, exit and i_see buttons of the dialogs
 * that take this activity as clickListener.
 */
class EarlyHeartMonitorActivity :
    BaseVMActivity<ActivityEarlyHeartMonitorBinding, FetalHeartViewModel>(
        ActivityEarlyHeartMonitorBinding::inflate
    ), View.OnClickListener {
    private var behavior: TopSheetBehavior<View>? = null
    /**
     * True between the library's retry-connecting and retry-success callbacks. While it is set,
     * the timer stops counting ticks and refreshing text, and the no-data dialogs are held back.
     */
    private var isInReConnect: Boolean = false
    /**
     * Used only for startDiscovery and isDiscovering; the scan results come back as broadcasts to
     * receiverUpdate.
     */
    val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * Sized for the 20-byte responses that handle300DFrames reads as two 10-byte frames, starting
     * at offsets 0 and 10.
     */
    var data300d: ByteArray =
        ByteArray(20)
    var commonAdapter: CommonAdapter<*>? = null
    /**
     * Last elapsed-time text other than 00:00. It is saved as completeTime, so the duration is
     * kept even when the clock later reads 00:00 again.
     */
    private var complete_time: String = "00:00"
    /**
     * On-screen movement count. It is set to the device's count in handle300DEvent and to
     * fetalList.size after a manual tap.
     */
    private var fetalTotalNumber: Int = 0
    /**
     * Counts ticks only while the library is recording and no reconnect is running; showData wraps
     * it back to 0 when it reaches 6.
     */
    private var timerCount: Int = 0
    /**
     * Movement records, each stamped with the elapsed-time label shown at that moment; drawn on
     * the chart and saved as fetalMove.
     */
    private var fetalList: ArrayList<FetalRecord> = ArrayList()
    var userId: String? = null
    var token: String? = null
    var type: String? = null
    var week: Int = -1
    /**
     * Automatic movement records added by refreshText and saved as fetalMoveAuto. They are cleared
     * when the device's automatic total returns to 0.
     */
    private val autoFetalList: ArrayList<FetalRecord> = ArrayList()
    /**
     * Last automatic-movement total read from FHRInfo; any different total makes refreshText add
     * or clear records.
     */
    var AutoFetal: Int = 0
    private var fhrModel: Int = 1
    protected var fetalMoveOnceAuto: String = ""
    /**
     * Set by 300D event type 1; refreshText tracks automatic movements only while this equals 1.
     */
    private var isfhrAutomatic: Int = 1
    /**
     * 1 makes isNormalRemote true and 2 makes isRemote true. getState, the stop button and
     * viewCanClickDisplay all branch on it.
     */
    protected var testState: Int = 1
    /**
     * Grows by one slot on each recorded refreshText call. The reading goes into the last slot
     * before the copy, so the array always ends with one unfilled zero; for example, size 1
     * becomes size 2 with the reading at index 0.
     */
    private var fhr: IntArray = IntArray(1)
    private var Toco: IntArray = IntArray(1)
    /**
     * Heart-rate band of 90 to 160. refreshText counts half-units outside it, and once more than
     * warning_Time has built up it sets alarm.
     */
    private val upper_Limit: Int = 160
    private val lower_Limit: Int = 90
    private val warning_Time: Int = 12
    /**
     * Toco threshold: refreshText counts readings above 45 as contraction time and readings at or
     * below it as quiet time.
     */
    private val base_value: Int = 45
    /**
     * Half-unit accumulators for refreshText. fh_duration counts out-of-band heart time,
     * toco_duration counts time above base_value, and toco_period counts time at or below it;
     * toco_period_temp keeps the last quiet period when a rise begins.
     */
    private var fh_duration: Double = 0.0
    private var toco_duration: Double = 0.0
    private var toco_period: Double = 0.0
    private var toco_period_temp: Double = 0.0
    private var toco_count: Int = 0
    var alarm: Int = 0
    protected var mRealTimePostIndex: Int = 0
    protected var alarmCount: Int = 0
    protected var fetalMoveOnce: String = ""
    var mADFetalHeart: ADFetalHeart? = null
    var isRecording: Boolean = false
    private var showFindHeartDialog: Boolean = false
    /**
     * Chosen by sureToStop and read later by recordThreadStop when the library reports the
     * finished file. It holds one of the EXIT_STATE values.
     */
    private var exitState: Int = 0
    var isRecord: Boolean = false
    /**
     * Path of the finished audio from the library's finish callback. saveRecorderFile moves this
     * file and deleteRecorderFile removes it.
     */
    private var mFinishFilePath: String? = null
    private var mFhrFileName: String? = null
    var langDict: String? = null
    var isAbnormalExit: Boolean = false
    private var mFhrData: FHRInfo? = null
    /**
     * Consecutive ticks during recording with no FHRInfo or a heart rate of 0 or less. At 10 the
     * find-heart dialog shows; at 30 the interruption dialog shows and the count restarts.
     */
    var fhrNullDataTime: Int = 0
    private var isFindDevice: Boolean = false
    /**
     * Set by the connect and retry callbacks. While it is true, scan broadcasts are ignored so no
     * second device gets connected.
     */
    var isConnect: Boolean = false
    var bluetoothName: String? = null
    var mBtDevice: BluetoothDevice? = null
    /**
     * Assigned by initChart. Because it is lateinit, any read before initChart throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chartView: PrematureFHRAndTocoScrollLineView
    /**
     * Last positive heart rate. showData repeats it for one missing reading, and getNoData uses it
     * to choose the placeholder width.
     */
    private var lastData: Int = 0
    /**
     * Wake-up event times from 300D event type 4. They are saved as uterusReset and cleared by
     * stopRecorder.
     */
    private val wakeUpList: MutableList<FetalRecord> = ArrayList()
    /**
     * Raw readings collected while recording, zeros included. Only the size of FetalheartList is
     * read, to time the save every 120 readings.
     */
    private val FetalheartList: ArrayList<Int> = ArrayList()
    private val TocoList: ArrayList<Int> = ArrayList()

    //记录宫缩归零时间
    private val contractionsReturnedZero: ArrayList<FetalRecord> = ArrayList()
    /**
     * sureToStop compares these values by order. One or more stops and keeps the file, -1 or less
     * stops and deletes it, and 0 leaves recording running. Only recordThreadStop tells -1 apart
     * from -2.
     */
    val EXIT_STATE_SAVE_UPLOAD: Int = 1
    val EXIT_STATE_DELETE: Int = -1
    val EXIT_STATE_DELETE_AND_FINISH: Int = -2
    val EXIT_STATE_IDLE: Int = 0
    private var outtime: Int = 0
    private var tocoouttime: Int = 0
    var db: AppDatabase? = null

    //远程会诊
    val RealTimeRemote: Int = 2
    /**
     * Values returned by getState: RealTimeRemote when testState is 2, NormalRemote when it is 1,
     * and Normal otherwise. changeViewState sets the stop button's visibility from them.
     */
    val NormalRemote: Int = 1

    /**
     * True until the first insert. After that, saves look up the row by startTime and update it
     * instead of inserting.
     */
    var isFirstSave: Boolean = true

    var orderId: String? = null
    var orderType: Int? = null
    val Normal: Int = 0
    private var mp3RecordTimeCreater: Mp3RecordTimeCreater? = null
    var status: Int = 1

    //远程监护设置
    var recordingMode: Int = 1

    //胎动记录
    private val fetalMoveList: ArrayList<FetalRecord> = ArrayList()
    private val fetalMoveAutoList: ArrayList<FetalRecord> = ArrayList()
    var packageType: Int? = null
    /**
     * Request codes that onActivityResult uses to tell the GPS-settings return from the
     * enable-Bluetooth return.
     */
    private val REQUEST_CODE_OPEN_GPS: Int = 1
    private val MONITOR_REQUEST_ENABLE_BT: Int = 2

    //蓝牙设备的参数
    var equipmentMac: String = ""

    var equipmentName: String = ""

    var deviceId: String = ""

    var equipmentType: Int = 0
    var equipmentModel: String = ""

    var equipmentId: String? = null

    var commodityId: String? = ""

    var remarksString: String = ""

    var index: Int = -1
    /**
     * Devices found by the current scan, deduplicated by address. The list is handed to the picker
     * dialog and cleared on rescan.
     */
    var list: MutableList<BluetoothDevice> = ArrayList()

    /**
     * startTime and versionTime are set when recording starts. startTime becomes beginTime, the
     * value getByBeginTime uses to find the row, and endOfMonitoring and endTime are taken at each
     * save.
     */
    var beginTime: Long = 0
    var endTime: Long = 0
    var endOfMonitoring: Long = 0
    var startTime: Long = 0
    var versionTime: Long = 0

    //手机蓝牙号
    var oldMac: String? = null

    //是否绑定设备
    var isBind: Boolean = false

    /**
     * Cleared when a disconnect ends a recording of 59 points or fewer, which sends
     * saveRecorderFile down the local-only branch.
     */
    private var isUpload: Boolean = true

    var secondClick: Long = 0
    var isAutomatic: Int = 0
    private var timeString: String? = null


    /**
     * The array must hold at least 19 bytes. Each 10-byte half is taken as an event frame only
     * when its first and third bytes equal the tested values. Its bytes at offsets 6 and 8 are
     * then passed on as event type and value, and both halves can fire in one call.
     */
    private fun handle300DFrames(frames: ByteArray) {

        if (frames[0] == (-2).toByte() && frames[2] == 7.toByte()) {
            handle300DEvent(frames[6], frames[8])
        }
        if (frames[10] == (-2).toByte() && frames[12] == 7.toByte()) {
            handle300DEvent(frames[16], frames[18])
        }
    }

    /**
     * Dispatches on event type a. b is a signed byte, so any value above 127 arrives negative.
     */
    private fun handle300DEvent(a: Byte, b: Byte) {
        when (a.toInt()) {
            1 -> { //自动记录
                this.isfhrAutomatic = b.toInt()
            }

            2 -> { //12:00时标模式
                this.fhrModel = b.toInt()
            }

            // While recording, a device movement count above the on-screen total adds one record
            // stamped now and takes the device count as the new total. When not recording nothing
            // is added, but the label and chart still refresh.
            3 -> { //胎动事件
                if (isRecord) {
                    if (b > fetalTotalNumber) {
                        fetalTotalNumber = b.toInt()
                        fetalList.add(FetalRecord(getTestTimeString()))
                        fetalMoveList.add(FetalRecord(getTestTimeString()))
                        fetalMoveOnce = getTestTimeString()
                    }
                }
                setFetalMoveUi()
                // Each FetalRecord is copied into a List<FetalRecords> for chartView.notify. The
                // chart always receives the full list, not only the new record.
                val records: MutableList<FetalRecords> = ArrayList()
                for (f in fetalList) {
                    records.add(f)
                }
                chartView.notify(records)
            }

            // Posted to the UI thread; wakeUp records the event only while recording.
            4 -> { //触发宫缩胎儿唤醒
                runOnUiThread {
                    wakeUp()
                }
            }
        }
    }

    /**
     * Synchronized on the activity, so concurrent wake-up events append one at a time. The whole
     * list is redrawn on each event.
     */
    private fun wakeUp() {
        synchronized(this@EarlyHeartMonitorActivity) {
            if (isRecord) {
                wakeUpList.add(FetalRecord(getTestTimeString()))
                val records: MutableList<FetalRecords> = ArrayList()
                for (f in wakeUpList) {
                    records.add(f)
                }
                chartView.wakeUp(records)
            }
        }
    }

    /**
     * Receives the four broadcasts registered in initData. Scan events are ignored while recording
     * or connected, except discovery-finished, which always hides the scan bar first.
     */
    override fun receiverUpdate(intent: Intent?) {
        super.receiverUpdate(intent)
        when (intent?.action) {
            BluetoothDevice.ACTION_FOUND -> {
                if (!isRecord) { //非录制状态
                    if (!isConnect) { //未连接状态，处理完成事件绘制连接状态栏
                        val device =
                            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        val l_name = device?.name
                        l_name?.let { Log.e("receiverUpdate", it) }
                        // Devices without a name are skipped, and a name must contain one of the
                        // two substrings checked to count as a monitor.
                        if (!device?.name.isNullOrEmpty()) {
                            val isName = device!!.name!!.contains("SHA20") || device.name!!.contains(
                                "100S"
                            )
                            if (isName) { //筛选设备
                                var isRepetition = false
                                // Duplicates are found by address, because one scan can report the
                                // same device several times.
                                for (ds in list) {
                                    if (device.address == ds.address) {
                                        isRepetition = true
                                    }
                                }
                                if (!isRepetition) { //过滤重复数据
                                    list.add(device)
                                    // With a non-null saved name, only a device of exactly that
                                    // name is connected, at once, and no picker opens during the
                                    // scan. With no saved name, the picker opens or refreshes for
                                    // each new device.
                                    if (deviceName != null) {
                                        if (device.name == deviceName) { //与已保存的设备同名时自动连接
                                            loadConnectionBluetoothDevice()
                                            mBtDevice = device
                                            mADFetalHeart?.connect(device)
                                        }
                                    } else {
                                        showSelectBluetoothDeviceDialog()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Resets isFindDevice and shows the searching bar, but only while idle and
            // unconnected.
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                if (!isRecord) { //非录制状态
                    if (!isConnect) { //未连接状态，处理完成事件绘制连接状态栏
                        isFindDevice = false
                        loadSearchBluetoothDevice()
                    }
                }
            }

            // An empty result offers a rescan. Otherwise the picker is opened or given the list,
            // and its message asks the user to tap a device.
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                loadScanFinishBluetoothDevice()
                if (!isRecord) { //非录制状态
                    if (!isConnect) { //未连接状态
                        if (list.isEmpty()) {
                            showRescanDialog()
                        } else {
                            var dialog = bluetoothDeviceDialog
                            if (dialog == null) {
                                showSelectBluetoothDeviceDialog()
                            } else {
                                dialog.setData(list)
                                dialog.setMessageText("点击蓝牙，连接您的胎心仪")
                            }
                            bluetoothDeviceDialog?.setMessageText("扫描已完成,点击蓝牙，连接您的胎心仪")
                        }
                    }
                }
            }

            // Any change of the phone's Bluetooth state shows the searching bar, whatever the
            // recording state.
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                loadSearchBluetoothDevice()
            }

            else -> {}
        }
    }
    var deviceName:String? = ""
    var deviceAddress:String? = ""
    /**
     * The order of the setup steps matters. First the database and the saved device are loaded,
     * then the library is set up in mode 2 with its callbacks, then the broadcasts are registered,
     * then the timer and chart are set up. permissionDialog comes last and leads to the scan once
     * every check passes.
     */
    override fun initData() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setTopBar()
        initDatabase()
        deviceName = MyApplication.instance.mmkv?.decodeString(Constant.MMKVKey.HEART_NAME)
        deviceAddress = MyApplication.instance.mmkv?.decodeString(Constant.MMKVKey.HEART_ADDRESS)
        userId = intent.getStringExtra("userId")
        token = intent.getStringExtra("token")
        type = intent.getStringExtra("type")
        langDict = intent.getStringExtra("langDict")
        week = intent.getIntExtra("week", -1)
        MyApplication.instance.setToken(token)
        mADFetalHeart = ADFetalHeart.getInstance(applicationContext)
        mADFetalHeart?.setMode(2)
        mADFetalHeart?.setConnectCallback(mConnectCallback)
        mADFetalHeart?.setDevice300d { resp -> data300d = resp }
        mADFetalHeart?.setReConnectCallback(object : InterruptReConnectCallback {
            override fun onRetryConnecting() {
                binding.constraintLayoutTitle.setVisibility(View.VISIBLE)
                isInReConnect = true
                duringReconnect()
                // Returns when the chart has no data yet. With more than 8 points, the range of
                // the last 8 is passed to chartView.fix; for example, 100 points gives fix(92,
                // 100).
                if (chartView.getFhrData() == null) return
                val dataLength = if (chartView.getFhrData() != null) {
                    chartView.getFhrData()!!.size
                } else {
                    0
                }
                if (dataLength > 8) {
                    chartView.fix(dataLength - 8, dataLength)
                }
            }

            // Marks the connection as live again. It clears isInReConnect, so the timer resumes
            // counting and refreshing on its next tick.
            override fun onRetryConnectedSuccess() {
                binding.constraintLayoutTitle.setVisibility(View.GONE)
                isConnect = true
                isInReConnect = false
                binding.tvReconnectText.setText("重连成功")
                viewCanClickDisplay()
                runOnUiThread { reConnectSuccessDelay() }
            }
        })
        mADFetalHeart?.setDevice300d { resp -> handle300DFrames(resp) }
        // The library calls this with the finished audio path once recording stops. Whether the
        // file is saved or deleted, or the screen closes, is then decided by recordThreadStop from
        // exitState.
        mADFetalHeart?.setFinishCallback { path ->
            mFinishFilePath = path
            recordThreadStop()
        }

        registerReceiver(
            BluetoothDevice.ACTION_FOUND, BluetoothAdapter.ACTION_DISCOVERY_STARTED,
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED, BluetoothAdapter.ACTION_STATE_CHANGED
        )

        mp3RecordTimeCreater = Mp3RecordTimeCreater()
        // Runs on each timer tick and reads the latest FHRInfo. updateTimeWithFlag and timerCount
        // advance only while the library records and no reconnect is running.
        mp3RecordTimeCreater!!.setTimeScheduleCallBack {
            mFhrData = mADFetalHeart?.getFHRInfo()
            if (mADFetalHeart!!.isRecording() && !isInReConnect) {
                mp3RecordTimeCreater!!.updateTimeWithFlag()
                timerCount++
            }

            // Watchdog for missing data while recording. Ten empty ticks in a row show the
            // find-heart dialog, once while showFindHeartDialog is set. Thirty show the
            // interruption dialog and restart the count, so that dialog comes back every 30 empty
            // ticks.
            if (isRecord) { // 在录制状态下
                if (mFhrData != null) {
                    val fhrValue = mFhrData!!.getFhr()
                    if (fhrValue <= 0) {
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
                    } else {
                        fhrNullDataTime = 0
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
                    if (fhrNullDataTime >= 30 && !isInReConnect) {
                        runOnUiThread { showMonitoringInterruptionDialog() }
                        fhrNullDataTime = 0
                    }
                }
            }
            // Refreshing the display and the chart happens on the UI thread, and only when a
            // reading exists and no reconnect is running.
            if (mFhrData != null && !isInReConnect) { // 不是重连
                runOnUiThread { refreshText() }
            }
        }
        // initChart must run before initTimer, because the timer callback reads the lateinit
        // chartView.
        initChart()
        // Starts with the stop and movement buttons hidden until recording begins.
        changeViewState(false)
        mp3RecordTimeCreater!!.initTimer()
        // The library is prepared and started before permissions are settled. onConnectSuccess
        // calls these two again after a connect.
        mADFetalHeart?.prepare()
        mADFetalHeart?.startWork()
        setupListeners() //绑定点击事件
        permissionDialog()
        secondClick = System.currentTimeMillis() // 绑定当前时间
        binding.aDFetalHeartChart.setHaveToco(false)
        // The chart shows 7 minutes per screen, and setHaveToco(false) is set on its container.
        chartView = binding.aDFetalHeartChart.lineView
        chartView.setOneScreenMinute(7)
        initHeaderView()
    }

    // 初始化顶部栏
    private fun initHeaderView() {
        // When a device name was saved earlier, the header shows it as connecting right away,
        // since receiverUpdate connects a device of that name as soon as the scan finds it.
        if(!TextUtils.isEmpty(deviceName)) {
            binding.llDeviceHeader.llDeviceHeader.visibility = View.VISIBLE
            binding.llDeviceHeader.deviceName.text = deviceName
            binding.llDeviceHeader.deviceNow.text = "连接中"
            binding.llDeviceHeader.deviceHelp.text = "，请按照说明书测量"
            binding.llDeviceHeader.pbBle.visibility = View.GONE
        }

    }

    var internalDialog: MonitoringInterruptionDialog? = null

    // 断开 无胎心数据
    private fun showMonitoringInterruptionDialog() {
        // A new dialog is shown only when none exists, or the old one is not showing or is being
        // removed, so repeated 30-tick timeouts do not stack dialogs. An exception in these checks
        // falls back to showing a new one.
        try {

            if (isInReConnect) { return }
            if (internalDialog == null || internalDialog!!.dialog == null || !(internalDialog!!.dialog?.isShowing == true) || internalDialog!!.isRemoving) {
                internalDialog = MonitoringInterruptionDialog()
                internalDialog!!.clickListener = this
                internalDialog!!.show(supportFragmentManager, "showMonitoringInterruptionDialog")
            }
        } catch (e: Exception) {
            internalDialog = MonitoringInterruptionDialog()
            internalDialog!!.clickListener = this
            internalDialog!!.show(supportFragmentManager, "showMonitoringInterruptionDialog")
        }
    }

    // 找不到胎心弹窗
    private fun showFindHeartDialog(showMediaPlayer: Boolean) {
        // Cancelable variant used by the timer and the top-bar button. It does nothing during a
        // reconnect.
        if (isInReConnect) return
        showFindHeartDialog(showMediaPlayer, true)
    }

    // 找胎心弹窗
    private fun showFindHeartDialog(showMediaPlayer: Boolean, isCancel: Boolean) {
        // isCancel goes both to the fragment and to EarlyHeartFindHeartBind; the first-run guide
        // passes false.
        val fetalHeartBindDialog =
            FindHeartFragment(
                showMediaPlayer,
                isCancel,
                week
            )
        fetalHeartBindDialog.setFindHeartBinds(EarlyHeartFindHeartBind(isCancel, this))
        fetalHeartBindDialog.show(supportFragmentManager, "fetalHeartBindDialog")
    }

    /**
     * The left icon would switch heart mode, but hideChangeHeartBtn hides it at once. The right
     * icon opens the find-heart guide, with media only when not recording.
     */
    private fun setTopBar() {
        setTopLine(View.VISIBLE)
        setTopTitle(R.string.early_heart_monitoring)
        setTopTitleBack(resources.getColor(R.color.white))
        setLeftImg { view -> onBack() } //左边返回
        setRightTextGone(false)
        setLeftIcons(R.mipmap.change_heart) { view -> showSwitchHeartDialog() }
        hideChangeHeartBtn()
        setRightIcons(R.mipmap.find_heart) { view ->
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
     * Confirming posts true on SWITCH_HEART_RATE_MODE through LiveEventBus and closes this screen;
     * what follows is up to any observer of that key.
     */
    private fun showSwitchHeartDialog() {
        val fetalHeartBindDialog = FetalheartBindDialog(
            getString(R.string.tips),
            getString(R.string.switch_heart),
            getString(R.string.ok),
            getString(R.string.cancel)
        )
        fetalHeartBindDialog.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
            override fun onSubmit() {
                LiveEventBus.get<Boolean>(Constant.ActionKey.SWITCH_HEART_RATE_MODE).post(true)
                finish()
            }

            override fun onCancel() {
            }
        })
        fetalHeartBindDialog.show(supportFragmentManager, "fetalHeartBindDialog")
    }

    /**
     * Called on connect success, so the start button becomes visible and enabled only after a
     * device is connected.
     */
    private fun builderRecordViewByOrderType() {
        binding.tvStarts.setVisibility(View.VISIBLE)
        binding.tvStarts.setEnabled(true)
    }

    /**
     * monitorData must be set here, because saveOrUpdateEarlyFetalData and observe read that
     * lateinit field.
     */
    private fun initDatabase() {
        monitorData = MonitorData()
        db = MonitorDataManager.initDatabase(applicationContext)
        monitorDataDao = db?.monitorDataDao()
    }

    /**
     * Only these three buttons are bound here; the dialog buttons reach onClick through each
     * dialog's clickListener.
     */
    private fun setupListeners() {

        binding.tvStarts.setOnClickListener(this)
        binding.TvFetalMove.setOnClickListener(this)
        binding.tvStop.setOnClickListener(this)
    }

    // 视图可见度改变
    private fun changeViewState(started: Boolean) {
        // With started false, both the stop and movement buttons hide. With started true, only the
        // stop button's visibility depends on getState, and onStartClick then shows both buttons
        // again.
        val state: Int = getState()
        if (started) {
            setFetalMoveUi()
            if (state == Normal) { //普通录制
                binding.tvStop.setVisibility(View.VISIBLE)
            } else if (state == NormalRemote) { //普通远程录制
                binding.tvStop.setVisibility(View.GONE)
            } else if (state == RealTimeRemote) { //实时远程录制
                binding.tvStop.setVisibility(View.VISIBLE)
            }
        } else {
            binding.tvStop.setVisibility(View.GONE)
            binding.TvFetalMove.setVisibility(View.GONE)

        }


    }

    /**
     * testState 2 wins over 1; any other value gives Normal.
     */
    private fun getState(): Int {
        var state: Int = Normal
        if (this.isRemote()) {
            state = RealTimeRemote
        } else if (this.isNormalRemote()) {
            state = NormalRemote
        }
        return state
    }

    // 重连时tip文字
    private fun duringReconnect() {
        // The tip and spinner stay visible until reConnectSuccessDelay clears them, or until
        // onConnectFail hides them during recording.
        binding.tvReconnectText.setVisibility(View.VISIBLE)
        binding.tvReconnectText.setText("手机蓝牙不稳定，正在重连中...")
        binding.pbTip.setVisibility(View.VISIBLE)
    }

    // 重连成功tip文字
    fun reConnectSuccessDelay() {
        binding.tvReconnectText.setText("")
        binding.tvReconnectText.setVisibility(View.GONE)
        binding.pbTip.setVisibility(View.GONE)
    }
    private var bluetoothDeviceDialog: SelectBluetoothDeviceDialog? = null
    /**
     * Creates the picker once and afterwards only refreshes its list. Tapping a device stores its
     * name and address in MMKV, so a later launch connects to it automatically in receiverUpdate,
     * and then connects to it now.
     */
    private fun showSelectBluetoothDeviceDialog() {
        if(bluetoothDeviceDialog == null) {
            bluetoothDeviceDialog = SelectBluetoothDeviceDialog()
            bluetoothDeviceDialog!!.index = index
            bluetoothDeviceDialog!!.list = list
            bluetoothDeviceDialog!!.itemClickListener = (object :
                BluetoothItemClickListener {
                override fun itemClick(device: BluetoothDevice, position: Int) {
                    if (device != null) {
                        MyApplication.instance.mmkv?.encode(Constant.MMKVKey.HEART_NAME,device.name)
                        MyApplication.instance.mmkv?.encode(Constant.MMKVKey.HEART_ADDRESS,device.address)

                        loadConnectionBluetoothDevice()
                        mBtDevice = device
                        mADFetalHeart?.connect(device)
                    }
                }
            })
            bluetoothDeviceDialog!!.message = "胎心仪扫描中，请稍后"
            bluetoothDeviceDialog!!.setMessageText("胎心仪扫描中，请稍后")
            // Routes the picker's rescan and exit buttons to this activity's onClick.
            bluetoothDeviceDialog!!.clickListener = this
            bluetoothDeviceDialog!!.show(supportFragmentManager, "bluetoothDeviceDialog")
        } else {
            bluetoothDeviceDialog!!.refreshAdapter(list)
        }
    }

    /**
     * 蓝牙连接回调
     */
    private val mConnectCallback: ConnectCallback = object : ConnectCallback {
        // Enables the start button, records oldMac, turns sound on and marks the header as
        // connected. The library is prepared and started again unless the device name is null. Any
        // exception is printed and swallowed.
        override fun onConnectSuccess(device: BluetoothDevice) {
            try {
                builderRecordViewByOrderType()
                hideLoading()

                isConnect = true
                oldMac = mBtDevice?.address
                mADFetalHeart?.setSoundOn(true)
                ToastUtils.show("连接成功")
                initializationView(View.VISIBLE)
                binding.llDeviceHeader.llDeviceHeader.visibility = View.VISIBLE
                binding.llDeviceHeader.deviceName.text = mBtDevice?.name
                binding.llDeviceHeader.deviceNow.text = "已连接"
                binding.llDeviceHeader.deviceHelp.text = "，请按照说明书测量"
                binding.constraintLayout.setVisibility(View.GONE)
                binding.llDeviceHeader.pbBle.visibility = View.GONE
                if (mBtDevice?.name==null) return
                mADFetalHeart?.prepare()
                mADFetalHeart?.startWork()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // During recording, the captured data is kept and the disconnect dialog offers to save it.
        // Otherwise clearUi ends and discards the session, and a retry dialog follows.
        override fun onConnectFail(isline: Boolean) {
            hideLoading()
            isConnect = false
            //是否录制判断
            if (isStart()) { // 录制状态下的断开
                viewCanClickDisplay()
                binding.tvReconnectText.setVisibility(View.GONE)
                binding.pbTip.setVisibility(View.GONE)
                getWebPhoneTip()
            } else {
                clearUi()
                val fetalHeartBindDialog: FetalheartBindDialog
                if (isStart()) { // 在记录状态下
                    fetalHeartBindDialog = FetalheartBindDialog(
                        "连接失败",
                        getString(R.string.early_remote_ble_device_tips),
                        "重新连接",
                        "取消"
                    )
                    fetalHeartBindDialog.setFetalheartBinds(ConnectFailRecordingBind(this@EarlyHeartMonitorActivity))
                } else { // 在非记录状态下
                    fetalHeartBindDialog = FetalheartBindDialog(
                        "连接失败",
                        getString(R.string.early_remote_ble_device_tips),
                        "重新连接",
                        "取消"
                    )
                    fetalHeartBindDialog.setFetalheartBinds(ConnectFailBind(this@EarlyHeartMonitorActivity))
                }
                fetalHeartBindDialog.show(supportFragmentManager, "fetalHeartBindDialog")
            }
        }
    }

    /**
     * In real-time remote mode (testState 2), the stop button appears only once
     * chartView.isLongerThanMinute(1) holds.
     */
    private fun viewCanClickDisplay() {
        if (!isRemote()) {
            binding.tvStop.setVisibility(View.VISIBLE)
        } else {
            if (chartView.isLongerThanMinute(1)) {
                binding.tvStop.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Runs from the library's finish callback. SAVE_UPLOAD moves and stores the file, DELETE
     * resets on the UI thread for a new session, and DELETE_AND_FINISH closes the screen; IDLE
     * does nothing.
     */
    private fun recordThreadStop() {
        if (exitState == EXIT_STATE_SAVE_UPLOAD) {
            saveRecorderFile(getFhrFileName() + "")
        } else if (exitState == EXIT_STATE_DELETE) { // 不保存数据
            runOnUiThread({ this.afterThreadDone() })
        } else if (exitState == EXIT_STATE_DELETE_AND_FINISH) {
            backActivity()
        }
    }

    fun initializationView(isVisibility: Int) {
        binding.linear.setVisibility(isVisibility)
    }

    private fun prepareRecorder() {
        setExitState(EXIT_STATE_IDLE)
    }

    private fun setExitState(exitStates: Int) {
        exitState = exitStates
    }

    /**
     * Prepares for another recording after a discarded one. It clears the chart, counts and clock,
     * restarts the timer and returns the exit state to idle.
     */
    private fun afterThreadDone() {
        prepareRecorder()
        initChart()
        clearData(true)
        startRecorder()
        changeViewState(false)
        setExitState(EXIT_STATE_IDLE)
        retest = false
    }

    private fun startRecorder() {
        mp3RecordTimeCreater!!.initTimer()
    }

    private fun initChart() {
        chartView = binding.aDFetalHeartChart.lineView
        chartView.clean()
        chartView.requestLayout()
        chartView.setWakeUpBitmap(R.mipmap.weak)
    }


    /**
     * With no name set, a new name from Tools.getDateTimeString() is used on every call.
     */
    protected fun getFhrFileName(): String? {
        return if (TextUtils.isEmpty(mFhrFileName)) {
            Tools.getDateTimeString()
        } else mFhrFileName
    }

    protected fun setFhrFileName(fileName: String?) {
        mFhrFileName = fileName
    }

    /**
     * Moves the finished audio to voice/<fileName>.wav in the app's external files dir. If the
     * rename fails, it retries once with every colon in the path replaced by a dash. If that fails
     * too, file keeps the original path.
     */
    private fun saveRecorderFile(fileName: String) { // 自定义录音名字
        file = File(mFinishFilePath) // 录制完的文件
        val myRecAudioPath =
            getExternalFilesDir("voice")?.absolutePath + File.separator + fileName + ".wav" // 自定义存储地址
        val myRecAudioFile = File(myRecAudioPath)
        val myRecAudioDir = myRecAudioFile.parentFile //存储地址的文件夹
        if (myRecAudioDir != null && !myRecAudioDir.exists()) {
            myRecAudioFile.parentFile?.mkdirs()
        }
        if (!(file != null && file!!.renameTo(myRecAudioFile))) { // 重命名失败时将冒号替换后重试
            val newName = myRecAudioPath.replace(":", "-")
            val renamedFile = File(newName)
            if (file != null && file!!.renameTo(renamedFile)) {
                file = renamedFile
            }
        } else {
            file = myRecAudioFile
        }
        // With 60 or more chart points, the same 30-second bound as getIsLongThan30second, and
        // with isUpload set, a record is built for upload. Otherwise the session is written
        // locally and the screen closes.
        showLoading()
        if ((chartView.getFhrData()?.size ?: 0) >= 60 && isUpload) {
            endOfMonitoring = System.currentTimeMillis()
            // The upload record has isLocal 0 and, unlike setLocalDate, sets no orderId,
            // createTime or completeTime.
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
            monitorData.status = recordingMode
            monitorData.isLocal = 0
            monitorData.billType = orderType ?: 0
            monitorData.localFile = file?.absolutePath
            monitorData.isUpload = 0
            monitorData.descriptionField = remarksString
            val monitorDataRecord = MonitorDataRecord()
            monitorDataRecord.heartRateFirst = chartView.getFhrData()
            monitorDataRecord.uterus = chartView.getTocoData()
            monitorDataRecord.fetalMove = fetalList.toMutableList()
            monitorDataRecord.fetalMoveAuto = autoFetalList.toMutableList()
            monitorDataRecord.uterusReset = wakeUpList.toMutableList()
            monitorDataRecord.fetalArousal = contractionsReturnedZero.toMutableList()
            val monitorDatas = MonitorDatas()
            monitorDatas.data = monitorDataRecord
            monitorData.monitorData = monitorDatas
            uploadEarlyFetalFile()
        } else {

            // Same insert-or-update as the periodic save in showData, so a session already
            // inserted by a 120-reading save gets updated, not added twice.
            setLocalDate()

            if (isFirstSave) { //普通录制生成一条数据
                monitorDataDao?.insertAll(monitorDatas)
                isFirstSave = false
            } else {
                val data = monitorDataDao?.getByBeginTime(startTime.toString())
                if (data != null) {
                    setLocalDates(data)
                    monitorDataDao?.updateAll(data)
                }
            }
            backActivity()
        }
    }

    // 上传云端
    private fun uploadEarlyFetalFile() {
        // Without a local file, the record is sent directly. Otherwise the audio goes to
        // monitoraudio/ first; on success its remote path becomes musicUrl, and on failure the
        // record is still sent, without it. The ViewModel's answer arrives in observe.
        showLoading()
        if (monitorData.localFile == null) {
            saveOrUpdateEarlyFetalData()
        } else {
            UploadFileManager.instance.uploadFile(monitorData.localFile,
                object : UploadFileManager.OnUploadCallback {
                    override fun onStart(filePath: String) {}
                    override fun onProgress(filePath: String, progress: Int) {
                    }

                    override fun onComplete(isSuccess: Boolean, msg: String, remotePath: String?) {
                        Log.e("onComplete", "onComplete$isSuccess")
                        if (isSuccess) {
                            try {
                                monitorData.monitorData?.data?.musicUrl = remotePath
                                saveOrUpdateEarlyFetalData()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            hideLoading()
                            ToastUtils.show("胎音数据上传失败")
                            try {
                                saveOrUpdateEarlyFetalData()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }, "monitoraudio/")
        }
    }

    /**
     * 上传早筛胎心监护
     */
    fun saveOrUpdateEarlyFetalData() {
        // The result of this call comes back through monitorLiveData or monitorFailLiveData in
        // observe.
        if (monitorData == null) {
            ToastUtils.show("本地胎监记录不存在，请重新监测")
        } else {
            mViewModel.saveOrUpdateEarlyFetalData(monitorData)
        }
    }

    /**
     * Points at the saved audio once saveRecorderFile has moved it; its absolute path becomes
     * localFile in both the local and the upload record.
     */
    var file: File? = null

    /**
     * Upload payload. It is first created in initDatabase, and saveRecorderFile builds it again
     * before uploading.
     */
    lateinit var monitorData: MonitorData

    //存储本地数据库
    lateinit var monitorDatas: MonitorData

    //上传后的数据
    lateinit var upLoadMonitorData: MonitorData
    var monitorDataDao: MonitorDataDao? = null
    private var retest: Boolean = false
    /**
     * If monitorFailLiveData reports false, the session is saved locally with insert-or-update and
     * the screen closes. If monitorLiveData delivers a record, the server id is copied into the
     * local row found by startTime, or the upload payload is inserted when no row exists; then the
     * detail page opens and the screen closes.
     */
    override fun observe() {
        super.observe()
        mViewModel.monitorFailLiveData.observe(this){ success->
            if (success == false) {
                setLocalDate()
                if (isFirstSave) { //普通录制生成一条数据
                    monitorDataDao?.insertAll(monitorDatas)
                    isFirstSave = false
                } else {
                    val datas = monitorDataDao?.getByBeginTime(startTime.toString())
                    if (datas != null) {
                        setLocalDates(datas)
                        monitorDataDao?.updateAll(datas)
                    }
                }
                backActivity()
            }
        }
        mViewModel.monitorLiveData.observe(this) { datas ->
            if (datas==null) return@observe
            hideLoading()
            upLoadMonitorData = datas
            // The server-assigned id replaces the payload's id, so the local row and the detail
            // page refer to the uploaded record.
            monitorData.id = upLoadMonitorData.id
            val data = monitorDataDao?.getByBeginTime(startTime.toString())

            if (data != null) {
                data.id = monitorData.id
                data.localFile = monitorData.localFile
                setLocalDates(data)
                // Set after setLocalDates, which writes 1, so the stored row ends up marked as not
                // local.
                data.isLocal = 0
                monitorDataDao?.updateAll(data)
            } else {
                monitorDataDao?.insertAll(monitorData)
            }
            goMonitorDetailActivity(monitorData.id)
            backActivity()
        }
    }

    /**
     * Called on the UI thread for each tick that has a reading. The display always updates;
     * everything after the isRecord check runs only while recording: automatic movements, the
     * long-session prompt, the reading arrays and the range counters.
     */
    private fun refreshText() {
        val fhrValue = mFhrData!!.getFhr()
        val tocoValue = mFhrData!!.getToco()
        showData(fhrValue, tocoValue)
        if (!isRecord) return
        val afmTotal = mFhrData!!.getafmTotal()
        // A change in the device's automatic movement total adds one record, and a total of 0
        // clears both auto lists. This happens only while the device's automatic recording is on.
        if (afmTotal != AutoFetal) { // 存在新增胎动
            if (isfhrAutomatic == 1) {
                AutoFetal = mFhrData!!.getafmTotal()
                if (AutoFetal == 0) {
                    autoFetalList.clear()
                    fetalMoveAutoList.clear()
                } else {
                    autoFetalList.add(FetalRecord(getTestTimeString()))
                    fetalMoveAutoList.add(FetalRecord(getTestTimeString()))

                }
                fetalMoveOnceAuto = getTestTimeString()

                val records: MutableList<FetalRecords> = ArrayList()
                for (f in autoFetalList) {
                    records.add(f)
                }
                chartView.notifyAuto(records)
            }
        }
        if (chartView.getFhrData() != null) {
            val dataLength = chartView.getFhrData()!!.size
            // The first prompt comes at 1200 points, because 1199 is not a multiple of 120, and
            // shows 1200 / 120 = 10. It repeats at every further 120 points: 11 at 1320, 12 at
            // 1440.
            if (isStart() && dataLength >= 60 * 20 - 1 && dataLength % (60 * 2) == 0) {
                moreThan10MinutesDialog("  您已测量" + dataLength / 120 + " 分钟了，已超出必要的测量时间。")
            }
        }
        fhr[fhr.size - 1] = mFhrData!!.getFhr()
        fhr = fhr.copyOf(fhr.size + 1)
        Toco[Toco.size - 1] = mFhrData!!.getToco()
        Toco = Toco.copyOf(Toco.size + 1)
        // Each reading above 160 or below 90 adds 0.5. After 25 in a row the total is 12.5, which
        // exceeds warning_Time, so alarm becomes 1 and the count starts over. Any in-band reading
        // resets it.
        if (mFhrData!!.getFhr() > upper_Limit || mFhrData!!.getFhr() < lower_Limit) {
            fh_duration += 0.5
            if (fh_duration > warning_Time) {
                alarm = 1
                fh_duration = 0.0
            }
        } else
            fh_duration = 0.0


        // Above 45, contraction time builds up and the quiet period that just ended moves to
        // toco_period_temp. At or below 45, a contraction of 40 to 90 is counted (for example, 100
        // readings above 45 give 50.0). A second counted one, after a quiet period of 120 to 360,
        // clears the pair; quiet time then builds again in steps of 0.5.
        if (mFhrData!!.getToco() > base_value) {
            toco_duration += 0.5
            if (toco_period > 0) toco_period_temp = toco_period
            toco_period = 0.0
        } else {
            if (toco_duration >= 40 && toco_duration <= 90) {
                toco_count++
                if (toco_count == 2 && toco_period_temp >= 120 && toco_period_temp <= 360) {
                    toco_count = 0
                    toco_period_temp = 0.0
                }
                toco_period = 0.0
            }
            toco_duration = 0.0
            toco_period += 0.5
        }
    }

    // 测量时间过长提示
    fun moreThan10MinutesDialog(msg: String) {
        // The first button stops the recording and saves it with upload; the second only closes
        // the dialog.
        val fetalHeartBindDialog = FetalheartBindDialog(
            "提示",
            msg,
            "保存",
            "继续录制"
        )
        fetalHeartBindDialog.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
            override fun onSubmit() {
                sureToStop(EXIT_STATE_SAVE_UPLOAD)
            }

            override fun onCancel() {
            }
        })
        fetalHeartBindDialog.show(supportFragmentManager, "fetalheartBindDialog")
    }


    /**
     * testState 2 means real-time remote; isNormalRemote below checks 1.
     */
    private fun isRemote(): Boolean {
        return testState == 2
    }

    private fun isNormalRemote(): Boolean {
        return testState == 1
    }

    private fun connectDevice(device: BluetoothDevice) {
        isConnect = true
        loadConnectionBluetoothDevice()
        mBtDevice = device
        mADFetalHeart?.connect(device)
    }

    /**
     * Shows the status bar used while scanning and connecting; the scan-finished variant hides it
     * and puts its text back.
     */
    private fun loadConnectionBluetoothDevice() {
        binding.constraintLayout.setVisibility(View.VISIBLE)
        binding.tvConnection.setText("连接中...")
    }

    private fun loadSearchBluetoothDevice() {
        binding.constraintLayout.setVisibility(View.VISIBLE)
        binding.tvConnection.setText("蓝牙搜索中...")
    }

    private fun loadScanFinishBluetoothDevice() {
        binding.constraintLayout.setVisibility(View.GONE)
        binding.tvConnection.setText("连接中...")
    }

    /*
     重新查询
     */
    private fun showRescanDialog() {
        // Shown when a scan ends with no device. Continuing starts discovery again after a delay,
        // and leaving closes the screen.
        val fetalHeartBindDialog = FetalheartBindDialog(
            "提示",
            "蓝牙搜索超时，请保证设备开机,并靠近手机",
            "继续搜索",
            "退出"
        )
        fetalHeartBindDialog.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
            override fun onSubmit() {
                reRescan()
            }

            override fun onCancel() {
                backActivity()
            }
        })
        fetalHeartBindDialog.show(supportFragmentManager, "rescanDialog")
    }

    private fun reRescan() {
        // Discovery starts 1000 ms later, posted on the root view.
        binding.root.postDelayed({ mBluetoothAdapter.startDiscovery() }, 1000)
    }


    private fun getWebPhoneTip() {
        showMonitorDeviceOut()
    }

    private fun showMonitorDeviceOut() {
        // Cancels the timer first so no more ticks run. More than 59 points lets the user
        // acknowledge, which sets isAbnormalExit and saves with upload. Fewer points: either
        // button clears isUpload and saves, so saveRecorderFile stores the session locally only.
        mp3RecordTimeCreater!!.cancelTimer()
        if (getIsLongThan30second()) { // 超过30s以上
            val fetalHeartBindDialog =
                FetalheartBindDialog(
                    "蓝牙断开",
                    "系统将为您自动保存胎心数据",
                    getString(R.string.i_see),
                    ""
                )
            fetalHeartBindDialog.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
                override fun onSubmit() {
                    isAbnormalExit = true
                    sureToStop(EXIT_STATE_SAVE_UPLOAD)
                }

                override fun onCancel() {
                }
            })
            fetalHeartBindDialog.show(supportFragmentManager, "fetalHeartBindDialog")
        } else { // 不足30s
            val fetalHeartBindDialog =
                FetalheartBindDialog(
                    "蓝牙断开",
                    "测量时间少于30s，已为您将胎心数据保存在手机本地",
                    getString(R.string.i_see),
                    ""
                )
            fetalHeartBindDialog.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
                override fun onSubmit() {
                    isUpload = false
                    sureToStop(EXIT_STATE_SAVE_UPLOAD)
                }

                override fun onCancel() {
                    isUpload = false
                    sureToStop(EXIT_STATE_SAVE_UPLOAD)
                }
            })
            fetalHeartBindDialog.show(supportFragmentManager, "fetalHeartBindDialog")
        }
    }

    /**
     * More than 59 chart points (two a second) is at least 30 seconds; the result decides which
     * disconnect dialog is shown.
     */
    private fun getIsLongThan30second(): Boolean {
        return chartView.getFhrData() != null && chartView.getFhrData()!!.size > 59
    }

    /**
     * Records are stamped with the elapsed-time label shown, such as 03:15, not with wall-clock
     * time.
     */
    private fun getTestTimeString(): String {
        return binding.tvTime.text.toString()
    }

    /**
     * testCount is always reset. With start true, the movement totals, the lists and the real-time
     * index are reset too. The timer is cleared and the labels redrawn in both cases, while
     * wakeUpList is cleared separately by stopRecorder.
     */
    private fun clearData(start: Boolean) {
        testCount = 0
        if (start) {
            AutoFetal = 0
            fetalTotalNumber = 0
            fetalList.clear()
            autoFetalList.clear()
            fetalMoveAutoList.clear()
            clearRealTimePostIndex()
        }
        mp3RecordTimeCreater!!.clear()
        setTestTimeUi()
        setFetalMoveUi()
    }

    fun clearRealTimePostIndex() {
        mRealTimePostIndex = 0
        clearAlarmCount()
    }

    private fun clearAlarmCount() {
        alarmCount = 0
    }

    private var testCount = 0


    /**
     * While recording, counts zero streaks for heart rate and toco, then chooses which value and
     * text to show.
     */
    private fun showData(heart: Int, toco: Int) {
        if (isRecord) { // 如果是在记录状态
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
        // A negative reading is clamped to 0 for drawing. It is not equal to 0, so it takes the
        // else branch, shows as 0 and becomes lastData.
        val heartData = if (heart <= 0) 0 else heart

        // One missing reading repeats the last value, so 142 stays 142. From the second missing
        // reading in a row, the chart gets 0 and the text a placeholder: --- after a last value of
        // 100 or more, -- otherwise.
        if (heart == 0) { // 没有心率
            testCount++
            if (testCount > 1) {
                showDataAndDrawLine(0, getNoData())
            } else {
                showDataAndDrawLine(lastData, lastData.toString()) // 沿用上次心率
            }
        } else {
            testCount = 0
            lastData = heartData
            showDataAndDrawLine(heartData, heartData.toString())
        }
        setTestTimeUi()
        if (timerCount == 6) {
            timerCount = 0
        }
        if (isRecord) { // 是记录状态
            FetalheartList.add(heart)
            // While recording, the session is saved to the database every 120 readings (at 120,
            // 240, ...). The first save inserts a row; later saves look that row up by startTime
            // through getByBeginTime and update it. isFirstSave keeps each session to a single row.
            TocoList.add(toco)
            if (FetalheartList.size != 0) {
                // The save falls on the 120th, 240th, and every further 120th reading, zeros
                // included.
                val index = FetalheartList.size % 120 // 每120条数据保存一次
                if (index == 0) {
                    try {
                        setLocalDate()
                        if (isFirstSave) { //普通录制生成一条数据
                            monitorDataDao?.insertAll(monitorDatas)
                            isFirstSave = false
                        } else {
                            val data =
                                monitorDataDao?.getByBeginTime(startTime.toString()) // 从本地数据库取值
                            if (data != null) {
                                setLocalDates(data)
                                monitorDataDao?.updateAll(data)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 组装本地存储的监护数据
     */
    private fun setLocalDate() {
        // Builds a new local record for the periodic and final saves. beginTime is startTime so
        // getByBeginTime can find the row later, isLocal is 1, and the event lists are copied with
        // toMutableList, so later additions leave this snapshot unchanged. A clock reading of
        // 00:00 keeps the previous complete_time.
        if (mp3RecordTimeCreater?.getTimeString() != "00:00") {
            complete_time = mp3RecordTimeCreater?.getTimeString().toString()
        }
        endTime = System.currentTimeMillis()
        monitorDatas = MonitorData()
        monitorDatas.beginTime = startTime.toString()
        monitorDatas.endTime = endTime.toString()
        monitorDatas.createTime = Tools.getTimeByYearMonthMins(endTime)
        monitorDatas.completeTime = complete_time
        monitorDatas.businessId = 13
        monitorDatas.collectionType = 2
        monitorDatas.equipmentMac = mBtDevice?.address ?: ""
        monitorDatas.equipmentName = equipmentName
        monitorDatas.serialNumber = mBtDevice?.name ?: ""
        monitorDatas.type = equipmentType.toString()
        monitorDatas.userId = userId
        monitorDatas.version = versionTime.toString()
        monitorDatas.audioName = ""
        monitorDatas.isLocal = 1
        monitorDatas.localFile = file?.absolutePath
        monitorDatas.isUpload = 0
        monitorDatas.monitorType = 1
        monitorDatas.status = recordingMode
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
     * The placeholder width follows lastData: --- when it had three digits, -- otherwise,
     * including when it is still 0.
     */
    private fun getNoData(): String {
        return if (lastData >= 100) {
            "---"
        } else "--"

    }

    /**
     * The text always updates, but a chart point is added only while isStart(). Devices whose name
     * contains either of the two substrings pass -1 as toco; any other device passes the reading's
     * toco.
     */
    private fun showDataAndDrawLine(chartData: Int, showDataText: String) {
        runOnUiThread { setHeartRateUi(showDataText) }
        if (isStart()) {
            val isSHA = mBtDevice?.name?.contains("SHA20") == true
            val is100S = mBtDevice?.name?.contains("100S") == true
            if (isSHA || is100S) {
                chartView.addData(chartData, -1)
            } else {
                chartView.addData(chartData, mFhrData!!.getToco())
            }
        }
    }

    /**
     * Dark text while recording, grey otherwise.
     */
    private fun setHeartRateUi(text: String) {
        binding.fetalHeartRate.setText(text)
        if (isStart()) {
            binding.fetalHeartRate.setTextColor(resources.getColor(R.color.color_333333))
            binding.tvFetalHeartMark.setTextColor(resources.getColor(R.color.color_333333))
        } else {
            binding.fetalHeartRate.setTextColor(resources.getColor(R.color.color_cccccc))
            binding.tvFetalHeartMark.setTextColor(resources.getColor(R.color.color_cccccc))
        }
    }


    /**
     * Runs through runOnUiThread, so it can be called from any thread. It stores the clock text in
     * complete_time unless the clock reads 00:00, then colours it by recording state.
     */
    private fun setTestTimeUi() {
        runOnUiThread {
            if (mp3RecordTimeCreater!!.getTimeString() != "00:00") {
                complete_time = mp3RecordTimeCreater!!.getTimeString()
            }
            binding.tvTime.text = mp3RecordTimeCreater!!.getTimeString()
            if (isStart()) { // 如果在记录数据
                binding.tvTime.setTextColor(resources.getColor(R.color.text_FD77AA))
            } else {
                binding.tvTime.setTextColor(resources.getColor(R.color.text_color_black_666666))
            }
        }
    }

    /**
     * Shows fetalTotalNumber, dark while recording and grey otherwise.
     */
    private fun setFetalMoveUi() {
        binding.fetalMovements.setText(fetalTotalNumber.toString())
        if (isStart()) {
            binding.fetalMovements.setTextColor(resources.getColor(R.color.color_333333))
            binding.tvMark.setTextColor(resources.getColor(R.color.color_333333))
        } else {
            binding.fetalMovements.setTextColor(resources.getColor(R.color.color_cccccc))
            binding.tvMark.setTextColor(resources.getColor(R.color.color_cccccc))

        }
    }

    // 是否在记录

    fun isStart(): Boolean {
        // Needs both the activity's flag and the library's own recording state, and mADFetalHeart
        // must already be set, as initData does.
        return isRecord && mADFetalHeart!!.isRecording()
    }

    /**
     * startTime is taken first and later keys the database row. If external storage is not
     * mounted, the method returns before isRecord is set, so nothing records. Audio goes to a file
     * in the voice dir named by the current milliseconds, and recording starts with the
     * notification from sendNotification.
     */
    private fun onStartClick() {  // 开始
        startTime = System.currentTimeMillis()
        versionTime = System.currentTimeMillis()
        binding.linearDate.visibility = View.VISIBLE
        initTestTime()
        val file = File(
            getExternalFilesDir("voice")?.absolutePath + File.separator,
            System.currentTimeMillis().toString()
        )
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
            ToastUtils.show("你的内存卡当前不可用，请确认可用后再尝试")
            return
        }
        isRecord = true
        prepareRecorder()
        clearData(true)
        changeViewState(true)
        mADFetalHeart!!.setFile(file.absolutePath)
        mADFetalHeart!!.startRecording(sendNotification()!!)
        binding.tvStop.visibility = View.VISIBLE
        binding.TvFetalMove.visibility = View.VISIBLE
    }

    /**
     * Tapping the notification opens this activity; FLAG_IMMUTABLE is needed for PendingIntents on
     * Android 12 and later.
     */
    private fun sendNotification(): Notification? {
        return MyReceiver.getNotification(
            this@EarlyHeartMonitorActivity,
            PendingIntent.getActivity(
                this@EarlyHeartMonitorActivity, 1,
                Intent(
                    this@EarlyHeartMonitorActivity,
                    EarlyHeartMonitorActivity::class.java
                ), PendingIntent.FLAG_IMMUTABLE
            ), "正在进行胎心监护", 111, false, false
        )
    }

    private fun onFetalClick() {
        binding.llDeviceHeader.llDeviceHeader.visibility = View.GONE
        onStartClick()
    }
    /**
     * Handles this screen's buttons and also rescan, exit and i_see from the dialogs that take
     * this activity as clickListener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvStarts -> {
                Log.e("onClick", "onClick")
                // Clears the library's FHRInfo and resets it, and zeroes the automatic total, so
                // readings and totals from before the start do not carry into the new session.
                binding.constraint.setVisibility(View.GONE)
                recordingMode = 2
                mADFetalHeart?.getFHRInfo()?.clear()
                mADFetalHeart?.Reset()
                AutoFetal = 0
                autoFetalList.clear()
                onFetalClick()
                hideChangeHeartBtn()
            }

            R.id.exit -> {
                backActivity()
            }

            // With testState at its initial 1, isNormalRemote is true, so stop goes through
            // setStatus's confirmation; only another testState takes showDialog's immediate save.
            R.id.tvStop -> if (isNormalRemote() || isRemote()) {
                setStatus()
            } else {
                showDialog()
            }
            R.id.TvFetalMove -> {
                fetalMoveAnother()
            }
            // Starts discovery and empties the found list, so devices seen again are accepted
            // again by the duplicate check.
            R.id.rescan -> {
                mBluetoothAdapter.startDiscovery()
                list.clear()
                bluetoothDeviceDialog?.setData(list)
                bluetoothDeviceDialog?.setMessageText("胎心仪扫描中，请稍后")
                bluetoothDeviceDialog?.showRescanButton(false)
            }
            R.id.i_see -> {
                // Acknowledging the interruption dialog restarts the no-data count from zero.
                fhrNullDataTime = 0
            }
        }
    }

    /**
     * Names the file by the current date-time, then stops and saves at once.
     */
    private fun showDialog() {
        setFhrFileName(Tools.getDateTimeString())
        sureToStop(EXIT_STATE_SAVE_UPLOAD)
    }

    /**
     * Only records the state and stops. For states of one or more, the audio is saved later, when
     * the library's finish callback reaches recordThreadStop. For -1 or less, deleteRecorderFile
     * runs at once on the current mFinishFilePath, and 0 leaves recording running.
     */
    private fun sureToStop(state: Int) {
        exitState = state
        if (isRemote()) {
            isRecording = false
        }
        if (exitState >= EXIT_STATE_SAVE_UPLOAD) {
            stopRecorder()
        } else {
            if (exitState <= EXIT_STATE_DELETE) {
                stopRecorder()
                deleteRecorderFile()
            }
        }
        fhrNullDataTime = 0
    }

    /**
     * isRecord turns false before the finished file arrives, so from here on the timer and the
     * receiver treat the session as over.
     */
    private fun stopRecorder() {
        mADFetalHeart?.stopRecording()
        mp3RecordTimeCreater?.cancelTimer()
        isRecord = false
        clearData(false)
        wakeUpList.clear()
        fhrNullDataTime = 0
    }

    /**
     * Does nothing when no finished path is known; otherwise it deletes the file if present and
     * resets the chart and counters.
     */
    private fun deleteRecorderFile() {
        if (TextUtils.isEmpty(mFinishFilePath)) return
        val file = File(mFinishFilePath)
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
     * Manual movement tap. The on-screen total becomes fetalList.size, and that value is sent to
     * the device with Movemen.
     */
    private fun fetalMoveAnother() { // 手动记录胎动

        // The first tap of a session is always recorded, with no 15-second check.
        if (fetalTotalNumber == 0) {
            fetalList.add(FetalRecord(getTestTimeString()))
            fetalMoveList.add(FetalRecord(getTestTimeString()))
            fetalMoveOnce = getTestTimeString()
        } else {
            // Manual taps closer than 15 s to the previous record are rejected. The latest record
            // is the list's last; a device total that rose by several added only one.
            if (!fetalList[fetalList.size - 1].isLargerFifteenSecond(getTestTimeString())) {
                ToastUtils.show("15秒记录一次胎动")
                return
            }
            fetalList.add(FetalRecord(getTestTimeString()))
            fetalMoveList.add(FetalRecord(getTestTimeString()))
            fetalMoveOnce = getTestTimeString()
        }
        fetalTotalNumber = fetalList.size

        val records: MutableList<FetalRecords> = ArrayList()
        for (f in fetalList) {
            records.add(f)
        }

        chartView.notify(records)
        mADFetalHeart!!.Movemen(fetalTotalNumber)
        setFetalMoveUi()
    }

    private fun initTestTime() {
        binding.tvDate.text = Tools.getDateString()
        timeString = "00:00"
        binding.tvTime.text = timeString
    }

    /**
     * Calls finish() and swallows any exception; the dialogs and save paths use it to close the
     * screen.
     */
    fun backActivity() {
        try {
            finish()
        } catch (e: Exception) {
        }
    }

    private fun goMonitorDetailActivity(monitorId: String?) {
        try {
            PrematureDetailActivity.start(this, token, monitorId)
        } catch (e: Exception) {
        }
    }

    /**
     * super.onDestroy runs first inside the try, so an exception in any step skips the steps after
     * it. An active recording is stopped, and the library callbacks are set to null before
     * stopWork.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            mADFetalHeart?.setConnectCallback(null)
            BlueFetalService.getInstance().onStopRead()
            BlueFetalService.getInstance().finish()
            isRecording = false
            if (isRecord || isStart()) { // 对界面销毁时
                stopRecorder()
            }
            fetalList.clear()
            autoFetalList.clear()
            fetalMoveAutoList.clear()
            fetalMoveList.clear()
            mADFetalHeart?.setReConnectCallback(null)
            mADFetalHeart?.setFinishCallback(null)
            mADFetalHeart?.setDevice300d(null)
            mADFetalHeart?.stopWork()
            // the clock started at setup ticks until here, recording or not
            mp3RecordTimeCreater?.cancelTimer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ends and discards a session after a connection failure outside recording. exitState is set
     * to DELETE before deleteRecorderFile runs, and the start prompt in binding.constraint comes
     * back.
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
        binding.constraint.setVisibility(View.VISIBLE)
    }

    // 返回按钮
    private fun onBack() {
        // While recording, back goes to setStatus's confirmation instead of leaving.
        if (isStart()) {
            setStatus()
        } else {
            backActivity()
        }
    }

    /**
     * Same choice as onBack, for the system back gesture.
     */
    override fun onBackPressed() {
        if (isStart()) {
            setStatus()
        } else {
            backActivity()
        }
    }

    /**
     * Both branches act the same apart from the message. With 60 or more chart points the
     * end-recording confirmation opens, with fewer a warning that the data stays on the phone. In
     * each dialog onCancel, the second button, stops with SAVE_UPLOAD, and onSubmit only closes
     * it.
     */
    fun setStatus() {
        val status: Int = recordingMode
        if (status == 2) {
            if ((chartView.getFhrData()?.size ?: 0) >= 60) {
                addCommonDialog()
            } else {
                val fetalHeartBindDialog = FetalheartBindDialog(
                    "提示",
                    "测量时间少于30s，结束录制后胎心数据将保存在手机本地",
                    "继续录制",
                    "保存"
                )
                fetalHeartBindDialog.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
                    override fun onCancel() {
                        sureToStop(EXIT_STATE_SAVE_UPLOAD)
                    }

                    override fun onSubmit() {
                    }
                })
                fetalHeartBindDialog.show(supportFragmentManager, "fetalheartBindDialog")
            }
        } else {
            if ((chartView.getFhrData()?.size ?: 0) >= 60) {
                addCommonDialog()
            } else {
                val fetalHeartBindDialog = FetalheartBindDialog(
                    "提示",
                    "低于30s的胎心数据保存在手机本地",
                    "继续录制",
                    "保存"
                )
                fetalHeartBindDialog.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
                    override fun onCancel() {
                        sureToStop(EXIT_STATE_SAVE_UPLOAD)
                    }

                    override fun onSubmit() {
                    }
                })
                fetalHeartBindDialog.show(supportFragmentManager, "fetalheartBindDialog")
            }
        }
    }


    /**
     * Refreshes an existing row in place for updateAll. It sets the same fields as setLocalDate
     * except beginTime, which stays as the lookup key; the parameter shadows the monitorDatas
     * field.
     */
    fun setLocalDates(monitorDatas: MonitorData) {
        if (mp3RecordTimeCreater!!.getTimeString() != "00:00") {
            complete_time = mp3RecordTimeCreater!!.getTimeString()
        }
        endTime = System.currentTimeMillis()
        monitorDatas.endTime = endTime.toString()
        monitorDatas.createTime = Tools.getTimeByYearMonthMins(endTime)
        monitorDatas.completeTime = complete_time
        monitorDatas.businessId = 13
        monitorDatas.collectionType = 2
        monitorDatas.equipmentMac = mBtDevice?.address ?: ""
        monitorDatas.equipmentName = equipmentName
        monitorDatas.serialNumber = mBtDevice?.name ?: ""
        monitorDatas.type = equipmentType.toString()
        monitorDatas.userId = userId
        monitorDatas.version = versionTime.toString()
        monitorDatas.audioName = ""
        monitorDatas.isLocal = 1
        monitorDatas.localFile = file?.absolutePath
        monitorDatas.isUpload = 0
        monitorDatas.monitorType = 1
        monitorDatas.status = recordingMode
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
     * onCancel, the second button, stops and saves; onSubmit keeps recording.
     */
    private fun addCommonDialog() {
        val fetalHeartBindDialog = FetalheartBindDialog(
            "提示",
            "确定要结束录制吗？",
            "继续录制",
            "保存"
        )
        fetalHeartBindDialog.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
            override fun onCancel() {
                sureToStop(EXIT_STATE_SAVE_UPLOAD)
            }

            override fun onSubmit() {

            }
        })
        fetalHeartBindDialog.show(supportFragmentManager, "fetalheartBindDialog")
    }



    /**
     * Coming back from the enable-Bluetooth prompt or from GPS settings reruns permissionOnGranted
     * when the condition now holds. Otherwise a refused Bluetooth prompt asks again, and GPS still
     * off closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MONITOR_REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                permissionOnGranted()
            } else {
                showOpenBluetoothDialog()
            }
        } else if (requestCode == REQUEST_CODE_OPEN_GPS) {
            Log.e("requestCode", "requestCode$requestCode")
            if (checkGPSIsOpen()) {
                permissionOnGranted()
            } else {
                finish()
            }
        }
    }


    /**
     * 判断有无存储和定位权限
     */
    private fun permissionDialog() {
        // On Android 12 (S) and later, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime
        // permissions, so they are added to the list.
        val permissions = if (isAndroid12()) arrayOf<String>(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        ) else arrayOf<String>(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        // PermissionsUtils chooses the callback: onFinish goes on to the Bluetooth checks,
        // onSubmit requests the permissions through permission(), and onCancel closes the screen.
        PermissionsUtils.checkPermissionsOpen(
            this, permissions,
            "允许示例健康访问定位和存储权限",
            "为了让您实现连接设备功能，示例健康需获取您的定位和存储权限",
            object : PermissionsUtils.PermissionsOnClick {
                override fun onFinish() {
                    permissionOnGranted()
                }

                override fun onCancel() {
                    backActivity()
                }

                override fun onSubmit() {
                    permission()
                }
            })
    }

    fun permission() {
        val permissions = if (isAndroid12()) arrayOf<String>(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        ) else arrayOf<String>(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        XXPermissions.with(this).permission(permissions).request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                // Only a full grant goes on; after a partial grant the screen stays where it is.
                if (all) {
                    permissionOnGranted()
                }
            }

            override fun onDenied(permissions: List<String>, never: Boolean) {
                // Permanent denial shows a dialog handled by EarlyHeartPermissionBind; any other
                // denial shows a toast and closes the screen.
                if (never) {
                    val fetalHeartBindDialog = FetalheartBindDialog(
                        "提示", "请开启手机存储权限才能使用胎心监护", null, ""
                    )
                    fetalHeartBindDialog.setFetalheartBinds(
                        EarlyHeartPermissionBind(
                            this@EarlyHeartMonitorActivity
                        )
                    )
                    fetalHeartBindDialog.show(supportFragmentManager, "fetalHeartBindDialog")
                } else {
                    ToastUtils.show("获取权限失败")
                    backActivity()
                }
            }
        })
    }

    private fun isAndroid12(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    /**
     * Checks run in order: BLE support, then Bluetooth on, then the GPS provider on Android 6 and
     * later. The Bluetooth and GPS dialogs lead back here through onActivityResult, and a missing
     * BLE feature only shows a toast. Once all checks pass, the scan starts unless the first-run
     * guide is shown instead.
     */
    fun permissionOnGranted() {
        if (!RvUtils.isHaveBleFeature(this)) {
            ToastUtils.show("设备不支持蓝牙4.0")
        } else if (!RvUtils.isEnabled(this)) {
            val fetalHeartBindDialog = FetalheartBindDialog(
                "提示",
                "请打开手机蓝牙",
                "确定",
                "取消"
            )
            fetalHeartBindDialog.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
                override fun onSubmit() {
                    openBluetooth(MONITOR_REQUEST_ENABLE_BT)
                }

                override fun onCancel() {
                    backActivity()
                }
            })
            fetalHeartBindDialog.show(supportFragmentManager, "fetalHeartBindDialog")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
            val fetalHeartBindDialog =
                FetalheartBindDialog(
                    getString(R.string.notifyTitle),
                    getString(R.string.gpsNotifyMsg),
                    "确定",
                    "取消"
                )
            fetalHeartBindDialog.setFetalheartBinds(object :
                FetalheartBindDialog.FetalheartBind {
                override fun onSubmit() {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, REQUEST_CODE_OPEN_GPS)
                }

                override fun onCancel() {
                    backActivity()
                }
            })
            fetalHeartBindDialog.show(supportFragmentManager, "fetalHeartBindDialog")
        } else {
            if (!showFindPrematureHeartDialog()) {
                startDiscovery()
            }
        }
    }

    /**
     * Only the GPS provider counts; network location alone returns false.
     */
    private fun checkGPSIsOpen(): Boolean {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    /**
     * First run only: sets the MMKV flag to 1, shows the guide with isCancel false and returns
     * true, so permissionOnGranted skips startDiscovery.
     */
    private fun showFindPrematureHeartDialog(): Boolean {
        val find = MyApplication.instance.mmkv?.decodeInt(Constant.MMKVKey.FIND_PREMATURE_HEART, 0)
        if (find == 0) {
            MyApplication.instance.mmkv?.encode(Constant.MMKVKey.FIND_PREMATURE_HEART, 1)
            showFindHeartDialog(true, false)
            return true
        }
        return false
    }

    /**
     * Skipped when a scan is already running; results arrive as broadcasts in receiverUpdate.
     */
    fun startDiscovery() {
        if (!mBluetoothAdapter.isDiscovering) {
            mBluetoothAdapter.startDiscovery()
        }
    }

    // 开启手机蓝牙提示
    private fun showOpenBluetoothDialog() {
        // Shown when the user refuses the enable-Bluetooth prompt. Accepting asks again and
        // cancelling closes the screen.
        val fetalHeartBindDialog = FetalheartBindDialog(
            "提示",
            "连接胎心仪需要您开启手机蓝牙",
            "去开启",
            "取消"
        )
        fetalHeartBindDialog.setFetalheartBinds(object : FetalheartBindDialog.FetalheartBind {
            override fun onSubmit() {
                openBluetooth(MONITOR_REQUEST_ENABLE_BT)
            }

            override fun onCancel() {
                finish()
            }
        })
        fetalHeartBindDialog.show(supportFragmentManager, "openBluetoothDialog")
    }

    /**
     * Opens the system prompt to turn Bluetooth on; the answer comes back to onActivityResult
     * under requestCode.
     */
    private fun openBluetooth(requestCode: Int) {
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode)
    }

    override fun viewModelClass(): Class<FetalHeartViewModel> {
        return FetalHeartViewModel::class.java
    }


}
