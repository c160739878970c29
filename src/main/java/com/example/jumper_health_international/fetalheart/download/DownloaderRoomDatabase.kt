/*
 * Room database holding TaskInfo rows in the Task table at schema version 1; Room generates the
 * getTaskInfoDao implementation.
 */
package com.example.jumper_health_international.fetalheart.download

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * 下载任务数据库对象
 */
@Database(
    entities = arrayOf(
        TaskInfo::class
    ),
    version = 1, exportSchema = false
)

abstract class DownloaderRoomDatabase : RoomDatabase() {
    abstract fun getTaskInfoDao(): TaskInfoDao
}
