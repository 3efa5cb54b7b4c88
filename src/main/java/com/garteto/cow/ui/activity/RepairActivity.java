/*
 * Collects a repair report: an alarm type chosen through the presenter, a description, and
 * uploaded photos. A tap on the photo list opens a picker for gallery or camera, asking for
 * runtime permissions first on Android M and later. Results pass through onActivityResult to a
 * crop step. The cropped file's path is uploaded, and uploadImageSuccess appends the returned
 * file. Commit sends the trimmed description and the collected file ids. fileInfos and fileIds
 * stay parallel: index i in each belongs to the same photo.
 */
package com.garteto.cow.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.dialog.FilePickDialog;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.PhotoCallBack;
import com.garteto.cow.R;
import com.garteto.cow.adapter.PhotoGraphAdapter;
import com.garteto.cow.bean.FileInfoBean;
import com.garteto.cow.config.Constant;
import com.garteto.cow.presenter.RepairPresenter;
import com.garteto.cow.util.FilePickHelper;
import com.garteto.cow.util.PermissionUtil;
import com.garteto.cow.view.RepairView;

import java.util.ArrayList;
import java.util.List;

public class RepairActivity extends BaseActivity<RepairView, RepairPresenter> implements View.OnClickListener, RepairView {

    private TextView alarmTypeView;// 报警类型
    private EditText descEdit;// 问题描述
    private RecyclerView photoRecycler;// 图片展示
    private TextView commitView;// 确认

    private PhotoGraphAdapter photoAdapter;

    private FilePickDialog pickDialog;

    /**
     * Files shown in the photo list, one entry per uploaded photo, kept in the same order as
     * fileIds.
     */
    private List<FileInfoBean> fileInfos = new ArrayList<>();
    /**
     * Server ids of the uploaded photos; this is what commit sends.
     */
    private List<String> fileIds = new ArrayList<>();

    @Override
    protected int setContentLayout() {
        return R.layout.activity_repair;
    }

    @Override
    protected void init() {
        bindListeners();
        setupPhotoList();
    }

    private void setupPhotoList() {
        photoRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        photoAdapter = new PhotoGraphAdapter(mContext, true, fileInfos, R.layout.item_photograph_layout) {
            @Override
            protected void clickPhotoGraph(RecycleCommonViewHolder holder) {
                showPickDialog();
            }

            @Override
            protected void remove(int position) {
                // Both lists lose the same position, keeping them aligned. For example, removing
                // position 1 of three photos drops the second id too.
                fileInfos.remove(position);
                fileIds.remove(position);
                photoAdapter.notifyDataSetChanged();
            }
        };
        photoRecycler.setAdapter(photoAdapter);
    }

    @Override
    protected void initTitle() {
        TitleBarHelper titleBarHelper = new TitleBarHelper(mActivity);
        titleBarHelper.setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this)
                .setMiddleTitleText("报修")
                .setMiddleImageRes(R.mipmap.title_repair);
    }

    @Override
    protected void findView(View view) {
        alarmTypeView = (TextView) view.findViewById(R.id.tv_alarm_type);
        descEdit = (EditText) view.findViewById(R.id.et_question_desc);
        photoRecycler = (RecyclerView) view.findViewById(R.id.rcv_photo);
        commitView = (TextView) view.findViewById(R.id.tv_commit);
    }

    @Override
    public RepairPresenter createPresenter() {
        return new RepairPresenter();
    }

    private void bindListeners() {
        alarmTypeView.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            case R.id.tv_alarm_type:
                // The presenter receives the TextView itself. This class never reads the chosen
                // type back.
                getPresenter().selectAlarmType(mContext, alarmTypeView);
                break;
            case R.id.tv_commit:
                // The description is trimmed, and an empty one is still handed to the presenter.
                String desc = descEdit.getText().toString().trim();
                getPresenter().commitAlarmRepair(mContext, desc, fileIds);
                break;
        }
    }

    /**
     * 显示上传视图
     */
    private void showPickDialog() {
        // The dialog and its callback are built only on the first tap and then reused.
        if (pickDialog == null) {
            pickDialog = new FilePickDialog(mContext, R.string.pictrue, R.string.camera, R.string.cancel);

            pickDialog.setCallBack(new PhotoCallBack() {
                @Override
                public void photoValue(int value) {
                    // Values 1, 2 and 3 are gallery, camera and cancel, as the case comments mark.
                    switch (value) {
                        case 1: // 从本地选择照片
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 先验证权限
                                // On M and later the gallery opens only from onHasPermission, that
                                // is, once storage permission is held.
                                PermissionUtil.checkAndRequestMorePermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, new PermissionUtil.PermissionRequestSuccessCallBack() {
                                    @Override
                                    public void onHasPermission() {
                                        FilePickHelper.getPhotoByLocal(mActivity);
                                    }
                                });
                            } else {
                                FilePickHelper.getPhotoByLocal(mActivity);
                            }

                            // The dialog closes right after the request, whether or not the
                            // permission was already granted.
                            pickDialog.dismiss();

                            break;
                        case 2: // 照相录像
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 先验证权限
                                // The camera path needs the camera permission as well as storage.
                                PermissionUtil.checkAndRequestMorePermissions(mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, new PermissionUtil.PermissionRequestSuccessCallBack() {
                                    @Override
                                    public void onHasPermission() {
                                        FilePickHelper.createPicture(mActivity);
                                    }
                                });
                            } else {
                                FilePickHelper.createPicture(mActivity);
                            }

                            pickDialog.dismiss();

                            break;
                        case 3:
                            if (pickDialog.isShowing()) {
                                pickDialog.dismiss();
                            }
                            break;
                    }
                }
            });
        }

        pickDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results that are not OK, such as a cancelled pick, go to the base class and stop here.
        // OK results are handled only here.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == Constant.OPE_PICTURE_CODE.TAKE_LOCAL_PICTURE) {
            // The gallery result's Uri goes to the crop step.
            FilePickHelper.startPhotoZoom(mActivity, data.getData(), Constant.CORP_MODE.CUSTOM_CROP, false);

        } else if (requestCode == Constant.OPE_PICTURE_CODE.TAKE_PHOTO) {
            // The camera branch passes no Uri, unlike the gallery branch.
            FilePickHelper.startPhotoZoom(mActivity, null, Constant.CORP_MODE.CUSTOM_CROP, false);

        } else if (requestCode == Constant.OPE_PICTURE_CODE.CLIP_CODE) {
            // The crop step returns the cropped file path in the "value" extra, and that path is
            // uploaded.
            String resultPath = data.getStringExtra("value");

            getPresenter().uploadImage(mContext, resultPath);
        }
    }


    @Override
    public void commitAlarmRepairSuccess() {
        finish();
    }

    @Override
    public void uploadImageSuccess(FileInfoBean fileInfoBean) {
        // The file and its id are appended together so their positions match what remove expects.
        fileInfos.add(fileInfoBean);
        fileIds.add(fileInfoBean.fileId);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's pending requests once the base teardown has run.
        getPresenter().cancelRequest();
    }
}
