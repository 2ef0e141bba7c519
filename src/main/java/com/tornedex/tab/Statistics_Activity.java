/*
 * Statistics tab where two buttons open date pickers that write a zero-padded yyyy-MM-dd date into
 * the start and end fields. The confirm button checks that both fields are filled and ordered,
 * then opens Statistics_AllNumber_Activity with a start and end time string. The fields are parsed
 * back with the same pattern, so text that does not match it fails to parse and only a stack trace
 * is printed. Back needs two presses within two seconds to leave to the home screen.
 */
package com.tornedex.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.statistics.Statistics_AllNumber_Activity;
import com.tornedex.util.ButtonBanContinuous;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Statistics_Activity extends Activity {

	private Button btnS,btnE,btnSure;
	private EditText editStart,editEnd;
	private AlertDialog.Builder builder;
	/**
	 * 用于记录用户登录信息
	 */
	SharedPreferences sp=null;
	private TextView textTotal,
	textBranch;
	/** 记录第一次click的时间 */
	private long exitTime=0;
	/** 定义开始时间 */
	private String timeNow = null;
	/** 定义结束时间 */
	private String timeEnd = null;
    //Activity创建时执行事件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_activity);
		init();
		
	}
	private void init(){
		btnS=(Button)findViewById(R.id.btnS);
		btnE=(Button)findViewById(R.id.btnE);
		btnSure=(Button)findViewById(R.id.btn_sure);
		editStart=(EditText)findViewById(R.id.editdateS);
		editEnd=(EditText)findViewById(R.id.editdateE);		
		textTotal=(TextView)findViewById(R.id.textTotal);
		textBranch=(TextView)findViewById(R.id.textBranch);
		//准备登录状态信息
		sp=getSharedPreferences("userinfo",MODE_PRIVATE);
		/**
		 * 设置用户所在机构名称
		 */
		textTotal.setText(sp.getString("businessName", null));
		textBranch.setText(sp.getString("branchName", null));
		
		btnS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//防止连续点击
				if(ButtonBanContinuous.isFastDoubleClick()){
					return;
				}
				// The picker opens on today's date. DatePicker months are zero-based like
				// Calendar.MONTH, so these values pass through unchanged.
				final Calendar ca=Calendar.getInstance();
				DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener() {
					//重写onDateSet方法
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month,
							int dayOfMonth) {
						String str_month="";//用于修改月日的格式
						// The picker's month is zero-based, so one is added. With month index 2
						// and day 7, the text ends in "-03-07", matching the yyyy-MM-dd pattern
						// the confirm button parses.
						int i=month+1;
						if(i<10)
							str_month="0"+String.valueOf(i);
						else
							str_month=String.valueOf(i);
						String str_day="";//用于修改月日的格式
						if(dayOfMonth<10)
							str_day="0"+String.valueOf(dayOfMonth);
						else
							str_day=String.valueOf(dayOfMonth);
						String date_Due=String.valueOf(year)+"-"+str_month+"-"+str_day;
						editStart.setText(date_Due);			
					}
				};
				Dialog dialog=new DatePickerDialog(Statistics_Activity.this, dateListener, 
						ca.get(Calendar.YEAR),ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			
			}
		});
		btnE.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//防止连续点击
				if(ButtonBanContinuous.isFastDoubleClick()){
					return;
				}
				// Same as the start picker, except the formatted date goes into the end field.
				final Calendar ca=Calendar.getInstance();
				DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener() {
					//重写onDateSet方法
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month,
							int dayOfMonth) {
						String str_month="";//用于修改月日的格式
						int i=month+1;
						if(i<10)
							str_month="0"+String.valueOf(i);
						else
							str_month=String.valueOf(i);
						String str_day="";//用于修改月日的格式
						if(dayOfMonth<10)
							str_day="0"+String.valueOf(dayOfMonth);
						else
							str_day=String.valueOf(dayOfMonth);
						String date_Due=String.valueOf(year)+"-"+str_month+"-"+str_day;
						editEnd.setText(date_Due);			
					}
				};
				Dialog dialog=new DatePickerDialog(Statistics_Activity.this, dateListener, 
						ca.get(Calendar.YEAR),ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
				dialog.show();

			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The pattern must match the text the pickers write, or parse throws
				// ParseException and nothing is opened.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				//非空检查
				boolean empty=false;
				// empty is set if either field is empty. The branch below checks start first, so only
				// one toast is shown even when both are empty.
				if(editStart.getText().toString().equals(""))
					empty=true;
				if(editEnd.getText().toString().equals(""))
					empty=true;
				if(empty){
					if(editStart.getText().toString().equals(""))//开始日期为空
						Landing_Activity.showToast(Statistics_Activity.this, R.string.validStartTime_nil_toast, Toast.LENGTH_SHORT);
					else if(editEnd.getText().toString().equals("")) //结束日期为空
					    Landing_Activity.showToast(Statistics_Activity.this, R.string.validEndTime_nil_toast, Toast.LENGTH_SHORT);
				}else{
						try {
							Date dateNow=sdf.parse(editStart.getText().toString());
							Date dateEnd = sdf.parse(editEnd.getText().toString());
							// after() is strict, so equal start and end dates pass and select that
							// single day.
							if(dateNow.after(dateEnd))//开始时间大于结束时间
						    	Landing_Activity.showToast(Statistics_Activity.this, R.string.EndTime_beforeToday_toast, Toast.LENGTH_SHORT);
							else{//结束时间设置选择的时间的23点59分59秒
								Timestamp timesStart = new Timestamp(dateNow.getTime());
								Timestamp timesEnd = new Timestamp(dateEnd.getTime());
								// Timestamp.toString gives the date, a space, then the time with a
								// fraction. A parsed date is at midnight, so timeNow becomes the
								// date followed by "00:00:00.0", fraction included.
								String []strS=timesStart.toString().split(" ");
								timeNow=strS[0]+" "+strS[1];
								String []strE=timesEnd.toString().split(" ");
								// Only the date part of the end is kept and the time is replaced,
								// so the range covers the whole end day.
								timeEnd=strE[0]+" "+"23:59:59";
								Intent intent =new Intent();
								intent.setClass( Statistics_Activity.this, Statistics_AllNumber_Activity.class);
								intent.putExtra("timeNow", timeNow);
								intent.putExtra("timeEnd", timeEnd);
								startActivity(intent);
								}
							
						} catch (ParseException e) {
							// A parse failure only prints the trace; no toast is shown and no
							// activity starts.
							e.printStackTrace();
						}
				}
			}
		});
	}

	/**
	 * 双击后退事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Presses more than 2000 ms apart only show the hint and restart the timer. A second press
		// within 2000 ms opens the home screen, and Back is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) >2000) {
				Landing_Activity.showToast(getApplicationContext(), R.string.double_click_back, Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} 
            else { 
            	Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
