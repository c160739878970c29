/*
 * Room database with a single table for MonitorData rows, using the two converters for fields
 * stored in other forms.
 */
package com.example.jumper_health_international.fetalheart.upload

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [MonitorData::class], version = 1)
@TypeConverters(AreaConverter::class, AreaConverterInteger::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun monitorDataDao(): MonitorDataDao
}
