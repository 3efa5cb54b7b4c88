/*
 * Fetches the company list through UserModel, shows it in a list dialog, and records the tapped
 * company's id and name for a later submission. The dialog is built once from the first fetch that
 * returns a non-empty list and is shown again by selectComapny afterwards. Submission shows a
 * shared loading dialog, toasts on both outcomes, and calls the view only on success.
 */
package com.garteto.cow.presenter;

import android.content.Context;
import android.widget.TextView;

import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.dream.lib.util.ToastUtil;
import com.garteto.cow.R;
import com.garteto.cow.bean.CompanyInfoBean;
import com.garteto.cow.dialog.CustomDialog;
import com.garteto.cow.model.UserModel;
import com.garteto.cow.view.TechnologyZView;

import java.util.List;

/**
 * Picks a company and submits a phone number and question for it. companyId and companyName stay null
 * until a company is chosen, and commitTechZ sends them as they are.
 */
public class TechnologyZPresenter extends AbstractPresenter<TechnologyZView> {
    private UserModel userModel;
    /**
     * Remains null after an empty list or a failed fetch, so the next selectComapny fetches again.
     */
    private CustomDialog<CompanyInfoBean> companyDialog;
    private String companyId;
    private String companyName;
    private LoadingProgressDialog loadingDialog;

    public void getAllCompany(Context context, TextView view) {
        if (userModel == null) {
            userModel = new UserModel();
        }
        // Disabled while the request runs so repeated taps cannot start duplicate fetches; both
        // callbacks enable it again.
        view.setEnabled(false);
        userModel.getAllCompany(new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                view.setEnabled(true);
                List<CompanyInfoBean> dataList = (List<CompanyInfoBean>) bean;
                if (dataList != null && dataList.size() > 0) {
                    // The anonymous dialog captures this context and TextView, so a reused dialog
                    // keeps updating the view given on the first fetch.
                    companyDialog = new CustomDialog<CompanyInfoBean>(context, dataList) {
                        @Override
                        protected void setData(RecycleCommonViewHolder holder, Object t) {
                            bindCompany(holder, (CompanyInfoBean) t);
                        }

                        protected void bindCompany(RecycleCommonViewHolder holder, final CompanyInfoBean bean) {
                            holder.setText(R.id.custom_dialog_tv, bean.companyName);
                            holder.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // Dismisses first, then updates the field and the stored id
                                    // and name; a later tap on another row overwrites both values.
                                    companyDialog.dismiss();
                                    view.setText(bean.companyName);
                                    companyId = bean.id;
                                    companyName = bean.companyName;
                                }
                            });
                        }
                    };
                    companyDialog.show();
                }
            }

            @Override
            public void resFailure(int resCode, String tip) {
                view.setEnabled(true);
                ToastUtil.showToast(tip);
            }
        });
    }

    /**
     * If the dialog is null, as on the first tap, getAllCompany builds and shows it. Otherwise the
     * existing list is shown again with no request.
     */
    public void selectComapny(Context context, TextView view) {
        if (companyDialog == null) {
            getAllCompany(context, view);
        } else {
            companyDialog.show();
        }
    }

    public void commitTechZ(Context context, String tel, String questionDesc) {
        if (userModel == null) {
            userModel = new UserModel();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        // The loading dialog is created from the first context given to this method and is
        // dismissed in both callbacks.
        loadingDialog.show();
        userModel.commitTechnologyZ(companyId, companyName, tel, questionDesc, new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                loadingDialog.dismiss();
                ToastUtil.showToast("提交成功");
                getView().commitTechZSuccess();
            }

            @Override
            public void resFailure(int resCode, String tip) {
                loadingDialog.dismiss();
                ToastUtil.showToast(tip);
            }
        });
    }

    /**
     * 取消网络请求
     */
    public void cancelRequest() {
        if (userModel != null) {
            userModel.cancelRequest();
        }
    }
}
