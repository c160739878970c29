/*
 * Data holder for one record entry; fetalMoveSize and avgFetalRate have no defaults and must
 * always be passed, while the string fields default to empty.
 */
package com.example.jumper_health_international.fetalheart.early.record.model

data class EarlyHeartModel(
    var fetalMoveSize: Int?,
    var duration: String? = "",
    var createTime: String? = "",
    var monitorTime: String? = "",
    var description: String? = "",
    var avgFetalRate: Int,
    var groupTime: String = "",
    var localId:String = ""
)
