/*
 * Room DAO for the Task table, whose implementation Room generates. The LiveData query runs
 * asynchronously and emits again whenever the table changes; the other methods block the calling
 * thread.
 */
package com.example.jumper_health_international.fetalheart.download

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface TaskInfoDao {
    @Query("SELECT * FROM Task")
    fun queryAll(): List<TaskInfo>

    @Query("SELECT * FROM Task")
    fun queryAllAndReturnLiveData(): LiveData<List<TaskInfo>>

    @Query("SELECT * FROM Task WHERE taskId = :taskId")
    fun queryByTaskId(taskId: String): List<TaskInfo>

    /**
     * A row with the same filePath and fileName is replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg taskInfo: TaskInfo)

    @Delete
    fun delete(vararg taskInfo: TaskInfo): Int

    @Delete
    fun deleteArray(taskInfos: Array<TaskInfo>): Int

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg taskInfo: TaskInfo)

    @Query("DELETE FROM Task WHERE taskId = :taskId")
    fun deleteByID(taskId: String)
}
