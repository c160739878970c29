/*
 * Callback for a MonitorData upload's start, progress and finish.
 */
package com.example.jumper_health_international.fetalheart.upload

interface TaskUploadListener {
    fun onStart(task: MonitorData) {
    }

    fun onProgress(task: MonitorData, progress: Double) {

    }

    /**
     * The only member without a default body, so implementers must provide it.
     */
    fun onFinish(task: MonitorData, success: Boolean, msg: String?, isCache: Boolean)

}
