/*
 * Records a lock being opened or closed together with a photo of the lock. The caller passes task,
 * user, key and lock identifiers plus a state flag in the intent. Tapping the image asks for
 * camera and storage permission on API 23 and later, then starts the picture flow;
 * onActivityResult turns the returned photo or crop into a file path and uploads it, and
 * uploadImageSuccess stores the returned URL and shows it. Confirming sends the record with that
 * URL to the presenter, and on success an UpdateLockStateEvent is posted and RESULT_OK is returned
 * to the caller.
 */
package com.garteto.cow.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.FrescoHelper;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.util.BitmapUtil;
import com.dream.lib.util.FileUtil;
import com.dream.lib.util.LogUtil;
import com.dream.lib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garteto.cow.R;
import com.garteto.cow.bean.FileInfoBean;
import com.garteto.cow.config.Constant;
import com.garteto.cow.event.UpdateLockStateEvent;
import com.garteto.cow.presenter.LockOperatePresenter;
import com.garteto.cow.util.EventBusUtil;
import com.garteto.cow.util.FilePickHelper;
import com.garteto.cow.util.PermissionUtil;
import com.garteto.cow.view.LockOperateView;

public class UploadLockImageActivity extends BaseActivity<LockOperateView, LockOperatePresenter> implements View.OnClickListener, LockOperateView {
    private SimpleDraweeView imageView;
    private String taskId;
    private String userId;
    private String userName;
    private String keyId;
    private String keyCode;
    private String lockId;
    private String lockCode;
    /**
     * A value of 0 gives the unlock title (开锁) and any other value the lock title (上锁); it is
     * passed unchanged to saveOpeLockRecord.
     */
    private int state;
    /**
     * Holds the URL from the last successful upload; it stays null until then, and while null the
     * confirm button only shows a toast.
     */
    private String imageUrl;
    /**
     * Created in initTitle and used in init to set the title, so initTitle has to run before init.
     */
    private TitleBarHelper titleBar;

    @Override
    protected void init() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("task_id");
        userId = intent.getStringExtra("user_id");
        userName = intent.getStringExtra("user_name");
        keyId = intent.getStringExtra("key_id");
        keyCode = intent.getStringExtra("key_code");
        lockId = intent.getStringExtra("lock_id");
        lockCode = intent.getStringExtra("lock_code");
        // A missing extra defaults to 0, the unlock case.
        state = intent.getIntExtra("state", 0);
        if (state == 0) {
            titleBar.setMiddleTitleText("开锁");
        } else {
            titleBar.setMiddleTitleText("上锁");
        }
    }

    @Override
    protected void initTitle() {
        // No title text is set here; init sets it once the state extra is known.
        titleBar = new TitleBarHelper(mActivity).setLeftClickListener(this).setLeftImageRes(R.mipmap.back);
    }

    @Override
    protected void findView(View rootView) {
        imageView = rootView.findViewById(R.id.iv_upload);
        TextView ensureView = rootView.findViewById(R.id.tv_ensure);

        imageView.setOnClickListener(this);
        ensureView.setOnClickListener(this);
    }

    @Override
    public LockOperatePresenter createPresenter() {
        return new LockOperatePresenter();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_upload_lock_image;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upload:
                // Runtime permissions exist only from API 23 (M), so older devices go straight to
                // the picture flow; on newer ones the flow starts only from the helper's success
                // callback, with 1 as the request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //使用权限模块
                    PermissionUtil.checkAndRequestMorePermissions(mContext,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1,
                            new PermissionUtil.PermissionRequestSuccessCallBack() {
                                @Override
                                public void onHasPermission() {
                                    FilePickHelper.createPicture(mActivity);
                                }
                            });
                } else {
                    FilePickHelper.createPicture(mActivity);
                }
                break;

            case R.id.titlebar_left_rl:
                finish();
                break;

            case R.id.tv_ensure:
                // Only the presence of an uploaded URL is checked; the identifiers read from the
                // intent are sent as they are.
                if (imageUrl != null) {
                    getPresenter().saveOpeLockRecord(mContext, userId, userName, taskId, keyId, keyCode, lockId, lockCode, state, imageUrl);
                } else {
                    ToastUtil.showToast("请拍照上传锁的状态图片");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every non-OK result, including a cancelled camera or crop, goes to the superclass and
        // nothing is uploaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.OPE_PICTURE_CODE.TAKE_LOCAL_PICTURE) {//从相册选取
                // A gallery pick is not uploaded directly; it goes to the crop screen, whose
                // result comes back under CLIP_CODE.
                FilePickHelper.startPhotoZoom(mActivity, data.getData(), Constant.CORP_MODE.CUSTOM_CROP, false);
            } else if (requestCode == Constant.OPE_PICTURE_CODE.TAKE_PHOTO) {//拍照
                // For a camera shot the photo path comes from the helper, is decoded through
                // BitmapUtil.decodeFile with 800, and is saved again as a timestamped PNG in the
                // cache directory; that new file is what gets uploaded.
                String frontPath = FilePickHelper.startPhotoZoom(mActivity);
                String cropPath = FileUtil.getCacheDir() + System.currentTimeMillis() + ".png";
                Bitmap bitmap = BitmapUtil.decodeFile(frontPath, 800);
                if (bitmap != null) {
                    String savePath = BitmapUtil.SaveBitMap(mContext, cropPath, bitmap);
                    // The upload starts only if saving returned a path; a null bitmap or a failed
                    // save ends the flow without a message.
                    if (savePath != null) {
                        //上传到服务器
                        getPresenter().uploadImage(mContext, cropPath);
                    }
                    // The bitmap is recycled whether or not the upload was started, and any
                    // exception from recycle is ignored.
                    try {
                        bitmap.recycle();
                    } catch (Exception e) {

                    }
                }
            } else if (requestCode == Constant.OPE_PICTURE_CODE.CLIP_CODE) {//剪切后的图片
                // The crop screen returns the saved file path in the "value" extra.
                String cropPath = data.getStringExtra("value");
                LogUtil.e("url:" + cropPath);
                //上传到服务器
                getPresenter().uploadImage(mContext, cropPath);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void saveOpeLockRecordSuccess() {
        //发送更新锁的状态
        EventBusUtil.post(new UpdateLockStateEvent());
        // RESULT_OK tells the starting activity that the record was saved, in addition to the
        // posted event.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void saveOpeLockRecordReqFail() {

    }

    @Override
    public void uploadImageSuccess(FileInfoBean fileInfo) {
        // Replaces any earlier URL, so confirming always uses the most recent upload.
        imageUrl = fileInfo.url;
        FrescoHelper.loadUrl(imageUrl, imageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPresenter().cancelRequest();
    }
}
