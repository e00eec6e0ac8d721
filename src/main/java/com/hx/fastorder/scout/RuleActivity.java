/*
 * Shows a title and body taken from string resources, with a back button that finishes the
 * activity. findView writes the default texts, so a subclass such as PointRuleActivity replaces
 * them after super.onCreate.
 */
package com.hx.fastorder.scout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hx.fastorderbar.R;

/**
 * 活动规则：ScoutActivity 的规则标签页，也由首页广告打开
 */
public class RuleActivity extends Activity {
	private TextView tv_back, tv_title, tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_layout);
		findView();
		setListener();
	}

	/**
	 * Must run after setContentView, because the lookups need the inflated layout.
	 */
	public void findView() {
		tv_back = (TextView) findViewById(R.id.rule_tv_back);
		tv_title = (TextView) findViewById(R.id.rule_tv_title);
		tv_content = (TextView) findViewById(R.id.rule_tv_content);
		tv_title.setText(R.string.rule_title);
		tv_content.setText(R.string.rule_content);
	}

	public void setListener() {
		// 在标签页中 finish 会关闭整个 ScoutActivity，和其它标签页的返回一样
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
