/*
 * RecyclerView holder that exposes its item view as a public property.
 */
package com.solbelix.libviewframe.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(val mItemView: View) : RecyclerView.ViewHolder(mItemView)
