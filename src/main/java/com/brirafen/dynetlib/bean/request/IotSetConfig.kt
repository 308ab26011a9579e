/*
 * Holds the key-value ConfigList entries to apply; the list may be null.
 */
package com.brirafen.dynetlib.bean.request

class IotSetConfig {
    var ConfigList: List<ConfigList>? = null

    constructor(configList: List<ConfigList>?) {
        this.ConfigList = configList
    }
}
