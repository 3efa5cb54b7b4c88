/*
 * Renders lock history rows with lock code, listing number and creation time. Each row is coloured
 * and given an icon as unlock or lock by operType. When the entry has a task photo, the row shows
 * it as a thumbnail that opens a full-size image dialog on tap.
 */
package com.garteto.cow.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.util.UIUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garteto.cow.R;
import com.garteto.cow.bean.LockInfoBean;
import com.garteto.cow.dialog.CheckBigImageDialog;

import java.util.List;

public class LockRecordAdapter extends BaseRecycleViewAdapter<LockInfoBean> {

    public LockRecordAdapter(Activity activity, List<LockInfoBean> data, int layoutResId) {
        super(activity, data, layoutResId);

    }

    @Override
    public void convert(RecycleCommonViewHolder holder, LockInfoBean lockInfoBean, int position) {
        holder.setText(R.id.tv_lock_code, lockInfoBean.lockCode)
                .setText(R.id.tv_listing_code, lockInfoBean.quotationNumber)
                .setText(R.id.tv_time, lockInfoBean.createTime);

        int operType = lockInfoBean.operType;
        TextView tvStateDes = (TextView) holder.getView(R.id.tv_state_des);
        TextView tvState = (TextView) holder.getView(R.id.tv_state);
        // Only 0 means unlock; every other operType value, not just 1, is shown as a lock with
        // color_20b75a and the closed-lock icon.
        if (operType == 0) {
            holder.setText(R.id.tv_state, "开锁");
            tvStateDes.setTextColor(UIUtil.getColor(R.color.color_d15757));
            tvState.setTextColor(UIUtil.getColor(R.color.color_d15757));
            holder.setImageByResource(R.id.iv_lock_state, R.mipmap.open_lock);
        } else {
            holder.setText(R.id.tv_state, "上锁");
            tvStateDes.setTextColor(UIUtil.getColor(R.color.color_20b75a));
            tvState.setTextColor(UIUtil.getColor(R.color.color_20b75a));
            holder.setImageByResource(R.id.iv_lock_state, R.mipmap.close_lock);
        }

        final String taskPhotoUrl = lockInfoBean.taskPhotoUrl;
        // The image view's visibility is set in both branches because rows are recycled: a row
        // without a photo must hide a thumbnail left from an earlier bind.
        if (taskPhotoUrl != null) {
            SimpleDraweeView sdv = (SimpleDraweeView) holder.getView(R.id.sdv_image);
            sdv.setVisibility(View.VISIBLE);
            holder.setImageByUrl(R.id.sdv_image, taskPhotoUrl);

            // The click handler sits on the image view itself, not the row, and captures the URL
            // so the dialog loads the same picture the row shows.
            sdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CheckBigImageDialog(mActivity, taskPhotoUrl).show();
                }
            });

        } else {
            holder.getView(R.id.sdv_image).setVisibility(View.GONE);
        }
    }
}
