/*
 * Shows the device identifier and app version, and lets the user check for a newer version. It
 * reuses MainPresenter and MainView. The check-update tap calls the presenter, and the answer
 * arrives in versionUpdateSuccess, which compares version codes and either opens an update dialog
 * or shows a toast.
 */
package com.garteto.cow.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.util.AppUtil;
import com.dream.lib.util.ToastUtil;
import com.garteto.cow.R;
import com.garteto.cow.bean.UserInfoBean;
import com.garteto.cow.bean.VersionInfoBean;
import com.garteto.cow.config.Constant;
import com.garteto.cow.presenter.MainPresenter;
import com.garteto.cow.update.UpdateDialog;
import com.garteto.cow.view.MainView;

public class ParamsActivity extends BaseActivity<MainView, MainPresenter> implements View.OnClickListener, MainView {

    private TextView netAddressView;
    private TextView imeiView;
    private TextView versionView;
    private TextView checkUpdateView;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_params;
    }

    @Override
    protected void init() {
        netAddressView.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);

        // Shows the shared identifier value held in Constant.PHONE_IMEI, whatever it holds when
        // this screen opens.
        imeiView.setText(Constant.PHONE_IMEI);
        versionView.setText(AppUtil.getVersionName());
    }

    @Override
    protected void initTitle() {
        TitleBarHelper titleBarHelper = new TitleBarHelper(mActivity);
        titleBarHelper.setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this)
                .setMiddleTitleText("参数")
                .setMiddleImageRes(R.mipmap.title_params);
    }

    @Override
    protected void findView(View view) {
        imeiView = (TextView) view.findViewById(R.id.tv_identify_code);
        netAddressView = (TextView) view.findViewById(R.id.tv_net_address);
        versionView = (TextView) view.findViewById(R.id.tv_version_code);
        checkUpdateView = (TextView) view.findViewById(R.id.tv_check_update);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            case R.id.tv_check_update:
                getPresenter().checkUpdateVersion();
                break;
        }
    }

    @Override
    public void versionUpdateSuccess(VersionInfoBean infoBean) {
        if (infoBean != null) {
            // The update dialog opens only when the server's version code is strictly greater than
            // the installed one. For example, installed 5 and server 6 opens the dialog, while 5
            // and 5 shows the up-to-date toast.
            if (AppUtil.getVersionCode() < infoBean.version) {
                UpdateDialog dialog = new UpdateDialog(mContext);
                dialog.show();
                // The numeric version is passed as a string, built by concatenating it with an
                // empty string.
                dialog.setData(infoBean.remark, infoBean.versionName, infoBean.version+"", infoBean.packageUrl);
            } else {
                ToastUtil.showToast("当前已经是最新版本");
            }
        }
    }

    /**
     * Required by MainView; this screen never uses user info, so the method is left empty.
     */
    @Override
    public void getUserInfoSuccess(UserInfoBean infoBean) {

    }

}
