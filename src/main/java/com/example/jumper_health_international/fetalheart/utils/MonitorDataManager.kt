package com.example.jumper_health_international.fetalheart.utils

import android.content.Context
import androidx.room.Room
import com.example.jumper_health_international.fetalheart.upload.AppDatabase
import com.example.jumper_health_international.fetalheart.upload.DATABASE_NAME

/**
 * The one database of monitoring records, shared by the screens and the background uploader. The
 * screens query it on the main thread, so that is allowed.
 */
object MonitorDataManager {
    private var database: AppDatabase? = null
    private var owner: Context? = null

    @Synchronized
    fun initDatabase(context: Context): AppDatabase {
        val app = context.applicationContext
        if (database == null || owner !== app) {
            database = Room.databaseBuilder(app, AppDatabase::class.java, DATABASE_NAME)
                .allowMainThreadQueries()
                .build()
            owner = app
        }
        return database!!
    }
}
