/*
 * A Dialog shown with no title bar, using the customprogressdialog layout, that a tap outside it
 * does not close. Build it through createDialog.
 */
package com.hx.fastorder.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.hx.fastorderbar.R;

/**
 * 网络请求时显示的加载对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// requestWindowFeature has to come before setContentView; Android throws once the content
		// has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
