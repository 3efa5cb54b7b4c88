/*
 * Shows an HTML fragment from the intent in an smtt SDK WebView, under a title also taken from the
 * intent. init uses the title bar made in initTitle and the WebView found in findView, so both
 * have to run first. No presenter is created.
 */
package com.garteto.cow.ui.activity;

import android.content.Intent;
import android.view.View;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewActivity extends BaseActivity<CommonView, CommonPresenter> implements View.OnClickListener {
    private WebView webView;
    private TitleBarHelper titleBar;

    @Override
    protected void init() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String html = "<html><body>" + content + "</body></html>";
        titleBar.setMiddleTitleText(title);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on, and pages are laid out for their viewport and zoomed out to fit, with
        // built-in zoom controls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The content extra is loaded as UTF-8 HTML with a null base URL.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @Override
    protected void initTitle() {
        titleBar = new TitleBarHelper(mActivity).setLeftImageRes(R.mipmap.back).setLeftClickListener(this);
    }

    @Override
    protected void findView(View rootView) {
        webView = rootView.findViewById(R.id.web_view);
    }

    @Override
    public CommonPresenter createPresenter() {
        // Returns no presenter; this screen makes no presenter calls.
        return null;
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is cleared of child views and destroyed before super.onDestroy, and the
        // field is set to null afterwards.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
}
