package com.example.jumper_health_international.fetalheart.upload

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Raise the version, with a migration, whenever MonitorData's columns change.
 */
@Database(entities = [MonitorData::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun monitorDataDao(): MonitorDataDao
}
