/*
 * Shows a custom toast near the bottom of the screen, and opens or closes a progress dialog in a
 * caller-supplied context. A single Toast is kept and reused across calls. Only the most recently
 * opened dialog is tracked, and closepDialog must follow a showpDialog call because mDialog starts
 * null.
 */
package com.hx.fastorder.utils;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hx.fastorderbar.R;

public class MyToast extends Application {
	private Toast mToast;
	private ProgressDialog mDialog;

	public void showToast(String text) {

		// The layout is inflated on every call, so each toast shows a new view with the latest
		// text.
		View view = LayoutInflater.from(this).inflate(R.layout.custom_toast,
				null);

		TextView tv_name = (TextView) view
				.findViewById(R.id.custom_taost_tv_name);

		tv_name.setText(text);

		// The Toast is built only on the first call; later calls reuse it and swap in the new
		// view.
		if (null == mToast) {
			mToast = new Toast(this);
			mToast.setGravity(Gravity.BOTTOM, 0, 50);
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setView(view);

		} else {
			mToast.setGravity(Gravity.BOTTOM, 0, 50);
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setView(view);
			mToast.setDuration(Toast.LENGTH_LONG);

		}

		mToast.show();
	}

	public void showpDialog(Context context) {
		// Each call overwrites mDialog, so an earlier dialog can no longer be closed through
		// closepDialog.
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("正在加载，请稍后...");
		mDialog.show();
	}

	public void showpDialog(Context context, String text) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(text);
		mDialog.show();
	}

	public void closepDialog() {
		mDialog.dismiss();
	}

}
