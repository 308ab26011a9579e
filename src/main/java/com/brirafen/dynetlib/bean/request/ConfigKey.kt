/*
 * Wraps a single nullable config key, set by the constructor.
 */
package com.brirafen.dynetlib.bean.request

class ConfigKey {
    var Key: String? = null

    constructor(key: String?) {
        this.Key = key
    }
}
