/*
 * Backs a repair report: it uploads photos, lets the user pick an alarm type from a list dialog,
 * and submits the report with the chosen type id, text and photo ids. Photo uploads go through
 * LockTaskModel, while the alarm-type list and the submission go through UserModel, and each model
 * is created on first use. alarmTypeId is filled in by the dialog's item click and read by
 * commitAlarmRepair, so it is null if the user submits before choosing. Upload and submission
 * share one loading dialog.
 */
package com.garteto.cow.presenter;

import android.content.Context;
import android.widget.TextView;

import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.http.callback.UploadListener;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.dream.lib.util.ToastUtil;
import com.garteto.cow.R;
import com.garteto.cow.bean.AlarmTypeInfoBean;
import com.garteto.cow.bean.FileInfoBean;
import com.garteto.cow.dialog.CustomDialog;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.model.UserModel;
import com.garteto.cow.view.RepairView;

import java.util.List;

public class RepairPresenter extends AbstractPresenter<RepairView> {
    private UserModel userModel;
    private LockTaskModel lockTaskModel;
    private String alarmTypeId;
    /**
     * Built once, on the first fetch that returns a non-empty list, and reused by selectAlarmType
     * afterwards. It stays null when the list is empty or the fetch fails, so the next selection
     * fetches again.
     */
    private CustomDialog<AlarmTypeInfoBean> alarmTypeDialog;
    private LoadingProgressDialog loadingDialog;

    public void uploadImage(Context context, String imgPath) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        loadingDialog.show();
        // The first argument is passed to the model unchanged. On success the view gets the
        // FileInfoBean before the dialog is dismissed.
        lockTaskModel.uploadImage("300", imgPath, new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                FileInfoBean fileInfoBean = (FileInfoBean) bean;
                getView().uploadImageSuccess(fileInfoBean);
                loadingDialog.dismiss();
            }

            @Override
            public void resFailure(int resCode, String tip) {
                loadingDialog.dismiss();
                ToastUtil.showToast(tip);
            }
        });
        lockTaskModel.setUploadListener(new UploadListener() {
            @Override
            public void uploadLength(long currentBytes, long totalBytes, boolean done) {

            }
        });
    }

    private void showAlarmTypeDialog(Context context, final TextView textView) {
        if (userModel == null) {
            userModel = new UserModel();
        }
        // Disabling the TextView blocks repeated taps, and with them duplicate fetches, until
        // either callback enables it again.
        textView.setEnabled(false);
        userModel.getAlarmTypeList(new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                textView.setEnabled(true);
                List<AlarmTypeInfoBean> dataList = (List<AlarmTypeInfoBean>) bean;
                if (dataList != null && dataList.size() > 0) {
                    // The dialog captures this context and TextView, so later selectAlarmType
                    // calls that reuse it still write the chosen name into this TextView.
                    alarmTypeDialog = new CustomDialog<AlarmTypeInfoBean>(context, dataList) {
                        @Override
                        protected void setData(RecycleCommonViewHolder holder, Object t) {
                            bindAlarmType(holder, (AlarmTypeInfoBean) t);
                        }

                        protected void bindAlarmType(RecycleCommonViewHolder holder, final AlarmTypeInfoBean bean) {
                            holder.setText(R.id.custom_dialog_tv, bean.alarmTypeName);
                            holder.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // Stores the id that the next commitAlarmRepair call sends,
                                    // and shows the name in the field.
                                    alarmTypeId = bean.id;
                                    textView.setText(bean.alarmTypeName);
                                    alarmTypeDialog.dismiss();
                                }
                            });
                        }
                    };
                    alarmTypeDialog.show();
                }
            }

            @Override
            public void resFailure(int resCode, String tip) {
                ToastUtil.showToast(tip);
                textView.setEnabled(true);
            }
        });
    }

    /**
     * For example, the first call with a three-item list fetches and shows a new dialog, and the
     * second call only shows it again without a new request.
     */
    public void selectAlarmType(Context context, TextView textView) {
        if (alarmTypeDialog == null) {
            showAlarmTypeDialog(context, textView);
        } else {
            alarmTypeDialog.show();
        }
    }

    public void commitAlarmRepair(Context context, String repairContent, List<String> photosIds) {
        if (userModel == null) {
            userModel = new UserModel();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        loadingDialog.show();
        userModel.commitAlarmRepair(alarmTypeId, repairContent, photosIds, new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                loadingDialog.dismiss();
                ToastUtil.showToast("提交成功");
                getView().commitAlarmRepairSuccess();
            }

            @Override
            public void resFailure(int resCode, String tip) {
                ToastUtil.showToast(tip);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 停止网络请求
     */
    public void cancelRequest() {
        // Either model may still be null if its requests were never made, hence the checks.
        if (userModel != null) {
            userModel.cancelRequest();
        }
        if (lockTaskModel != null) {
            lockTaskModel.cancelRequest();
        }
    }
}
