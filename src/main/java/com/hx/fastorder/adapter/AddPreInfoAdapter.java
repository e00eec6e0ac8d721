/*
 * Shows AddPreInfoEntity records as list rows of name, phone and a joined address, and switches
 * each row between an edit look and a plain look by the static Constant.isEdit flag read at bind
 * time. In edit mode the delete icon asks for confirmation and then calls deletPreAdrsHttp. The
 * edit icon stores the row position in Constant.adress_list_id and opens UpdateUserAdressActivity.
 * deletPreAdrsHttp keeps a progress dialog in cusDialog for the request's lifetime and, on a
 * Success reply, removes the position from Constant.preAdrsList and refreshes the list. Messages
 * go through the application object cast to MyToast.
 */
package com.hx.fastorder.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.hx.fastorder.entity.AddPreInfoEntity;
import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.personal.UpdateUserAdressActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class AddPreInfoAdapter extends BaseAdapter {
	private List<AddPreInfoEntity> list;
	private Context context;
	/**
	 * Created in each request's onStart and dismissed in onSuccess or onFailure, so a new request
	 * replaces the reference held here.
	 */
	private CustomProgressDialog cusDialog;
	private MyToast mToast;

	public AddPreInfoAdapter(Context context, List<AddPreInfoEntity> list) {
		super();
		this.context = context;
		this.list = list;
		// The application object must be a MyToast, or this cast throws ClassCastException when
		// the adapter is built.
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
		// Ids are plain positions, so they shift when a row before them is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means a fresh row: it is inflated once and its child views are cached
		// in a ViewHolder tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myinfo_lv_item, null);
			holder.img_edit = (ImageView) convertView
					.findViewById(R.id.myinfo_item_img_edit);
			holder.img_delet = (ImageView) convertView
					.findViewById(R.id.myinfo_item_img_delet);
			holder.tv_uname = (TextView) convertView
					.findViewById(R.id.myinfo_item_tv_uname);
			holder.tv_uphone = (TextView) convertView
					.findViewById(R.id.myinfo_item_tv_uphone);
			holder.tv_uadrs = (TextView) convertView
					.findViewById(R.id.myinfo_item_tv_uadrs);
			holder.img_arrow = (ImageView) convertView
					.findViewById(R.id.myinfo_item_img_arrow);
			holder.rl_bg = (RelativeLayout) convertView
					.findViewById(R.id.myinfo_item_rl_bg);
			holder.rl_show = (RelativeLayout) convertView
					.findViewById(R.id.myinfo_item_rl_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AddPreInfoEntity aEntity = list.get(position);
		if (aEntity != null) {
			// The flag is read at each bind, so a change shows only in rows bound afterwards.
			if (Constant.isEdit) {
				// Both icons slide in from 100 pixels to the right while fading in, and this
				// replays every time the row is rebound in edit mode.
				imageShowAnim(holder.img_edit);
				imageShowAnim(holder.img_delet);
				holder.rl_show.setVisibility(View.VISIBLE);
				holder.img_delet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context).setMessage("确定删除?")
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
										// aEntity and position are the values captured at this
										// bind, and a recycled row gets new listeners when it is
										// rebound in edit mode.
										deletPreAdrsHttp(aEntity.getId(),
												position);
									}
								}).show();
					}
				});
				holder.img_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position travels through the static Constant.adress_list_id rather
						// than the intent, so it must be set before startActivity.
						Constant.adress_list_id = position;
						Intent intent = new Intent(context,
								UpdateUserAdressActivity.class);
						context.startActivity(intent);
					}
				});
				holder.tv_uname.setText(aEntity.getUname());
				holder.tv_uphone.setText(aEntity.getUphone());
				// The parts are joined with no separator, so province A, city B, district C and
				// street D show as ABCD.
				holder.tv_uadrs.setText(aEntity.getProvince_name()
						+ aEntity.getCity_name() + aEntity.getDistrict_name()
						+ aEntity.getUadrs());
			} else {
				// Both calls animate out and set rl_show GONE when each animation ends, and they
				// run on every bind, even for rows already hidden.
				imageGoneAnim(holder.img_edit, holder.rl_show);
				imageGoneAnim(holder.img_delet, holder.rl_show);
				// Only default addresses get the highlighted background, the arrow and white text.
				// Other rows get the layout's plain look back, as a reused row may have shown the default.
				if(aEntity.isIsdefault()){
					holder.rl_bg.setBackgroundResource(R.drawable.adrs_manager_default_bg);
					holder.img_arrow.setBackgroundResource(R.drawable.icon_adrs_manager_default);
					holder.tv_uname.setTextColor(context.getResources().getColor(R.color.white));
					holder.tv_uphone.setTextColor(context.getResources().getColor(R.color.white));
					holder.tv_uadrs.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					holder.rl_bg.setBackgroundResource(0);
					holder.img_arrow.setBackgroundResource(0);
					holder.tv_uname.setTextColor(context.getResources().getColor(R.color.black));
					holder.tv_uphone.setTextColor(context.getResources().getColor(R.color.black));
					holder.tv_uadrs.setTextColor(context.getResources().getColor(R.color.black));
				}
				holder.tv_uname.setText(aEntity.getUname());
				holder.tv_uphone.setText(aEntity.getUphone());
				holder.tv_uadrs.setText(aEntity.getProvince_name()
						+ aEntity.getCity_name() + aEntity.getDistrict_name()
						+ aEntity.getUadrs());
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView img_edit;
		ImageView img_delet;
		TextView tv_uname;
		TextView tv_uphone;
		TextView tv_uadrs;
		ImageView img_arrow;
		RelativeLayout rl_bg;
		RelativeLayout rl_show;
	}

	public void imageShowAnim(ImageView img) {
		// The argument true makes the set share one interpolator, and the duration set below
		// applies to both child animations.
		AnimationSet set = new AnimationSet(true);
		// Moves from an x offset of 100 pixels to 0 with no vertical move, so the view slides in
		// from the right.
		TranslateAnimation translateAnimation = new TranslateAnimation(100, 0,
				0, 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		set.addAnimation(alphaAnimation);
		set.addAnimation(translateAnimation);
		set.setDuration(300);
		img.startAnimation(set);
	}

	public void imageGoneAnim(ImageView img, final RelativeLayout rl) {
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 100,
				0, 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		set.addAnimation(alphaAnimation);
		set.addAnimation(translateAnimation);
		set.setDuration(300);
		// Only the container rl is hidden, and only once the 300 ms fade-and-slide has finished.
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rl.setVisibility(View.GONE);
			}
		});
		img.startAnimation(set);
	}

	/**
	 * The id is posted as {"id": id}. position is the index removed from
	 * Constant.preAdrsList when the server answers Success. Without a network only a toast is
	 * shown and nothing is sent.
	 */
	public void deletPreAdrsHttp(int id,final int position) {
		if (HttpUrlConstant.isNetworkAvailable(context)) {
			JSONStringer params;
			try {
				params = new JSONStringer().object().key("id").value(id)
						.endObject();
				StringEntity entity = new StringEntity(params.toString());
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.delet_pre_adrs, entity,
						"application/json", new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								// This is the dialog that onStart of this same request created.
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
								cusDialog.dismiss();
								// The reply is parsed under the key DelRoomInfoResult, and a null
								// entity means no toast and no removal.
								UserLoginEntity entity = JsonTools.getStore(
										"DelRoomInfoResult", t.toString());
								if (entity != null) {
									// The server's message is shown whether or not the delete
									// succeeded.
									mToast.showToast(entity.getMessage());
									if(entity.getResult().equals("Success")){
										// Removes by the position captured at bind time, and
										// notifyDataSetChanged then makes the view rebind from
										// this adapter's list.
										Constant.preAdrsList.remove(position);
										notifyDataSetChanged();
									}
								}
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				// Failures while building the JSON body or the entity are only logged, with no
				// toast and no dialog.
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}
}
