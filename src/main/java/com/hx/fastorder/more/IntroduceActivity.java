/*
 * Shows four introduction strings from resources, each first passed through ToDBC, with a back
 * button that finishes the screen.
 */
package com.hx.fastorder.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hx.fastorderbar.R;

public class IntroduceActivity extends Activity {
	private TextView tv_back, tv_intr1, tv_intr2, tv_intr3, tv_intr4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce_layout);
		findView();
		setListener();
	}

	public void findView() {
		tv_back = (TextView) findViewById(R.id.introduce_tv_back);
		tv_intr1 = (TextView) findViewById(R.id.introduce_tv_content1);
		tv_intr2 = (TextView) findViewById(R.id.introduce_tv_content2);
		tv_intr3 = (TextView) findViewById(R.id.introduce_tv_content3);
		tv_intr4 = (TextView) findViewById(R.id.introduce_tv_content4);
		
		tv_intr1.setText(ToDBC(getString(R.string.intro_1)));
		tv_intr2.setText(ToDBC(getString(R.string.intro_2)));
		tv_intr3.setText(ToDBC(getString(R.string.intro_3)));
		tv_intr4.setText(ToDBC(getString(R.string.intro_4)));
	}

	public void setListener() {
		tv_back.setOnClickListener(new MyTvBackListener());
	}

	class MyTvBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	
	/**
     * 全角转半角的方法
     * @param input String.
     * @return 半角字符串
     */
    public static String ToDBC(String input) {
    // Works on a char array copy of the input, so the input String is untouched and a new String
    // is returned.
    char[] c = input.toCharArray();
    for (int i = 0; i< c.length; i++) {
      // Code 12288 is mapped straight to 32, and continue skips the range test for it.
      if (c[i] == 12288) {
        c[i] = (char) 32;
        continue;}
     // Both bounds are exclusive, so only codes 65281 to 65374 move, each shifted down by 65248;
     // for example, 65313 becomes 65, while 65280 and 65375 stay unchanged.
     if (c[i]> 65280&& c[i]< 65375)
        c[i] = (char) (c[i] - 65248);
     }
    return new String(c);
   }
}
