/*
 * Builds the "more" menu. Its rows open the feedback, introduction, share-rule or news screens,
 * the back item toggles MainActivity's sliding menu, and the check row runs an update check.
 * Badges for a new version and for unread news come from shared Constant flags. On return from the
 * news screen, onResume rereads the news state from the "first" preferences that NewsActivity
 * writes. The update check posts the installed version name and offers a dialog when the server's
 * number differs. On confirmation it downloads the package on a worker thread into private storage
 * and opens the system installer only after the package name and signatures match the installed
 * app.
 */
package com.hx.fastorder.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.hx.fastorder.MainActivity;
import com.hx.fastorder.entity.CheckVersionEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONStringer;

public class MoreFragment extends Fragment implements View.OnClickListener {
	private MyToast mToast;
	private CustomProgressDialog cusDialog;
	private TextView tv_back, tv_exit, tv_version, tv_version_tips,
			tv_news_tips;
	private TableRow tr_feedback, tr_introduce, tr_team, tr_check, tr_news;
	private ProgressDialog barDialog;
	private Activity downActivity;// 下载开始时的界面：下载线程在用户离开本页后仍用它
	/**
	 * One file name is used for writing the download, for the signature check and for the
	 * installer, so all three refer to the same file.
	 */
	private String appName = "点餐吧.apk";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.more_fragment, container, false);
		findView(rootView);
		setListener();
		// init_tips only ever makes badges visible; they are hidden in onResume and in the
		// download confirmation.
		init_tips();
		return rootView;
	}

	private void findView(View view) {
		mToast = (MyToast) getActivity().getApplication();
		tv_version = (TextView) view.findViewById(R.id.more_tv_version);
		tv_back = (TextView) view.findViewById(R.id.more_back);
		tr_feedback = (TableRow) view.findViewById(R.id.more_tr_feedback);
		tr_introduce = (TableRow) view.findViewById(R.id.more_tr_introduce);
		tr_team = (TableRow) view.findViewById(R.id.more_tr_team);
		tr_check = (TableRow) view.findViewById(R.id.more_tr_check);
		tr_news = (TableRow) view.findViewById(R.id.more_tr_news);
		tv_exit = (TextView) view.findViewById(R.id.more_tv_exit);
		tv_version_tips = (TextView) view.findViewById(R.id.more_tv_check_tips);
		tv_news_tips = (TextView) view.findViewById(R.id.more_tv_news_tips);

		// The label is "v" followed by getAppVersionName, so it reads just "v" when the name could
		// not be read.
		tv_version.setText("v" + getAppVersionName(getActivity()));
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		tr_feedback.setOnClickListener(this);
		tr_introduce.setOnClickListener(this);
		tr_team.setOnClickListener(this);
		tr_check.setOnClickListener(this);
		tr_news.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Only runs after the news row was tapped (see onClick), so returning from other screens
		// leaves the badge alone.
		if (Constant.isMoreRef) {
			Log.e("Tag", "MoreFragment");
			// 更新消息提示的显示状态
			boolean flag = getActivity().getSharedPreferences("first",
					Context.MODE_PRIVATE).getBoolean("times_list", true);
			if (flag) {
				tv_news_tips.setVisibility(View.VISIBLE);
			} else {
				tv_news_tips.setVisibility(View.INVISIBLE);
				Constant.isLeftRef = true;
				Constant.isNews = false;
			}
			// Cleared so that the reread happens once per visit to the news screen.
			Constant.isMoreRef = false;
		}
		super.onResume();
	}

	// 初始化提示
	public void init_tips() {
		if (Constant.isVersion) {
			tv_version_tips.setVisibility(View.VISIBLE);
		}

		if (Constant.isNews) {
			tv_news_tips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_back:
			((MainActivity) getActivity()).getSlidingMenu().toggle();
			break;
		case R.id.more_tr_feedback:
			Intent intent = new Intent();
			intent.setClass(getActivity(), FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.more_tr_introduce:
			intent = new Intent();
			intent.setClass(getActivity(), IntroduceActivity.class);
			startActivity(intent);
			break;
		case R.id.more_tr_team:
			intent = new Intent();
			intent.setClass(getActivity(), ShareRuleActivity.class);
			startActivity(intent);
			break;
		case R.id.more_tr_news:
			if (HttpUrlConstant.isNetworkAvailable(getActivity())) {
				// isMoreRef is raised only when the news screen actually opens, so onResume
				// rereads the badge on return.
				Constant.isMoreRef = true;
				Intent intent2 = new Intent(getActivity(), NewsActivity.class);
				startActivity(intent2);
			} else {
				mToast.showToast("加载失败，请检查网络连接");
			}
			break;
		case R.id.more_tr_check:
			checkVersion();

			break;

		}
	}

	public void checkVersion() {
		if (HttpUrlConstant.isNetworkAvailable(getActivity())) {
			try {
				// Request body is {"platform":"2","appType":"1","verNumber":<installed
				// versionName>}, with every value sent as a string.
				JSONStringer params = new JSONStringer().object().key("platform")
						.value("2").key("appType").value("1").key("verNumber")
						.value(getAppVersionName(getActivity())).endObject();  
				StringEntity entity = new StringEntity(params.toString(),
						"UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.version_check, entity,
						"application/json", new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误" + strMsg);
								cusDialog.dismiss();
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(getActivity());
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {

								Log.e("Tag", t.toString());
								cusDialog.dismiss();
								// The reply is read under "CheckNewVersionResult"; a null entity
								// skips both the toast and the dialog.
								final CheckVersionEntity entity = JsonTools
										.getVersion("CheckNewVersionResult",
												t.toString());
								if (entity != null) {
									// 提示
									if (entity.getVerNumber().equals(getAppVersionName(getActivity()))) {
										mToast.showToast(entity.getMessage());
									} else {
										new AlertDialog.Builder(getActivity())
												.setTitle("提示")
												.setMessage("版本有更新，是否下载最新版本？")
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																arg0.cancel();
															}
														})
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																Log.e("Tag",
																		"下载更新");
																// The version badge is cleared and isLeftRef raised
																// as soon as the user confirms, whatever the
																// download's outcome.
																downLoadApk(entity
																		.getUrl());
																Constant.isVersion = false;
																Constant.isLeftRef = true;
																// 改变提示状态
																tv_version_tips
																		.setVisibility(View.INVISIBLE);
															}

														}).show();
									}
								}

								super.onSuccess(t);
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	/**
	 * Downloads on a new thread into appName in the app's private files folder, where no other app
	 * can replace it, then installs only if the file passes isSignedLikeThisApp.
	 */
	public void downLoadApk(final String downUrl) {
		downActivity = getActivity();
		// The horizontal bar is shown here on the UI thread; the worker thread then sets its
		// maximum and progress.
		barDialog = new ProgressDialog(downActivity);
		barDialog.setMessage("正在下载更新...");
		barDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		barDialog.show();

		new Thread() {

			public void run() {

				HttpClient client = new DefaultHttpClient();

				HttpGet get = new HttpGet(downUrl);
				try {

					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					Log.e("Tag", "文件大小：" + (int) length / 1024);
					// The maximum is the content length the server reports, cast to int, while
					// progress counts bytes actually read, so the bar reaches its maximum only
					// when the two agree.
					barDialog.setMax((int) length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(downActivity.getFilesDir(),
								appName);
						fileOutputStream = new FileOutputStream(file);
						byte[] b = new byte[1024];
						int charb = -1;
						int count = 0;
						// Reads up to 1024 bytes at a time until read returns -1 at end of stream;
						// count adds each chunk's real size, so chunks of 1024, 1024 and 452 give
						// progress 1024, 2048 and 2500.
						while ((charb = is.read(b)) > 0) {
							count += charb;
							barDialog.setProgress(count);
							fileOutputStream.write(b, 0, charb);

						}

					} else {
						throw new RuntimeException("isStream is null");

					}
					// Both streams are closed before the check, so the package parser reads the
					// complete file.
					is.close();
					fileOutputStream.close();
					// Same private path that was just written, so the check reads the finished file
					// and the installer gets that same file.
					File apkFile = new File(downActivity.getFilesDir(), appName);
					if (isSignedLikeThisApp(apkFile)) {
						// Readable (not writable) by the installer, which runs as another app.
						apkFile.setReadable(true, false);
						installNewApk();
					} else {
						Log.e("Tag", "安装包校验失败");
						// A file that fails the check is deleted and the installer is not started;
						// only a log line records it.
						apkFile.delete();
					}
					barDialog.dismiss();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downLoadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downLoadFailed();
				}

			}

		}.start();
	}

	// 下载失败：在主线程关闭进度框并提示
	private void downLoadFailed() {
		downActivity.runOnUiThread(new Runnable() {
			public void run() {
				barDialog.dismiss();
				mToast.showToast("下载失败，请稍后再试");
			}
		});
	}

	// 校验安装包的包名与签名是否与当前应用一致
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = downActivity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// The archive must parse, carry signatures and declare the package name
		// "com.hx.fastorderbar"; otherwise the check fails before the installed app is looked up.
		if (archive == null || archive.signatures == null
				|| !"com.hx.fastorderbar".equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo("com.hx.fastorderbar",
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares length, order and each Signature, so an extra, missing or
			// reordered signature fails the check; a missing installed package also returns false.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected void installNewApk() {
		// 安装apk文件  
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package-archive MIME type, under ACTION_VIEW, hands the same private
		// file that passed the check to the installer.
		intent.setDataAndType(
				Uri.fromFile(new File(downActivity.getFilesDir(), appName)),
				"application/vnd.android.package-archive");
		downActivity.startActivity(intent);
	}

	// 获取版本号
	private String getAppVersionName(Context context) {
		// Starts as "", so a failed lookup returns an empty name, as does an empty versionName;
		// the result feeds the label, the request body and the comparison in checkVersion.
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					"com.hx.fastorderbar", 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
