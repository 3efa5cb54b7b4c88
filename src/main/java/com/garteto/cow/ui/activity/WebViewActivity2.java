/*
 * Loads a URL from the intent in an smtt SDK WebView, with a loading dialog that follows page
 * progress. The title bar is hidden when the title extra is empty. Links with the listed app
 * schemes go to other apps through ACTION_VIEW, every other link loads in this same WebView, and
 * pages with SSL errors are cancelled. The dialog is created in init and dismissed in onDestroy,
 * which therefore relies on init having run.
 */
package com.garteto.cow.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.util.StringUtil;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewActivity2 extends BaseActivity<CommonView, CommonPresenter> implements View.OnClickListener {
    private WebView webView;
    private TitleBarHelper titleBar;
    private LoadingProgressDialog progressDialog;

    @Override
    protected void init() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        // An empty title hides the whole title bar rather than showing a blank one.
        if (StringUtil.isEmpty(title)) {
            titleBar.setHideTitleBar();
        } else {
            titleBar.setMiddleTitleText(title);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        progressDialog = new LoadingProgressDialog(mContext);
        // The dialog is shown before loading starts and is then shown or dismissed by
        // onProgressChanged.
        progressDialog.show();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false leaves a null URL to the WebView's default handling.
                if (url == null) return false;
                try {
                    // Only these scheme prefixes leave the WebView: a tel: link, for example,
                    // opens through an ACTION_VIEW intent and is not loaded here.
                    if (url.startsWith("weixin://")//微信
                            || url.startsWith("alipays://")//支付宝
                            || url.startsWith("mailto:")//邮箱
                            || url.startsWith("tel:")//电话
                            || url.startsWith("weidianbuyer://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true;//没有安装该app时，返回true，表示拦截自己处理，否则url会起作用
                }
                // Any other URL is loaded in this WebView, and returning true stops the default
                // handling from loading it a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                //证书错误时拒绝加载
                sslErrorHandler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 closes the dialog, and any lower value reopens it if it is closed,
                // so each new page load shows it again.
                if (newProgress == 100) {
                    progressDialog.dismiss();
                } else {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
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
        progressDialog.dismiss();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
}
