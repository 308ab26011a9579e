/*
 * Data-binding RecyclerView adapter: subclasses pick a layout per view type, and each row's
 * binding receives its item through the variable id viewModelBrId, with onBindItem as an extra
 * hook. itemData supplies count and content, and setListData is the only mutator that refreshes
 * the list itself.
 */
package com.solbelix.libviewframe.base.adapter.binding

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * viewModelBrId is the generated binding variable id that setVariable targets; a layout without
 * that variable does not receive the item.
 */
abstract class BaseDataBindRecyclerAdapter<T, VB : ViewDataBinding>(
    var viewModelBrId: Int
) :
    RecyclerView.Adapter<BaseViewHolder<VB>>() {

    var itemData: MutableList<T>
    private var itemClickListener: OnItemClickListener<T>? = null
    private var itemLongClickListener: OnItemLongClickListener<T>? = null

    init {
        itemData = ArrayList()
    }

    abstract fun getLayout(viewType: Int): Int

    open fun onBindItem(
        holder: BaseViewHolder<VB>,
        bean: T,
        position: Int
    ) {
    }

    override fun onBindViewHolder(holder: BaseViewHolder<VB>, position: Int) {
        holder.binding.setVariable(viewModelBrId, itemData[position])
        if (itemClickListener != null) {
            holder.binding.root.setOnClickListener {
                itemClickListener?.onItemClick(itemData[position], position)
            }
        }

        if (itemLongClickListener != null) {
            holder.binding.root.setOnLongClickListener {
                // The listener's return value decides whether the long press is consumed.
                itemLongClickListener?.onItemLongClick(itemData[position], position) ?: false
            }
        }
        // Runs after the item variable and listeners are set, so subclass code can adjust them;
        // executePendingBindings then applies all changes at once, so the row is drawn with
        // current data rather than on the next frame.
        onBindItem(holder, itemData[position], position)
        holder.binding.executePendingBindings()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VB> {
        val binding: VB = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            getLayout(viewType), parent, false
        )
        return BaseViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return itemData.size;
    }

    /**
     * Returns null for positions at or past the end; a negative position still throws.
     */
    fun getItem(position: Int): T? {
        if (position >= itemData.size)
            return null
        return itemData[position]
    }

    /**
     * Does not notify the adapter; callers must call a notify method before the new item appears.
     */
    fun addData(bean: T) {
        itemData.add(bean)
    }

    fun addListData(data: List<T>) {
        itemData.addAll(data)
    }

    /**
     * Copies the given items into the existing list, so later changes to data do not reach the
     * adapter.
     */
    fun setListData(data: List<T>) {
        itemData.clear()
        itemData.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener<T>) {
        this.itemClickListener = itemClickListener
    }

    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener<T>) {
        this.itemLongClickListener = itemLongClickListener
    }

}
