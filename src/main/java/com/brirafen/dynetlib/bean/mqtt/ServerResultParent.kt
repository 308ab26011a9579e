package com.brirafen.dynetlib.bean.mqtt

import com.google.gson.annotations.SerializedName

/** A platform command {"Met":...,"CreateTime":ms,"Con":{"Mid":...}}. */
class ServerResultParent<T>(
    @SerializedName("Met") var met: String?,
    @SerializedName("CreateTime") var createTime: Long,
    @SerializedName("Con") var con: T
)
