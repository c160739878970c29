/*
 * Uploads monitoring audio files one at a time from a shared queue, then binds each uploaded
 * file's remote URL to its stored task record. enqueue offers a task and starts a drain chain if
 * none is running. switching2NextTask polls one task per coroutine on the IO dispatcher and
 * schedules itself again after each task, so the chain ends only when it finds the queue empty.
 * Start and finish events reach keyed and unkeyed listeners on the main thread. bind must run
 * before taskManager is first read, because the manager is built from the bound Application.
 */
package com.example.jumper_health_international.fetalheart.upload

import android.app.Application
import android.widget.Toast
import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.fetalheart.download.TaskInfo
import com.example.jumper_health_international.fetalheart.http.BaseClient
import com.example.jumper_health_international.fetalheart.upload.manager.UploadFileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.io.File
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class Uploader private constructor() {

    companion object {
        /**
         * Created on first access under a lock, so every caller shares one queue, one uploading
         * flag and one set of listeners.
         */
        val instant: Uploader by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Uploader()
        }
    }

    /**
     * Reading taskManager before bind has run throws UninitializedPropertyAccessException, because
     * the lazy initializer reads app.
     */
    private lateinit var app: Application
    /**
     * Volatile, so the unlocked checks in enqueue see a clear that the drain coroutine makes on an
     * IO thread.
     */
    @Volatile
    private var uploading = false

    /**
     * A concurrent queue, because callers offer tasks on their own threads while the drain
     * coroutine polls on the IO pool.
     */
    private val uploadQueue: Queue<MonitorData> by lazy {
        ConcurrentLinkedQueue()
    }

    internal val taskManager: UploadTaskManager by lazy {
        UploadTaskManager(app.applicationContext)
    }

    /**
     * 文件监听
     */
    private val listenerMap = ConcurrentHashMap<String, TaskUploadListener>()
    /**
     * Listeners here receive every task's events. The map keeps one listener per key, and a later
     * addListener with the same key replaces the earlier one.
     */
    private val listenerList = CopyOnWriteArrayList<TaskUploadListener>()

    fun bind(app: Application) {
        this.app = app
    }

    fun enqueue(
        url: String,
        filePath: String,
        fileName: String,
        taskId: String? = null,
        cover: Boolean = false
    ): MonitorData {

        val task = MonitorData()

        uploadQueue.offer(task)
        if (!uploading) {
            start()
        }

        return task
    }

    fun enqueue(task: MonitorData) {
        uploadQueue.offer(task)
        if (!uploading) {
            start()
        }
    }

    private fun start() {
        // Checked and set under a lock, so two enqueues at once start one drain chain.
        synchronized(this) {
            if (uploading) return
            uploading = true
        }
        switching2NextTask()
    }

    /**
     * A task or localFile of null skips the upload, and the chain moves straight on to the next
     * task.
     */
    private suspend fun upload(task: MonitorData?) {
        task?.apply {
            localFile?.apply {
                UploadFileManager.instance.uploadFile(this, object : UploadFileManager.OnUploadCallback{
                    override fun onStart(filePath: String) {
                    }

                    override fun onProgress(filePath: String, progress: Int) {
                    }

                    override fun onComplete(isSuccess: Boolean, msg: String, remotePath: String?) {
                        // onFinish switches to the main thread, so it runs in its own coroutine
                        // instead of blocking the callback.
                        GlobalScope.launch { onFinish(task, isSuccess, msg) }
                        if (isSuccess){
                            GlobalScope.launch(Dispatchers.IO) {
                                // The stored record is looked up by the task id. On null or an
                                // empty list nothing is written, and when there are several
                                // matches only the first is updated.
                                val list = taskManager.getTaskInfoForTaskId(id) ?: return@launch
                                if (list.size == 0) return@launch
                                // The remote path is stored before the binding call, so the record
                                // that binding sends already carries the URL.
                                list[0].monitorData.data.musicUrl=remotePath
                                taskManager.updateTaskInfo(list[0])
                                fetalHeartBindingAudio(list[0])
                            }
                        }else{
                            // On failure only a toast is shown. The stored record keeps no
                            // musicUrl.
                            Toast.makeText(MyApplication.instance.applicationContext,MyApplication.instance.getText(R.string.network_unavailable),Toast.LENGTH_LONG).show()
                        }
                    }

                }, "monitoraudio/")
            }
        }
        switching2NextTask()
    }

    private fun switching2NextTask() {
        // Each step launches a new coroutine rather than looping, so a long queue does not deepen
        // the call stack.
        GlobalScope.launch(Dispatchers.IO) {
            val task = uploadQueue.poll()
            // On an empty queue the flag is cleared, so the next enqueue calls start again. A task
            // offered just before the flag was cleared is started here.
            if (task == null) {
                uploading = false
                if (uploadQueue.isNotEmpty()) start()
                return@launch
            }
            try {
                // Three cases apply here. With no musicUrl, the task's local file is uploaded.
                // With a musicUrl, an id and isUpload 0, only the binding call runs. Any other
                // task is dropped from the queue without action. upload hands on to the next task
                // itself; the other cases, and a failed task, hand on below.
                if (task.monitorData.data.musicUrl.isNullOrEmpty()) {
                    onStart(task)

                    upload(task)
                    return@launch
                }else if (!task.id.isNullOrEmpty() && task.isUpload==0){
                    // The audio is already uploaded; only its URL still has to be bound
                    fetalHeartBindingAudio(task)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            switching2NextTask()
        }
    }

    /**
     * The listener registered under the task's id is notified first, then every unkeyed listener,
     * all on the main thread.
     */
    private suspend fun onProgress(task: MonitorData, progress: Double) {
        withContext(Dispatchers.Main) {
            val listener = listenerMap[task.id]
            listener?.onProgress(task, progress)
            for (listener: TaskUploadListener in listenerList) {
                listener.onProgress(task, progress)
            }
        }
    }

    private suspend fun onStart(task: MonitorData) {
        withContext(Dispatchers.Main) {
            val listener = listenerMap[task.id]
            listener?.onStart(task)
            for (listener in listenerList) {
                listener.onStart(task)
            }
        }
    }

    /**
     * The only call shown leaves isCache at false.
     */
    private suspend fun onFinish(task: MonitorData, isSuccess: Boolean, msg: String, isCache: Boolean = false) {
        withContext(Dispatchers.Main) {
            val listener = listenerMap[task.id]
            listener?.onFinish(task, isSuccess, msg, isCache)
            for (listener in listenerList) {
                listener.onFinish(task, isSuccess, msg, isCache)
            }
        }
    }

    /**
     * Listeners stored under a key are found by task id, so only events for a task whose id equals
     * the key reach them.
     */
    fun addListener(key: String, listener: TaskUploadListener) {
        listenerMap[key] = listener
    }

    fun addListener(listener: TaskUploadListener) {
        listenerList.add(listener)
    }

    fun removeListener(key: String, listener: TaskUploadListener) {
        listenerMap.remove(key)
    }

    /**
     * Only pending tasks are removed. A task already being handled continues, and uploading stays
     * set until the chain finds the queue empty.
     */
    fun stopAll() {
        uploadQueue.clear()
    }

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The file is deleted later on the IO pool, while clearTaskFile deletes it on the caller's
     * thread and logs any exception.
     */
    fun clearCache(taskInfo: TaskInfo) {
        GlobalScope.launch(Dispatchers.IO) {
            val file = File(taskInfo.getAbsolutePath())
            if (file.exists()) {
                file.delete()
            }
        }
    }

    fun clearTaskFile(task: TaskInfo) {
        try {
            val file = File(task.getAbsolutePath())
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun fetalHeartBindingAudio(task: MonitorData) {
        // Runs on the default dispatcher, apart from the drain chain, so the next task can start
        // before binding finishes.
        GlobalScope.launch {

            try {
                val responseJson = BaseClient.getApi().saveOrUpdateAudioUrl(task.monitorData.data.musicUrl, task.id)
                // The record is removed only on the exact code string "200". For example, a
                // response with code "500", or a null response, leaves it stored.
                if (responseJson?.code == "200") {
                    taskManager.deleteTaskInfoByID(task.id)
                }
            } catch (e: Exception) {
                // Failures are ignored; the task stays stored
            }
        }
    }

}
