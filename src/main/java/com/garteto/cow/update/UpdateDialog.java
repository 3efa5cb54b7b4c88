/*
 * Shows a new version's name, code and remarks and, on confirm, downloads the package into the
 * cache directory. Download callbacks are posted through a main-thread Handler before they touch
 * the progress dialog. On success, the dialog's open action starts the installer; on failure, it
 * closes and a toast appears. setData must run after onCreate, because it looks up the dialog's
 * views.
 */
package com.garteto.cow.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dream.lib.dialog.DownloadDialog;
import com.dream.lib.util.FileUtil;
import com.dream.lib.util.ToastUtil;
import com.garteto.cow.R;
import com.garteto.cow.util.FilePickHelper;
import com.garteto.cow.util.OnlineBrowseDownloadUtil;

import java.io.File;

/**
 * Offers a new version. Confirm downloads the package with a DownloadDialog showing the progress;
 * its install button hands the file to the package installer through the FileProvider.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    /**
     * Bound to the main looper, so listener callbacks update the views on the main thread whatever
     * thread they arrive on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String packageUrl;

    public UpdateDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        findViewById(R.id.update_cancel_tv).setOnClickListener(this);
        findViewById(R.id.update_ok_tv).setOnClickListener(this);
    }

    public void setData(String remark, String versionName, String versionCode, String packageUrl) {
        // Must be set before confirm is tapped, since download() builds the file name and request
        // from it.
        this.packageUrl = packageUrl;
        ((TextView) findViewById(R.id.update_version_tv)).setText("新版本：" + versionName + "（" + versionCode + "）");
        ((TextView) findViewById(R.id.update_remark_tv)).setText(remark);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close this dialog first; only the confirm button goes on to download.
        dismiss();
        if (v.getId() == R.id.update_ok_tv) download();
    }

    private void download() {
        final DownloadDialog dialog = new DownloadDialog(getContext());
        dialog.show();
        dialog.setProgressPromot("正在下载");
        // A URL ending in /app.apk gives app.apk in the cache directory; with no slash,
        // lastIndexOf returns -1 and the whole string is kept.
        final File file = new File(FileUtil.getCacheDir() + packageUrl.substring(packageUrl.lastIndexOf('/') + 1));
        OnlineBrowseDownloadUtil util = new OnlineBrowseDownloadUtil();
        util.setDownloadListener(new OnlineBrowseDownloadUtil.DownloadListener() {
            @Override
            public void onSuccess() {
                handler.post(() -> {
                    dialog.finishShow();
                    dialog.setOpenClickListener(() -> install(file));
                });
            }

            @Override
            public void onDownloading(int progress) {
                handler.post(() -> dialog.setProgress(progress));
            }

            @Override
            public void onFailure() {
                handler.post(() -> {
                    dialog.dismiss();
                    ToastUtil.showToast("下载失败");
                });
            }
        });
        util.downLoadFile(packageUrl, file.getName());
    }

    /**
     * The read-permission flag lets the installer open the content uri that uriFor returns from
     * API 24 on.
     */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FilePickHelper.uriFor(getContext(), file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(intent);
    }
}
