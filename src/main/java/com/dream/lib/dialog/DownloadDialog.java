/*
 * Shows a centered dialog that cannot be cancelled, holding a circular progress view, and switches
 * it to a finished state with two buttons. show resets the progress to 0 and hides the finish
 * controls; finishShow swaps the two groups back. The left button dismisses the dialog, and the
 * right button forwards to the OpenClickListener the caller supplied.
 */
package com.dream.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.lib.R;
import com.dream.lib.util.ScreenSizeUtil;
import com.dream.lib.view.CircleProgressView;

public class DownloadDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button leftButton;
	private Button rightButton;
	private LinearLayout buttonLayout;
	private TextView finishText;
	private View splitView;
	private Context context;
	private CircleProgressView progressView;

	public DownloadDialog(Context context) {
		// Without an explicit theme, the dialog uses the library's CustomDialogStyle.
		this(context, R.style.CustomDialogStyle);
	}

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download_view);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.gravity = Gravity.CENTER;
		// Sizes are integer fractions of the screen. On a 1080x1920 screen the dialog is 540 wide
		// and 1920/4 = 480 high.
		lp.width = (ScreenSizeUtil.getInstance(context).getScreenWidth() / 2);
		lp.height = ScreenSizeUtil.getInstance(context).getScreenHeight() / 4;
		window.setAttributes(lp);
		// Back presses and outside touches cannot close the dialog; only the left button dismisses
		// it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// Child views are looked up only here, after setContentView, so setProgress or finishShow
		// called before the first show would find null fields.
		findViews();
		setListeners();
	}

	private void setListeners() {
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	private void findViews() {
		progressView = findViewById(R.id.dialog_progress_view);
		finishText = findViewById(R.id.dialog_finish_tv);
		buttonLayout = this.findViewById(R.id.dialog_btn_ll);
		leftButton = findViewById(R.id.dialog_leftbtn);
		rightButton = findViewById(R.id.dialog_rightbtn);
		splitView = findViewById(R.id.split_view);

	}

	/**
	 * 进度设置
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		progressView.setProgress(progress);
	}

	/**
	 * 设置进度框中的提示语
	 * 
	 * @param promot
	 */
	public void setProgressPromot(String promot) {
		progressView.setmTxtHint2(promot);
	}

	@Override
	public void show() {
		// super.show runs first because the first show triggers onCreate, which must find the
		// views before their visibility is changed.
		super.show();
		buttonLayout.setVisibility(View.GONE);
		finishText.setVisibility(View.GONE);
		splitView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);

		// 进度为0
		progressView.setProgress(0);
	}

	public void finishShow() {
		buttonLayout.setVisibility(View.VISIBLE);
		finishText.setVisibility(View.VISIBLE);
		splitView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.dialog_leftbtn) {
			dismiss();
		} else if (id == R.id.dialog_rightbtn) {
			// The field is not null-checked, so setOpenClickListener must be called before the
			// right button can be tapped.
			openClickListener.openFile();
		}
	}

	public void setOpenClickListener(OpenClickListener clickListener) {
		openClickListener = clickListener;
	}

	private OpenClickListener openClickListener;

	public interface OpenClickListener {
		void openFile();
	}
}
