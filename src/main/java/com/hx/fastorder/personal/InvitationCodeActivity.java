/*
 * Shows the logged-in user's invitation code and invitation count, both taken from
 * Constant.loginEntity, and lets the user share the code through ShareSDK's OnekeyShare panel.
 * Constant.loginEntity must already be set when this screen opens, because setListener and
 * showShare both read it without a null check.
 */
package com.hx.fastorder.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

public class InvitationCodeActivity extends Activity implements
		View.OnClickListener {

	private TextView tv_close;
	private TextView tv_code;
	private TextView tv_code_num;
	private LinearLayout ln_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_code);
		findView();
		setListener();
	}

	public void findView() {
		tv_close = (TextView) findViewById(R.id.invitation_tv_close);
		tv_code = (TextView) findViewById(R.id.invitation_tv_code);
		tv_code_num = (TextView) findViewById(R.id.invitation_tv_code_num);
		ln_share = (LinearLayout) findViewById(R.id.invitation_ln_code_share);
	}

	public void setListener() {
		tv_close.setOnClickListener(this);
		ln_share.setOnClickListener(this);
		tv_code.setText(Constant.loginEntity.getInvitationCode());
		// Appending "" turns the count into a String before it is shown in the TextView.
		tv_code_num.setText(Constant.loginEntity.getInvitationCount() + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invitation_tv_close:
			finish();
			break;
		case R.id.invitation_ln_code_share:
			showShare();
			break;
		}
	}

	@SuppressLint("SdCardPath")
	public void showShare() {
		// A new share panel is built on every tap. Its text embeds the current invitation code, so
		// the shared message always carries the user's own code.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("点餐吧：手机的外卖点餐神器");
		// titleUrl标题跳转链接
		oks.setTitleUrl("http://www.share-site.example/intro.aspx");
		// text是分享文本，附带推荐码
		oks.setText("亲，还在为不知道吃什么烦恼吗？快来注册点餐吧，各种美食想点就点，记得填我的推荐码"
				+ Constant.loginEntity.getInvitationCode() + "哦");
		// imageUrl网络图片的url地址
		oks.setImageUrl("http://www.image-host.example/images/logo.png");
		// url分享链接
		oks.setUrl("http://www.share-site.example/intro.aspx");
		// Comment是我对这条分享的评论
		oks.setComment("点餐吧手机应用软件");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.share-site.example/intro.aspx");
		// 启动分享GUI
		oks.show(this);
	}

}
