/*
 * Stores download task records in a Room database, and each method passes exactly one call to
 * TaskInfoDao. The database and DAO open lazily on first use and are then reused. The DAO calls
 * block, so the suspend functions must run off the main thread.
 */
package com.example.jumper_health_international.fetalheart.download

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Room

const val DATABASE_NAME = "Downloader_DB"

/**
 * 统一管理下载任务
 */
class DownloadTaskManager(private val appContext: Context) {
    private val database: DownloaderRoomDatabase by lazy {
        Room.databaseBuilder(
            appContext,
            DownloaderRoomDatabase::class.java,
            DATABASE_NAME
        ).build()
    }
    private val dao: TaskInfoDao by lazy { database.getTaskInfoDao() }

    suspend fun getAllTaskInfo(
    ): List<TaskInfo> {
        return dao.queryAll()
    }

    fun getAllTaskInfoLiveData(): LiveData<List<TaskInfo>> {
        return dao.queryAllAndReturnLiveData()
    }

    suspend fun insertTaskInfo(
        taskInfo: TaskInfo
    ) {
        dao.insert(taskInfo)
    }

    suspend fun deleteTaskInfo(
        taskInfo: TaskInfo
    ): Int {
        // Returns the number of rows removed, which is 0 if no row has this filePath and fileName.
        return dao.delete(taskInfo)
    }

    suspend fun deleteTaskInfoArray(taskInfoArray: Array<TaskInfo>): Int {
        return dao.deleteArray(taskInfoArray)
    }

    suspend fun updateTaskInfo(
        taskInfo: TaskInfo
    ) {
        dao.update(taskInfo)
    }

    /**
     * Removes every row with this taskId, because taskId is not unique.
     */
    suspend fun deleteTaskInfoByID(taskId: String) {
        dao.deleteByID(taskId)
    }

    suspend fun getTaskInfoForTaskId(
        taskId: String
    ): List<TaskInfo> {
        return dao.queryByTaskId(taskId)
    }
}
