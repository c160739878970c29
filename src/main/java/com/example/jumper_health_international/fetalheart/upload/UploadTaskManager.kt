/*
 * Wraps MonitorDataDao for upload task records, opening the database through MonitorDataManager on
 * first use and passing each call straight to the matching DAO method.
 */
package com.example.jumper_health_international.fetalheart.upload

import android.content.Context

import androidx.lifecycle.LiveData
import com.example.jumper_health_international.fetalheart.utils.MonitorDataManager

const val DATABASE_NAME = "monitorData-info"

class UploadTaskManager(private val appContext: Context) {

    /**
     * Opened on first DAO use, not in the constructor: the database the screens use too.
     */
    private val database by lazy {
        MonitorDataManager.initDatabase(appContext)
    }

    /**
     * Also lazy, so neither the database nor the DAO exists until the first task call.
     */
    private val dao: MonitorDataDao by lazy {
        database.monitorDataDao()
    }

    suspend fun getAllTaskInfo() = dao.getAll()

    /**
     * Room runs LiveData queries off the main thread and emits again whenever monitor_info
     * changes.
     */
    fun getAllTaskInfoLiveData(): LiveData<List<MonitorData>> = dao.queryAllAndReturnLiveData()

    fun insertTaskInfo(taskInfo: MonitorData) {
        dao.insertAll(taskInfo)
    }

    /**
     * Spreads the single record into the vararg delete, so the result is the deleted row count, 0
     * or 1.
     */
    suspend fun deleteTaskInfo(taskInfo: MonitorData) = dao.delete(*arrayOf(taskInfo))

    suspend fun deleteTaskInfoArray(taskInfoArray: Array<MonitorData>) = dao.deleteArray(taskInfoArray)

    fun updateTaskInfo(taskInfo: MonitorData) {
        dao.update(taskInfo)
    }

    /**
     * Goes through the REPLACE insert, so a record missing from the table is added rather than
     * skipped.
     */
    fun updateAll(taskInfo: MonitorData) {
        dao.updateAll(taskInfo)
    }

    suspend fun deleteTaskInfoByID(taskId: String) {
        dao.deleteByID(taskId)
    }

    fun getTaskInfoForTaskId(taskId: String) = dao.queryByTaskId(taskId)

}
