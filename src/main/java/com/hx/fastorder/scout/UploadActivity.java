/*
 * Lets a logged-in user pick up to five dish pictures from the gallery or camera and posts them as
 * Base64 strings in a JSON body to the upload endpoint. The list rows come from static state in
 * Constant. upload_img_menu holds one bitmap per slot, upload_img_name the labels, upload_img_num
 * the visible row count, and upload_img_list the row entities the adapter shows. Tapping a row
 * stores its slot in bitmap_id and opens a source chooser. onActivityResult then puts the decoded
 * picture into that slot and rebuilds the list. A successful post opens UploadSuccessActivity,
 * whose flags in Constant are read back in onResume to close this screen or reset it.
 */
package com.hx.fastorder.scout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.UploadMenuAdapter;
import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.entity.UserUploadEntity;
import com.hx.fastorder.personal.LoginActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 剑客上传菜品界面
 * 
 */
public class UploadActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_CALENDAR = 2;
	/**
	 * Request code for the camera intent; the gallery request uses the literal 0, which
	 * onActivityResult tests directly.
	 */
	private static final int REQUEST_CAMERA = 1;
	private TextView tv_add;
	private ListView lv_upload;
	private UploadMenuAdapter adapter;
	private List<String> str_list;
	/**
	 * Slot index in Constant.upload_img_menu of the row last tapped; the picture that comes back
	 * from the chooser is written into this slot.
	 */
	private int bitmap_id;
	/**
	 * Bytes of the latest picture: the file's own bytes for a gallery pick, or a quality-90 JPEG
	 * for a camera shot.
	 */
	private byte[] mContent;
	/**
	 * Latest picked picture; the upload button refuses to upload while this is null.
	 */
	private Bitmap myBitmap;
	private AlertDialog dlg;
	private CustomProgressDialog cusDialog;
	private TextView tv_back;
	private Button btn_upload;
	private MyToast mToast;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_layout);
		findView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	public void findView() {
		// The Application object is cast to MyToast, so toasts go through the app-wide instance.
		mToast = (MyToast) this.getApplication();
		// The row list is static and shared, so it is cleared here to keep rows from an earlier
		// visit out of the new adapter.
		Constant.upload_img_list.clear();
		// 默认显示3行
		for (int i = 0; i < Constant.upload_img_menu.length; i++) {
			// When reached from onCreate, myBitmap has not been assigned yet, so every slot starts
			// out null.
			Constant.upload_img_menu[i] = myBitmap;
		}
		// Three rows are visible at first; getData builds exactly this many rows.
		Constant.upload_img_num = 3;
		tv_add = (TextView) findViewById(R.id.upload_tv_addimg);
		lv_upload = (ListView) findViewById(R.id.upload_lv);
		tv_back = (TextView) findViewById(R.id.upload_tv_back);
		btn_upload = (Button) findViewById(R.id.upload_btn);
	}

	protected void onRestart() {
		Log.e("Tag", "UploadActivity---onRestart");
		super.onRestart();
	};

	protected void onResume() {
		// 上传成功后点击确定按钮返回值
		if (Constant.isUploadSuer) {
			Log.e("Tag", "UploadActivity---onResume");
			// The flag is set by the confirm button on UploadSuccessActivity and cleared after
			// finish() so that a later resume does not act on it again.
			finish();
			Constant.isUploadSuer = false;
		}
		// 上传成功后点击再次上传按钮返回值
		if (Constant.isUploadAgain) {
			// With myBitmap cleared, the upload button asks for a picture again until a new one is
			// chosen.
			myBitmap = null;
			Constant.upload_img_list.clear();
			// 恢复界面默认显示3行
			for (int i = 0; i < Constant.upload_img_menu.length; i++) {
				// Each slot is refilled with Constant.bitmap1 here, whereas findView fills the
				// slots with null.
				Constant.upload_img_menu[i] = Constant.bitmap1;
			}
			Constant.upload_img_num = 3;
			// getData appends to the list just cleared, so the new adapter holds exactly three
			// rows.
			adapter = new UploadMenuAdapter(this, getData());
			lv_upload.setAdapter(adapter);
			Constant.isUploadAgain = false;
		}
		super.onResume();
	}

	/**
	 * 设置相关控件监听器
	 */
	public void setListener() {
		tv_back.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		adapter = new UploadMenuAdapter(this, getData());
		lv_upload.setAdapter(adapter);
		lv_upload.setOnItemClickListener(new MyLvUploadListener());
	}

	/**
	 * 获得要显示的数据
	 */
	public List<UserUploadEntity> getData() {
		Log.e("Tag", "getData---" + Constant.upload_img_num);
		// Appends one entity per visible slot, pairing slot i's bitmap with its label, without
		// clearing first. Example: with a count of 3 and an empty list the result has 3 rows, and
		// a second call without clearing gives 6, so callers clear upload_img_list beforehand.
		for (int i = 0; i < Constant.upload_img_num; i++) {
			UserUploadEntity userEntity = new UserUploadEntity(
					Constant.upload_img_menu[i], Constant.upload_img_name[i]);
			Constant.upload_img_list.add(userEntity);
		}
		// Returns the shared static list itself rather than a copy.
		return Constant.upload_img_list;
	}

	/**
	 * 监听lv条目点击事件
	 */
	private class MyLvUploadListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Records which slot the chosen picture should fill before the chooser opens.
			bitmap_id = position;
			dialogShow();
		}
	}

	/**
	 * 添加条目
	 */
	public void addImage() {
		// 刷新一行上传界面
		UserUploadEntity userEntity = new UserUploadEntity(
				Constant.upload_img_menu[Constant.upload_img_num], "附加图片");
		// The new row shows the bitmap in slot upload_img_num, the slot just after the last
		// visible one, and onClick then sets the count to the list size. Example: with 3 rows,
		// slot 3 is shown and the count becomes 4.
		Constant.upload_img_list.add(userEntity);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 处理相册或拍照返回的图片
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		ContentResolver resolver = getContentResolver();
		// Request code 0 is the gallery request started in dialogShow.
		if (requestCode == 0) {
			try {
				// 获得图片的uri
				Uri originalUri = intent.getData();
				// 将图片内容解析成字节数组
				mContent = readStream(resolver.openInputStream(Uri
						.parse(originalUri.toString())));
				// 将字节数组转换为ImageView可调用的Bitmap对象
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 缩放原图像
				options.inSampleSize = 2;
				// inSampleSize 2 decodes at half width and half height; for example, a 2000x1500
				// image becomes 1000x750, a quarter of the pixels.
				myBitmap = getPicFromBytes(mContent, options);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				// The list is cleared before getData so that the rebuilt rows number exactly
				// upload_img_num, with the new bitmap in the tapped slot.
				Constant.upload_img_list.clear();
				Constant.upload_img_menu[bitmap_id] = myBitmap;
				adapter = new UploadMenuAdapter(this, getData());
				lv_upload.setAdapter(adapter);
			} catch (Exception e) {
				// Any failure here, such as a null intent when the picker is cancelled, is only
				// logged and the rows stay as they were.
				Log.e("Tag", e.getMessage() + "---Exception");
			}
		} else if (requestCode == REQUEST_CAMERA) {
			try {
				super.onActivityResult(requestCode, resultCode, intent);
				// The camera intent returns its picture as a Bitmap in the "data" extra; when
				// there are no extras, nothing changes.
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Log.e("Tag", "进入拍照");
					myBitmap = (Bitmap) bundle.get("data");// 获取拍摄的照片
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
					mContent = baos.toByteArray();
					Constant.upload_img_list.clear();
					Constant.upload_img_menu[bitmap_id] = myBitmap;
					adapter = new UploadMenuAdapter(this, getData());
					lv_upload.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CALENDAR) {
			if (resultCode == Activity.RESULT_OK) {
				Log.e("Tag", "result_ok");
			}
		}
	}

	/**
	 * 根据byte数组，生成Bitmap
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Returns null when bytes is null; when options are given they control decoding, such as
		// subsampling.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * 流转换为字节数组
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1 KB chunks until read returns -1, then closes both streams. For
		// example, a 2500-byte stream takes reads of 1024, 1024 and 452 bytes.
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

	/** 监听事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回图标
		case R.id.upload_tv_back:
			finish();
			break;
		// 添加图片
		case R.id.upload_tv_addimg:
			// 图片只能上传5张
			if (Constant.upload_img_list.size() < 5) {
				// The check uses the current row count, so a tap with 4 rows adds the fifth row
				// and a tap with 5 rows only shows the toast.
				addImage();
				// Keeps the visible count in step with the list so that later getData rebuilds
				// include the added row.
				Constant.upload_img_num = Constant.upload_img_list.size();
			} else {
				mToast.showToast("一次只能上传5张照片");
			}
			break;
		// 上传图片
		case R.id.upload_btn:
			// 根据是否登录显示不同的界面
			if (Constant.isLogin) {

				// myBitmap is set only by a gallery or camera result, so this blocks an upload
				// before any picture has been chosen.
				if (myBitmap == null) {
					mToast.showToast("请选择上传的菜单");
				} else {
					// 加载对话框
					cusDialog = CustomProgressDialog.createDialog(this);
					cusDialog.show();
					// Encoding runs off the UI thread, the request starts on it; the dialog is
					// dismissed in the HTTP callbacks or when the post cannot start.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 将所有上传的图片转成base64
							picToBase();
							// 上传数据
							if (picToBase().size() > 0) {
								// picToBase replaces str_list each time it is called, and
								// upLoadMenuHttp reads the list from this second call; the post
								// starts only when at least one slot holds a bitmap.
								runOnUiThread(new Runnable() {
									public void run() {
										// The HTTP post is started on the UI thread, and its
										// callbacks touch the dialog and start activities.
										upLoadMenuHttp();
									}
								});
							}
						}
					}).start();
				}
			} else {
				// A user who is not logged in is sent to LoginActivity instead of uploading.
				Intent intent = new Intent(UploadActivity.this,
						LoginActivity.class);
				startActivity(intent);
				mToast.showToast("请先登录！");
			}
			break;
		}
	}

	/**
	 * 将上传的图片转成base64
	 */
	public List<String> picToBase() {
		// Encodes every non-null slot of upload_img_menu in slot order and skips empty slots,
		// including slots past upload_img_num. The result is kept in str_list for upLoadMenuHttp.
		str_list = new ArrayList<String>();
		for (int i = 0; i < Constant.upload_img_menu.length; i++) {
			if (Constant.upload_img_menu[i] != null) {
				// 将bitmap转base64
				str_list.add(bitmapToBase64(Constant.upload_img_menu[i]));
			}
		}
		return str_list;
	}

	/**
	 * 上传图片接口
	 */
	public void upLoadMenuHttp() {
		if (HttpUrlConstant.isNetworkAvailable(UploadActivity.this)) {
			try {
		
				JSONObject param = new JSONObject();
				// The body has the shape {"userAccount": uname, "base64Datas": [one Base64 string
				// per picture]}.
				param.put("userAccount", Constant.uname);
				
				JSONArray array = new JSONArray();
				for (int i = 0; i < str_list.size(); i++) {
					array.put(str_list.get(i));
				}
				param.put("base64Datas", array);

				// The body is sent as UTF-8 text with content type application/json.
				StringEntity entity = new StringEntity(param.toString(), "UTF-8");
				
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.upload_menu, entity, "application/json",
						new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试！");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								Log.e("Tag", t == null ? "null" : (t + ""));
								cusDialog.dismiss();
								// The reply is parsed under the key UploadImgByBase64sResult; when
								// JsonTools returns null, the dialog closes and nothing else is
								// shown.
								UserLoginEntity userLoginEntity = JsonTools
										.getStore("UploadImgByBase64sResult",
												t.toString());
								// Only a result of "Success" opens the success screen; any other
								// reply shows its message.
								if (userLoginEntity != null) {
									String result = userLoginEntity.getResult();
									if (result.equals("Success")) {
										// Marks a completed upload in shared state before the
										// success screen opens.
										Constant.isUpload = true;
										Intent intent = new Intent(
												UploadActivity.this,
												UploadSuccessActivity.class);
										startActivity(intent);
									} else {
										mToast.showToast(userLoginEntity.getMessage());
									}
								}
								super.onSuccess(t);
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
				// Errors while building or starting the request close the dialog so that the
				// screen is not left blocked.
				cusDialog.dismiss();
			}
		} else {
			// Without a network connection no request is made, and the dialog opened by onClick is
			// closed here.
			cusDialog.dismiss();
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	/**
	 * 从bitmap转换成base64
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// Returns an empty string for a null bitmap or on failure. Otherwise it encodes the
		// quality-60 JPEG bytes with Base64.DEFAULT, which wraps the output with line breaks.
		String result = "";
		if (bitmap != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
				bos.flush();
				bos.close();
				byte[] bitmapByte = bos.toByteArray();
				result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 显示对话框
	 */
	public void dialogShow() {
		// The item order sets the index passed to onClick: 0 is the gallery, 1 the camera and 2
		// cancel.
		CharSequence[] items = { "相册", "拍照", "取消" };
		dlg = new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int which) {
						Log.e("Tag", which + "");
						// 按照列表的选项
						if (which == 2) {
							// 隐藏对话框
							dlg.dismiss();
						} else if (which == 1) {
							// 拍照
							Intent getImageByCamera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The result arrives in onActivityResult under REQUEST_CAMERA.
							startActivityForResult(getImageByCamera,
									REQUEST_CAMERA);
						} else {
							// 打开相册
							Intent getImage = new Intent(
									Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							// Asks only for image/jpeg content and uses request code 0, which
							// onActivityResult matches.
							getImage.setType("image/jpeg");
							startActivityForResult(getImage, 0);
						}
					}
				}).create();
		dlg.show();
	}

}
