/*
 * Aggregates monitoring data for one event, with its time range, counts, cost figures and lock
 * count, plus normal and error MonitorSample lists.
 */
package com.brirafen.dynetlib.bean.request

/**
 * Timing, count and cost fields are private with no accessors here, so other Kotlin code cannot
 * read them after construction.
 */
class MonitorEvent(
    /**
     * 事件Id
     */
    var EventId: String?,
    /**
     * 事件名称
     */
    var Name: String?,
    /**
     * 开始时间
     */
    private var StartTime: Long,
    /**
     * 结束时间
     */
    private var EndTime: Long,
    /**
     * 埋点总数
     */
    private var Total: Int,
    /**
     * 错误总数
     */
    private var Errors: Int,
    /**
     * 总耗时
     */
    private var Cost: Long,
    /**
     * 最大耗时
     */
    private var MaxCost: Long,
    /**
     * 最小耗时
     */
    private var MinCost: Long,
    /**
     * 锁格口数量
     */
    var lockNum: Int
) {

    /**
     * Both sample lists start empty; as read-only Lists they are filled by assigning a new list.
     */
    var Samples: List<MonitorSample> = ArrayList()

    var ErrorSamples: List<MonitorSample> = ArrayList()

}
