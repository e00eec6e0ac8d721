/*
 * Shows BrowseEntity records as rows with a store image loaded through FinalBitmap, a name,
 * business hours and an address. The static Constant.isBrowEdit flag, read at each bind, decides
 * whether the row's delete button slides in or fades out while its container is hidden. Tapping
 * delete asks for confirmation, and then deleteBrowseHttp posts the entry's id. On a Success reply
 * the entry is removed from the adapter's own list, Constant.isRefBrow is set and the view
 * refreshes. A progress dialog held in cusDialog spans each request, and messages go through the
 * application object cast to MyToast.
 */
package com.hx.fastorder.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.fastorder.entity.BrowseEntity;
import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class BrowseAdapter extends BaseAdapter {
	private List<BrowseEntity> list;
	private Context context;
	/**
	 * A scratch holder for the entity being bound in getView, which keeps the last bound row
	 * between calls.
	 */
	private BrowseEntity bEntity;
	/**
	 * Created when a request starts and dismissed in its onSuccess or onFailure.
	 */
	private CustomProgressDialog cusDialog;
	private MyToast mToast;

	public BrowseAdapter(Context context, List<BrowseEntity> list) {
		super();
		this.context = context;
		this.list = list;
		// Throws ClassCastException at construction unless the application object is a MyToast.
		mToast = (MyToast) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and shift after a removal.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.browse_lv_item, null);
			holder.img_store = (ImageView) convertView
					.findViewById(R.id.browse_lv_img);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.browse_lv_name);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.browse_lv_time);
			holder.tv_adrs = (TextView) convertView
					.findViewById(R.id.browse_lv_adrs);
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.browse_tv_delete);
			holder.rl_show = (RelativeLayout) convertView
					.findViewById(R.id.browse_item_rl_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bEntity = list.get(position);
		if (bEntity != null) {
			// A FinalBitmap is created on each bind, and the configured loading image shows until
			// the image at getImgUrl is displayed in img_store.
			FinalBitmap fb = FinalBitmap.create(context);
			fb.configLoadingImage(R.drawable.store_default_logo_tx);
			fb.display(holder.img_store, bEntity.getImgUrl());
			holder.tv_name.setText(bEntity.getName());
			holder.tv_time.setText(bEntity.getBusinessHours());
			holder.tv_adrs.setText(bEntity.getAdres());
			// Read at bind time, so rows change their look only when they are rebound.
			if (Constant.isBrowEdit) {
				// Slides in from 100 pixels to the right while fading in over 300 ms, and this
				// replays on each bind in edit mode.
				imageShowAnim(holder.tv_delete);
				holder.rl_show.setVisibility(View.VISIBLE);
				holder.tv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context).setMessage("确定删除？")
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// position is the one captured when this row was bound,
										// and deleteBrowseHttp reads the id from list at that
										// index only once the user confirms.
										deleteBrowseHttp(position);
									}
								}).show();
					}
				});
			} else {
				// Runs on every bind with edit mode off, replaying the fade-out and then hiding
				// rl_show.
				imageGoneAnim(holder.tv_delete, holder.rl_show);
			}

		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView img_store;
		TextView tv_name;
		TextView tv_time;
		TextView tv_adrs;
		TextView tv_delete;
		RelativeLayout rl_show;
	}

	public void imageShowAnim(TextView tv_delete) {
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(100, 0,
				0, 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		set.addAnimation(alphaAnimation);
		set.addAnimation(translateAnimation);
		set.setDuration(300);
		tv_delete.startAnimation(set);
	}

	/**
	 * Mirrors imageShowAnim: over 300 ms the view slides from 0 to 100 pixels right and fades from
	 * 1 to 0.
	 */
	public void imageGoneAnim(TextView tv_delete, final RelativeLayout rl) {
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 100,
				0, 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		set.addAnimation(alphaAnimation);
		set.addAnimation(translateAnimation);
		set.setDuration(300);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only rl is hidden, and only after the animation ends.
				rl.setVisibility(View.GONE);
			}
		});
		tv_delete.startAnimation(set);
	}

	/**
	 * Posts {"id": ...} of the entry of list at this position. On Success it
	 * removes the same position from list. No request is sent without a network.
	 */
	public void deleteBrowseHttp(final int position) {
		if (HttpUrlConstant.isNetworkAvailable(context)) {
			JSONStringer params;
			try {
				// For an entry with id 7 the body is {"id":7}.
				params = new JSONStringer()
						.object()
						.key("id")
						.value(list.get(position).getId())
						.endObject();
				StringEntity entity = new StringEntity(params.toString());
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.delet_browse, entity,
						"application/json", new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(context);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								// Logs the raw reply, or the word null when t is null.
								Log.e("Tag", t == null ? "null" : (t
										+ ""));
								cusDialog.dismiss();
								// Parsed under the key DelFavoriteResult, and a null result leaves
								// the list unchanged and shows no toast.
								UserLoginEntity user = JsonTools.getStore(
										"DelFavoriteResult", t.toString());
								if (user != null) {
									mToast.showToast(user.getMessage());
									if (user.getResult().equals("Success")) {
										// list is the same object passed to the constructor, so
										// the caller's reference sees the removal too.
										list.remove(position);
										Constant.isRefBrow = true;// 收藏已变，下次打开我的收藏时重新加载
										notifyDataSetChanged();
									}
								}
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				// JSON errors, StringEntity errors and an out-of-range index into
				// list all end here. They are only logged.
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

}
