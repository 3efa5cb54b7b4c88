/*
 * Downloads a document named by the "url" extra and shows it in a TbsReaderView that fills the
 * root layout. sendHandlerMessage turns each download callback into a Message for the handler:
 * what 0 carries progress in obj, 1 means success and 2 means failure. On success the loading
 * dialog closes, and the file at FileUtil.getCacheDir() plus fileName opens if the reader accepts
 * its extension. onDestroy deletes that file and stops the reader.
 */
package com.garteto.cow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.util.FileUtil;
import com.dream.lib.util.LogUtil;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;
import com.garteto.cow.util.OnlineBrowseDownloadUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class OnlineBrowseActivity extends BaseActivity<CommonView, CommonPresenter> implements View.OnClickListener, TbsReaderView.ReaderCallback {

    private RelativeLayout rootLayout;
    private TbsReaderView readerView;
    private LoadingProgressDialog loadingDialog;
    /**
     * The last path segment of the url, used both as the cached file name and for the extension
     * check. Example: ".../docs/report.pdf" gives "report.pdf".
     */
    private String fileName;


    @Override
    protected void init() {
        // The download starts before readerView exists. Its results are queued on the main-thread
        // handler and handled only after init returns, so readerView is set by then.
        downloadFile();
        readerView = new TbsReaderView(mContext, this);
        rootLayout.addView(readerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }


    private void downloadFile() {
        loadingDialog = new LoadingProgressDialog(mContext);
        loadingDialog.show();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A url with no slash gives lastIndexOf -1, so the whole url becomes the name.
        fileName = url.substring(url.lastIndexOf("/") + 1);
        OnlineBrowseDownloadUtil util = new OnlineBrowseDownloadUtil();
        util.setDownloadListener(new OnlineBrowseDownloadUtil.DownloadListener() {
            @Override
            public void onSuccess() {
                sendHandlerMessage(1, 0);
            }

            @Override
            public void onDownloading(int progress) {
                sendHandlerMessage(0, progress);
            }

            @Override
            public void onFailure() {
                sendHandlerMessage(2, 0);
            }
        });
        util.downLoadFile(url, fileName);
    }

    private void sendHandlerMessage(int what, int progress) {
        Message msg = new Message();
        msg.what = what;
        // The progress int is boxed into obj. handleMessage acts only on what 1 and 2.
        msg.obj = progress;
        handler.sendMessage(msg);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    Bundle bundle = new Bundle();
                    LogUtil.e("path:"+FileUtil.getCacheDir() + fileName);
                    bundle.putString("filePath",FileUtil.getCacheDir() + fileName);
                    bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
                    // The extension is the text after the last dot, for example "pdf". openFile
                    // runs only when preOpen returns true; otherwise the dialog just closes and
                    // nothing is shown.
                    boolean canOpen = readerView.preOpen(fileName.substring(fileName.lastIndexOf(".") + 1), false);
                    if (canOpen) {
                        readerView.openFile(bundle);
                    }
                    break;
                // A failure only closes the loading dialog, leaving the empty reader on screen.
                case 2:
                    loadingDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity)
                .setMiddleTitleText("在线预览")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_online_browse;
    }

    @Override
    protected void findView(View v) {
        rootLayout = (RelativeLayout) v.findViewById(R.id.rl_root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the downloaded copy so the cache does not keep it after the screen closes.
        File file = new File(FileUtil.getCacheDir() + fileName);
        if (file.exists()) {
            file.delete();
        }
        readerView.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_left_rl) {
            finish();
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    @Override
    public CommonPresenter createPresenter() {
        return null;
    }
}
