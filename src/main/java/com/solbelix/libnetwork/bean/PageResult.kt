/*
 * Holds one page number, its records and a total count.
 */
package com.solbelix.libnetwork.bean

data class PageResult<T>(
    var page: Int,
    var recordList: List<T>,
    var total: Int
)
