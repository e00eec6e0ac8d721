package com.hx.fastorder.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hx.fastorderbar.R;

/**
 * 积分规则，由首页广告打开
 */
public class PointRuleActivity extends Activity {
	private TextView tv_back, tv_title, tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_layout);
		findView();
		setListener();
	}

	public void findView() {
		tv_back = (TextView) findViewById(R.id.rule_tv_back);
		tv_title = (TextView) findViewById(R.id.rule_tv_title);
		tv_content = (TextView) findViewById(R.id.rule_tv_content);
		tv_title.setText(R.string.point_rule_title);
		tv_content.setText(R.string.point_rule_content);
	}

	public void setListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
