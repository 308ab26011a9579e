/*
 * Long-click callback; the Boolean it returns decides whether the press is consumed.
 */
package com.solbelix.libviewframe.base.adapter.binding

interface OnItemLongClickListener<T> {
    fun onItemLongClick(bean: T, position: Int): Boolean
}
