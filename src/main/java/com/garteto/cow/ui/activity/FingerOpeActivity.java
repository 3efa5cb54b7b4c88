/*
 * Manages fingerprints on a lock already connected through the shared BluetoothLeService, using
 * the token and key passed by FingerLockConnectionActivity. Two seconds after start it sends a
 * frame beginning 0xF1, and the type 3 event that reply produces sets the shown count. The
 * register and clear buttons send frames beginning 0xF0 and 0xF4. A type 1 event opens
 * FingerInputActivity, whose RESULT_OK increments the count locally, and a type 4 event resets it
 * to zero. The screen is subscribed to the event bus from init until onDestroy.
 */
package com.garteto.cow.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.util.ToastUtil;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;
import com.garteto.cow.base.CowApplication;
import com.garteto.cow.event.FingerOpeEvent;
import com.garteto.cow.util.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FingerOpeActivity extends BaseActivity<CommonView, CommonPresenter> implements View.OnClickListener {
    private byte[] tokenBytes;
    private byte[] lockKey;
    private TextView fingerNumView;
    private TextView registerButton;
    private int fingerCount;
    /**
     * Request code for FingerInputActivity, compared in onActivityResult to count new
     * fingerprints.
     */
    private int fingerRequestCode = 1;
    private TextView clearButton;

    @Override
    protected void init() {
        bindRefreshListener();
        initFromIntent();
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity)
                .setMiddleTitleText("指纹录入")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    public CommonPresenter createPresenter() {
        return null;
    }

    @Override
    protected void findView(View view) {
        fingerNumView = view.findViewById(R.id.tv_finger_num);
        registerButton = view.findViewById(R.id.tv_register_finger);
        clearButton = view.findViewById(R.id.tv_clear_finger);
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_finger_ope;
    }

    private void bindRefreshListener() {
        registerButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    private void initFromIntent() {
        // Subscribes before the delayed query is sent so its reply event is not missed.
        EventBusUtil.register(this);
        Intent intent = getIntent();
        // Both extras are required: tokenBytes is indexed directly and lockKey is passed to every
        // write.
        tokenBytes = intent.getByteArrayExtra("token_bytes");
        lockKey = intent.getByteArrayExtra("keys");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same 16-byte layout as the other commands: the command byte, three bytes of
                // 0x01, the token at bytes 4–7 and zero padding.
                byte[] faceCotent = new byte[]{(byte) 0xF1, 0x01, 0x01, 0x01, tokenBytes[0], tokenBytes[1], tokenBytes[2], tokenBytes[3],
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                CowApplication.getInstance().getBluetoothLeService().writeCharacteristic(faceCotent, lockKey);
            }
        }, 2 * 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            case R.id.tv_register_finger:
                byte[] restBps = new byte[]{(byte) 0xF0, 0x01, 0x01, 0x01, tokenBytes[0], tokenBytes[1], tokenBytes[2], tokenBytes[3],
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                CowApplication.getInstance().getBluetoothLeService().writeCharacteristic(restBps, lockKey);
                break;
            case R.id.tv_clear_finger:
                byte[] bps = new byte[]{(byte) 0xF4, 0x01, 0x01, 0x01, tokenBytes[0], tokenBytes[1], tokenBytes[2], tokenBytes[3],
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                CowApplication.getInstance().getBluetoothLeService().writeCharacteristic(bps, lockKey);
                break;
        }
    }

    /**
     * MAIN delivers the event on the UI thread so the views can be updated directly; types 2 and 5
     * are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fingerOnEvent(FingerOpeEvent event) {
        if (event.type == 1) {
            Intent intent = new Intent(mContext, FingerInputActivity.class);
            intent.putExtra("token_bytes", tokenBytes);
            intent.putExtra("keys", lockKey);
            startActivityForResult(intent, fingerRequestCode);
        } else if (event.type == 3) {
            fingerCount = event.fingerNum;
            fingerNumView.setText("" + fingerCount);
        } else if (event.type == 4) {
            fingerCount = 0;
            fingerNumView.setText("" + fingerCount);
            ToastUtil.showToast("清楚指纹成功");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Non-OK results go to the base class, and OK results with other request codes are
        // ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == fingerRequestCode) {
                fingerCount++;
                fingerNumView.setText("" + fingerCount);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy so no further events reach the destroyed views.
        EventBusUtil.unregister(this);
    }
}
