package com.example.jumper_health_international.fetalheart.upload.manager

import android.util.Log
import com.example.jumper_health_international.fetalheart.http.BaseClient
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import java.util.LinkedList
import java.util.UUID

/**
 * Tasks run one at a time. The head of taskList is the task in progress.
 */
class UploadFileManager private constructor() {

    /**
     * The list is shared between callers of uploadFile and the upload coroutine.
     */
    private val taskList: MutableList<UploadTask?> =
        Collections.synchronizedList(LinkedList())

    private val uploadManager: UploadManager = UploadManager(
        Configuration.Builder()
            .connectTimeout(90) // 链接超时90秒
            .useHttps(true) // 是否使用https上传域名
            .useConcurrentResumeUpload(true) // 使用并发上传
            .concurrentTaskCount(3) // 并发上传线程数量为3
            .responseTimeout(90) // 服务器响应超时。默认90秒
            .build()
    )

    private var qnToken: String? = null
    private var tokenTime: Long = 0//token请求时间
    var keyName: String? = null//保存时名称前缀


    /**
     * 上传文件
     */
    fun uploadFile(
        filePath: String,
        callback: OnUploadCallback? = null,
        keyName: String? = null
    ) {
        // The prefix is kept with the task, so a later call does not change it for tasks still queued.
        this.keyName = keyName
        // A loop is started only when the list is empty. Otherwise the running loop reaches the
        // new task, because each finished task is removed and the loop goes on while any is left;
        // both happen under the list's lock.
        synchronized(taskList) {
            if (taskList.size > 0) {
                //如果任务列表不为空，则普通添加
                taskList.add(UploadTask(filePath, callback, keyName))
            } else {
                //开始执行
                taskList.add(UploadTask(filePath, callback, keyName))
                start()
            }
        }
    }

    private fun start() {
        GlobalScope.launch {
            poll()
        }
    }

    /**
     * 轮询
     */
    private suspend fun poll() {
        if (taskList.isEmpty()) {
            return
        }
        //启动第一个队列,请求token
        val uploadInfo = taskList[0]
        callStart(uploadInfo!!.filePath, uploadInfo.callback)
        //获取Token
        var token: String? = null
        var isError = false
        // A cached token is reused if it was fetched within 5 minutes (1000 * 60 * 5 = 300000 ms)
        // and is not blank.
        if (System.currentTimeMillis() - tokenTime <= 1000 * 60 * 5 && !qnToken.isNullOrBlank()) {
            // 5分钟内有效
            run(uploadInfo)
            return
        } else {
            //token有效期5分钟
            try {
                val result = BaseClient.getApi().getQiniuToken()//启动一个token 请求
                Log.e("getQiniuToken", "getQiniuToken" + result.code)
                if ("200" == result.code) {
                    //保存token请求时间
                    tokenTime = System.currentTimeMillis()
                    token = result.data
                }
            } catch (e: Exception) {
                isError = true
            }
            if (isError) {
                callComplete(false, "网络异常", null, uploadInfo.callback)
                token = null
            }
        }
        //这里针对token请求结果
        if (token.isNullOrBlank()) {
            // A failed request was reported above; a bad answer is reported here, once.
            // Without a token the head task is dropped and the next one is tried, so one failure
            // does not stall the queue.
            if (!isError) callComplete(false, "获取上传Token异常", null, uploadInfo.callback)
            //这里移除之前的任务和回调
            //请求下一个任务
            if (removeAndHasNext(uploadInfo)) poll()
            return
        } else {
            qnToken = token
            run(uploadInfo)
            return
        }
    }

    //获取UUID
    fun getUUID(): String {
        return UUID.randomUUID().toString().replace("-".toRegex(), "")
    }

    //消耗任务
    private suspend fun run(uploadTask: UploadTask) {
        var key: String? = null
        val randomUUID = getUUID()
        // With no prefix the key stays null. Otherwise it is the prefix followed by 32 hex
        // characters.
        if (!uploadTask.keyName.isNullOrEmpty()) {
            key = uploadTask.keyName + randomUUID
        }
        val responseInfo = uploadManager.syncPut(
            uploadTask.filePath,
            key,
            qnToken,
            UploadOptions(null, null, false, { _, percent ->
                uploadTask.callback?.onProgress(uploadTask.filePath, (percent * 100).toInt())
            }, null)
        )
        if (responseInfo == null) {
            //上传失败
            callComplete(false, "上传失败", null, uploadTask.callback)
            //移除之前的任务和回调
            //请求下一个任务
            if (removeAndHasNext(uploadTask)) poll()
            return
        }
        if (responseInfo.isOK()) {
            val response = responseInfo.response
            var remotePath = ""
            if (response.has("key")) {
                remotePath = try {
                    response.getString("key")
                } catch (e: java.lang.Exception) {
                    ""
                }
            }
            // A missing or blank key in an OK reply is reported as a failure.
            if (remotePath.isNotBlank()) {
                //上传成功
                remotePath = "https://images.upload-cdn.example/" + remotePath
                callComplete(true, "上传成功", remotePath, uploadTask.callback)
            } else {
                //解析返回地址错误
                callComplete(false, "上传失败：解析地址错误", null, uploadTask.callback)
            }
        } else {
            //上传失败
            val msg = "上传失败:${responseInfo.error}"
            callComplete(false, msg, null, uploadTask.callback)
        }
        //移除之前的任务和回调
        //请求下一个任务
        if (removeAndHasNext(uploadTask)) poll()
    }

    /** Removes a finished task and tells, under the same lock as uploadFile, whether any is left. */
    private fun removeAndHasNext(task: UploadTask): Boolean = synchronized(taskList) {
        taskList.remove(task)
        taskList.isNotEmpty()
    }

    private suspend fun callComplete(
        isSuccess: Boolean,
        msg: String,
        remotePath: String?,
        callback: OnUploadCallback?
    ) {
        withContext(Dispatchers.Main) { callback?.onComplete(isSuccess, msg, remotePath) }
    }

    private suspend fun callProgress(filePath: String, progress: Int, callback: OnUploadCallback?) {
        withContext(Dispatchers.Main) { callback?.onProgress(filePath, progress) }
    }

    private suspend fun callStart(filePath: String, callback: OnUploadCallback?) {
        withContext(Dispatchers.Main) { callback?.onStart(filePath) }
    }


    interface OnUploadCallback {
        /**
         * 开始上传
         */
        fun onStart(filePath: String)

        /**
         * 上传进度
         */
        fun onProgress(filePath: String, progress: Int)

        /**
         * 上传完成
         * @param msg 完成信息
         * @param remotePath 资源服务器地址
         */
        fun onComplete(isSuccess: Boolean, msg: String, remotePath: String?)
    }

    //上传任务
    data class UploadTask(
        val filePath: String,
        val callback: OnUploadCallback? = null,
        val keyName: String? = null
    )

    companion object {
        private const val TAG = "UploadFileManager"

        val instance: UploadFileManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UploadFileManager()
        }
    }


}
