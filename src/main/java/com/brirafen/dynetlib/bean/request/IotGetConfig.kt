/*
 * Asks for config by ConfigKey list or IsAll; the constructor always overwrites IsAll's default.
 */
package com.brirafen.dynetlib.bean.request

class IotGetConfig {
    var ConfigList: List<ConfigKey>? = null
    var IsAll: Boolean = true

    constructor(isAll: Boolean, configList: List<ConfigKey>?) {
        this.IsAll = isAll
        this.ConfigList = configList
    }
}
