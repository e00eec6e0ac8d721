/*
 * Shows the advert layout and closes the screen when its back text view is tapped; findView must
 * run before setListener, which attaches the handler to the view it found.
 */
package com.hx.fastorder.adverts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hx.fastorderbar.R;

public class AdvertActivity extends Activity
{
	private TextView tv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advert_layout);
		findView();
		setListener();
	}
	public void findView()
	{
		tv_back=(TextView) findViewById(R.id.advert_tv_back);
	}
	
	public void setListener()
	{
		tv_back.setOnClickListener(new MyBackListener());
	}
	
	class MyBackListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			AdvertActivity.this.finish();
		}
		
	}
}
