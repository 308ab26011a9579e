package com.brirafen.dynetlib.bean.result

/** The data last stored with iotSetData. */
class IotGetDataResult {
    var Data: String? = null
}
