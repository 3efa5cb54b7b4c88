/*
 * Dialog that shows a loading prompt in the library's dialog style; the prompt text lives in a
 * field, so it can be set before the view exists and is applied in onCreate.
 */
package com.dream.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dream.lib.R;

/**
 * 加载中对话框：转圈加提示语
 */
public class LoadingProgressDialog extends Dialog {
    private String promotText = "加载中...";
    private TextView promotView;

    public LoadingProgressDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_progress);
        promotView = findViewById(R.id.loading_promot_tv);
        // Applies whatever setPromotText stored earlier, or the default text.
        promotView.setText(promotText);
    }

    /**
     * 设置提示语，show() 前后都可调用
     */
    public void setPromotText(String text) {
        promotText = text;
        // promotView stays null until onCreate has run, which happens on the first show(); until
        // then only the field is updated.
        if (promotView != null) {
            promotView.setText(text);
        }
    }
}
