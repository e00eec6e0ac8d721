/*
 * Lets a user write an error report and attach pictures, which are posted as JSON. The picture
 * slots live in Constant.upload_img_menu. findView empties them and sets upload_img_num to 2, and
 * getData turns the first upload_img_num slots into rows for the list. Tapping a row records its
 * index in bitmap_id and opens a dialog offering gallery (request code 0) or camera.
 * onActivityResult puts the returned bitmap into that slot and rebuilds the adapter. Commit needs
 * a login and non-empty text. It then runs picToBase and commitErrorHttp on a worker thread.
 */
package com.hx.fastorder.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class StoreRecoveryError extends Activity implements View.OnClickListener {
	private TextView tv_back, tv_commit;
	private ListView lv_upload;
	private EditText et_content;
	private UploadMenuAdapter adapter;
	private AlertDialog dlg;
	private Bitmap myBitmap;
	/**
	 * Request code passed to startActivityForResult for the camera, matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1; // 拍照
	private static final int REQUEST_CALENDAR = 2; // 日历
	// 当前选择的图片位置
	private int bitmap_id;
	private byte[] mContent;
	private CustomProgressDialog cusDialog;
	private MyToast mToast;
	private String content;
	private List<String> str_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_recovery_error);
		findView();
		setListener();
	}

	public void findView() {
		// The application object must be a MyToast, or this cast throws ClassCastException.
		mToast=(MyToast)getApplication();
		lv_upload = (ListView) findViewById(R.id.store_error_lv_upload);
		tv_back = (TextView) findViewById(R.id.store_error_tv_back);
		tv_commit = (TextView) findViewById(R.id.store_error_tv_commit);
		et_content = (EditText) findViewById(R.id.store_error_et_content);
		Constant.upload_img_list.clear();
		for (int i = 0; i < Constant.upload_img_menu.length; i++) {
			// myBitmap is still null here, so every slot becomes empty.
			Constant.upload_img_menu[i] = myBitmap;
		}
		// Only the first two slots are shown as rows; getData also reads upload_img_name at those
		// indices.
		Constant.upload_img_num = 2;
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		adapter = new UploadMenuAdapter(this, getData());
		lv_upload.setAdapter(adapter);
		lv_upload.setOnItemClickListener(new MyLvUploadListener());
	}

	public List<UserUploadEntity> getData() {
		Log.e("Tag", "getData---" + Constant.upload_img_num);
		// getData appends to upload_img_list without clearing it, so each caller clears the list
		// first: findView does so before setListener runs, and onActivityResult does so before
		// rebuilding.
		for (int i = 0; i < Constant.upload_img_num; i++) {
			UserUploadEntity entity = new UserUploadEntity(
					Constant.upload_img_menu[i], Constant.upload_img_name[i]);
			Constant.upload_img_list.add(entity);
		}
		return Constant.upload_img_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_error_tv_commit:
			if (Constant.isLogin) {
				content = et_content.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty.
				if (content.length() < 1) {
					mToast.showToast("请输入用户意见！");
				} else {
					cusDialog = CustomProgressDialog.createDialog(this);
					cusDialog.show();
					// picToBase fills str_list, which commitErrorHttp reads, so the two must run
					// in this order. Running them off the UI thread keeps the JPEG encoding away
					// from it.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							picToBase();
							commitErrorHttp();
						}
					}).start();
				}
			} else {
				mToast.showToast("请先登录");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.store_error_tv_back:
			finish();
			break;

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		/**
		 * 因为两种方式都用到了startActivityForResult方法，
		 * 这个方法执行完后都会执行onActivityResult方法， 所以为了区别到底选择了那个方式获取图片要进行判断，
		 * 这里的requestCode跟startActivityForResult里面第二个参数对应
		 */
		if (requestCode == 0) {
			try {

				Uri originalUri = data.getData(); // 获得图片的uri

				// The whole picture is read into memory. If data is null, for example when the
				// picker is cancelled, the NullPointerException is caught below and only logged.
				mContent = readStream(resolver.openInputStream(Uri
						.parse(originalUri.toString())));

				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and height, e.g. 2000x1500 becomes
				// 1000x750.
				options.inSampleSize = 2;
				// 显得到bitmap图片
				myBitmap = getPicFromBytes(mContent, options);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

				// Clear first because getData appends; then replace the tapped slot and rebind a
				// new adapter.
				Constant.upload_img_list.clear();
				Constant.upload_img_menu[bitmap_id] = myBitmap;
				adapter = new UploadMenuAdapter(this, getData());
				lv_upload.setAdapter(adapter);

			} catch (Exception e) {
				Log.e("Tag", e.getMessage() + "---Exception");
			}
		} else if (requestCode == REQUEST_CAMERA) {
			try {
				super.onActivityResult(requestCode, resultCode, data);			
				// Without an output file, the camera returns a small bitmap under the "data"
				// extra. Null extras leave the slots unchanged.
				Bundle extras = data.getExtras();
				if(extras!=null){
				Log.e("Tag", "进入拍照");
				myBitmap = (Bitmap) extras.get("data");// 接受返回data中数据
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
			if (resultCode == RESULT_OK) {
				Log.e("Tag", "result_ok");
			}
		}
	}

	/**
	 * Returns null for null input; decodeByteArray also returns null when the bytes are not a
	 * decodable image.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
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
	 * Copies in 1024-byte chunks until read returns -1, then closes both streams.
	 */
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
	/**
	 * Only non-null slots are encoded, so str_list can be shorter than the slot array. For
	 * example, if only slot 1 holds a picture, the list has one string.
	 */
	public List<String> picToBase() 
	{ 
		str_list = new ArrayList<String>();
		for(int i=0;i<Constant.upload_img_menu.length;i++)
		{
			if(Constant.upload_img_menu[i]!=null){
				str_list.add(bitmapToBase64(Constant.upload_img_menu[i]));
			}
		}
	return str_list;		 
	}
	/**
	 * Encodes as JPEG at quality 90. Base64.DEFAULT inserts line breaks into long output. A null
	 * bitmap or an exception returns the initial empty result.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		 
	    String result = "";
	    ByteArrayOutputStream bos = null;
	    try {
	        if (bitmap != null) {
	            bos = new ByteArrayOutputStream();
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
	 
	            bos.flush();
	            bos.close();
	 
	            result = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return result;
	}
	private class MyLvUploadListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			bitmap_id = position;
			dialogShow();
		}

	}
	public void dialogShow(){
		// The dialog's item index maps as 0 gallery, 1 camera, 2 cancel.
		final CharSequence[] items = { "相册", "拍照", "取消" };
		dlg = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						Log.e("Tag", item + "");
						if (item == 2) {
							dlg.dismiss();
						} else if (item == 1) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							startActivityForResult(getImageByCamera,
									REQUEST_CAMERA);
						} else {
							/*
							 * 开启相册选择图片，请求码为0
							 */
							Intent getImage = new Intent(
									Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							// Limits the picker to JPEG content.
							getImage.setType("image/jpeg");
							startActivityForResult(getImage, 0);

						}
					}
				}).create();
		dlg.show();
	}
	/**
	 * Posts {uid, sid, description, base64Datas} to store_reconvery_error. The progress dialog is
	 * dismissed on failure, on success, or when no network is available.
	 */
	public void commitErrorHttp(){
		if(HttpUrlConstant.isNetworkAvailable(StoreRecoveryError.this)){
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", Constant.uid);
			jo.put("sid",Constant.sid);
			jo.put("description", content);
			
			JSONArray ja = new JSONArray();
			// With no pictures, an empty array is still sent.
			if(str_list.size()>0){
			for(int i=0;i<str_list.size();i++)
			{
				ja.put(str_list.get(i));	
			}}else{
				Log.e("Tag", "照片为空");
			}		
			jo.put("base64Datas",ja );
			
			// The body is encoded as UTF-8 so non-ASCII text in description is sent intact.
			StringEntity entity= new StringEntity(jo.toString(),"UTF-8");
			FinalHttp fh = new FinalHttp();			
			fh.post(HttpUrlConstant.store_reconvery_error, entity, "application/json",new AjaxCallBack<Object>() {
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					Log.e("Tag","错误："+ strMsg);
					cusDialog.dismiss();
					mToast.showToast("服务器异常，请稍后再试");
					super.onFailure(t, errorNo, strMsg);
				}
				public void onStart() {
					super.onStart();
				}
				public void onSuccess(Object t) {
					Log.e("Tag", t.toString());
					cusDialog.dismiss();
					UserLoginEntity entity = JsonTools.getStore(
							"NotiMenuFault2Result", t.toString());
					if(entity!=null){
						mToast.showToast(entity.getMessage());	
						// The screen closes only when the result is "Success". Otherwise it stays
						// open after showing the server message, so the user can resend.
						if(entity.getResult().equals("Success")){
							finish();
						}
					}
					super.onSuccess(t);
				}
			
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		}else{
			// This runs on the worker thread started by commit, so the toast and the dialog go
			// to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cusDialog.dismiss();
					mToast.showToast("加载失败，请检查网络连接");
				}
			});
		}
		
	}

}
