package com.example.jumper_health_international.fetalheart.early.record.model

/**
 * 早早孕仪记录
 */
data class RecordEarlyHeartListModel(
    var list: List<EarlyHeartModel>,
    var createTime:String?,
    var description:String?
)
