/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the SDK is not served by any
 * registry). The setters the app calls store the values; show() hands the title, the text and the
 * URL to Android's own share chooser (ACTION_SEND, text/plain). Values the chooser cannot carry
 * (image URL, comment, site) are kept but not sent.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;

	// 系统分享没有 SSO 授权, 无需处理
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/**
	 * Unlike OnekeyShare, whose show opens ShareSDK's own platform grid, this goes straight to the
	 * system chooser. For example, text "hi" with url "u" is sent as "hi", a newline, then "u".
	 */
	public void show(Context context) {
		// 文本后附链接(文本里已有则不重复), 无链接时用标题链接
		String link = url != null ? url : titleUrl;
		String body = text == null ? "" : text;
		if (link != null && !body.contains(link)) {
			body = body.length() == 0 ? link : body + "\n" + link;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
