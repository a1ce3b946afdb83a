/*
 * Loads a list of age ranges from the server as soon as the screen opens, shows them in a popup
 * picker, and returns the chosen label to the caller. getAge posts with request flag 49, and
 * mHandler answers it. On a SUCCESS reply with status 1 and a non-empty list, mHandler collects
 * each ageSpanName and hands the labels to AgePickerPop together with popHandler. popHandler then
 * ends the activity, and it attaches the "age" extra with RESULT_OK only when arg1 is 1.
 */
package com.elbevel.glassesclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.popwindows.AgePickerPop;
import com.elbevel.utils.logUtils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AgePickerActivity extends BaseActivity {
	private String Tag = "AgePickerActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_picker);
		getAge();
	}
	
	/**
	 * The loading dialog shown here is closed by both the SUCCESS and FAIL branches of mHandler,
	 * and flag 49 is what mHandler matches against msg.arg1.
	 */
	public void getAge(){
		showLD("加载中，请稍候……");
		postString("http://203.0.113.10:8176/App_Areas/App_One/GetAge", null, mHandler, 49);
	}
	
	private AgePickerPop agePickerPop;
	private List list;

	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Global.SUCCESS:
				cancelLD();
				switch (msg.arg1) {
				case 49:
					AgeBean bean = new Gson().fromJson(msg.obj.toString(), AgeBean.class);
					LogUtil.logWrite(Tag, msg.obj.toString());
					// With any status other than 1, or a null or empty list, the dialog is already
					// closed and no popup appears, so the activity stays open with nothing to
					// pick.
					switch (bean.getStatus()) {
					case 1:
						if (bean.getEntityList() != null && bean.getEntityList().size()>0) {
							list = new ArrayList();
							
							for (int i = 0; i < bean.getEntityList().size(); i++) {
								AgeBean.EntityList item = (AgeBean.EntityList) bean.getEntityList().get(i);
								list.add(item.getAgeSpanName());
							}
							// The popup is anchored to this layout's ll_parent view and reports
							// the user's choice back through popHandler.
							agePickerPop = new AgePickerPop(AgePickerActivity.this, findViewById(R.id.ll_parent),popHandler,null,list);
							agePickerPop.show();
						}
						break;
					default:
						break;
					}
					
					break;
				default:
					break;
				}
				break;
			case Global.FAIL:
				cancelLD();
				break;
			default:
				break;
			}
		};
	};
	Handler popHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 of 1 returns the text in msg.obj as the "age" extra on the launching intent;
			// any other arg1 finishes without setting a result, so the caller receives
			// RESULT_CANCELED.
			if (msg.arg1 == 1) {
				Intent date = getIntent().putExtra("age", msg.obj.toString());
				setResult(RESULT_OK,date);
				finish();
			}else {
				finish();
			}
		}
	};
	/**
	 * Gson target for the age reply: the JSON "entityList" array fills entityList, and each
	 * element carries ageMin and ageSpanName, of which only ageSpanName is read here.
	 */
	public class AgeBean extends BaseBean{
		private List<EntityList> entityList;
		
		public class EntityList{
			private String ageMin;
			private String ageSpanName;
			public String getAgeMin() {
				return ageMin;
			}
			public void setAgeMin(String ageMin) {
				this.ageMin = ageMin;
			}
			public String getAgeSpanName() {
				return ageSpanName;
			}
			public void setAgeSpanName(String ageSpanName) {
				this.ageSpanName = ageSpanName;
			}
		}
		
		public List getEntityList() {
			return entityList;
		}
		public void setEntityList(List<EntityList> entityList) {
			this.entityList = entityList;
		}
	}

}
