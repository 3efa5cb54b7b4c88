/*
 * Binds one ranking entry per list row. The constructor passes the activity, data list and row
 * layout id to BaseRecycleViewAdapter, whose holder calls convert for each position with that
 * position's RankingInfoBean.
 */
package com.garteto.cow.adapter;

import android.app.Activity;
import android.view.View;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.garteto.cow.R;
import com.garteto.cow.bean.RankingInfoBean;

import java.util.List;

public class RankingAdapter extends BaseRecycleViewAdapter<RankingInfoBean> {

    public RankingAdapter(Activity activity, List<RankingInfoBean> mDatas, int mLayoutId) {
        super(activity, mDatas, mLayoutId);
    }

    /**
     * Ranks 1, 2 and 3 show a medal image in tv_logo and hide tv_rank. Any other rank, including 0
     * or a negative value, hides the logo and writes the rank as text; for example rank 7 gives
     * 第7名.
     */
    @Override
    public void convert(RecycleCommonViewHolder holder, RankingInfoBean entity, int position) {

        // 前三名显示奖牌图标，其余显示名次文字
        if (entity.rank == 1) {
            holder.getView(R.id.tv_logo).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_rank).setVisibility(View.GONE);
            holder.setImageByResource(R.id.tv_logo, R.mipmap.no_one);
        } else if (entity.rank == 2) {
            holder.getView(R.id.tv_logo).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_rank).setVisibility(View.GONE);
            holder.setImageByResource(R.id.tv_logo, R.mipmap.no_two);
        } else if (entity.rank == 3) {
            holder.getView(R.id.tv_logo).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_rank).setVisibility(View.GONE);
            holder.setImageByResource(R.id.tv_logo, R.mipmap.no_three);
        } else {
            // Every branch sets both visibilities, because a reused row view may still carry the
            // logo or text state of an earlier rank.
            holder.getView(R.id.tv_logo).setVisibility(View.GONE);
            holder.getView(R.id.tv_rank).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_rank, "第" + entity.rank + "名");
        }
        // count becomes a String through concatenation so that setText receives text; the chain
        // relies on setText returning the holder.
        holder.setText(R.id.tv_name, entity.name).setText(R.id.tv_count,""+entity.count);


    }

}
