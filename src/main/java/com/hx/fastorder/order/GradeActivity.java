/*
 * Lets the user rate a dish with one of three grades and posts the rating to the server. A
 * RadioGroup listener maps the checked button's label to grade_id, and the commit text calls
 * gradeMenuHttp, which sends Constant.menuId and grade_id as JSON through FinalHttp when the
 * network is available. A reply whose result is Success closes the screen; other replies only show
 * the server's message.
 */
package com.hx.fastorder.order;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class GradeActivity extends Activity implements View.OnClickListener {
	private RadioGroup rg_grade;
	private TextView tv_commit;
	/**
	 * Starts at 1, so committing without touching the radio group submits grade 1.
	 */
	private int grade_id = 1;
	private RadioButton radioButton;
	private MyToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grade_layout);
		findView();
		setListener();
	}

	public void findView() {
		mToast = (MyToast) getApplication();
		rg_grade = (RadioGroup) findViewById(R.id.grade_radio_group);
		tv_commit = (TextView) findViewById(R.id.grade_tv_commit);
	}

	public void setListener() {
		tv_commit.setOnClickListener(this);
		rg_grade.setOnCheckedChangeListener(new MyRadioGroupListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grade_tv_commit:
			Log.e("Tag", "提交");
			// 连接网络提交评价
			gradeMenuHttp();
			break;
		default:
			break;
		}
	}

	// RadioGroup中的RadioButton单选监听
	public class MyRadioGroupListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reads the group's checked button rather than the checkedId argument, and maps by
			// label text: 好 gives 1, 一般 gives 2, and any other label gives 3.
			radioButton = (RadioButton) findViewById(rg_grade.getCheckedRadioButtonId());
			String ck = radioButton.getText().toString();
			if (ck.equals("好")) {
				grade_id = 1;
			} else if (ck.equals("一般")) {
				grade_id = 2;
			} else {
				grade_id = 3;
			}
			Log.e("Tag", grade_id + "");
		}
	}

	// 评价菜品
	public void gradeMenuHttp() {
		if (HttpUrlConstant.isNetworkAvailable(GradeActivity.this)) {
			try {
				// The body is {"detailID": Constant.menuId, "grade": grade_id}, with grade written
				// as a JSON number; for example, the 一般 button checked sends grade 2.
				JSONStringer jsonText = new JSONStringer().object().key("detailID").value(Constant.menuId).key("grade").value(grade_id)
						.endObject();
				StringEntity entity = new StringEntity(jsonText.toString(), "UTF-8");
				Log.e("Tag", jsonText.toString());

				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.grade_menu, entity, "application/json", new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误：" + strMsg);
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						Log.e("Tag", t.toString());

						// JsonTools.getStore reads the SetMenuGradeResult entry of the reply; a
						// null entity shows no toast and leaves the screen open.
						UserLoginEntity entity = JsonTools.getStore("SetMenuGradeResult", t.toString());
						if (entity != null) {
							mToast.showToast(entity.getMessage());
							if (entity.getResult().equals("Success")) {
								finish();
							}
						}
						super.onSuccess(t);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}
}
