/*
 * Generic RecyclerView holder. getViewHolder inflates a row layout, and getView finds child views
 * by id and caches them in a SparseArray, so later binds of a recycled row skip findViewById. The
 * setters bind text, images and click listeners through that cache. Click callbacks report the
 * holder's adapter position at the moment of the click.
 */
package com.dream.lib.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.intf.OnItemLongClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shared row holder: child views are looked up once and cached by id.
 */
public class RecycleCommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public RecycleCommonViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @param layoutId the row layout, which the adapters pass as the view type
     */
    public static RecycleCommonViewHolder getViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // attaching it; RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecycleCommonViewHolder(itemView);
    }

    public View getView(int viewId) {
        // The cache is per holder; a null from findViewById is stored too, but get returns null
        // for it, so a missing id is searched again on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    /**
     * The id must belong to a TextView; any other view type fails the cast. Returns this, so binds
     * can be chained.
     */
    public RecycleCommonViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /**
     * 加载网络图片，view 为 SimpleDraweeView；url 为 null 时清空图片
     */
    public void setImageByUrl(int viewId, String url) {
        ((SimpleDraweeView) getView(viewId)).setImageURI(url);
    }

    /**
     * The id must belong to an ImageView or a subclass of it.
     */
    public void setImageByResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so it follows later
                // inserts and removals; it can be RecyclerView.NO_POSITION (-1) while the row is
                // being removed.
                listener.onItemClick(getAdapterPosition());
            }
        });
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(getAdapterPosition());
                // Returns true to consume the long press, so no ordinary click follows it.
                return true;
            }
        });
    }
}
