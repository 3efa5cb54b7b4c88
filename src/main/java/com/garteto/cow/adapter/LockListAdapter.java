/*
 * Renders lock entries as read-only rows: lock code, listing number, district, an operation
 * caption and state chosen by operType, and a start~end time range.
 */
package com.garteto.cow.adapter;

import android.app.Activity;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.util.DateUtil;
import com.garteto.cow.R;
import com.garteto.cow.bean.LockInfoBean;

import java.util.List;

public class LockListAdapter extends BaseRecycleViewAdapter<LockInfoBean> {

    public LockListAdapter(Activity activity, List<LockInfoBean> data, int layoutResId) {
        super(activity, data, layoutResId);

    }

    @Override
    public void convert(RecycleCommonViewHolder holder, LockInfoBean lockInfoBean, int position) {
        holder.setText(R.id.tv_lock_code, lockInfoBean.lockCode)
                .setText(R.id.tv_listing_code, lockInfoBean.quotationNumber)
                .setText(R.id.tv_area, lockInfoBean.districtName);

        String startTime = null;
        String endTime = null;
        // Each end of the range is formatted only when the bean has it, and the two parts are then
        // joined with a tilde for tv_time.
        if (lockInfoBean.startTime != null) {
            startTime = DateUtil.format(lockInfoBean.startTime, "MM-dd HH:mm");
        }
        if (lockInfoBean.endTime != null) {
            endTime = DateUtil.format(lockInfoBean.endTime, "MM-dd HH:mm");
        }

        // operType 0 picks the unlock-time caption and unlock state text, 1 picks the lock ones;
        // only these two values write those two views.
        int operType = lockInfoBean.operType;
        if (operType == 0) {
            holder.setText(R.id.tv_time_des, "开锁时间:");
            holder.setText(R.id.tv_state, "开锁");
        } else if (operType == 1) {
            holder.setText(R.id.tv_time_des, "上锁时间:");
            holder.setText(R.id.tv_state, "上锁");
        }
        holder.setText(R.id.tv_time, startTime + "~" + endTime);

    }
}
