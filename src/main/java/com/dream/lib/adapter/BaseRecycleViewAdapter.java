/*
 * A RecyclerView adapter over a list that uses one layout for every row and leaves the binding of
 * each item to the subclass's convert.
 */
package com.dream.lib.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.holder.RecycleCommonViewHolder;

import java.util.List;

public abstract class BaseRecycleViewAdapter<T> extends RecyclerView.Adapter<RecycleCommonViewHolder> {
    public Activity mActivity;
    private List<T> mDatas;
    public int mLayoutId;

    public BaseRecycleViewAdapter(Activity mActivity, List<T> mDatas, int mLayoutId) {
        this.mActivity = mActivity;
        this.mDatas = mDatas;
        this.mLayoutId = mLayoutId;
    }

    @Override
    public RecycleCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the layout id returned by getItemViewType, so getViewHolder receives
        // the layout resource.
        return RecycleCommonViewHolder.getViewHolder(mActivity, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecycleCommonViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    public abstract void convert(RecycleCommonViewHolder holder, T itemData, int position);

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is not reached for it.
        return mDatas == null ? 0 : mDatas.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position reports mLayoutId, so all rows share one view type and one holder pool.
        return mLayoutId;
    }
}
