/*
 * Provides an abstract photo grid for FileInfoBean images on top of BasePhotoGraphAdapter. A tap
 * on an image cell opens a full-size view, and a long press asks for delete confirmation. The
 * add-photo button is hidden once nine photos exist. Subclasses supply what the add button does
 * and how an item is removed, so this class only asks and delegates.
 */
package com.garteto.cow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.intf.OnItemLongClickListener;
import com.garteto.cow.R;
import com.garteto.cow.base.BasePhotoGraphAdapter;
import com.garteto.cow.bean.FileInfoBean;
import com.garteto.cow.dialog.CheckBigImageDialog;

import java.util.List;

public abstract class PhotoGraphAdapter extends BasePhotoGraphAdapter<FileInfoBean> {
    /**
     * Kept as a field so the button handlers, created before the dialog exists, can dismiss the
     * dialog built in the long-press handler.
     */
    private AlertDialog mDeleteDialog;

    public PhotoGraphAdapter(Context context, boolean showDeleteBtn, List<FileInfoBean> data, int layoutResId) {
        super(context, showDeleteBtn, data, layoutResId);

    }

    @Override
    protected void photoGraph(final RecycleCommonViewHolder holder) {
        ImageView ivPhotograph = (ImageView) holder.getView(R.id.photograph_iv);
        // Hide the add button once nine photos are present
        if (mDatas.size() >= 9 && ivPhotograph.getVisibility() == View.VISIBLE) {
            ivPhotograph.setVisibility(View.GONE);
        } else if (mDatas.size() < 9 && ivPhotograph.getVisibility() == View.GONE) {
            ivPhotograph.setVisibility(View.VISIBLE);
        }

        // The handler passes the holder to clickPhotoGraph, leaving the add action entirely to the
        // subclass.
        holder.getView(R.id.photograph_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPhotoGraph(holder);
            }
        });
    }

    @Override
    public void convert(RecycleCommonViewHolder holder, final FileInfoBean filesBean) {
        holder.setImageByUrl(R.id.item_image_sdv, filesBean.url);

        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap opens the URL captured at bind time in a full-size image dialog.
                new CheckBigImageDialog(mContext, filesBean.url).show();
            }
        });

        holder.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否删除？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeleteDialog.dismiss();
                        // 删除
                        remove(position);
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeleteDialog.dismiss();
                    }
                });
                // Back presses and outside touches do not close the dialog, so it closes through
                // its two buttons; the yes button also calls remove with the long-pressed
                // position.
                builder.setCancelable(false);
                mDeleteDialog = builder.create();
                mDeleteDialog.show();
            }
        });


    }

    protected abstract void clickPhotoGraph(RecycleCommonViewHolder holder);

    /**
     * Called with the adapter position after confirmation; this class does not change mDatas
     * itself, so the removal is the subclass's job.
     */
    protected abstract void remove(int position);
}
