/*
 * Shows the user's profile panel and sends its rows to other screens, with most rows gated on
 * being logged in. Shared state lives in static Constant fields: isLogin picks which layout
 * initData shows, and flags such as isPersRef, isNickName and isPay are set by other screens and
 * tell onResume what to refresh. The avatar is downloaded once on a background thread, handed to
 * the UI through the handler, and then cached in Constant.myBitmap. Tapping the avatar opens a
 * picker dialog. The picked or captured picture returns through onActivityResult, replaces the
 * cached bitmap, and is uploaded as Base64 JPEG by updateImgLogoHttp.
 */
package com.hx.fastorder.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.hx.fastorder.MainActivity;
import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class PersonalFragment extends Fragment implements View.OnClickListener {

	private TextView tv_exit;// 注销
	private AlertDialog dlg;
	/**
	 * Request code for the camera capture started in dialogShow; the album picker uses the literal
	 * 0 instead.
	 */
	private static final int REQUEST_CAMERA = 1; // 拍照
	/**
	 * onActivityResult only logs a result for this code, and nothing in this class starts a
	 * request with it.
	 */
	private static final int REQUEST_CALENDAR = 2; // 日历
	private TextView tv_tel, tv_adrs, tv_back, tv_name, tv_point;
	private LinearLayout ln_info;
	private MyToast mToast;
	private ImageView img_logo;
	/**
	 * Holds the raw bytes of an album image, or the JPEG bytes of a camera shot, from the last
	 * onActivityResult.
	 */
	private byte[] mContent;
	private TextView tv_login;
	/**
	 * Created in each upload's onStart and dismissed by its onSuccess or onFailure, so it only
	 * exists while a request is running.
	 */
	private CustomProgressDialog cusDialog;
	private TableRow tr_adrs, tr_pwd, tr_collect, tr_nickname, tr_point,
			tr_code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_fragment, container,
				false);
		findView(view);
		setListener();
		initData(); // 初始化数据
		return view;
	}

	private void findView(View view) {
		mToast = (MyToast) getActivity().getApplication();
		tv_exit = (TextView) view.findViewById(R.id.per_tv_exit);
		tv_tel = (TextView) view.findViewById(R.id.personal_tv_tel);
		tv_adrs = (TextView) view.findViewById(R.id.personal_tv_adrs);
		tv_back = (TextView) view.findViewById(R.id.personal_back);
		tv_name = (TextView) view.findViewById(R.id.personal_tv_name);
		tv_point = (TextView) view.findViewById(R.id.pers_tv_point);
		ln_info = (LinearLayout) view.findViewById(R.id.pers_ln_info);
		img_logo = (ImageView) view.findViewById(R.id.pers_img_logo);
		tv_login = (TextView) view.findViewById(R.id.personal_tv_login);
		tr_adrs = (TableRow) view.findViewById(R.id.pers_tr_manage_adrs);
		tr_pwd = (TableRow) view.findViewById(R.id.pers_tr_update_pwd);
		tr_collect = (TableRow) view.findViewById(R.id.pers_tr_collect);
		tr_nickname = (TableRow) view.findViewById(R.id.pers_tr_nickname);
		tr_point = (TableRow) view.findViewById(R.id.pers_tr_point);
		tr_code = (TableRow) view.findViewById(R.id.pers_tr_invitationCode);

		// Whether the logout entry shows is decided once here and again in onResume, because the
		// view is created only once.
		if (Constant.isLogin) {
			tv_exit.setVisibility(View.VISIBLE);
		} else {
			tv_exit.setVisibility(View.GONE);
		}
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tr_adrs.setOnClickListener(this);
		tr_pwd.setOnClickListener(this);
		tr_collect.setOnClickListener(this);
		tr_nickname.setOnClickListener(this);
		tr_point.setOnClickListener(this);
		tr_code.setOnClickListener(this);
		img_logo.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.per_tv_exit:
			// 注销
			tv_exit.setVisibility(View.GONE);
			// Logout removes only the stored credentials from the "first" preferences, then resets
			// the flags so that the avatar, address list and favorites are reloaded after the next
			// login.
			SharedPreferences sp = getActivity().getSharedPreferences("first",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			// 清空SharedPreferences数据
			et.remove("uname");
			et.remove("pwd");
			et.commit();
			Constant.isLogin = false;
			Constant.isPersFirst = true;// 下次登录重新加载头像
			Constant.isRefInfo = true;// 重新加载地址列表
			Constant.isRefBrow = true;// 重新加载收藏列表
			mToast.showToast("注销成功");
			// 初始化数据
			initData();
			break;
		case R.id.personal_back:
			((MainActivity) getActivity()).getSlidingMenu().toggle(); // 切换菜单(关闭)
			break;
		case R.id.pers_img_logo:
			// 编辑图片
			if (Constant.isLogin) {
				// 已经登录：
				dialogShow();
			} else {
				// 没有登录时
				validatdLogin();
			}
			break;
		case R.id.personal_tv_login:
			intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			// Setting this flag makes onResume call initData when the login screen returns, so the
			// panel picks up the new user's data.
			Constant.isPersRef = true; // 登录后刷新数据
			break;
		case R.id.pers_tr_manage_adrs:
			// 地址 管理
			if (Constant.isLogin) {
				intent = new Intent();
				intent.setClass(getActivity(), MyInfoManagerActivity.class);
				startActivity(intent);
			} else {
				// 没有登录时
				validatdLogin();
			}
			break;
		case R.id.pers_tr_update_pwd:
			// 修改密码
			if (Constant.isLogin) {
				intent = new Intent();
				intent.setClass(getActivity(), UpdatePwdActivity.class);
				startActivity(intent);
			} else {
				// 没有登录时
				validatdLogin();
			}
			break;
		case R.id.pers_tr_nickname:
			// 修改昵称
			if (Constant.isLogin) {
				intent = new Intent(getActivity(), UpdateNickNameActivity.class);
				startActivity(intent);
			} else {
				// 没有登录时
				validatdLogin();
			}
			break;
		case R.id.pers_tr_point:
			// 积分兑换
			if (Constant.isLogin) {
				intent = new Intent(getActivity(), PointActivity.class);
				startActivity(intent);
			} else {
				// 没有登录时
				validatdLogin();
			}
			break;
		case R.id.pers_tr_invitationCode:
			// 邀请码
			if (Constant.isLogin) {
				intent = new Intent(getActivity(), InvitationCodeActivity.class);
				startActivity(intent);
			} else {
				// 没有登录时
				validatdLogin();
			}
			break;
		case R.id.pers_tr_collect:
			// 收藏
			if (Constant.isLogin) {
				intent = new Intent();
				intent.setClass(getActivity(), BrowseActivity.class);
				startActivity(intent);
			} else {
				// 没有登录时
				validatdLogin();
			}
			break;
		}
	}

	// 初始化数据
	public void initData() {
		// Logged in: fill the info block from Constant. Logged out: hide it and show the login
		// entry and the default avatar.
		if (Constant.isLogin) {
			ln_info.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);
			tv_point.setVisibility(View.VISIBLE);
			tv_name.setText("名称:" + Constant.unickname);
			tv_tel.setText("电话:" + Constant.uname);
			tv_point.setText(Constant.user_point);
			tv_adrs.setText("");
			// Only the first load after login downloads the avatar. The flag is cleared right away
			// on this thread, so later calls reuse Constant.myBitmap, which may still be null
			// while the download is running.
			if (Constant.isPersFirst) {
				// 如果为第一次加载：获取网络图片
				new Thread(new Runnable() {

					@SuppressLint("NewApi")
					@Override
					public void run() {
						Log.e("Tag", "下载图片");
						Constant.myBitmap = Constant.getHttpImage(
								getActivity(), Constant.logo_url);
						try {
							// Waits half a second after the download before notifying the UI; an
							// interrupt is only logged.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Message 0 is the only case the handler handles: it puts the downloaded
						// bitmap into img_logo on the handler's looper thread.
						handler.sendEmptyMessage(0);
					}
				}).start();

				Constant.isPersFirst = false;
			} else {
				// 不是第一次加载，设置图片。
				img_logo.setImageBitmap(Constant.myBitmap);
			}
		} else {
			ln_info.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			tv_point.setVisibility(View.INVISIBLE);
			img_logo.setImageResource(R.drawable.per_logo_tx_1);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A failed download leaves myBitmap null, and in that case the current image is
				// kept.
				if (Constant.myBitmap != null) {
					img_logo.setImageBitmap(Constant.myBitmap);
				}
				break;
			}
		}
	};

	public void validatdLogin() {
		// The same refresh flag as the login entry, so that returning from the login screen
		// reloads the panel.
		Constant.isPersRef = true; // 登录后刷新数据
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
		mToast.showToast("请先登录");
	}

	@Override
	public void onResume() {

		// 修改昵称后刷新名称
		if (Constant.isNickName) {
			tv_name.setText("名称:" + Constant.unickname);
			Constant.isNickName = false;
		}
		// 登录后刷新
		if (Constant.isPersRef) {
			initData();
			Constant.isPersRef = false;
		}
		// 如果登陆，显示注销
		if (Constant.isLogin) {
			tv_exit.setVisibility(View.VISIBLE);
		}
		// 积分转账了，刷新
		if (Constant.isPay) {
			tv_point.setText(Constant.user_point);
			Constant.isPay = false;
		}
		super.onResume();
	}

	// 提交网络数据：设置头像图片
	public void updateImgLogoHttp() {

		// Sends JSON with uid and the Base64 JPEG of Constant.myBitmap. The cached bitmap already
		// holds the new picture before the request, but img_logo changes only when the reply's
		// result is "Success".
		if (HttpUrlConstant.isNetworkAvailable(getActivity())) {
			try {
				StringEntity entity = null;
				JSONStringer jsonStringer = new JSONStringer().object().key(
						"uid").value(Constant.uid).key("base64Data")
						.value(bitmapToBase64(Constant.myBitmap)).endObject();
				entity = new StringEntity(jsonStringer.toString(), "UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.update_pers_logo, entity,
						"application/json", new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误:" + strMsg);
								// 取消下载进度框
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								// 弹出网络请求下载框
								cusDialog = CustomProgressDialog
										.createDialog(getActivity());
								cusDialog.show();
								super.onStart();
							}

							@SuppressLint("NewApi")
							@Override
							public void onSuccess(Object t) {
								// 取消下载进度框
								cusDialog.dismiss();
								// The reply is parsed under the key "UploadPortraitResult"; a null
								// entity shows no message and leaves the image unchanged.
								UserLoginEntity entity = JsonTools
										.getStore(
												"UploadPortraitResult",
												t.toString());
								if (entity != null) {
									mToast.showToast(entity.getMessage());
									if (entity.getResult().equals("Success")) {
										// 设置图片
										img_logo.setImageBitmap(Constant.myBitmap);
									}
								}

								super.onSuccess(t);
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("修改失败，请检查网络连接");
		}

	}

	// 回调获得照片
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getActivity().getContentResolver();
		
		switch (requestCode) {
		
		// Album result (request code 0 from dialogShow): the picked content URI is read fully into
		// bytes and decoded. Any failure, including a null data intent when the picker is
		// cancelled, is only logged.
		case 0://相册
			try {
				// 获得图片的uri
				Uri originalUri = data.getData();
				// 将图片内容解析成字节数组
				mContent = readStream(resolver.openInputStream(Uri
						.parse(originalUri.toString())));
				// 将字节数组转换为ImageView可调用的Bitmap对象
				BitmapFactory.Options options=new BitmapFactory.Options();
				// A sample size of 2 halves each dimension, for example a 2000x1000 image decodes
				// to 1000x500, a quarter of the pixels.
				options.inSampleSize = 2;//Options.inSampleSize 必须>1,否则与未设定效果相同。
				Constant.myBitmap = getPicFromBytes(mContent, options);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				Constant.myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				// 提交网络数据
				updateImgLogoHttp();

			} catch (Exception e) {
				Log.e("Tag", e.getMessage() + "---Exception");
			}
			break;
		case REQUEST_CAMERA: // 拍照
			// 拍照标识
			Bundle extras;
			try {
				// The camera intent carries no output URI, so the camera returns a small Bitmap
				// under the "data" extra; that bitmap is re-encoded as JPEG at quality 90 into
				// mContent.
				super.onActivityResult(requestCode, resultCode, data);
				// 返回的data
				extras = data.getExtras();
				// 如果有扩展项目
				if (extras != null) {
					Log.e("Tag", "进入拍照");
					// 返回的data直接就是bitmap了,不用自己转换成bitmap对象了.
					Constant.myBitmap = (Bitmap) extras.get("data");
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					Constant.myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					mContent = bos.toByteArray();
					// 提交网络数据
					updateImgLogoHttp();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 进行拍照后的数据处理
			break;
		case REQUEST_CALENDAR: // 日历
			if (resultCode == getActivity().RESULT_OK) {
				Log.e("Tag", "result_ok");
			}
			break;
		default:
			break;
		}
	}

	// 数据转图片
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Returns null for null bytes. With null options the image is decoded at full size.
		// Decoding failures surface as BitmapFactory's own null result.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	// 读取流
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	// bitmap转base64
	public static String bitmapToBase64(Bitmap bitmap) {

		// Returns the empty string for a null bitmap or when compression throws. Otherwise it
		// returns the JPEG at quality 90, Base64-encoded with the DEFAULT flags.
		String result = "";
		ByteArrayOutputStream bos = null;
		try {
			if (bitmap != null) {
				bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);// 将bitmap放入字节数组流中
				bos.flush();// 将bos流缓冲中的数据全部输出。清空缓冲区
				bos.close();// 关闭bos流

				result = Base64
						.encodeToString(bos.toByteArray(), Base64.DEFAULT);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public void dialogShow() {
		// 创建弹出列表
		final CharSequence[] items = { "相册", "拍照", "取消" };
		dlg = new AlertDialog.Builder(getActivity()).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 2) {
							dlg.dismiss();
						} else if (item == 1) {

							// 启动系统摄像头
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							startActivityForResult(getImageByCamera,
									REQUEST_CAMERA);
						} else {

							Intent getImage = new Intent(
									"android.intent.action.GET_CONTENT");
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							// The picker is limited to JPEG content that can be opened as a
							// stream, which readStream then consumes.
							getImage.setType("image/jpeg");
							startActivityForResult(getImage, 0);
						}
					}
				}).create();
		dlg.show();
	}
}
