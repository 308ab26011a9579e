package com.brirafen.dynetlib.bean.result

import com.brirafen.dynetlib.bean.request.ConfigList

/** The configuration values stored with iotSetConfig. */
class IotGetConfigResult {
    var ConfigList: List<ConfigList>? = null
}
