/*
 * Renders lock task rows with completion state and actions. operType picks unlock or lock captions
 * and a row background colour. isCompleted picks pending or done text and whether the next arrow
 * shows. A tap goes to openLock or closeLock depending on operType, and binding records in
 * mIsExist whether any pending row has been shown.
 */
package com.garteto.cow.adapter;

import android.app.Activity;
import android.view.View;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.util.DateUtil;
import com.dream.lib.util.UIUtil;
import com.garteto.cow.R;
import com.garteto.cow.bean.LockInfoBean;

import java.util.List;

public class LockListAdapter2 extends BaseRecycleViewAdapter<LockInfoBean> {

    /**
     * Callback pair for row taps: openLock receives positions of operType 0 rows, closeLock those
     * of operType 1 rows.
     */
    public interface OpeClickListener {
        void openLock(int position);

        void closeLock(int position);
    }

    /**
     * This class only ever sets it to true, while binding any row whose isCompleted is 0, so it
     * stays true until outside code changes it.
     */
    public boolean mIsExist;

    private OpeClickListener mListener;

    public LockListAdapter2(Activity activity, List<LockInfoBean> data, int layoutResId) {
        super(activity, data, layoutResId);

    }

    @Override
    public void convert(RecycleCommonViewHolder holder, LockInfoBean lockInfoBean, int position) {
        holder.setText(R.id.tv_lock_code, lockInfoBean.lockCode)
                .setText(R.id.tv_listing_code, lockInfoBean.quotationNumber)
                .setText(R.id.tv_area, lockInfoBean.districtName);

        String startTime = null;
        String endTime = null;
        if (lockInfoBean.startTime != null) {
            startTime = DateUtil.format(lockInfoBean.startTime, "MM-dd HH:mm");
        }
        if (lockInfoBean.endTime != null) {
            endTime = DateUtil.format(lockInfoBean.endTime, "MM-dd HH:mm");
        }

        final int operType = lockInfoBean.operType;
        if (operType == 0) {
            holder.setText(R.id.tv_time_des, "开锁时间:");
            // Pending rows show the action text and the next arrow; completed rows hide the arrow
            // and show the done text. Both branches set the arrow's visibility because rows are
            // recycled.
            if (lockInfoBean.isCompleted == 0) {
                mIsExist = true;
                holder.setText(R.id.tv_state, "开锁");
                holder.getView(R.id.iv_next).setVisibility(View.VISIBLE);
            } else if (lockInfoBean.isCompleted == 1) {
                holder.getView(R.id.iv_next).setVisibility(View.GONE);
                holder.setText(R.id.tv_state, "已开锁");
            }
            // The background colour depends only on operType, not on completion, so pending and
            // completed unlock rows share color_c00000.
            holder.getView(R.id.item_ll).setBackgroundColor(UIUtil.getColor(R.color.color_c00000));

        } else if (operType == 1) {
            holder.setText(R.id.tv_time_des, "上锁时间:");
            if (lockInfoBean.isCompleted == 0) {
                mIsExist = true;
                holder.setText(R.id.tv_state, "上锁");
                holder.getView(R.id.iv_next).setVisibility(View.VISIBLE);
            } else if (lockInfoBean.isCompleted == 1) {
                holder.getView(R.id.iv_next).setVisibility(View.GONE);
                holder.setText(R.id.tv_state, "已上锁");
            }
            holder.getView(R.id.item_ll).setBackgroundColor(UIUtil.getColor(R.color.color_20b75a));
        }
        holder.setText(R.id.tv_time, startTime + "~" + endTime);

        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // operType is captured final at bind time, so the tap follows the row's type as
                // bound; rows of any other type do nothing on tap, and a listener must be set
                // before a 0 or 1 row is tapped.
                if (operType == 0) {
                    mListener.openLock(position);
                } else if (operType == 1) {
                    mListener.closeLock(position);
                }
            }
        });
    }

    public void setOpeClickListener(OpeClickListener listener) {
        this.mListener = listener;
    }

}
