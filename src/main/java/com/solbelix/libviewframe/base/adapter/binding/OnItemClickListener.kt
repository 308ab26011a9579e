/*
 * Click callback that receives the bound item together with its adapter position.
 */
package com.solbelix.libviewframe.base.adapter.binding

interface OnItemClickListener<T> {
    fun onItemClick(bean: T, position: Int)
}
