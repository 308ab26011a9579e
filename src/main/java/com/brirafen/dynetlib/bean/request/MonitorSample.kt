package com.brirafen.dynetlib.bean.request

/**
 * @param Name  埋点名称
 * @param TraceId 埋点上下文键
 * @param Tag   业务键
 * @param Error   错误信息
 * @param StartTime   开始时间戳
 * @param EndTime 结束时间戳
 * @param Type  0  1协议 2http 3图片上传
 */

class MonitorSample(
    private var Id: String?,
    var Name: String?,
    private var ParentId: String?,
    private var TraceId: String?,
    private var Tag: String?,
    private var Error: String?,
    private var StartTime: Long,
    private var EndTime: Long,
    var Type: Int
) {

}
