/*
 * Screen for adding one course to a weekday's schedule and sending it to a server. onCreate reads
 * the class address, a 1-based weekday number and a staff list from the launching Intent, then
 * fills a coach spinner from the staff names. onClick opens time pickers that write "HH:mm" into
 * the start and end fields; on confirm it checks the inputs, wraps a single course item in a
 * request, serializes it to JSON and sends it through HttpUtil.get. A status-1 reply returns
 * result code 2 to the caller and closes the screen. dispatchTouchEvent hides the soft keyboard
 * when a press lands outside the focused EditText.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.BusinessAddCourceRequest;
import com.tornedex.entity.BusinessDayCourseItem;
import com.tornedex.entity.BusinessStaff;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.JsonOperate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class CourseAddActivity extends Activity implements OnClickListener {
	private Button btnStart, btnEnd, btnSure;
	private EditText startTime, endTime;
	private TimePickerDialog mTimePickerDialog;
	private EditText courseName;
	private EditText courseCoach;
	private Spinner btnCoach;
	private int teacherId;
	private String teacherName;
	private SharedPreferences sp = null;
	private String addr;
	private int week;
	private int hour, minute;
	private TextView textTitle;
	private ArrayAdapter<String> adapterCoach; // 建立一个适配器用于填充数据
	private List<String> listCoach = new ArrayList<String>(); // 资源数据
	private List<BusinessDayCourseItem> courseInfo = new ArrayList<BusinessDayCourseItem>();
	private List<BusinessStaff> liststaffInfo = null;
	/**
	 * Titles are picked with week - 1, so week 1 shows the first entry and week 7 the last.
	 */
	final String[] strWeek = { "周一课程", "周二课程", "周三课程", "周四课程", "周五课程",
			"周六课程", "周末课程" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_add_activity);
		addr = getIntent().getStringExtra("addr");
		// week is also sent unchanged in the request; for example, week 3 shows strWeek[2] as the
		// title.
		week = getIntent().getIntExtra("week", -1);
		textTitle = (TextView) findViewById(R.id.textView1);
		textTitle.setText(strWeek[week - 1]);
		sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		liststaffInfo = (List<BusinessStaff>) getIntent().getSerializableExtra(
				"liststaffInfo");
		// Names are copied in staff order, so spinner position i matches liststaffInfo index i.
		for (int i = 0; i < liststaffInfo.size(); i++) {
			listCoach.add(liststaffInfo.get(i).getName());
		}
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startTime = (EditText) this.findViewById(R.id.editdateS);
		endTime = (EditText) this.findViewById(R.id.editdateE);
		courseName = (EditText) this.findViewById(R.id.edit_course_name);
		courseCoach = (EditText) this.findViewById(R.id.edit_coach);
		btnStart = (Button) this.findViewById(R.id.btnS);
		btnEnd = (Button) this.findViewById(R.id.btnE);
		btnCoach = (Spinner) this.findViewById(R.id.btn_coach);
		btnSure = (Button) this.findViewById(R.id.btn_sure);
		btnStart.setOnClickListener(this);
		btnEnd.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		

		// Picking a coach copies the name into the editable coach field. That field, not the
		// spinner, is what gets sent, so the user may still overwrite the name by hand.
		btnCoach.setOnItemSelectedListener(new OnItemSelectedListener(){  
		  
	        @Override  
	        public void onItemSelected(AdapterView<?> parent, View view,  
	                int position, long id) {  
	        	courseCoach.setText(btnCoach.getSelectedItem().toString());
				teacherName = btnCoach.getSelectedItem().toString();
		
	        }  
	  
	        @Override  
	        public void onNothingSelected(AdapterView<?> parent) {  
	        }  
	    });  
		// Runs after the listener is registered, so selecting the first item there lets the
		// listener prefill the coach field.
		SetSpinner();

	}

	@Override
	public void onClick(View v) {
		// All three buttons share this guard; clicks that ButtonBanContinuous flags as rapid
		// repeats are dropped.
		if(!ButtonBanContinuous.isFastDoubleClick()){
			if (v == btnStart) {
				Calendar calendar = Calendar.getInstance();
				OnTimeSetListener timeListener = new OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String strMin, strHour;
						// Zero-padding keeps the "HH:mm" shape that the confirm step parses; for
						// example, 9:05 becomes "09:05".
						if (minute < 10)
							strMin = "0" + String.valueOf(minute);
						else
							strMin = String.valueOf(minute);
						if (hourOfDay < 10)
							strHour = "0" + String.valueOf(hourOfDay);
						else
							strHour = String.valueOf(hourOfDay);
						startTime.setText(strHour + ":" + strMin);
					}
				};
				// The picker opens at the current time in 24-hour mode, which is the last
				// argument.
				Dialog dialog = new TimePickerDialog(CourseAddActivity.this,
						timeListener, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
	
			// Same as the start picker, but it writes into the end field.
			if (v == btnEnd) {
				Calendar calendar = Calendar.getInstance();
				OnTimeSetListener timeListener = new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String strMin, strHour;
						if (minute < 10)
							strMin = "0" + String.valueOf(minute);
						else
							strMin = String.valueOf(minute);
						if (hourOfDay < 10)
							strHour = "0" + String.valueOf(hourOfDay);
						else
							strHour = String.valueOf(hourOfDay);
						endTime.setText(strHour + ":" + strMin);
					}
				};
				Dialog dialog = new TimePickerDialog(CourseAddActivity.this,
						timeListener, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
	
			if (v == btnSure) {
				// Both fields must be non-empty; otherwise the toast in the final else branch asks
				// for the times.
				if (!startTime.getText().toString().equals("")
						&& !endTime.getText().toString().equals("")) {
					// Both values parse to the same base day, so comparing them compares only the
					// time of day.
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					Date startDate = null;
					Date endDate = null;
					try {
						startDate = sdf.parse(startTime.getText().toString());
						endDate = sdf.parse(endTime.getText().toString());
					} catch (ParseException e) {
						Landing_Activity.showToast(getApplicationContext(), "请选择开始或结束时间",
								Toast.LENGTH_SHORT);
						return;
					}
					// after is strict, so an equal start and end such as 10:00-10:00 is accepted.
					if (startDate.after(endDate)) {
						Landing_Activity.showToast(getApplicationContext(),
								"开始时间不能在结束时间之后", Toast.LENGTH_SHORT);
					} else {
						String strCourseName = courseName.getText().toString();
						strCourseName = strCourseName.trim();
						// Trimming is used only for the emptiness check; the untrimmed text is
						// what gets sent.
						if (strCourseName.equals("")) {
							Landing_Activity.showToast(getApplicationContext(),
									"请输入课程名称", Toast.LENGTH_SHORT);
						} else if (courseCoach.getText().toString().equals("")) {
							Landing_Activity.showToast(getApplicationContext(),
									"教练名称为空", Toast.LENGTH_SHORT);
						} else {
							BusinessDayCourseItem mBusinessDayCourseItem = new BusinessDayCourseItem();
							mBusinessDayCourseItem.setCourseName(courseName
									.getText().toString());
							// This produces an interval string such as "09:00-10:30".
							mBusinessDayCourseItem
									.setTimeInterval(startTime.getText()
											.toString()
											+ "-"
											+ endTime.getText().toString());
							// The teacher id is always 0 here; only the coach name text identifies
							// the coach.
							mBusinessDayCourseItem.setTeacherId(0);
							mBusinessDayCourseItem.setTeacherName(courseCoach.getText().toString());
							// Clearing first means each request carries exactly one item, even
							// after an earlier attempt on this screen.
							courseInfo.clear();
							courseInfo.add(mBusinessDayCourseItem);
							BusinessAddCourceRequest mBusinessAddCourceRequest = new BusinessAddCourceRequest();
							// The stored "ID" string is parsed to an int for the JSON body and is
							// also sent as the raw string in businessCode below.
							mBusinessAddCourceRequest.setBusinessCode(Integer
									.valueOf(sp.getString("ID", null)));
							mBusinessAddCourceRequest.setWeek(week);
							mBusinessAddCourceRequest.setClassRoom(addr);
							mBusinessAddCourceRequest
									.setCourseInfo(courseInfo);
							// The whole request travels as one JSON string in the "content"
							// parameter, next to businessCode and userName from the "userinfo"
							// preferences.
							String content = JsonOperate
									.toJSon(mBusinessAddCourceRequest);
							RequestParams params = new RequestParams();
							params.put("businessCode", sp.getString("ID", null));
							params.put("userName",
									sp.getString("UserName", null));
							params.put("content", content);
							// The handler's callbacks run later, after the request completes, so
							// onClick returns before any reply arrives.
							HttpUtil.get("http://app.courses.example/business/BusinessAddCourse?", params,
									new AsyncHttpResponseHandler() {
	
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											// The bytes are decoded with the platform default
											// charset and then mapped to ResponseMessage.
											String str = new String(responseBody);
											ResponseMessage mMessage = JsonOperate
													.readValue(
															str,
															ResponseMessage.class);
											// A reply that cannot be mapped, and so yields null,
											// gets no feedback at all.
											if (mMessage != null) {
												// Status 1 reports success to the caller with result
												// code 2 and closes the screen. Status 0 only shows
												// the server's message, so the user can retry. Other
												// statuses do nothing.
												if (mMessage.getStatus() == 1) {
													setResult(2);
													Landing_Activity.showToast(
															getApplicationContext(),
															mMessage.getMessage(),
															Toast.LENGTH_SHORT);
													finish();
												}
												if (mMessage.getStatus() == 0) {
													Landing_Activity
															.showToast(
																	getApplicationContext(),
																	mMessage.getMessage(),
																	Toast.LENGTH_SHORT);
												}
											}
										}
	
										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											// Network or HTTP errors show a generic string
											// resource instead of a server message.
											Landing_Activity
													.showToast(
															getApplicationContext(),
															R.string.request_failed_toast,
															Toast.LENGTH_SHORT);
										}
									});
						}
					}
				} else {
					Landing_Activity.showToast(getApplicationContext(), "请选择开始或结束时间",
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

	private void SetSpinner() {
		
		// With no staff the spinner is disabled, so the coach field stays empty until the user
		// types a name.
		if (listCoach.size() == 0 ) { // 先判断资源是否为0
			btnCoach.setEnabled(false);
		} else { // 数据检查无误后可以将数据填写到控件上
			btnCoach.setEnabled(true);
			adapterCoach = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, listCoach); // 装配置适配器
			btnCoach.setAdapter(adapterCoach);
			btnCoach.setSelection(0, true); // 默认选中项

		}
	
	}
	// 点击输入框以外的区域时隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, and the event is always passed on so the tapped view
		// still gets it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when an EditText has focus and the press falls outside its bounds in
		// window coordinates. For example, a field at left 20, top 100, 300 wide and 50 high keeps
		// the keyboard for a press at (200,130) but hides it for (200,200). Strict comparisons
		// treat a press exactly on an edge as outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}

		return false;
	}
	private void hideSoftInput(IBinder token) {
		// A null token, which happens when the view has no window, is skipped. HIDE_NOT_ALWAYS
		// leaves a keyboard that was shown with SHOW_FORCED on screen.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
