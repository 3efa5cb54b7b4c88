/*
 * Screen for sending a technical support request: the user taps the company field to pick a
 * company through the presenter, types a phone number and a problem description, and the commit
 * click passes both strings to the presenter. findView has to run before init, because init
 * attaches this activity as click listener to the views found there. commitTechZSuccess closes the
 * screen, and onDestroy asks the presenter to cancel its request.
 */
package com.garteto.cow.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.util.StringUtil;
import com.dream.lib.util.ToastUtil;
import com.garteto.cow.R;
import com.garteto.cow.presenter.TechnologyZPresenter;
import com.garteto.cow.view.TechnologyZView;

public class TechnologyZActivity extends BaseActivity<TechnologyZView, TechnologyZPresenter> implements View.OnClickListener, TechnologyZView {
    private TextView companyName;
    private EditText telInput;
    private TextView questionDesView;
    private EditText questionDescInput;
    private TextView commitButton;

    @Override
    protected void init() {
        bindRefreshListener();
    }

    @Override
    protected void initTitle() {
        // The left icon's listener is this activity, so the back button arrives in onClick under
        // titlebar_left_rl.
        new TitleBarHelper(mActivity).setMiddleTitleText("技术支持").setLeftImageRes(R.mipmap.back).setLeftClickListener(this);
    }

    @Override
    protected void findView(View rootView) {
        companyName = rootView.findViewById(R.id.tv_company_name);
        telInput = rootView.findViewById(R.id.et_tel);
        questionDesView = rootView.findViewById(R.id.tv_question_des);
        questionDescInput = rootView.findViewById(R.id.et_question_desc);
        commitButton = rootView.findViewById(R.id.tv_commit);
    }

    @Override
    public TechnologyZPresenter createPresenter() {
        return new TechnologyZPresenter();
    }

    private void bindRefreshListener() {
        companyName.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_technology_z;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;

            // The presenter is handed the company TextView itself rather than a value; this class
            // keeps no selected company of its own.
            case R.id.tv_company_name:
                //选择公司
                getPresenter().selectComapny(mContext, companyName);
                break;

            case R.id.tv_commit:
                // Both inputs are trimmed first, so a field holding only spaces counts as empty
                // and stops the commit with a toast; the phone is checked before the description.
                String tel = telInput.getText().toString().trim();
                if (StringUtil.isEmpty(tel)) {
                    ToastUtil.showToast("请输入联系电话");
                    return;
                }
                String questionDesc = questionDescInput.getText().toString().trim();
                if (StringUtil.isEmpty(questionDesc)) {
                    ToastUtil.showToast("请输入问题描述");
                    return;
                }
                // Only the phone and the description are passed here; nothing from the company
                // field is sent by this class.
                getPresenter().commitTechZ(mContext, tel, questionDesc);
                break;
        }
    }

    /**
     * Closes the screen once the submit has succeeded.
     */
    @Override
    public void commitTechZSuccess() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPresenter().cancelRequest();
    }
}
