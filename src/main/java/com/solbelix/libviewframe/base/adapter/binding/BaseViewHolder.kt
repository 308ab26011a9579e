/*
 * Row holder that keeps the generated binding so adapters can set variables on it.
 */
package com.solbelix.libviewframe.base.adapter.binding

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<VB : ViewDataBinding>(var binding: VB) : RecyclerView.ViewHolder(binding.root)
