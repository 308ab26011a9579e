/*
 * Generic RecyclerView adapter that inflates one layout for every row and leaves filling it to the
 * subclass's convert. A null list is replaced by a new empty one, so getItemCount and addAll never
 * meet null. Row clicks go to one optional listener.
 */
package com.brirafen.dybasiclib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器。Java with platform types so that subclasses may bind rows as T or T?.
 * The list passed in is kept as the backing list: callers may change it and notify.
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    private final int mLayoutId;
    private OnItemClickListener mOnItemClickListener;

    public BaseRecycleAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mLayoutId = layoutId;
    }

    public void addAll(List<T> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(mContext, holder, mDatas.get(position), position);
        // The click reads the holder's current adapter position, not the bound one, so a row that
        // has moved since binding reports where it is now. The listener is looked up at click
        // time, so setting it later still works.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    protected abstract void convert(Context context, BaseViewHolder holder, T t, int position);

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
