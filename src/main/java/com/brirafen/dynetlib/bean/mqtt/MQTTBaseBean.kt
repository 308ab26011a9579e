/*
 * Reads only the message id, which arrives as the JSON field "Mid".
 */
package com.brirafen.dynetlib.bean.mqtt

import com.google.gson.annotations.SerializedName

class MQTTBaseBean {
    @SerializedName("Mid")
    var mid: String? = null
}
