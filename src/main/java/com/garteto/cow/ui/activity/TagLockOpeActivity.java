/*
 * Runs the lock or unlock command for one lock and moves on to UploadLockImageActivity when it
 * succeeds. It reads the same task, key and lock extras as the previous screen, sets the title and
 * prompt from state (0 unlock, 1 lock), and sends the command at once. Command results arrive in a
 * callback and are posted to a Handler, which updates the prompt and starts the upload screen
 * under request code 1. Tapping the prompt sends the command again. When the upload screen returns
 * RESULT_OK, this screen finishes with RESULT_OK too.
 */
package com.garteto.cow.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.util.LogUtil;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;
import com.renmevex.segs.sterm.DncpControl;
import com.renmevex.segs.sterm.callback.OnDncpOperateResult;

import java.util.UUID;

/**
 * 锁操作界面
 */
public class TagLockOpeActivity extends BaseActivity<CommonView, CommonPresenter> implements View.OnClickListener {

    private TextView tipTextView;
    private TitleBarHelper titleBarHelper;


    private String taskId;
    private String userId;
    private String userName;
    private String keyId;
    private String keyCode;
    private String lockId;
    private String lockCode;
    private String lockPassword;
    /**
     * Either the unlock or the lock label, chosen from state. It is used only as the middle title
     * text.
     */
    private String lockActionText;

    /**
     * Created once in loadIntentData and reused by every retry in lockOrUnlock.
     */
    private DncpControl dncpControl;
    private int state;  //0:开锁 1:关锁

    @Override
    protected void init() {
        // Both init steps use tipTextView, and loadIntentData also uses titleBarHelper, so
        // findView and initTitle must already have set them.
        bindRefreshListener();
        loadIntentData();
    }

    @Override
    protected void initTitle() {
        titleBarHelper = new TitleBarHelper(mActivity)
            .setLeftImageRes(R.mipmap.back)
            .setLeftClickListener(this);
    }

    @Override
    protected void findView(View view) {
        tipTextView = (TextView) view.findViewById(R.id.tv_remakes);
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_tag_lock_operate;
    }

    /**
     * The Handler is built when the activity is constructed, so it is tied to the main looper.
     * Results from the DNCP callback are moved onto the UI thread here before any view is touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success: the extras are passed on to the upload screen, and the prompt goes back
                // to its starting text so a later tap can repeat the operation.
                case 1:
                    //开锁或者关锁成功
                    Intent intent = new Intent(mContext, UploadLockImageActivity.class);
                    intent.putExtra("task_id", taskId);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("user_name", userName);
                    intent.putExtra("key_id", keyId);
                    intent.putExtra("key_code", keyCode);
                    intent.putExtra("lock_id", lockId);
                    intent.putExtra("lock_code", lockCode);
                    intent.putExtra("lock_password", lockPassword);
                    intent.putExtra("state", state);
                    startActivityForResult(intent, 1);
                    if (state == 0) {
                        tipTextView.setText("点击屏幕开锁");
                    } else {
                        tipTextView.setText("点击屏幕上锁");
                    }

                    break;
                // Timeout: only the prompt changes. The user retries by tapping it, which calls
                // onClick and then lockOrUnlock.
                case 2:
                    //开锁或者关锁超时
                    if (state == 0) {
                        tipTextView.setText("连接超时,点击屏幕重新开锁");
                    } else {
                        tipTextView.setText("连接超时,点击屏幕重新上锁");
                    }
                    break;

            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            // The prompt text view is also the retry button. Each tap shows an in-progress text
            // and sends the command again.
            case R.id.tv_remakes:
                if (state == 0) {
                    tipTextView.setText("请开锁");
                } else {
                    tipTextView.setText("请上锁");
                }
                lockOrUnlock();
                break;
            default:
                break;
        }
    }

    private void bindRefreshListener() {
        tipTextView.setOnClickListener(this);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("task_id");
        userId = intent.getStringExtra("user_id");
        userName = intent.getStringExtra("user_name");
        keyId = intent.getStringExtra("key_id");
        keyCode = intent.getStringExtra("key_code");
        lockId = intent.getStringExtra("lock_id");
        lockCode = intent.getStringExtra("lock_code");
        lockPassword = intent.getStringExtra("lock_password");
        state = intent.getIntExtra("state", 0);  //0:开锁  1:关锁

        // Any state other than 0 is treated as a lock.
        if (state == 0) {
            lockActionText = "开锁";
            tipTextView.setText("点击屏幕开锁");
        } else {
            lockActionText = "上锁";
            tipTextView.setText("点击屏幕上锁");
        }

        titleBarHelper.setMiddleTitleText(lockActionText);

        dncpControl = new DncpControl();
        // The first command is sent as soon as the screen opens, with no tap needed.
        lockOrUnlock();

    }

    public void lockOrUnlock() {
        // UUID.fromString throws if lockPassword is null or not in UUID form, so the extra must
        // hold a UUID string.
        dncpControl.lockOrUnlock(UUID.fromString(lockPassword), new OnDncpOperateResult() {
            @Override
            public void onResult(int code, String message, Object obj) {
                // obj is cast to Integer, so the callback must pass an Integer or null.
                handleResult(code, message, (Integer) obj);
            }

            public void handleResult(int code, String message, Integer obj) {
                LogUtil.e("开关锁: code = " + code);
                LogUtil.e("开关锁: message = " + message);
                LogUtil.e("开关锁: obj = " + obj);
                // Only code 0 (success) and code 1 (timeout) are acted on. Any other code only
                // gets logged, and the prompt keeps its in-progress text.
                if (code == 0) {
                    //开锁或者关锁成功
                    handler.sendEmptyMessage(1);
                } else if (code == 1) {
                    //开锁或者关锁超时
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results other than RESULT_OK go to the base class, and this screen stays open so the
        // user can try again.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                // RESULT_OK goes back to TagKeyConnectionActivity, which then finishes as well.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
