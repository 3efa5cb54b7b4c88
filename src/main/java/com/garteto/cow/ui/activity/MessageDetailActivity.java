/*
 * Shows a pushed message whose title and content arrive as intent extras, filling the two text
 * views found in findView. The title-bar back arrow and the back key both set RESULT_OK and
 * finish. MessageListActivity, for request code 1, takes that result as the signal to mark the
 * opened message as read.
 */
package com.garteto.cow.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;

public class MessageDetailActivity extends BaseActivity<CommonView, CommonPresenter> implements
        View.OnClickListener {
    private TextView titleView;
    private TextView contentText;
    private String content;
    private String title;
    private String extra;

    @Override
    protected void init() {
        showMessage();

    }

    /**
     * A missing extra gives a null string, and a TextView shows null as empty text.
     */
    private void showMessage() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        extra = intent.getStringExtra("extra");

        titleView.setText(title);
        contentText.setText(content);
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity)
                .setLeftImageRes(R.mipmap.back)
                .setMiddleTitleText("消息详情")
                .setLeftClickListener(this);

    }

    @Override
    protected void findView(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_title_des);
        contentText = (TextView) v.findViewById(R.id.message_content_tv);
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_message_detail;
    }

    /**
     * The only click listener registered here is the title-bar left button, so any click is
     * treated as going back.
     */
    @Override
    public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public CommonPresenter createPresenter() {
        return null;
    }
}
