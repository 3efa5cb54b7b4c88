/*
 * Builds the same task row as the site-only task list but adds the district name in tv_area; the
 * status code picks the label and taps go out to one listener by position.
 */
package com.garteto.cow.adapter;

import android.app.Activity;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.OnItemClickListener;
import com.garteto.cow.R;
import com.garteto.cow.bean.TaskInfoBean;

import java.util.List;

public class LockTaskAdapter2 extends BaseRecycleViewAdapter<TaskInfoBean> {

    private OnItemClickListener mListener;

    public LockTaskAdapter2(Activity activity, List<TaskInfoBean> data, int layoutResId) {
        super(activity, data, layoutResId);

    }

    @Override
    public void convert(RecycleCommonViewHolder holder, TaskInfoBean taskInfoBean, int position) {
        holder.setText(R.id.tv_district, taskInfoBean.site);
        holder.setText(R.id.tv_area, taskInfoBean.districtName);
        // 任务状态
        int status = taskInfoBean.status;
        // Codes 0, 1 and 2 give not accepted, in progress and completed; no other code writes the
        // state view.
        if (status == 0) {
            holder.setText(R.id.tv_state, "未受理");
        } else if (status == 1) {
            holder.setText(R.id.tv_state, "处理中");
        } else if (status == 2) {
            holder.setText(R.id.tv_state, "已完成");
        }
        // Forwards the position unchanged; the owner must set the listener first and look the task
        // up in its own list.
        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mListener.onItemClick(position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
