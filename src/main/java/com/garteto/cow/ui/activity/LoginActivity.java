/*
 * Signs the user in and keeps a few login preferences. restoreSavedState refills the agreement
 * checkbox and the last login name from SharedPreferences, and the checkbox listener writes each
 * change back under exemption_state. The login button checks in order that the name and password
 * are non-empty and that the agreement is ticked, stopping at the first failure with a toast, then
 * calls LoginPresenter.login. loginSuccess, the LoginView callback, opens MainActivity and closes
 * this screen. Other taps toggle password visibility, open the agreement page or show a contact
 * dialog, and back must be pressed twice within 2 seconds to exit.
 */
package com.garteto.cow.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.util.ActivityManager;
import com.dream.lib.util.SharedPreferencesUtil;
import com.dream.lib.util.StringUtil;
import com.dream.lib.util.ToastUtil;
import com.garteto.cow.R;
import com.garteto.cow.presenter.LoginPresenter;
import com.garteto.cow.view.LoginView;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity<LoginView, LoginPresenter> implements
		View.OnClickListener, LoginView {

	private EditText userNameInput;
	private ImageView passwordVisibleToggle;
	private EditText passwordInput;
	private TextView loginButton;
	private TextView forgotPasswordText;
	private TextView exemptionText;

	private CheckBox agreeCheckBox;

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows it.
	 */
	private long lastBackPressTime;
	/**
	 * Built on first use and reused; dismissed in onDestroy.
	 */
	private AlertDialog contactDialog;

	@Override
	protected int setContentLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void init() {
		// Listeners are bound before the saved state is restored. Restoring a checked box
		// therefore fires the listener, which writes true back; an unchanged box fires nothing.
		bindRefreshListener();
		restoreSavedState();
	}

	@Override
	protected void initTitle() {
		new TitleBarHelper(mActivity).setHideTitleBar();
	}

	@Override
	protected void findView(View view) {
		userNameInput = view.findViewById(R.id.et_user_name);
		passwordVisibleToggle = view.findViewById(R.id.iv_password_is_visible);
		passwordInput = view.findViewById(R.id.et_password);
		loginButton = view.findViewById(R.id.tv_login);
		forgotPasswordText = view.findViewById(R.id.tv_forgot_password);
		agreeCheckBox = view.findViewById(R.id.cb_is_agree);
		exemptionText = view.findViewById(R.id.tv_exemption);
	}

	@Override
	public LoginPresenter createPresenter() {
		return new LoginPresenter();
	}

	/**
	 * 绑定监听事件
	 */
	private void bindRefreshListener() {
		loginButton.setOnClickListener(this);
		forgotPasswordText.setOnClickListener(this);
		passwordVisibleToggle.setOnClickListener(this);
		exemptionText.setOnClickListener(this);
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharedPreferencesUtil.putBoolean(mContext, "exemption_state", true);
				} else {
					SharedPreferencesUtil.putBoolean(mContext, "exemption_state", false);
				}
			}
		});
	}

	/**
	 * 恢复页面状态
	 */
	private void restoreSavedState() {
		//设置汉字下划线
		exemptionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//是否需要注销app
		boolean isLogOut = getIntent().getBooleanExtra("is_logout", false);
		// A logout launch passes this class to ActivityManager's reLongin before the rest of the
		// state is restored.
		if (isLogOut) {
			ActivityManager.getAppManager().reLongin(LoginActivity.class);
		}

		//是否勾选免责声明
		boolean state = SharedPreferencesUtil.getBoolean(mContext, "exemption_state");
		if (state) {
			agreeCheckBox.setChecked(true);
		} else {
			agreeCheckBox.setChecked(false);
		}

		//设置用户上一次登录的名字
		String loginName = SharedPreferencesUtil.getString(mContext, "login_name");
		if (!StringUtil.isEmpty(loginName)) {
			userNameInput.setText(loginName);
			// The caret goes to the end of the restored name so typing continues after it.
			userNameInput.setSelection(loginName.length());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.iv_password_is_visible:
				//显示隐藏密码
				togglePasswordVisibility(passwordInput);
				break;
			case R.id.tv_exemption:
				intent = new Intent(mContext, WebViewActivity2.class);
				// The server base comes from the cow.server system property, falling back to a
				// fixed default, and the agreement page path is appended to it.
				intent.putExtra("url",System.getProperty("cow.server", "http://203.0.113.10") + "/upload/20200213/4ff2fc8dc4ae41b297b9d83c9f3b457a.html");
				startActivity(intent);
				break;
			case R.id.tv_forgot_password:
				if (contactDialog == null) {
					contactDialog = new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setMessage("联系管理员:400-000-0000 转 0000 ")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_DIAL opens the dialer with the number filled in; the
									// user still places the call.
									Intent intent = new Intent(Intent.ACTION_DIAL,
											Uri.parse("tel:400-000-0000"));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mActivity.startActivity(intent);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									contactDialog.dismiss();
								}
							}).create();
				}
				contactDialog.show();
				break;
			case R.id.tv_login:
				String userName = userNameInput.getText().toString();
				String password = passwordInput.getText().toString();
				// Checks run in this order, and each failure returns without calling the
				// presenter. For example, an empty name with the box unticked reports only the
				// name.
				if (StringUtil.isEmpty(userName)) {
					ToastUtil.showToast("用户名不能为空");
					return;
				}
				if (StringUtil.isEmpty(password)) {
					ToastUtil.showToast("密码不能为空");
					return;
				}
				if (!agreeCheckBox.isChecked()) {
					ToastUtil.showToast("请同意本软件使用协议后再登录");
					return;
				}
				//登录验证
				getPresenter().login(mContext, userName, password);
				break;
		}
	}

	/**
	 * 是否可见密码
	 *
	 * @param editText 密码输入框
	 */
	private void togglePasswordVisibility(EditText editText) {
		// This compares against the bare visible-password variation. Any other type, including the
		// one the layout starts with, counts as hidden, so the first tap switches to it.
		if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == editText.getInputType()) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		// Puts the caret after the last character once the type has changed.
		editText.setSelection(editText.getText().toString().length());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitOnDoubleBack();
			// Returning true consumes back, so only exitOnDoubleBack decides whether to leave.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 两次返回按钮退出
	 */
	private void exitOnDoubleBack() {
		// A press more than 2000 ms after the last toast shows the toast again and restarts the
		// window. For example, after a toast at 10,000 ms, a press at 11,500 ms exits (gap 1,500),
		// while one at 12,500 ms would toast again (gap 2,500).
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			ActivityManager.getAppManager().AppExit(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getPresenter().cancelRequest(); //取消所有请求
		// The contact dialog is dismissed so it isn't left showing over a destroyed activity.
		if (contactDialog != null) {
			contactDialog.dismiss();
		}
	}

	/**
	 * 登录成功后回调方法
	 */
	@Override
	public void loginSuccess() {
		// finish keeps the login screen off the back stack behind MainActivity.
		startActivity(new Intent(mContext, MainActivity.class));
		finish();
	}
}
