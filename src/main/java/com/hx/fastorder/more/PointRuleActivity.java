/*
 * Reuses RuleActivity's layout and back button, then replaces the title and body with the
 * point-rule strings. The replacement must come after super.onCreate, which sets the layout and
 * writes the default rule texts.
 */
package com.hx.fastorder.more;

import android.os.Bundle;
import android.widget.TextView;

import com.hx.fastorder.scout.RuleActivity;
import com.hx.fastorderbar.R;

/**
 * 积分规则，由首页广告打开：活动规则页换上积分规则的文字
 */
public class PointRuleActivity extends RuleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.rule_tv_title)).setText(R.string.point_rule_title);
		((TextView) findViewById(R.id.rule_tv_content)).setText(R.string.point_rule_content);
	}
}
