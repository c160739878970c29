/*
 * Decodes and plays one audio source. prepare() opens it with MediaExtractor on an IO coroutine
 * and builds a 16-bit PCM AudioTrack from track 0's sample rate and channel count. play() then
 * runs decodeLoop, which feeds samples into a MediaCodec decoder and writes its output to the
 * AudioTrack. pause(), stop() and seekTo() only set flags or state, and the running loop acts on
 * them on its next pass. mState decides which path play() and decodeLoop take, and listener
 * callbacks are dispatched on the main thread.
 */
package com.example.jumper_health_international.fetalheart.utils.voice

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.SystemClock
import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.hjq.toast.ToastUtils
import com.daltalix.common.utils.voice.VoicePlayerListener
import java.io.IOException
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VoicePlayer {
    companion object {
        private const val TAG = "VoicePlayer"
    }

    /**
     * Microseconds, taken from the decoder's presentation time or advanced by 64,000 per 512-byte
     * slice in track(); listeners receive it divided by 1000.
     */
    var curPosition = 0L //当前位置
        private set
    /**
     * Milliseconds: the format's microsecond KEY_DURATION divided by 1000.
     */
    var duration = 0L //音频时长
        private set
    /**
     * Public and writable, so outside code can change the state that play() and decodeLoop branch
     * on.
     */
    var mState = State.Default
    val state: State
        get() = mState

    private var mUrlString: String? = null
    var isLoop = false //是否循环播放
    /**
     * If decoding reaches end of stream while this is still false, decodeLoop calls play() again
     * even without isLoop.
     */
    private var hadPlay = false //是否播放过音频


    /**
     * Request flag set by pause(); decodeLoop turns it into State.Pause when it next checks it,
     * and play() clears it.
     */
    private var pause = false
    /**
     * Distinct from isStop(), which reads mState: stop() sets this flag, and it ends decodeLoop's
     * while loop and track()'s recursion.
     */
    private var isStop = false

    private var codec: MediaCodec
    private var audioTrack: AudioTrack? = null
    /**
     * Decoded raw PCM that track() writes 512 bytes at a time. cacheIndex is the next byte to
     * write, and it is kept across a pause so playback resumes mid-buffer.
     */
    private var cache: ByteArray? = null
    private var cacheIndex = 0
    /**
     * Set when play() arrives before preparation finishes, so prepare() starts playback itself.
     */
    private var autoStart = false
    /**
     * Written by seekTo() on the caller's thread and consumed by decodeLoop on an IO thread.
     */
    @Volatile
    private var seekOffsetFlag = false
    private var seekOffset: Long = 0
    private var extractor = MediaExtractor()//分离器
    /**
     * Both are set by prepare() only once track 0 proves to be audio, so they are valid only after
     * a successful prepare.
     */
    private lateinit var voiceFormat: MediaFormat
    private lateinit var voiceMime: String

    /**
     * codec starts as a raw-audio decoder, which createCodec releases before making the real one.
     * The player ends in Stopped, and setUrlString moves it to Default through release().
     */
    init {
        codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_RAW)
        mState = State.Default
        mState = State.Stopped
    }

    private var listener: VoicePlayerListener? = null

    fun setVoicePlayerListener(listener: VoicePlayerListener?) {
        this.listener = listener
    }

    fun setUrlString(urlString: String?) {
        setUrlString(null, false, urlString)
    }

    /**
     * Calls release(), which leaves the player in Default, so the next play() prepares the new
     * source afresh.
     */
    fun setUrlString(
        context: Context?,
        cache: Boolean,
        urlString: String?,
    ) {
        mUrlString = urlString
        release()
    }

    fun getUrlString(): String? = mUrlString

    fun isPlaying(): Boolean = mState == State.Playing

    //准备
    fun prepare() {
        GlobalScope.launch(Dispatchers.IO) {
            // A blank URL reports an error and leaves mState unchanged.
            if (mUrlString.isNullOrBlank()) {
                onError(" url is empty")
                return@launch
            }
            // Set before the source is opened, so a play() call during preparation only sets
            // autoStart.
            mState = State.Prepare
            extractor = MediaExtractor()
            try {
                extractor.setDataSource(mUrlString ?: "")
            } catch (e: Exception) {
                // back to Default, so a later play() prepares again
                mState = State.Default
                onError(e.message ?: "")
                return@launch
            }
            // Only track 0 is inspected, so a source whose first track is not audio is rejected.
            voiceFormat = extractor.getTrackFormat(0)
            val mime = voiceFormat.getString(MediaFormat.KEY_MIME)
            if (mime?.startsWith("audio/") != true) {
                mState = State.Default
                onError("not voice")
                return@launch
            }
            voiceMime = mime
            extractor.selectTrack(0)
            val channelCount = voiceFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            // For example, 183,500,000 µs is stored as 183,500 ms.
            this@VoicePlayer.duration = voiceFormat.getLong(MediaFormat.KEY_DURATION) / 1000
            val availableSampleRate =
                voiceFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)//采样率要跟音频的一样
            // One channel maps to mono; any other count is played as stereo.
            val channelConfig =
                if (channelCount == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
            val minBufferSize = AudioTrack.getMinBufferSize(
                availableSampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT
            )
            audioTrack = AudioTrack(
                AudioManager.STREAM_MUSIC,
                availableSampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM
            )
            mState = State.Prepared
            onPrepared(duration)
            // With mState now Prepared, play() skips both preparation branches and launches
            // decodeLoop.
            if (autoStart) {
                withContext(Dispatchers.Main) {
                    play()
                }
            }
        }
    }

    //播放
    fun play() {
        if (mUrlString.isNullOrBlank()) {
            return
        }
        if (mState == State.Default) { //未准备好，先准备在播放
            autoStart = true
            prepare()
            return
        }
        if (mState == State.Prepare) { //准备中，状态搞成待准备好后播放
            autoStart = true
            return
        }
        if (mState == State.Playing) {
            return
        }
        // The flags are cleared, but mState still holds Pause, Stopped or Compete, and decodeLoop
        // reads that to choose between resuming and restarting.
        pause = false
        isStop = false
        GlobalScope.launch(Dispatchers.IO) {
            try {
                decodeLoop()
            } catch (e: Exception) {
                e.printStackTrace()
                onError(e.message ?: "")
            }
        }
    }

    /**
     * Returns false only on an IOException; other exceptions from configure or start reach
     * play()'s catch.
     */
    private suspend fun createCodec(): Boolean {
        try {
            // the codec made at init, or the one a pause kept, is let go before it is replaced
            codec.release()
            codec = MediaCodec.createDecoderByType(voiceMime)
            codec.configure(voiceFormat, null, null, 0)
            codec.codecInfo
            codec.start()
            return true
        } catch (e: IOException) {
            onError(e.message ?: "")
            e.printStackTrace()
            return false
        }
    }

    /**
     * Runs until end of stream, a stop, a pause, or 50 passes in a row without decoded data. Each
     * pass queues one extractor sample, then drains the decoder's output into the AudioTrack. A
     * pause returns early and keeps the codec, the extractor position and the cache. Every other
     * exit releases the codec through clearCache.
     */
    private suspend fun decodeLoop() {
        if (null == audioTrack) {
            onError("AudioTrack is empty")
            return
        }
        audioTrack!!.play()
        // Resuming raw audio first finishes the cached buffer. Resuming compressed audio matches
        // neither branch, so it keeps the existing codec and extractor position.
        if (isPause() && voiceMime == MediaFormat.MIMETYPE_AUDIO_RAW) {
            track()
        } else if (isStop() || mState == State.Prepared) {
            if (!createCodec()) {
                onError("MediaCodec Error")
                return
            }
        }
        val info = MediaCodec.BufferInfo()
        val timeoutUs = 10000L
        var sawInputEOS = false
        var sawOutputEOS = false
        var isComplete = false
        // Counts passes since the last non-empty output; reaching 50 ends playback as if it had
        // completed.
        var waitCount = 0
        // a play after stop or completion starts from the beginning, once
        var rewind = isStop()
        while (!sawOutputEOS && waitCount < 50 && !isStop) {
            // Checked once per pass, so a pause takes effect after the current sample's output is
            // drained.
            if (pause) {
                mState = State.Pause
                onPause()
                return
            }
            if (!sawInputEOS) {
                // A pending seek takes priority over the rewind and cancels it.
                if (seekOffsetFlag) {
                    seekOffsetFlag = false
                    extractor.seekTo(seekOffset, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                    seekOffset = 0L
                    rewind = false
                } else if (rewind) {
                    rewind = false
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                }
                val inputBufIndex = codec.dequeueInputBuffer(timeoutUs)
                if (inputBufIndex >= 0) {
                    val dstBuf = codec.getInputBuffer(inputBufIndex)
                    var size = if (null != dstBuf) extractor.readSampleData(
                        dstBuf,
                        0
                    ) else -1
                    val sampleTime: Long
                    // End of input is signalled by queuing an empty buffer flagged END_OF_STREAM,
                    // so the decoder flushes its remaining output.
                    if (size < 0) {
                        sampleTime = 0L
                        sawInputEOS = true
                        size = 0
                    } else {
                        sampleTime = extractor.getSampleTime()
                    }
                    val presentationTimeUs = sampleTime
                    codec.queueInputBuffer(
                        inputBufIndex,
                        0,
                        size,
                        presentationTimeUs,
                        if (sawInputEOS) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                    )
                    if (!sawInputEOS) {
                        extractor.advance()
                    }
                }
            }
            var res: Int
            var errorCount = 0
            // The dequeue is retried up to 5 times while the decoder reports a format change; any
            // other negative result leaves after one attempt.
            do {
                res = codec.dequeueOutputBuffer(info, timeoutUs)
                if (res >= 0) {
                    if (info.size > 0) {
                        waitCount = 0
                    }
                    val outputBufIndex = res
                    val size = info.size
                    val old = codec.getOutputBuffer(outputBufIndex)
                    var ready = old != null
                    // Copied out because the buffer goes back to the codec at releaseOutputBuffer.
                    val soundData = ByteArray(size)
                    try {
                        old?.get(soundData)
                        old?.clear()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ready = false
                    }
                    curPosition = info.presentationTimeUs
                    if (ready && size != 0 && audioTrack != null && !isStop) {
                        // Raw chunks over 1024 bytes go through track() in 512-byte slices, so
                        // pause, stop and seek can interrupt mid-chunk; other output is written in
                        // one call.
                        if (voiceMime == MediaFormat.MIMETYPE_AUDIO_RAW && soundData.size > 1024) {
                            cache = soundData
                            cacheIndex = 0
                            track()
                        } else {
                            try {
                                audioTrack?.write(soundData, 0, soundData.size)
                            } catch (e: Exception) {
                                // A failed write shows a toast and still marks the player as
                                // playing.
                                ToastUtils.show(
                                    MyApplication.instance.getText(
                                        R.string.abnormal_audio_parsing
                                    )
                                )
                            }
                            if (mState != State.Playing) {
                                onStart()
                            }
                            mState = State.Playing
                            hadPlay = true
                            onPlaying(curPosition)
                        }
                    }
                    codec.releaseOutputBuffer(outputBufIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        sawOutputEOS = true
                    }
                }
                ++errorCount
            } while (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && errorCount < 5)
            ++waitCount
        }
        // Either a Stopped or Compete state, or the flag set by stop(), counts as stopped.
        if (isStop() || isStop) {
            mState = State.Stopped
            onStop()
        } else {
            // Reports the full length, scaled to µs, and bypasses onPlaying's throttle.
            onPlaying(duration * 1000, true)
            isComplete = true
        }
        if (isComplete) {
            // stop() sets Stopped and flushes the track; Compete is written after it, so Compete
            // is the final state.
            stop()
            mState = State.Compete
            onComplete()
        }
        clearCache() //可释放 无需等待
        //循环，或者没获取到音轨，一直播放
        if (sawOutputEOS) {
            // Only a true end of stream loops, not the 50-pass timeout. play() sees Compete and
            // launches a new decodeLoop, which rewinds to 0.
            if (isLoop || !hadPlay) {
                play()
            }
        }
    }

    /**
     * Writes one slice of cache, then calls itself for the next slice until the buffer ends or a
     * pause, stop or pending seek interrupts it. For example, a 2048-byte buffer takes four calls
     * and adds 256,000 µs. An interrupted run leaves cacheIndex at the next slice, and exceptions
     * are printed and swallowed.
     */
    private suspend fun track() {
        try {
            val track = audioTrack
            val bytes = cache
            if (null == track || null == bytes) {
                return
            }
            if (bytes.isEmpty() || cacheIndex >= bytes.size) {
                return
            }
            // The last slice is shorter; for example, 1300 bytes are written as 512, 512 and 276.
            val end = cacheIndex + 512
            val code = bytes.copyOfRange(cacheIndex, min(bytes.size, end))
            SystemClock.currentThreadTimeMillis()
            track.write(code, 0, code.size)
            if (mState != State.Playing) {
                onStart()
            }
            mState = State.Playing
            hadPlay = true
            curPosition += 64000L //(512B 的音频，时间加 64 毫秒)
            if (!seekOffsetFlag) {
                onPlaying(curPosition)
            }
            cacheIndex += 512
            if (cacheIndex < 0) {
                return
            }
            if (cacheIndex < bytes.size) {
                if (isPause() || isStop || seekOffsetFlag) {
                    return
                }
                track()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //释放
    fun release() {
        // Returns to Default, so the next play() runs prepare() again.
        stop()
        audioTrack?.release()
        audioTrack = null
        extractor.release()
        mState = State.Default
    }

    //停止
    fun stop() {
        mState = State.Stopped
        pause = false
        // Makes a running decodeLoop and track() exit on their next check.
        isStop = true
        seekOffset = 0
        seekOffsetFlag = false
        // Reset so the first progress report after a restart is not throttled against the old
        // position.
        lastTime = 0
        audioTrack?.pause()
        // Discards audio that was written but not yet played.
        audioTrack?.flush()
        audioTrack?.stop()
    }

    /**
     * Called at the end of every decodeLoop run except a pause.
     */
    private fun clearCache() {
        cache = null
        cacheIndex = 0
        codec.stop()
        codec.release()
    }

    /**
     * True as soon as pause() is called, before decodeLoop has switched mState to Pause.
     */
    fun isPause() = mState == State.Pause || pause

    fun isStop() = mState == State.Stopped || mState == State.Compete

    //暂停
    fun pause() {
        // Keeps a prepare still in progress from starting playback afterwards.
        autoStart = false
        pause = true
        audioTrack?.pause()
    }

    //跳转
    fun seekTo(time: Long) { //毫秒
        if (time >= duration) {
            return
        }
        if (pause) {
            return
        }
        // Milliseconds to microseconds, e.g. 2500 ms becomes 2,500,000 µs. It is applied on the
        // next input pass of decodeLoop, so the offset is written before the flag.
        seekOffset = time * 1000
        seekOffsetFlag = true
    }

    /**
     * Each callback suspends until the listener returns on the main thread.
     */
    private suspend fun onError(msg: String) {
        withContext(Dispatchers.Main) { listener?.onVoiceError(msg) }
    }

    private suspend fun onStart() {
        withContext(Dispatchers.Main) { listener?.onVoicePlay() }
    }

    private suspend fun onPrepared(duration: Long) {
        withContext(Dispatchers.Main) { listener?.onVoicePrepared(duration) }
    }

    private suspend fun onPause() {
        withContext(Dispatchers.Main) { listener?.onVoicePause() }
    }

    private suspend fun onStop() {
        withContext(Dispatchers.Main) { listener?.onVoiceStop() }
    }

    private suspend fun onComplete() {
        withContext(Dispatchers.Main) { listener?.onVoiceComplete() }
    }

    private var lastTime: Long = 0

    private suspend fun onPlaying(current: Long, isComplete: Boolean = false) {
        // Progress is reported only when it moves by more than 100,000 µs, unless isComplete is
        // set. For example, with lastTime at 200,000, a current of 250,000 is dropped and 350,000
        // is reported as 350 ms.
        if (abs(current - lastTime) <= 100 * 1000L && !isComplete)
            return
        lastTime = current
        withContext(Dispatchers.Main) { listener?.onVoicePlaying(current / 1000) }
    }

    enum class State {
        Default, //初始
        Prepare, //准备中
        Prepared, //准备好
        /**
         * play() treats Compete like Stopped, and decodeLoop restarts from zero.
         */
        Compete, //播放完成
        Stopped, //停止
        Playing, //播放中
        Pause, //暂停
    }

}
