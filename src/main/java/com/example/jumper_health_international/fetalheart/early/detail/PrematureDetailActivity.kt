/*
 * Shows one fetal heart monitoring record and plays its audio in step with a scrollable chart. The
 * record comes either from the server through the view model, when a usable monitorId extra is
 * present, or from the local database by localId. setMonitorDate then pulls out the heart rate,
 * toco and fetal movement lists, builds the player and draws the chart. While audio plays, the
 * Mp3RecordTimeCreater callback moves mDataPosition forward, scrolls the chart and updates the
 * texts. Dragging the chart stops that timer and seeks the audio to the same fraction. Headset
 * events switch the audio routing mode.
 */
package com.example.jumper_health_international.fetalheart.early.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.databinding.ActivityPrematureDetailBinding
import com.example.jumper_health_international.fetalheart.base.BaseVMActivity
import com.example.jumper_health_international.fetalheart.early.detail.viewmodel.PrematureDetailViewModel
import com.example.jumper_health_international.fetalheart.upload.AppDatabase
import com.example.jumper_health_international.fetalheart.upload.AutoGradeInfoVo
import com.example.jumper_health_international.fetalheart.upload.MonitorData
import com.example.jumper_health_international.fetalheart.upload.MonitorDataDao
import com.example.jumper_health_international.fetalheart.upload.MonitorResult
import com.example.jumper_health_international.fetalheart.upload.manager.UploadFileManager
import com.example.jumper_health_international.fetalheart.utils.Constant
import com.example.jumper_health_international.fetalheart.utils.MonitorDataManager
import com.example.jumper_health_international.fetalheart.utils.Tools
import com.example.jumper_health_international.fetalheart.utils.voice.VoicePlayer
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.daltalix.chart.ScrollListener
import com.daltalix.chart.detail.FetalRecords
import com.daltalix.chart.premature.detail.FHRDetailAndTocoPlayChartView
import com.daltalix.common.utils.voice.VoicePlayerListener
import com.daltalix.fetalheart.line.HeadSetUnit
import com.daltalix.help.Mp3RecordTimeCreater
import java.util.ArrayList

/**
 * Screen for one record. It also listens for clicks and headset plug events, and the view model's
 * LiveData delivers server records to it.
 */
class PrematureDetailActivity :
    BaseVMActivity<ActivityPrematureDetailBinding, PrematureDetailViewModel>(ActivityPrematureDetailBinding::inflate),
    View.OnClickListener, HeadSetUnit.HeadsetListener {

    /**
     * Heart rate samples. mDataPosition indexes into this list, and its size turns scroll
     * fractions into sample indexes.
     */
    private var data: ArrayList<Int>? = null
    private var FMdata: ArrayList<FetalRecords>? = null
    private var autoFMdata: ArrayList<FetalRecords>? = null
    private var tocoData: ArrayList<Int>? = null
    var total = 0
    private var tocoDataJsonFilePath: String? = null
    private var filePath: String? = null
    private lateinit var chartView: FHRDetailAndTocoPlayChartView
    private lateinit var scroll: HorizontalScrollView
    /**
     * A value of 0 means no mode has been saved yet. setSpeakerOn saves the current mode here so
     * that toNormal can restore it later.
     */
    private var audioManagerMode = 0
    var monitorId: String? = ""
    var token: String? = ""
    /**
     * Audio duration reported by onVoicePrepared. It stays 0 until the player is prepared, so a
     * seek before that goes to position 0.
     */
    var maxProgress = 0
    var voicePlayer: VoicePlayer? = null
    var mp3RecordTimeCreater: Mp3RecordTimeCreater? = null
    /**
     * Index of the sample now shown. Each timer tick adds one, scrolling resets it, and stopAudio
     * sets it back to 0.
     */
    private var mDataPosition = 0
    var autoGradeInfoVo: AutoGradeInfoVo? = null

    private lateinit var mHeadSetUnit: HeadSetUnit
    var db: AppDatabase? = null
    var localId: String? = ""
    /**
     * 0 marks a server record and 1 marks a local database record. setMonitorDate uses it to
     * choose how it reads the date and the audio path.
     */
    var isLocalDate = 0
    var monitorDataDao: MonitorDataDao? = null
    var monitorData: MonitorData? = null

    /**
     * The timer, headset unit and chart are all set up before any data loads, because
     * setMonitorDate, through initMediaPlayer and drawLine, uses them with !! or lateinit.
     */
    override fun initData() {
        setTopTitleBack(resources.getColor(R.color.white))
        db = MonitorDataManager.initDatabase(applicationContext)
        monitorDataDao = db?.monitorDataDao()
        setTopTitle("胎心详情")
        monitorId = intent.getStringExtra("monitorId")
        localId = intent.getStringExtra("localId")
        token = intent.getStringExtra("token")
        token?.let {
            MyApplication.instance.setToken(it)
        }
        mHeadSetUnit = HeadSetUnit(this)
        mHeadSetUnit.setHeadsetListener(this)
        mHeadSetUnit.register()
        mp3RecordTimeCreater = Mp3RecordTimeCreater()
        // The callback is wrapped in runOnUiThread because on5SecondArrival changes views and
        // scrolls the chart.
        mp3RecordTimeCreater!!.setTimeScheduleCallBack { runOnUiThread { on5SecondArrival() } }
        initChartView()
        toNormal()
        setLeftImg { back() }
        // A monitorId holding the literal text "null" counts as missing, so such records are read
        // from local storage instead.
        if (!monitorId.isNullOrEmpty() && "null" != monitorId) {
            isLocalDate = 0
            mViewModel.getMonitorDataDetail(monitorId!!)
        } else {
            isLocalDate = 1
            setMonitorDate()
        }
    }

    /**
     * Takes whichever record is current, fills the data lists, picks the audio source, and then
     * draws the chart and prepares the player.
     */
    private fun setMonitorDate() {
        if (isLocalDate == 1) {
            val taskUId = localId
            taskUId?.let {
                // localId must parse as an Int. Otherwise toInt throws NumberFormatException, and
                // nothing here catches it.
                val localData = monitorDataDao?.queryByTaskUId(taskUId.toInt())
                monitorData = localData
                binding.sbProgress.progress = 0
                // Local records keep beginTime as milliseconds in a string, so it is formatted
                // here. Server records show beginTime as it stands.
                binding.tvDate.text =
                    localData?.beginTime?.let { Tools.getTimeByMillionsStr(it.toLong()) }
            }
        } else {
            binding.sbProgress.progress = 0
            binding.tvDate.text = monitorData?.beginTime
        }
        // The safe casts give null whenever a list is not an ArrayList, which sends the code to
        // the null checks below.
        data = monitorData?.monitorData?.data?.heartRateFirst as? ArrayList<Int>
        tocoData = monitorData?.monitorData?.data?.uterus as? ArrayList<Int>
        FMdata = monitorData?.monitorData?.data?.fetalMove as? ArrayList<FetalRecords>
        autoFMdata = monitorData?.monitorData?.data?.fetalMoveAuto as? ArrayList<FetalRecords>
        if (isLocalDate == 0) {
            filePath = monitorData?.monitorData?.data?.musicUrl
            // relative paths are resolved against the storage host
            if (filePath != null && filePath?.startsWith("http") != true) {
                filePath = "https://media-bucket.example/$filePath"
            }
            builderCouldView()
        } else if (isLocalDate == 1) {
            filePath = monitorData?.localFile
            builderLocalView()
        }
        // With no fetal movement list the method returns at once, so no player is built, no chart
        // is drawn and the time text is not reset.
        if (FMdata == null) {
            return
        }
        if (tocoData == null) {
            tocoData = ArrayList()
        }
        if (autoFMdata == null) {
            autoFMdata = ArrayList()
        }
        // Toco and auto movement lists default to empty, but heart rate data must be non-empty
        // before anything is played or drawn.
        if (data != null && data!!.size != 0) {
            initMediaPlayer()
            drawLine(data!!, FMdata!!, tocoData!!, autoFMdata!!)
        } else {
            ToastUtils.show("数据异常")
        }
        showTimeText(0)
    }

    private fun setHeartImagePosition(monitorResult: MonitorResult?) {
    }

    /**
     * Builds a rounded background whose colour follows the status from getHeartMonitorResult: 0
     * for low, 1 for normal, 2 for high.
     */
    private fun setHeartStatusBg(monitorResult: MonitorResult?) {
        val drawable = GradientDrawable()
        drawable.cornerRadius = 18f
        when (getHeartMonitorResult(monitorResult)) {
            0 -> drawable.setColor(Color.parseColor("#FFB32C"))
            1 -> drawable.setColor(Color.parseColor("#89DD7B"))
            2 -> drawable.setColor(Color.parseColor("#F65972"))
            else -> {}
        }
    }

    /**
     * Converts density-independent pixels to pixels and drops the fraction. For example, 18dp at
     * density 2.0 gives 36.
     */
    fun dp2px(dpValue: Float): Int {
        val metrics = resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics).toInt()
    }

    /**
     * Gives 0 if the average is below the minimum and 2 if it is above the maximum. Otherwise, or
     * when any value is null, it gives 1. For example, avg 105 with min 110 gives 0.
     */
    private fun getHeartMonitorResult(monitorResult: MonitorResult?): Int {
        val avgFetalRate = monitorResult?.avgFetalRate
        val minFetalRateValue = monitorResult?.minFetalRateValue
        val maxFetalRateValue = monitorResult?.maxFetalRateValue
        if (avgFetalRate != null && minFetalRateValue != null && avgFetalRate < minFetalRateValue) {
            return 0
        }
        return if (avgFetalRate != null && maxFetalRateValue != null && avgFetalRate > maxFetalRateValue) {
            2
        } else {
            1
        }
    }


    /**
     * Clears the timer state first, so a reload starts from zero. Without an audio path the button
     * gets no click handler.
     */
    private fun initMediaPlayer() {
        mp3RecordTimeCreater!!.clear()

        if (filePath.isNullOrBlank() || data == null) {
            ToastUtils.show("暂无胎音文件!")
            return
        }
        voicePlayer = VoicePlayer()
        voicePlayer!!.setUrlString(filePath)
        voicePlayer!!.prepare()
        voicePlayer!!.setVoicePlayerListener(object : VoicePlayerListener {
            override fun onVoicePrepared(duration: Long) {
                binding.sbProgress.max = duration.toInt()
                maxProgress = duration.toInt()
            }

            override fun onVoicePlay() {}
            override fun onVoiceComplete() {
                binding.sbProgress.progress = 0
            }

            override fun onVoicePlaying(progress: Long) {
                binding.sbProgress.progress = progress.toInt()
            }

            override fun onVoiceStop() {}
            override fun onVoiceError(error: String) {}
        })

        // The button starts in the paused state, which leaves isSelected true.
        setPlayButtonUi(false)
        binding.buttonFetal.setOnClickListener {
            // isSelected true means audio is not playing, so a click starts playback, restarts the
            // timer and swaps the icon.
            if (binding.buttonFetal.isSelected) {
                voicePlayer?.play()
                drawLine(data!!, FMdata!!, tocoData!!, autoFMdata!!)
                if (!chartView!!.isDraw) {
                    drawLine(data!!, FMdata!!, tocoData!!, autoFMdata!!)
                }
                mp3RecordTimeCreater!!.initTimer()
                setPlayButtonUi(true)
            } else {
                mp3RecordTimeCreater!!.cancelTimer()
                voicePlayer?.pause()
                setPlayButtonUi(false)
            }
        }
    }

    /**
     * Drags scrub both the chart texts and the audio. A drag pauses the timer, and a stop seeks
     * the player.
     */
    private fun initChartView() {
        chartView = binding.adFetalHeartPlayChart.playChartView
        scroll = binding.adFetalHeartPlayChart.horizontalView
        chartView!!.setHaveToco(false)

        // 设置监听
        binding.adFetalHeartPlayChart.setScrollListener(object : ScrollListener {
            override fun onScrollStop(xPercent: Float) {
                if (data == null) {
                    return
                }
                mDataPosition = (data!!.size * xPercent).toInt()
                showUiText(mDataPosition)
                if (filePath?.isEmpty() != true) {
                    if (voicePlayer == null) {
                        return
                    }
                    voicePlayer?.seekTo((maxProgress * xPercent).toLong())
                    // The timer is restarted only when playback was running and the position is
                    // still inside the data.
                    if (mDataPosition < data!!.size && voicePlayer?.isPause() != true) {
                        mp3RecordTimeCreater?.initTimer()
                    }
                }
            }

            override fun onScroll(xPercent: Float) {
                if (data == null) {
                    return
                }
                // Stops the timer so that ticks do not fight the finger over mDataPosition.
                mp3RecordTimeCreater!!.cancelTimer()
                mDataPosition = (data!!.size * xPercent).toInt()
                showUiText(mDataPosition)
            }
        })
    }

    /**
     * 描绘折线图
     *
     * @param data 心率数据
     */
    fun drawLine(
        data: ArrayList<Int>, list: ArrayList<FetalRecords>,
        tocoList: ArrayList<Int>, autoList: ArrayList<FetalRecords>,
    ) {
        // Hands all four lists to the chart. Toco drawing stays off, even when toco data is
        // present.
        chartView.setHaveToco(false)
        chartView.addData(data, tocoList)
        chartView.addFetalMoveData(list)
        chartView.addFetalMoveDataAuto(autoList)
        val beatTime = data.size / 2
        val minute = Tools.formatNumber(beatTime / 60)
        val second = Tools.formatNumber(beatTime % 60)
        val timeString = "$minute:$second"
        // Both time labels show the record's costTime rather than a value counted from the
        // samples.
        binding.tvTime.text = monitorData?.costTime
        binding.tvTotalTime.text = monitorData?.costTime
        // The fetal movement count shown is the size of the manual movement list only.
        setFetalMovement(list.size.toString())
    }

    private fun setFetalMovement(msg: String) {
        setFetalMoveUi(msg)
    }

    private fun setFetalMoveUi(msg: String) {
        binding.fetalMovements.text = msg.toString()
        binding.fetalMovements.setTextColor(resources.getColor(R.color.color_333333))
        binding.tvMark.setTextColor(resources.getColor(R.color.color_333333))
    }

    /**
     * Shows the heart rate at an index and the matching time. An index past the end is clamped to
     * the last sample.
     */
    @SuppressLint("SetTextI18n")
    fun showUiText(nowCount: Int) {
        try {
            if (data != null) {
                var count = nowCount
                var timeCount = nowCount
                // Example: with 100 samples and nowCount 100, the value comes from index 99 and
                // the time uses 100. With an empty list, index 0 throws and the catch below
                // handles it.
                if (nowCount >= data!!.size && nowCount != 0) {
                    timeCount = data!!.size
                    count = timeCount - 1
                }
                setFetalHeart("" + data!![count])
                showTimeText(timeCount)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showTimeText(count: Int) {
        try {
            binding.tvRangeTime.text = mp3RecordTimeCreater?.getTimeString(count)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setFetalHeart(msg: String) {
        var title = msg
        // A sample of 0 is shown as "--".
        if (msg == "0") {
            title = "--"
        }
        setHeartRateUi(title)
    }

    private fun setHeartRateUi(msg: String) {
        binding.fetalHeartRate.text = msg
        binding.fetalHeartRate.setTextColor(resources.getColor(R.color.color_333333))
        binding.tvFetalHeartMark.setTextColor(resources.getColor(R.color.color_333333))
    }


    /**
     * Restores the saved audio mode, or MODE_NORMAL if none was saved, and turns the speakerphone
     * off.
     */
    private fun toNormal() {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        if (audioManagerMode == 0) {
            audioManagerMode = AudioManager.MODE_NORMAL
        }
        audioManager.mode = audioManagerMode
        audioManager.isSpeakerphoneOn = false
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Stops the timer and the player, if one was built, before closing the screen.
     */
    private fun back() {
        if (voicePlayer == null) {
            finish()
            return
        }
        mp3RecordTimeCreater!!.cancelTimer()
        voicePlayer?.stop()
        finish()
    }

    /**
     * Saves the current mode before switching to MODE_IN_COMMUNICATION with the speakerphone on,
     * so that toNormal can put the mode back.
     */
    private fun setSpeakerOn() {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioManagerMode = audioManager.mode
        audioManager.isMicrophoneMute = false
        audioManager.isSpeakerphoneOn = true
        volumeControlStream = AudioManager.STREAM_MUSIC
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    /**
     * 停止播放并回到起点
     */
    private fun stopAudio() {
        // Puts the player, the button, the position, the chart scroll and the time label back to
        // the start.
        voicePlayer?.stop()
        setPlayButtonUi(false)
        mDataPosition = 0
        scroll!!.scrollTo(0, scroll!!.scrollY)
        mp3RecordTimeCreater?.cancelTimer()
        binding.tvRangeTime.text = "00:00"
    }


    /**
     * isSelected is the inverse of isOn, so a selected button means playback is paused or stopped.
     */
    private fun setPlayButtonUi(isOn: Boolean) {
        binding.buttonFetal.isSelected = !isOn
        binding.buttonFetal.setCompoundDrawablesWithIntrinsicBounds(
            if (isOn) R.mipmap.fetal_stop else R.mipmap.fetal_play, 0, 0, 0
        )
    }

    /**
     * Each timer tick shows the current sample and moves on one. Once the index passes the end,
     * playback stops and rewinds.
     */
    private fun on5SecondArrival() {
        if (data != null) {
            if (mDataPosition >= data!!.size) {
                stopAudio()
                return
            }
            changeUi5Seconds(mDataPosition)
            mDataPosition++
        }
    }

    private fun changeUi5Seconds(position: Int) {
        scrollInPlaying(position)
        showUiText(position)
    }

    /**
     * 滚动图表到当前播放位置
     */
    private fun scrollInPlaying(counts: Int) {
        // Scroll offset is the sample index times the chart's per-sample width, rounded up. For
        // example, 7 × 2.5 = 17.5 gives 18.
        val perX = chartView!!.perX
        val scrollX = Math.ceil(counts * perX.toDouble()).toInt()
        scroll!!.scrollTo(scrollX, scroll!!.scrollY)
    }

    override fun headsetOut() {
        toNormal()
    }

    override fun blueHeadsetOut() {
    }

    /**
     * Only a plug-in event switches routing here. Unplugging is handled by headsetOut.
     */
    override fun headsetIsIn(isIn: Boolean) {
        if (isIn) {
            setSpeakerOn()
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.apply {
            // A server record replaces the current one and goes through the same setMonitorDate
            // path as local data, with isLocalDate forced to 0.
            monitorDataDetailLiveData.observe(this@PrematureDetailActivity) {
                if (it == null) {
                    return@observe
                }
                this@PrematureDetailActivity.monitorData = it
                isLocalDate = 0
                setMonitorDate()
                if (this@PrematureDetailActivity.monitorData?.beginTime != null) {
                    binding.tvDate.text = this@PrematureDetailActivity.monitorData?.beginTime
                }
                this@PrematureDetailActivity.autoGradeInfoVo =
                    this@PrematureDetailActivity.monitorData?.monitorData?.result?.autoGradeInfoVo
                if (autoGradeInfoVo == null) return@observe
                // The final grade defaults to 0 when it is missing.
                total = autoGradeInfoVo?.finalResult ?: 0
            }
            // Runs after a record is saved on the server. It removes the local copy, loads the
            // server version and tells other screens.
            monitorLiveData.observe(this@PrematureDetailActivity) {
                hideLoading()
                //更新成功
                //1.删除本地，
                monitorData?.let { monitorDataDao?.delete(it) }

                //2.刷新列表，绑定最新的id
                mViewModel.getMonitorDataDetail(it?.id ?: return@observe)
                LiveEventBus.get<MonitorData?>(Constant.ActionKey.UPDATE_PREMATURE_RECORD)
                    .post(it)
            }
        }
    }


    /**
     * Undoes audio routing, headset registration, playback and the timer, so none of them outlives
     * the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        toNormal()
        mHeadSetUnit.unregister()
        voicePlayer?.stop()
        mp3RecordTimeCreater?.cancelTimer()
    }

    /**
     * Records with no local audio file are saved at once. Otherwise the audio is uploaded to the
     * "monitoraudio/" folder first.
     */
    private fun upload() {
        showLoading()
        if (monitorData?.localFile == null) {
            saveOrUpdateEarlyFetalData(monitorData)
        } else {
            UploadFileManager.instance.uploadFile(
                monitorData!!.localFile!!,
                object : UploadFileManager.OnUploadCallback {
                    override fun onStart(localFilePath: String) {
                    }

                    override fun onProgress(localFilePath: String, progress: Int) {
                    }

                    override fun onComplete(
                        success: Boolean,
                        message: String,
                        remoteUrl: String?,
                    ) {
                        if (success) {
                            //远程路劲
                            try {
                                // The remote URL is written into musicUrl before saving, so the
                                // stored record points at the uploaded audio.
                                monitorData?.monitorData?.data?.musicUrl = remoteUrl
                                saveOrUpdateEarlyFetalData(monitorData)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // If the upload fails, the record is still saved without a new audio
                            // URL, and this branch hides the loading view itself.
                            ToastUtils.show("胎音数据上传失败")
                            try {
                                saveOrUpdateEarlyFetalData(monitorData)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                            hideLoading()
                        }
                    }
                }, "monitoraudio/"
            )
        }
    }

    /**
     * A null record shows a message and returns.
     */
    fun saveOrUpdateEarlyFetalData(monitorData: MonitorData?) {
        if (monitorData == null) {
            ToastUtils.show("本地胎监记录不存在，请重新监测")
            return
        }
    }

    private fun builderCouldView() {
    }

    private fun builderLocalView() {
    }

    /**
     * Opens the screen with a token and a monitorId. No localId is passed, so without a monitorId
     * initData goes down the local path with a null localId.
     */
    companion object {
        @JvmStatic
        fun start(
            context: Context?,
            token: String? = null,
            monitorId: String? = null,
        ) {
            val intent = Intent(context, PrematureDetailActivity::class.java)
                .putExtra("token", token)
                .putExtra("monitorId", monitorId)
            Log.e("goMonitorDetailActivity", "startActivity")
            // A null context skips startActivity because of the safe call.
            context?.startActivity(intent)
        }
    }

    /**
     * Tells the base activity which view model class to create for mViewModel.
     */
    override fun viewModelClass(): Class<PrematureDetailViewModel> {
        return PrematureDetailViewModel::class.java
    }
}
