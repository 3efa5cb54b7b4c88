/*
 * Shows course videos as a cover image and title; a tap plays that video fullscreen with
 * JCVideoPlayerStandard, using the video name as the player heading.
 */
package com.garteto.cow.adapter;

import android.app.Activity;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.OnItemClickListener;
import com.garteto.cow.R;
import com.garteto.cow.bean.VideoInfoBean;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

public class OnlineCourseAdapter extends BaseRecycleViewAdapter<VideoInfoBean> {

    public OnlineCourseAdapter(Activity activity, List<VideoInfoBean> data, int layoutResId) {
        super(activity, data, layoutResId);

    }

    @Override
    public void convert(RecycleCommonViewHolder holder, final VideoInfoBean videoInfoBean, int position) {
        holder.setImageByUrl(R.id.sdv_image, videoInfoBean.sysOssImgUrl);
        holder.setText(R.id.tv_title, videoInfoBean.videoName);

        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The bound bean is captured final, so the tap plays the video of the row as
                // bound, whatever position the click reports.
                JCVideoPlayerStandard.startFullscreen(mActivity, JCVideoPlayerStandard.class,
                        videoInfoBean.sysOssVideoUrl, videoInfoBean.videoName);
            }
        });

    }
}
