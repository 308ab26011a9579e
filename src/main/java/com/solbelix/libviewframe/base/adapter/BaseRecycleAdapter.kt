/*
 * Generic single-layout RecyclerView adapter: every row is inflated from one layout resource, and
 * subclasses fill it through convert with the item at that position. The list mDatas supplies both
 * item count and row data, and each mutator changes it and then refreshes all rows with
 * notifyDataSetChanged. Click and long-click listeners are optional and are attached while rows
 * are bound.
 */
package com.solbelix.libviewframe.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * ClassName: BaseRecycleAdapter
 * Description: RecycleView通用适配器
 */
abstract class BaseRecycleAdapter<T> : RecyclerView.Adapter<BaseViewHolder> {
    private var mContext: Context
    private var mLayoutId = 0
    protected var mDatas: MutableList<T>
    private var mItemClickListener: OnItemClickListener? = null
    private var mLongItemClickListener: OnLongItemClickListener? = null

    /**
     * Starts with an empty ArrayList, so add and addAll work without the caller supplying a list
     * first.
     */
    constructor(mContext: Context, mLayoutId: Int) {
        this.mContext = mContext
        this.mLayoutId = mLayoutId
        mDatas = ArrayList()
    }

    /**
     * Delegates to the primary constructor, then replaces its empty list with the caller's list,
     * which is used directly rather than copied; a null context or list throws here.
     */
    constructor(mContext: Context?, mDatas: MutableList<T>?, mLayoutId: Int) : this(mContext!!, mLayoutId) {
        this.mContext = mContext;
        this.mDatas = mDatas!!
        this.mLayoutId = mLayoutId;
    }

    fun updateData(data: List<T>) {
        mDatas.clear()
        mDatas.addAll(data)
        notifyDataSetChanged()
    }

    fun addAll(data: List<T>) {
        mDatas.addAll(data)
        notifyDataSetChanged()
    }

    fun add(data: T) {
        mDatas.add(data)
        notifyDataSetChanged()
    }

    /**
     * Unlike updateData, this swaps in the caller's list itself, so later changes the caller makes
     * to that list show up after the next refresh.
     */
    fun setNewData(data: MutableList<T>) {
        this.mDatas = data;
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false)
        return BaseViewHolder(view)
    }

    //绑定数据
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        convert(mContext, holder, mDatas[position], position)
        // Listeners are only attached when already set at bind time; a listener registered later
        // reaches a row only once that row is rebound.
        if (mItemClickListener != null)
            holder.mItemView.setOnClickListener { v -> mItemClickListener?.onItemClick(v, position) }
        if (mLongItemClickListener != null)
            // Returning true consumes the long press, so it does not also count as an ordinary
            // click.
            holder.itemView.setOnLongClickListener { v ->
                mLongItemClickListener?.onLongItemClick(v, position)
                true
            }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mItemClickListener = listener
    }

    fun setOnLongItemClickListener(listener: OnLongItemClickListener?) {
        mLongItemClickListener = listener
    }

    //ItemView数据绑定
    protected abstract fun convert(mContext: Context, holder: BaseViewHolder, t: T, position: Int)

    //条目点击监听器
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    interface OnLongItemClickListener {
        fun onLongItemClick(view: View, position: Int)
    }
}
