/*
 * Room queries against the monitor_info table, returning MonitorData rows by begin time, uid, id
 * or user, as a plain list or as observable LiveData.
 */
package com.example.jumper_health_international.fetalheart.upload

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface MonitorDataDao {

    @Query("SELECT * FROM  monitor_info ")
    fun getAll(): List<MonitorData>


    /**
     * Plain Insert uses Room's default ABORT strategy, so a primary-key clash throws instead of
     * replacing.
     */
    @Insert
    fun insertAll(monitorData: MonitorData)


    /**
     * Returns the number of rows Room matched by primary key and deleted; rows not in the table
     * are counted as zero.
     */
    @Delete
    fun delete(vararg monitorData: MonitorData): Int

    @Delete
    fun delete(monitorData: MonitorData)

    @Delete
    fun deleteArray(monitorDataArray: Array<MonitorData>): Int

    /**
     * Updates match existing rows by primary key; an object with no matching row changes nothing.
     */
    @Update
    fun update(vararg monitorData: MonitorData)

    @Update
    fun updateMonitorTips(vararg monitorData: MonitorData)

    /**
     * REPLACE turns this into an upsert: a row with the same primary key is replaced, otherwise a
     * new row is inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateAll(monitorData: MonitorData)

    @Query("SELECT * FROM monitor_info where monitor_info.beginTime = :beginTime")
    fun getByBeginTime(beginTime: String): MonitorData

    /**
     * 查询所有任务liveData
     */
    @Query("SELECT * FROM  monitor_info ")
    fun queryAllAndReturnLiveData(): LiveData<List<MonitorData>>

    /**
     * Returns a list, so every row carrying this id comes back, and an empty list when none does.
     */
    @Query("SELECT * FROM monitor_info where monitor_info.id = :monitorId")
    fun queryByTaskId(monitorId: String): List<MonitorData>

    /**
     * Same query as queryByUid.
     */
    @Query("SELECT * FROM monitor_info where monitor_info.uid = :uid")
    fun queryByTaskUId(uid: Int): MonitorData

    @Query("SELECT * FROM monitor_info where monitor_info.uid = :uid")
    fun queryByUid(uid: Int): MonitorData

    @Query("SELECT * FROM monitor_info where monitor_info.userId = :userId")
    fun queryByUserId(userId: String): List<MonitorData>

    /**
     * Only this user's rows that already have a server id.
     */
    @Query("SELECT * FROM monitor_info where monitor_info.userId = :userId AND monitor_info.id IS NOT NULL")
    fun queryByUserIdAndMonitorId(userId: String): List<MonitorData>

    /**
     * The OR also brings in every row with a null id, whatever its userId.
     */
    @Query("SELECT * FROM monitor_info where monitor_info.userId = :userId OR monitor_info.id IS NULL")
    fun queryByUserIdOrMonitorId(userId: String): List<MonitorData>

    /**
     * Same set as queryByUserIdOrMonitorId, limited to rows whose tips are not null.
     */
    @Query("SELECT * FROM monitor_info where (monitor_info.userId = :userId OR monitor_info.id IS NULL) AND monitor_info.tips IS NOT NULL")
    fun queryByUserIdOrMonitorIdAndTips(userId: String): List<MonitorData>

    /**
     * Like queryByUserIdOrMonitorId, but the extra rows are those whose prematureMonitorId is
     * null.
     */
    @Query("SELECT * FROM monitor_info where monitor_info.userId = :userId OR monitor_info.prematureMonitorId IS NULL")
    fun queryByUserIdOrPrematureMonitorId(userId: String): List<MonitorData>



    @Query("DELETE FROM  monitor_info where monitor_info.id =:monitorId")
    fun deleteByID(monitorId: String)


}
