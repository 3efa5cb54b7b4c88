/*
 * Lists document entries by title and, on a row tap, opens WebViewActivity with that entry's title
 * and content as intent extras, so the adapter handles navigation itself instead of calling back
 * to its owner.
 */
package com.garteto.cow.adapter;

import android.app.Activity;
import android.content.Intent;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.OnItemClickListener;
import com.garteto.cow.R;
import com.garteto.cow.bean.DocumentInfoBean;
import com.garteto.cow.ui.activity.WebViewActivity;

import java.util.List;

public class DocumentCheckAdapter extends BaseRecycleViewAdapter<DocumentInfoBean> {

    public DocumentCheckAdapter(Activity activity, List<DocumentInfoBean> data, int layoutResId) {
        super(activity, data, layoutResId);
    }

    @Override
    public void convert(RecycleCommonViewHolder holder, final DocumentInfoBean documentInfoBean, int position) {
        holder.setText(R.id.tv_name, documentInfoBean.articleTitle);
        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Uses the bean captured at bind time rather than the click position; the extras
                // sit under the keys "title" and "content", which the receiving screen has to use
                // to read them.
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("title", documentInfoBean.articleTitle);
                intent.putExtra("content", documentInfoBean.articleContent);
                mActivity.startActivity(intent);
            }
        });
    }

}
