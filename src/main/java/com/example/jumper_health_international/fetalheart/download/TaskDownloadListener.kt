package com.example.jumper_health_international.fetalheart.download

/**
 * 下载监听器接口
 */
interface TaskDownloadListener {
    /**
     * 开始下载
     * @param task 下载任务
     */
    fun onStart(task: TaskInfo) {}

    /**
     * 下载进度
     * @param task 下载任务
     * @param progress 进度
     */
    fun onProgress(task: TaskInfo, progress: Double) {}

    /**
     * 下载结束
     * @param task 下载任务
     * @param success 是否下载成功
     * @param msg 错误信息
     * @param isCache 当下载成功时，是否为缓存文件
     */
    fun onFinish(task: TaskInfo, success: Boolean, msg: String?, isCache: Boolean)
}
