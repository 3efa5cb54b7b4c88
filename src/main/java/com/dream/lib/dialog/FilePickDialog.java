/*
 * Bottom-anchored, full-width dialog offering two choices and a cancel, labelled from string
 * resource ids passed to the constructor. onCreate runs when the dialog is first shown. It
 * inflates the layout, pins it to the bottom with no decor padding, and sets the labels and click
 * handling. Each tap reports a code to the PhotoCallBack: 1 for the first button, 2 for the second
 * and 3 for cancel. The dialog does not dismiss itself.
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

import com.dream.lib.R;
import com.dream.lib.intf.PhotoCallBack;

public class FilePickDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;

	private Button firstButton;

	private Button secondButton;

	private Button cancelButton;
	
	private int firstTextId;
	
	private int secondTextId;
	
	private int cancelTextId;
	
	public PhotoCallBack callBack;
	/**
	 * 构造时 应把按钮textId的值传入
	 * @param context
	 * @param firstTextId
	 * @param secondTextId
	 * @param cancelTextId
	 */
	public FilePickDialog(Context context ,int firstTextId,int secondTextId, int cancelTextId) {
		// Only this constructor sets context and the three text ids. The theme-only constructor
		// leaves context null, and setupButtons needs it.
		this(context, R.style.BottomDialogStyle);
		this.context = context;
		this.firstTextId = firstTextId;
		this.secondTextId = secondTextId;
		this.cancelTextId = cancelTextId;
	}

	public FilePickDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_selecter);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// Clearing the decor view's padding lets the MATCH_PARENT content reach the screen edges
		// instead of being inset by the window background.
		window.getDecorView().setPadding(0, 0, 0, 0);

		findViews();
		setupButtons();
	}

	private void findViews() {

		firstButton = findViewById(R.id.first);

		secondButton = findViewById(R.id.second);

		cancelButton = findViewById(R.id.cancel);
	}

	private void setupButtons() {
		
		// Each id must name a string resource, or getString throws Resources.NotFoundException.
		firstButton.setText(context.getResources().getString(firstTextId));

		secondButton.setText(context.getResources().getString(secondTextId));
		
		cancelButton.setText(context.getResources().getString(cancelTextId));
		
		firstButton.setOnClickListener(this);
		
		secondButton.setOnClickListener(this);
		
		cancelButton.setOnClickListener(this);
	}

	public void setCallBack(PhotoCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		int id  = v.getId();
		
		if (id == R.id.first) {
			// callBack is not null-checked, so setCallBack must be called before any button is
			// tapped.
			callBack.photoValue(1);
		} else if (id == R.id.second) {
			callBack.photoValue(2);
		} else if (id == R.id.cancel) {
			callBack.photoValue(3);
		}
	}
 
}
