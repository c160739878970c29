/*
 * Room entity for one download, stored as a Task row keyed by the pair filePath and fileName, so
 * taskId and url may repeat across rows.
 */
package com.example.jumper_health_international.fetalheart.download

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * url: 下载地址，
 * filePath: 下载目录
 */
@Entity(tableName = "Task", primaryKeys = arrayOf("filePath", "fileName"))
data class TaskInfo(
    var filePath: String,
    var fileName: String,
    var url: String,
    var taskId: String
) {
    var downloadedBytes: Long = 0L

    @ColumnInfo(typeAffinity = ColumnInfo.INTEGER)
    var totalBytes: Long = 0L

    var cover = false

    fun getAbsolutePath(): String {
        return "$filePath/$fileName"
    }
}
