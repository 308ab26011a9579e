/*
 * Pairs one nullable config key with its value; IotSetConfig lists these.
 */
package com.brirafen.dynetlib.bean.request

class ConfigList {
    var Key: String? = null
    var Value: String? = null

    constructor(key: String?, value: String?) {
        this.Key = key
        this.Value = value
    }
}
