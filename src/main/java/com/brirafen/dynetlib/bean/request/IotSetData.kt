/*
 * IoT request that stores one string value in the field Data.
 */
package com.brirafen.dynetlib.bean.request

class IotSetData(var Data: String?)
