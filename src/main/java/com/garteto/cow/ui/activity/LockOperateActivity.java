/*
 * Drives a lock or unlock step through KeySdk for one task. readIntentAndSetup reads the task
 * extras, labels the screen for unlock (state 0) or lock (anything else), splits the lock
 * password, drops any key connection and opens KeyConnectionActivity with request code 1. When
 * that returns RESULT_OK, the chosen device is kept, keyCallback is registered and a message asks
 * KeySdk for the key id one second later. The key-id reply then sends lockByPassword with the
 * three password parts. Finishing disconnects the key and forwards the task details to
 * UploadLockImageActivity.
 */
package com.garteto.cow.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.dream.lib.util.ToastUtil;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;
import com.fennoto.blekey.data.BleDevice;
import com.fennoto.blekey.keysdk.BleKeyCallback;
import com.fennoto.blekey.keysdk.KeySdk;

/**
 * 开锁或者结锁操作界面
 */
public class LockOperateActivity extends BaseActivity<CommonView, CommonPresenter>
		implements View.OnClickListener {

	private TextView tipText, cancelButton, finishButton;

	private String taskId;
	private String userId;
	private String userName;
	private String keyId;
	private String keyCode;
	private String lockId;
	private String lockCode;
	private int state; //0为开锁 其他为上锁
	private AlertDialog finishDialog;
	private boolean completed; //是否完成开锁
	/**
	 * Either 开锁 or 上锁, set in readIntentAndSetup and reused for the title and the finish dialog's
	 * question.
	 */
	private String operateText;
	/**
	 * Device returned by KeyConnectionActivity. It is null until the first successful connection
	 * and is sent back to KeyConnectionActivity when reconnecting from the title bar.
	 */
	private BleDevice bleDevice;
	/**
	 * Three 6-character parts of an 18-character lock password, or null when the password is
	 * missing or another length. They are passed as they are to lockByPassword.
	 */
	private String mPwd1;
	private String mPwd2;
	private String mPwd3;

	/**
	 * Kept from initTitle so readIntentAndSetup can set the middle title after the extras are
	 * read.
	 */
	private TitleBarHelper titleBar;
	@Override
	protected int setContentLayout() {
		return R.layout.activity_lock_operate;
	}

	@Override
	protected void init() {
		// Listeners are bound before readIntentAndSetup, which opens the connection screen right
		// away. Both steps need findView to have run, and readIntentAndSetup also needs titleBar
		// from initTitle.
		bindRefreshListener();
		readIntentAndSetup();
	}

	/**
	 * Handler on the creating thread's looper. Message 1 is the delayed key-id request posted from
	 * onActivityResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					KeySdk.getInstance().getKeyId();
					break;
			}
		}
	};

	private BleKeyCallback keyCallback = new BleKeyCallback() {

		@Override
		public void getKeyId(int status, String keyId) {
			LogUtil.e("keyId:" + keyId + "  status:" + status);
			// The password command is sent on every key-id reply, whatever status it reports, so
			// reading the key id acts as the trigger for this step.
			KeySdk.getInstance().lockByPassword(mPwd1, mPwd2, mPwd3);
		}

		@Override
		public void connect(int arg0) {
		}

		@Override
		public void disConnect(int status) {
			// Only the plain disconnect status shows a toast; other statuses are ignored.
			if (status == KeySdk.HANDLE_STATUS_DISCONNECT) {
				ToastUtil.showToast("钥匙断开连接");
			}
		}

		@Override
		public void setKeyId(int arg0) {
		}

		@Override
		public void getRecords(int status, int count, int index, int operType,
							   String lockId, String time) {
			LogUtil.e("count=" + count + ",index=" + index + ",lockid=" + lockId + "," + time + status);
		}

		@Override
		public void emptyRecords(int arg0) {
		}

		@Override
		public void setLockPassword(int arg0) {
		}

		@Override
		public void emptyLockPassword(int arg0) {
		}

		@Override
		public void canLocked(int status) {
			LogUtil.e("请连接锁，进行开关锁:" + status);
		}

		@Override
		public void lockByDateTimeRange(int arg0) {
		}

		@Override
		public void setDateTime(int arg0) {
		}

		@Override
		public void getLockId(String arg0) {

		}

	};

	@Override
	protected void initTitle() {
		titleBar = new TitleBarHelper(mActivity)
				.setLeftImageRes(R.mipmap.back)
				.setLeftClickListener(this)
				.setRightImageRes(R.mipmap.reset_search)
				.setRightClickListener(this);
	}

	@Override
	protected void findView(View view) {
		tipText = (TextView) view.findViewById(R.id.tv_remakes);
		cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
		finishButton = (TextView) view.findViewById(R.id.tv_finish);
	}

	@Override
	public CommonPresenter createPresenter() {
		return new CommonPresenter();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.tv_cancel: //取消开锁
				finish();
				break;
			// Reopens the connection screen with the current device under the same request code,
			// so a successful result repeats the key-id and password sequence.
			case R.id.titlebar_right_rl: //连锁
				intent = new Intent(mContext,KeyConnectionActivity.class);
				intent.putExtra("ble_device",bleDevice);
				startActivityForResult(intent,1);
				break;
			case R.id.titlebar_left_rl:
				finish();
				break;
			case R.id.tv_finish: //结束开锁
				// The key is disconnected before moving on. The forwarded extras leave out the
				// lock password.
				KeySdk.getInstance().disConnect();
				intent = new Intent(mContext, UploadLockImageActivity.class);
				intent.putExtra("task_id",taskId);
				intent.putExtra("user_id",userId);
				intent.putExtra("user_name",userName);
				intent.putExtra("key_id",keyId);
				intent.putExtra("key_code",keyCode);
				intent.putExtra("lock_id",lockId);
				intent.putExtra("lock_code",lockCode);
				intent.putExtra("state",state);
				startActivity(intent);
				// finish removes this screen, so back from the upload screen does not return here.
				finish();
				break;
		}
	}


	/**
	 * 绑定监听事件
	 */
	private void bindRefreshListener() {
		cancelButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	/**
	 * 读取携带过来的数据，并据此初始化页面
	 */
	private void readIntentAndSetup() {
		Intent intent = getIntent();
		taskId = intent.getStringExtra("task_id");
		userId = intent.getStringExtra("user_id");
		userName = intent.getStringExtra("user_name");
		keyId = intent.getStringExtra("key_id");
		keyCode = intent.getStringExtra("key_code");
		lockId = intent.getStringExtra("lock_id");
		lockCode = intent.getStringExtra("lock_code");
		String lockPassword = intent.getStringExtra("lock_password");
		state = intent.getIntExtra("state", 0);
		if (state == 0) { //开锁
			operateText = "开锁";
			tipText.setText("请开锁");
			cancelButton.setText("取消开锁");
			finishButton.setText("完成开锁");
		} else { //上锁
			operateText = "上锁";
			tipText.setText("请上锁");
			cancelButton.setText("取消上锁");
			finishButton.setText("完成上锁");
		}
		titleBar.setMiddleTitleText(operateText);

		// Only an exact 18-character password is split: characters 0–5, 6–11 and 12–17 become
		// mPwd1, mPwd2 and mPwd3. Any other length leaves all three null.
		if (lockPassword != null && lockPassword.length() == 18) {
			mPwd1 = lockPassword.substring(0, 6);
			mPwd2 = lockPassword.substring(6, 12);
			mPwd3 = lockPassword.substring(12, lockPassword.length());
		}
		// Any earlier key connection is dropped before a new device is picked, so the callback
		// sequence starts from a disconnected key.
		KeySdk.getInstance().disConnect();
		startActivityForResult(new Intent(mContext,KeyConnectionActivity.class),1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Only successful results are handled here, and they skip super; all others go to super.
		// On request 1, data carries the chosen device under ble_device.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					tipText.setVisibility(View.VISIBLE);
					bleDevice = data.getParcelableExtra("ble_device");
					KeySdk.getInstance().setBleKeyCallback(keyCallback);
					Message msg = new Message();
					msg.what = 1;
					// The key-id request is posted 1000 ms later through handler rather than
					// called directly.
					handler.sendMessageDelayed(msg, 1000);
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 是否完成上锁或者解锁
	 */
	public void openLockPromot() {
		// The dialog is built once and reused, and its message uses operateText as it was at that
		// time. Confirming does the same disconnect and hand-off as the finish button; declining
		// only closes it.
		if (finishDialog == null) {
			finishDialog = new AlertDialog.Builder(mContext)
					.setMessage("是否完成" + operateText + "?")
					.setCancelable(false)
					.setPositiveButton("已完成", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishDialog.dismiss();
							KeySdk.getInstance().disConnect();
							Intent intent = new Intent(mContext, UploadLockImageActivity.class);
							intent.putExtra("task_id",taskId);
							intent.putExtra("user_id",userId);
							intent.putExtra("user_name",userName);
							intent.putExtra("key_id",keyId);
							intent.putExtra("key_code",keyCode);
							intent.putExtra("lock_id",lockId);
							intent.putExtra("lock_code",lockCode);
							intent.putExtra("state",state);
							startActivity(intent);
							finish();
						}
					}).setNegativeButton("未完成", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							completed = false;
							finishDialog.dismiss();
						}
					}).create();
		}
		finishDialog.show();
	}

	@Override
	protected void onDestroy() {
		// The key is disconnected on every exit path, including cancel and back, and KeySdk lets
		// go of this screen's callback.
		super.onDestroy();
		KeySdk.getInstance().disConnect();
		KeySdk.getInstance().setBleKeyCallback(null);
	}
}
