/*
 * Runs file downloads one at a time from a shared queue, using a single worker coroutine that
 * repeatedly takes the next task. For each task, it looks up an earlier record by task id. If that
 * record's file still exists and the task does not ask to overwrite, the task finishes as a cache
 * hit. Otherwise the old file is deleted, a free file name is chosen, and the file is fetched with
 * OkHttp. Start, progress and finish events go on the main thread to a listener keyed by task id
 * and to every global listener. bind must be called before the first task reaches the database
 * lookup.
 */
package com.example.jumper_health_international.fetalheart.download

import android.app.Application
import com.example.jumper_health_international.fetalheart.utils.MD5Utils
import java.io.File
import java.io.IOException
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 下载器
 */
class Downloader private constructor() {

    /**
     * Set only by bind; taskManager reads it lazily, so touching taskManager before bind throws
     * for an uninitialized lateinit property.
     */
    private lateinit var app: Application;

    /**
     * Read without a lock by enqueue, set under the lock in start, and cleared by the worker when
     * it finds the queue empty.
     */
    @Volatile
    private var downloading = false // 正在下载
    // 下载队列
    private val downloadQueue: Queue<TaskInfo> by lazy {
        ConcurrentLinkedQueue()
    }
    // 数据库管理
    internal val taskManager: DownloadTaskManager by lazy {
        DownloadTaskManager(app.applicationContext);
    }

    // 按 key 注册的监听器
    private val listenerMap = ConcurrentHashMap<String, TaskDownloadListener>()

    // 全局监听器
    private val listenerList = CopyOnWriteArrayList<TaskDownloadListener>()

    // 网络框架
    internal val okHttpClient by lazy {
        // Only the connect timeout is raised to 300 seconds; read and write timeouts keep the
        // builder's defaults.
        OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .build()
    }

    companion object {
        /**
         * The constructor is private, so this lazily built object is the only instance.
         */
        val instant: Downloader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Downloader();
        }
    }

    fun bind(app: Application) {
        this.app = app;
    }


    /**
     * 添加下载任务
     * @param url 下载地址
     * @param filePath 文件下载目录
     * @param fileName 文件名字
     * @param taskId 唯一主键
     * @param cover 是否覆盖
     */
    fun enqueue(
        url: String,
        filePath: String,
        fileName: String,
        taskId: String? = null,
        cover: Boolean = false
    ): TaskInfo {
        // Falls back to the URL's MD5 as the id, and to the URL itself if that yields null, so the
        // same URL maps to the same database record.
        val id = taskId ?: MD5Utils.getMD5(url)
        val taskUniqueId = id ?: url
        val task = TaskInfo(
            filePath,
            fileName,
            url,
            taskUniqueId
        )
        task.cover = cover
        downloadQueue.offer(task)
        // This unlocked check may race, but start checks the flag again under the lock.
        if (!downloading) start()
        return task
    }

    /** 添加到下载队列 */
    fun enqueue(task: TaskInfo) {
        downloadQueue.offer(task)
        if (!downloading) start()
    }

    private fun start() {
        // Checked and set under a lock before the worker starts, so only one worker runs.
        synchronized(this) {
            if (downloading) return
            downloading = true
        }
        // The worker runs in GlobalScope on the IO dispatcher, so it is not cancelled with any
        // screen or component.
        GlobalScope.launch(Dispatchers.IO) {
            switching2NextTask()
        }
    }

    /** 下载任务 */
    private suspend fun download(task: TaskInfo) {
        withContext(Dispatchers.IO){
            try {
                val request = Request.Builder().get()
                    .url(task.url).build()
                val response = okHttpClient.newCall(request).execute()
                // An error status is a failed download: its body is not saved as the file.
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                response.body?.run {
                    val filePath = File(task.filePath, task.fileName)
                    writeFileInDisk(
                        this,
                        filePath,
                        contentLength()
                    ) { progress -> onProgress(task, progress) }
                }
                // The record is stored only after a successful status and a write without an exception.
                taskManager.insertTaskInfo(task)
                onFinish(task, true, null)
            } catch (en: Exception) {
                en.printStackTrace()
                // Failures reach listeners with the exception message, which may be null.
                onFinish(task, false, en.message)
            }
        }
        // 切换到下一个任务
        switching2NextTask()
    }

    /** 执行下一个任务 */
    private suspend fun switching2NextTask() {
        val taskInfo = downloadQueue.poll()
        if (taskInfo == null) {
            downloading = false
            // A task offered just before the flag was cleared is started here.
            if (downloadQueue.isNotEmpty()) start()
            return
        }
        var finalTaskInfo :TaskInfo? = null
        try {
            // Only the first stored record for this id is considered.
            val taskInfoForTaskId = taskManager.getTaskInfoForTaskId(taskInfo.taskId)
            finalTaskInfo = taskInfoForTaskId.getOrNull(0)
            // A cache hit needs all three conditions: a stored record, cover false, and the
            // recorded file still on disk.
            if (null != finalTaskInfo && !(taskInfo.cover)) {
                val isFileExists = File(finalTaskInfo.filePath,finalTaskInfo.fileName).exists()
                if (isFileExists) {
                    // 文件已存在，直接按缓存完成处理
                    onFinish(finalTaskInfo, true, null, true)
                    switching2NextTask()
                    return
                }
            }
        } catch (en: Exception) {
            // If the lookup throws, the task is downloaded directly, skipping the cache check,
            // old-file deletion and renaming.
            en.printStackTrace()
            onStart(taskInfo)
            download(taskInfo)
            return
        }
        try {
            // 避免重复创建同一个文件
            if (null != finalTaskInfo){ // 删除库中记录对应的旧文件
                // Deletes the file named by the old record, whether or not cover was set, before a
                // new copy is fetched.
                clearTaskFile(finalTaskInfo)
            }
            var file = File(taskInfo.filePath, taskInfo.fileName)
            // Splitting on dots lets the suffix go before the extension, for example "song.mp3"
            // becomes ["song", "mp3"].
            val fileNameArray = (taskInfo.fileName).split(".").toMutableList()
            // 重复文件名更改
            while (file.exists()) {
                val fileNameIndex = fileNameArray.size
                // Appends "(1)" to the second-to-last part: "song.mp3" becomes "song(1).mp3", then
                // "song(1)(1).mp3" if that exists too; "a.b.c" becomes "a.b(1).c"; and "data",
                // with no dot, becomes "data(1)".
                val replaceIndex = if (fileNameIndex >= 2) fileNameIndex - 2 else 0
                fileNameArray[replaceIndex] += "(1)"
                val newFileName = fileNameArray.joinToString(".")
                // The task's own fileName is changed, so listeners and the stored record see the
                // renamed file.
                taskInfo.fileName = newFileName
                file = File(taskInfo.filePath, taskInfo.fileName)
            }
        } catch (en: Exception) {
            en.printStackTrace()
            onStart(taskInfo)
            download(taskInfo)
            return
        }
        // 开始下载
        onStart(taskInfo)
        download(taskInfo)
    }

    /** 下载中 */
    internal suspend fun onProgress(task: TaskInfo, progress: Double) {
        withContext(Dispatchers.Main) {
            // A keyed listener fires only if its key equals the task's taskId.
            listenerMap[task.taskId]?.onProgress(task, progress)
            listenerList.forEach {
                it.onProgress(task, progress)
            }
        }
    }

    /** 下载开始 */
    private suspend fun onStart(task: TaskInfo) {
        withContext(Dispatchers.Main) {
            listenerMap[task.taskId]?.onStart(task)
            listenerList.forEach {
                it.onStart(task)
            }
        }
    }

    /** 下载完成 */
    private suspend fun onFinish(task: TaskInfo, isSuccess: Boolean, msg: String?, isCache: Boolean = false) {
        withContext(Dispatchers.Main) {
            listenerMap[task.taskId]?.onFinish(task, isSuccess, msg, isCache)
            listenerList.forEach {
                it.onFinish(task, isSuccess, msg, isCache)
            }
        }
    }

    fun addListener(key: String, downloadListener: TaskDownloadListener) {
        // Only one listener is kept per key; a later registration replaces the earlier one.
        listenerMap[key] = downloadListener
    }

    /** 添加下载监听器 */
    fun addListener(downloadListener: TaskDownloadListener) {
        listenerList.add(downloadListener)
    }

    fun removeListener(key: String, listener: TaskDownloadListener) {
        // Removes whatever listener is stored under the key, even a different one, and also
        // removes the given listener from the global list.
        listenerMap.remove(key)
        removeListener(listener)
    }

    /** 移除下载监听器 */
    fun removeListener(listener: TaskDownloadListener) {
        listenerList.remove(listener)
    }

    /** 清空下载队列 */
    fun stopAll() {
        // Drops only pending tasks; a download already in progress runs to its end.
        downloadQueue.clear()
    }

    /** 清除缓存文件 */
    fun clearCache(taskInfo: TaskInfo) {
        // Deletes in the background and returns at once; the result is never reported.
        GlobalScope.launch(Dispatchers.IO){
            val file = File(taskInfo.getAbsolutePath())
            if (file.exists()){
                file.delete()
            }
        }
    }

    /** 删除缓存文件 */
    fun clearTaskFile(task: TaskInfo){
        // Runs synchronously on the caller's thread, and errors are only printed, so the worker
        // continues even if deletion fails.
        try {
            val file = File(task.getAbsolutePath())
            if (file.exists()) {
                file.delete()
            }
        } catch (en: Exception) {
            en.printStackTrace()
        }
    }

}
