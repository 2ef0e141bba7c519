/*
 * Edits one existing weekly course. It reads the room, weekday, times, name and coach from the
 * launching intent, prefills the form, and on confirm checks that the start and end times parse as
 * HH:mm and are in order. It then sends the edited course to the add-course endpoint. If that
 * succeeds and the time interval changed, a second request sends the original course to the
 * delete-course endpoint. Result code 2 is set and the activity finishes only once the last needed
 * request reports status 1. Touch handling hides the soft keyboard when the user taps outside the
 * focused text field.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

/**
 * 修改课程;
 * @ClassName: CourseChangeActivity
 */
public class CourseChangeActivity extends Activity implements View.OnClickListener
{
	
    //标题
    private TextView textTitle;
    
    /**
     * Classroom from the intent, sent as the request's classRoom in both the add and the delete
     * request.
     */
    private String addr;
    /**
     * Weekday from the intent, used both to pick the title (index week-1) and as the request's
     * week.
     */
    private int week;
    private String strTime;
    private int teacherId;
	private String teacherName;
    private EditText startTime;
    private EditText endTime;
    private EditText courseName;
    private EditText courseCoach;
    private Button btnStart;
    private Button btnEnd;
    private Button btnSure;
    private Spinner btnCoach;
    private int hour;
    private int minute;
	/**
	 * Titles indexed by week-1, so week 1 picks the first entry and week 7 the last.
	 */
	final String[] strWeek = {"周一课程","周二课程","周三课程","周四课程","周五课程","周六课程","周末课程",};
	
    private TimePickerDialog mTimePickerDialog;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    
    /**
     * Preferences holding the "ID" and "UserName" values that every request sends.
     */
    private SharedPreferences sp = null;
    
    //教练名单
    private List<String> listCoach=new ArrayList<String>();
    private ArrayAdapter<String> adapterCoach;
    /**
     * Shared list that is cleared before each request, so each request carries exactly one course
     * item.
     */
    private List<BusinessDayCourseItem> courseInfo=new ArrayList<BusinessDayCourseItem>();
    private List<BusinessStaff> liststaffInfo = null;
    /**
     * Original values from the intent. They are never overwritten, so the delete request still
     * describes the old course after the form fields are edited.
     */
    private String strStartTime;
    private String strEndTime;
    private String strCourseName;
    private String TeacherName;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		this.setContentView(R.layout.course_add_activity);
    	addr=getIntent().getStringExtra("addr");
        week=getIntent().getIntExtra("week", -1);
        textTitle=(TextView)findViewById(R.id.textView1);
        // The "week" extra must be 1 to 7 for this index to be in range.
        textTitle.setText(strWeek[week-1]);
        sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The caller must pass the staff list, since its size is read directly; each staff name
        // becomes a spinner entry.
        liststaffInfo=(List<BusinessStaff>) getIntent().getSerializableExtra("liststaffInfo");
        for (int i = 0; i < liststaffInfo.size(); i++)
        {
        	listCoach.add(liststaffInfo.get(i).getName());
		}
        TeacherName=this.getIntent().getStringExtra("coachName");
        strStartTime=this.getIntent().getStringExtra("startTime");
        strEndTime=this.getIntent().getStringExtra("endTime");
        strCourseName=this.getIntent().getStringExtra("courseName");
        // The original interval, e.g. "09:00" and "10:30" give "09:00-10:30". It is later compared
        // with the edited interval to decide whether a delete is needed.
        strTime=strStartTime+"-"+strEndTime;
        //返回
        Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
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
        startTime.setText(strStartTime);
        endTime.setText(strEndTime);
        courseName.setText(strCourseName);
        courseCoach.setText(TeacherName);
        btnStart.setOnClickListener(this);
        btnEnd.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        
        // Choosing a coach copies the name into the coach field, and that field is what the
        // requests send.
        btnCoach.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						courseCoach.setText(btnCoach.getSelectedItem().toString());
						teacherName=btnCoach.getSelectedItem().toString();
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
        });
        // Runs after the listener is attached, so the initial selection made here also fires the
        // listener and rewrites the coach field.
        SetSpinner();
    }
    @Override
    public void onClick(final View v)
    {
		// One handler serves the start, end and confirm buttons; clicks that come too quickly
		// after the previous one are ignored.
		if(!ButtonBanContinuous.isFastDoubleClick())
		{
			if (v == btnStart)
			{
	            // The picker opens at the current time of day, not at the time already shown in
	            // the field.
	            Calendar calendar = Calendar.getInstance();
				TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener()
				{
				    @Override
				    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
				    {
				        String strMin;
				        // Pads to two digits, e.g. 9:05 becomes "09:05", matching the HH:mm format
				        // parsed on confirm.
				        if (minute < 10)
				        {
				            strMin = "0" + String.valueOf(minute);
				        }
				        else
				        {
				            strMin = String.valueOf(minute);
				        }
				        String strHour;
				        if(hourOfDay<10)
				        {
				            strHour = "0" + String.valueOf(hourOfDay);
				        }
				        else
				        {
				            strHour = String.valueOf(hourOfDay);
				        }
				        startTime.setText(strHour + ":" + strMin);
				    }
				};
				// The last argument selects the 24-hour picker.
				Dialog dialog = new TimePickerDialog(this, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
			if (v == btnEnd)
			{
				Calendar calendar = Calendar.getInstance();
				TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() 
				{
		
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String strMin;
						if (minute<10)
						{
							strMin = "0"+String.valueOf(minute);
						}
						else
						{
							strMin=String.valueOf(minute);
						}
						String strHour;
						if (hourOfDay<10)
						{
							strHour = "0"+String.valueOf(hourOfDay);
						}
						else
						{
							strHour = String.valueOf(hourOfDay);
						}

						endTime.setText(strHour+":"+strMin);
					}
				};
				Dialog dialog = new TimePickerDialog(this, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
			if (v == btnSure)
			{	
				// An empty or malformed field throws ParseException, which shows a toast and stops
				// before any request.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				Date startDate = null;
				Date endDate = null;
				try
				{
					startDate = sdf.parse(startTime.getText().toString());
					endDate = sdf.parse(endTime.getText().toString());
				} 
				catch (ParseException e)
				{
					Landing_Activity.showToast(getApplicationContext(), "请选择开始或结束时间", Toast.LENGTH_SHORT);
					return;
				}
				// Only a start strictly after the end is rejected, so equal times such as 10:00 to
				// 10:00 pass.
				if (startDate.after(endDate))
				{
					Landing_Activity.showToast(getApplicationContext(), "开始时间不能在结束时间之后", Toast.LENGTH_SHORT);
				}
				else
				{
					final String strNewTime=startTime.getText().toString()+"-"+endTime.getText().toString();
					BusinessDayCourseItem mBusinessDayCourseItem = new BusinessDayCourseItem();
					mBusinessDayCourseItem.setCourseName(courseName.getText().toString());
					mBusinessDayCourseItem.setTimeInterval(strNewTime);
					// The coach is identified by name only; the id is always sent as 0.
					mBusinessDayCourseItem.setTeacherId(0);
					mBusinessDayCourseItem.setTeacherName(courseCoach.getText().toString());
					courseInfo.clear();
					courseInfo.add(mBusinessDayCourseItem);
					
					BusinessAddCourceRequest mBusinessAddCourceRequest = new BusinessAddCourceRequest();
					// The stored "ID" string is parsed as an integer for the JSON body and is also
					// sent unparsed as the businessCode parameter.
					mBusinessAddCourceRequest.setBusinessCode(Integer.valueOf(sp.getString("ID", null)));
					mBusinessAddCourceRequest.setWeek(week);
					mBusinessAddCourceRequest.setClassRoom(addr);
					mBusinessAddCourceRequest.setCourseInfo(courseInfo);
					String content=JsonOperate.toJSon(mBusinessAddCourceRequest);
					RequestParams params = new RequestParams();
					params.put("businessCode", sp.getString("ID", null));
					params.put("userName", sp.getString("UserName", null));
					params.put("content", content);
					// The request is asynchronous, so the activity stays open until one of these
					// callbacks finishes it or shows a toast.
					HttpUtil.get("http://app.coursebooking.example/business/BusinessAddCourse?", params, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String resultStr = new String(responseBody);
							ResponseMessage mResponseMessage = JsonOperate.readValue(resultStr, ResponseMessage.class);
							if (mResponseMessage != null)
							{
								if (mResponseMessage.getStatus() == 1)
								{
									Landing_Activity.showToast(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT);
									// An unchanged interval means the add request covered the
									// edit, so the activity finishes at once. Any change, e.g.
									// "09:00-10:30" to "09:30-10:30", leads to the delete below.
									if (strNewTime.equals(strTime)) 
									{
										CourseChangeActivity.this.setResult(2);
										CourseChangeActivity.this.finish();
									}
									else {
										// 时间段已改变，删除原时间段的课程
										BusinessDayCourseItem mBusinessDayCourseItem = new BusinessDayCourseItem();
										// Describes the course as it was when the activity opened,
										// so the delete targets the old interval and not the new
										// one.
										mBusinessDayCourseItem.setCourseName(strCourseName);
										mBusinessDayCourseItem.setTimeInterval(strTime);
										mBusinessDayCourseItem.setTeacherId(0);
										mBusinessDayCourseItem.setTeacherName(TeacherName);
										
										// Clearing is safe here because the add request's JSON was
										// already built before it was sent.
										courseInfo.clear();
										courseInfo.add(mBusinessDayCourseItem);
										BusinessAddCourceRequest mBusinessAddCourceRequest = new BusinessAddCourceRequest();
										mBusinessAddCourceRequest.setBusinessCode(Integer.valueOf(sp.getString("ID", null)));
										mBusinessAddCourceRequest.setWeek(week);
										mBusinessAddCourceRequest.setClassRoom(addr);
										mBusinessAddCourceRequest.setCourseInfo(courseInfo);
										String content=JsonOperate.toJSon(mBusinessAddCourceRequest);
										RequestParams params = new RequestParams();
										params.put("businessCode", sp.getString("ID", null));
										params.put("userName", sp.getString("UserName", null));
										params.put("content", content);
										
										HttpUtil.get("http://app.coursebooking.example/business/BusinessDelCourse?", params, new AsyncHttpResponseHandler() {
											
											@Override
											public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
												String resultStr = new String(responseBody);
												ResponseMessage mResponseMessage = JsonOperate.readValue(resultStr, ResponseMessage.class);
												if (mResponseMessage != null)
												{
													if (mResponseMessage.getStatus() == 1)
													{
														// The activity finishes only after the delete also
														// returns status 1; status 0 shows the server
														// message, and any other status gives no feedback.
														CourseChangeActivity.this.setResult(2);
														CourseChangeActivity.this.finish();
													}
													if (mResponseMessage.getStatus() == 0)
													{
														Landing_Activity.showToast(getApplicationContext(), mResponseMessage.getMessage(), Toast.LENGTH_SHORT);								
													}
												}
											}
											
											@Override
											public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
												// A transport failure of the delete leaves the
												// activity open, with the edited course already
												// added.
												Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
											}
										});
									}
								}
								// Status 0 shows the server's own message; statuses other than 0
								// and 1 leave the screen unchanged.
								if (mResponseMessage.getStatus() == 0)
								{
									Landing_Activity.showToast(getApplicationContext(), mResponseMessage.getMessage(), Toast.LENGTH_SHORT);								
								}	
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// A transport failure of the add request shows a generic toast, and no
							// delete is attempted.
							Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
						}
					});
				}
			}
		}
    }
    private void SetSpinner()
    {
		// With no staff, the spinner is disabled and the coach field keeps the name from the
		// intent.
		if (listCoach.size()==0)
		{
			btnCoach.setEnabled(false);
		}
		else
		{
	    	btnCoach.setEnabled(true);
			adapterCoach=new ArrayAdapter<String>(CourseChangeActivity.this, 
	    			android.R.layout.simple_spinner_dropdown_item, listCoach);	
	    	btnCoach.setAdapter(adapterCoach);
	    	// indexOf returns -1 when the original coach is not in the list, so max picks entry 0,
	    	// and the listener then puts that first name in the coach field.
	    	btnCoach.setSelection(Math.max(0, listCoach.indexOf(TeacherName)));
		}
    }
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Only the start of a touch is checked, so a single tap hides the keyboard once.
		if(ev.getAction()==MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if(isShouldHideInput(v, ev))
			{
				hideSoftInput(v.getWindowToken());
			}
		}
		// The event is always passed on, so the tapped view still receives the touch after the
		// keyboard is hidden.
		return super.dispatchTouchEvent(ev);
	}	
	//根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
	private boolean isShouldHideInput(View v, MotionEvent event)
	{
		// Stays false when nothing is focused or the focus is not a text field, so the keyboard is
		// left alone.
		boolean result = false;
		if ((v != null) && (v instanceof EditText))
		{
			// The field's bounds are taken in window coordinates. Strict comparisons mean a touch
			// exactly on an edge counts as outside.
			int[] leftTop = {0, 0};
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);  
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)
			{
				// 点击的是输入框区域，保留点击EditText的事件
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	//获取InputMethodManager，隐藏软键盘
	private void hideSoftInput(IBinder token)
	{
		// A null token happens when there is no focused view, and then nothing is hidden.
		if (token != null)
		{
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it open.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
