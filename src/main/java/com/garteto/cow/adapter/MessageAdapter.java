/*
 * Shows push messages with title, content and date, and greys out the title and content of read
 * messages. Taps and long presses go out by position to two separate listeners set by the owner.
 */
package com.garteto.cow.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.intf.OnItemLongClickListener;
import com.dream.lib.util.UIUtil;
import com.garteto.cow.R;
import com.garteto.cow.jpush.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends BaseRecycleViewAdapter<MessageBean> {
    private OnItemClickListener mListener;
    private OnItemLongClickListener mLongClickListener;
    private List<MessageBean> mDatas;

    public MessageAdapter(Activity activity, List<MessageBean> data, int layoutResId) {
        super(activity, data, layoutResId);
        this.mDatas = data;
    }

    @Override
    public void convert(RecycleCommonViewHolder holder, MessageBean messageBean, int position) {
        holder.setText(R.id.item_msg_title, messageBean.getMsgTitle())
                .setText(R.id.item_msg_content, messageBean.getMsgContent())
                .setText(R.id.item_msg_date, messageBean.getMsgDate());
        TextView tvTitle = (TextView) holder.getView(R.id.item_msg_title);
        TextView tvContent = (TextView) holder.getView(R.id.item_msg_content);

        // Both read and unread branches set the colours because rows are recycled; without the
        // unread branch a row reused from a read message would stay grey.
        if(messageBean.isRead()){
            tvTitle.setTextColor(UIUtil.getColor(R.color.color_gray));
            tvContent.setTextColor(UIUtil.getColor(R.color.color_gray));
        } else {
            tvTitle.setTextColor(UIUtil.getColor(R.color.color_111111));
            tvContent.setTextColor(UIUtil.getColor(R.color.color_111111));
        }

        // Tap and long press go to different fields, so each setter must be called before its
        // gesture is used.
        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mListener.onItemClick(position);
            }
        });

        // The long-press callback is forwarded the same way; it neither marks the message read nor
        // changes the list itself.
        holder.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                mLongClickListener.onItemLongClick(position);
            }
        });

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }
}
