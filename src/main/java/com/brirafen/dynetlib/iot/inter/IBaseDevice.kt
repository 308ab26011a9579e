/*
 * Contract of a device's IoT client: init takes the base URL, a DeviceInfo and a debug flag, and
 * the other calls send heartbeat, status, data and config requests. Every listener parameter is
 * nullable and is typed to the result of its own call.
 */
package com.brirafen.dynetlib.iot.inter

import com.brirafen.dynetlib.bean.request.DeviceInfo
import com.brirafen.dynetlib.bean.request.IotGetConfig
import com.brirafen.dynetlib.bean.request.IotHeart
import com.brirafen.dynetlib.bean.request.IotSetConfig
import com.brirafen.dynetlib.bean.request.IotSetData
import com.brirafen.dynetlib.bean.request.IotStatus
import com.brirafen.dynetlib.bean.result.IotBaseResult
import com.brirafen.dynetlib.bean.result.IotGetConfigResult
import com.brirafen.dynetlib.bean.result.IotGetDataResult
import com.brirafen.dynetlib.bean.result.IotHeartResult
import com.brirafen.dynetlib.bean.result.IotInitResult

interface IBaseDevice {
    fun init(mBaseUrl: String, params: DeviceInfo, isDebug: Boolean, mIotListener: ILinkIotRequestListener<IotInitResult>?)

    fun iotHeart(params: IotHeart, mListener: ILinkIotRequestListener<IotHeartResult>?)

    fun iotStatus(params: IotStatus, mListener: ILinkIotRequestListener<IotBaseResult>?)

    fun iotSetData(params: IotSetData, mListener: ILinkIotRequestListener<IotBaseResult>?)

    /**
     * iotGetData is the only request here that takes no parameters.
     */
    fun iotGetData(mListener: ILinkIotRequestListener<IotGetDataResult>?)

    fun iotSetConfig(params: IotSetConfig, mListener: ILinkIotRequestListener<IotBaseResult>?)

    fun iotGetConfig(params: IotGetConfig, mListener: ILinkIotRequestListener<IotGetConfigResult>?)
}
