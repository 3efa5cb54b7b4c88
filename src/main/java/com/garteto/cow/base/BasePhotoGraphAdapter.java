/*
 * Base RecyclerView adapter that shows mDatas and, when mIsFooter is set, adds one extra row using
 * layout_photograph. getItemViewType returns a layout resource id that also serves as the view
 * type, and onCreateViewHolder builds the holder from that id. onBindViewHolder sends the footer
 * row to photoGraph and every other row to convert with its data item. Subclasses supply both
 * abstract methods.
 */
package com.garteto.cow.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.holder.RecycleCommonViewHolder;
import com.garteto.cow.R;

import java.util.List;

/**
 * BasePhotoGraphAdapter 可在末尾带一个拍照 footer
 *
 */
public abstract class BasePhotoGraphAdapter<T> extends RecyclerView.Adapter<RecycleCommonViewHolder> {

    public boolean          mIsFooter;
    public Context          mContext;
    public List<T>          mDatas;
    private int             mLayoutId;

    public BasePhotoGraphAdapter(Context cxt, boolean isFooter, List<T> mDatas, int layoutId) {
        mContext = cxt;
        this.mDatas = mDatas;
        mLayoutId = layoutId;
        mIsFooter = isFooter;

    }

    @NonNull
    @Override
    public RecycleCommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType is a layout resource id here, so the holder factory receives the layout to
        // inflate directly.
        return RecycleCommonViewHolder.getViewHolder(mContext, parent, viewType);

    }

    @Override
    public void onBindViewHolder(@NonNull RecycleCommonViewHolder holder, int position) {
        // The footer check comes first: at the footer position mDatas has no element, so calling
        // mDatas.get there would index past the end of the list.
        if (getItemViewType(position) == R.layout.layout_photograph) {
            photoGraph(holder);// 拍照
        } else {
            convert(holder, mDatas.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the footer. With 3 items and mIsFooter true, getItemCount
        // is 4 and position 3 gets layout_photograph, while positions 0 to 2 get mLayoutId.
        return (mIsFooter && (position + 1 == getItemCount())) ? R.layout.layout_photograph : mLayoutId;
    }

    @Override
    public int getItemCount() {

        if (null != mDatas) {
            // A null list gives 0 rows even when mIsFooter is true, so no photo row shows until a
            // list is set. An empty list with the footer flag gives exactly 1 row.
            return mIsFooter ? mDatas.size() + 1 : mDatas.size();
        }

        return 0;
    }

    /**
     * 拍照 layout
     */
    protected abstract void photoGraph(RecycleCommonViewHolder holder);

    public abstract void convert(RecycleCommonViewHolder holder, T entity);
}
