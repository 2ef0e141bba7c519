/*
 * Shows one member's consumption records for a date range, loaded page by page. On creation the
 * activity reads the operator's id and name from the "userinfo" preferences and a mobile number
 * from the launching intent. It asks HttpGetTask to look the member up by that number, and on a
 * match fills the header and requests page 0 of records for the first member's uid over the past
 * month. Records are appended to the list behind ExpenseCalendarAdapter; scrolling to the footer
 * asks for the next page, and the search dialog sets a new range and starts again at page 0. The
 * canSend flag blocks scroll paging while a lookup or page request is out and after the last page,
 * and status 2 in either response clears the "auto" preference and returns to Landing_Activity.
 */
package com.tornedex.ecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.GetTradeInfoAck;
import com.tornedex.entity.NewUserConsumeRecord;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.ExpenseCalendarAdapter;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.UrlSmall;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpenseCalendar_Activity extends Activity implements OnClickListener {

	/**
	 * Opened in initViews; also written when a response has status 2.
	 */
	SharedPreferences sp = null;
	private String id = null;
	private String username = null;
	private String name = null;
	private String sex = null;
	private String addr = null;
	private String identityId = null;
	private String brithday = null;
	private String mobile = null;
	private String cardType = null;
	private String queryType = null;
	private ProgressBar listbar;
	private TextView textbar;
	private ImageView serch = null;
	private TextView textName = null;
	private TextView textSex = null;
	private TextView textMobile =null;

	private Builder builder;
	private Dialog dialog;
	private EditText editExpenseS=null;
	private Button btnS=null;
	private EditText editExpenseE=null;
	private Button btnE=null;
	private ImageView btnSearch=null;
	private ImageView imagehead = null;
	private ListView sortListView;
	private View view;

	/**
	 * Page size sent with every member lookup and record request.
	 */
	private static final int ITEM_NUM=16;
	private EditText editSerch;
    /**
     * Holds the start of the queried range as "yyyy-MM-dd HH:mm:ss.f"; timeEnd holds the end as
     * "yyyy-MM-dd 23:59:59".
     */
    private String timeNow=null; 
	private String timeEnd=null; 
    private int itemNum =ITEM_NUM;
    /**
     * Zero-based page index of the last record request; reset to 0 by a new lookup or a new range.
     */
    private int pageNum=0;
    
    private Intent intent=null;
	
	/**
	 * True only after a record page has been handled, so the scroll listener cannot page before a
	 * member uid exists or while a page is in flight.
	 */
	private boolean canSend=true;
	

	//进度条------
	private Dialog dialogprogress = null;

	//查询结果
	private BusinessQueryMemberInfoAck businessQueryResult = null;
	// 查询方法
	private Method getAllMemberData = null;
	/**
	 * Both Method fields are handed to each HttpGetTask together with this activity, pairing each
	 * request with its callback.
	 */
	private Method getExpenseCalendar = null;
	/**
	 * Only the record request is kept here, so the back handlers can cancel it; the member lookup
	 * task is not stored.
	 */
	HttpGetTask getExpenseCalendarTask;
	
	/**
	 * Members returned by the lookup; only the first one is shown and used for record requests.
	 */
	private List<BusinessQueryMemberInfo> SourceDateList = new ArrayList<BusinessQueryMemberInfo>();
	private List<NewUserConsumeRecord> expenseCalendarList = new ArrayList<NewUserConsumeRecord>();
	private List<String> listCardType= new ArrayList<String>();
	/**
	 * The adapter is given this same list instance, so adding to or clearing expenseCalendarList
	 * shows after notifyDataSetChanged.
	 */
	private ExpenseCalendarAdapter adapter = new ExpenseCalendarAdapter(this, expenseCalendarList);

	private ImageLoader imageLoader = new ImageLoader("CIRCLE");
	/**
	 * Operator type from preferences; -1 when the key is missing.
	 */
	private int OpType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expensecalendar_query_activity);
		
		try {
			// getMethod finds only public methods, so both callbacks must stay public with a
			// single Object parameter; on failure the exception is only printed and the field
			// stays null.
			getAllMemberData = ExpenseCalendar_Activity.class.getMethod("getMemberDataCallback", Object.class);
			getExpenseCalendar = ExpenseCalendar_Activity.class.getMethod("getExpenseCalendarCallback", Object.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		initViews();
	}

	private void initViews() {
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username=sp.getString("UserName", null);
		OpType= sp.getInt("type", -1);

		sortListView = (ListView) findViewById(R.id.list_expense_calendar);
		// Footer inflated without a parent; its spinner and tip text serve as both the loading
		// indicator and the end-of-data message.
		view= getLayoutInflater().inflate(R.layout.color_progresss,
				null);

		listbar = (ProgressBar) view.findViewById(R.id.head_progressBar);
			textbar = (TextView) view.findViewById(R.id.head_tipsTextView);
						editSerch = (EditText) findViewById(R.id.filter_edit);
		textName = (TextView) findViewById(R.id.text_expense_name);
		textSex = (TextView) findViewById(R.id.text_expense_sex);
		textMobile = (TextView) findViewById(R.id.text_expense_mobile);
		btnSearch = (ImageView) findViewById(R.id.image_expense_peroid);
		imagehead = (ImageView) findViewById(R.id.imageHead);
		
		intent=getIntent();
		// The mobile number from the "phoneNum" extra is the only key used to find the member.
		mobile = intent.getStringExtra("phoneNum");	
		
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getExpenseCalendarTask != null) {
					getExpenseCalendarTask.cancel(true);
				}
				finish();
			}
		});
		
		// The member's mobile is shown only for operator types 0 and 1; any other value, including
		// -1, hides it.
		if(OpType !=0 && OpType !=1){
			textMobile.setVisibility(View.GONE);
		}
		
		dialogprogress = new MyDialogProgress(ExpenseCalendar_Activity.this,R.style.MyDialog);
		// Not cancelable by the user; getExpenseCalendarCallback closes it when a record response
		// arrives.
		dialogprogress.setCancelable(false);
		// Added before setAdapter, which older Android versions require; false makes it
		// unselectable, and it still counts in getCount, which the scroll check relies on.
		sortListView.addFooterView(view, null, false);
		sortListView.setAdapter(adapter);

		Date dateNow = new Date();
		Timestamp timestamp = new Timestamp(dateNow.getTime());
		// Timestamp.toString gives "date time.fraction", so splitting on the space yields the date
		// part and the time part.
		String[] nowParts=timestamp.toString().split(" ");
		timeEnd=nowParts[0] + " " + "23:59:59";
		// Deprecated constructor giving midnight on the same day of the previous month; a month of
		// -1 in January rolls back to December of the year before.
		Date dateStart = new Date(dateNow.getYear(), dateNow.getMonth() - 1, dateNow.getDate());
		Timestamp startTimestamp = new Timestamp(dateStart.getTime());
		String[] startParts=startTimestamp.toString().split(" ");
		// The time part of midnight prints as "00:00:00.0", so on day 15 the range runs from day
		// 15 of last month at 00:00:00.0 to day 15 of this month at 23:59:59.
		timeNow=startParts[0] + " " + startParts[1];

		// Starts the member lookup; its callback issues the first record request.
		getMobileListViewData(mobile);
		
		sortListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// getCount includes the footer, so this fires when the footer is on screen; with
				// 16 records the count is 17 and position 16 must be visible.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& canSend) {
					upExpenseCalendar();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		btnSearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				LayoutInflater inflater=getLayoutInflater();
				View layout=inflater.inflate(R.layout.dialog_expense,(ViewGroup) findViewById(R.id.dialog_expense1));
				builder=new AlertDialog.Builder(ExpenseCalendar_Activity.this).setTitle("请输查询时间段：").setView(layout);
				dialog=builder.show();
				Button ok=(Button) layout.findViewById(R.id.sure_phonenum) ;
				Button no=(Button) layout.findViewById(R.id.cancel_phonenum);
				
				editExpenseS=(EditText) layout.findViewById(R.id.editcalendarS) ;
				btnS=(Button) layout.findViewById(R.id.btnS) ;
				editExpenseE=(EditText) layout.findViewById(R.id.editcalendarE) ;
				btnE=(Button) layout.findViewById(R.id.btnE) ;
				
				btnS.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						//得到日历
						Calendar calendar=Calendar.getInstance();
				
						OnDateSetListener dateListener=new OnDateSetListener() {
							@Override                                       
							public void onDateSet(DatePicker datePicker, int year,
									int month, int dayOfMonth) {
								String dateon=null;
								String monthon=null;

								// DatePicker months are zero-based; after adding one, month and
								// day are padded to two digits, so month 0 and day 5 become
								// "-01-05".
								month +=1;
								if(month<10){
									monthon="0"+String.valueOf(month);
								}else{
									monthon=String.valueOf(month);
								}
								
								if(dayOfMonth<10){
									dateon="0"+String.valueOf(dayOfMonth);
								}else{
									dateon=String.valueOf(dayOfMonth);
								}
								
								String dateDue=String.valueOf(year)+"-"+monthon+"-"+dateon;
								editExpenseS.setText(dateDue);
							}

						};
						
						// The picker opens at today's date, not at the date already in the field.
						Dialog dialog=new DatePickerDialog(ExpenseCalendar_Activity.this, 
								dateListener, calendar.get(Calendar.YEAR), 
								calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
						dialog.show();

					}

				});
				
				btnE.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						//得到日历
						Calendar calendar=Calendar.getInstance();
				
						OnDateSetListener dateListener=new OnDateSetListener() {
							@Override                                       
							public void onDateSet(DatePicker datePicker, int year,
									int month, int dayOfMonth) {
								String dateon=null;
								String monthon=null;
								// Same zero-based month correction and padding as for the start
								// date.
								month +=1;
								if(month<10){
									monthon="0"+String.valueOf(month);
								}else{
									monthon=String.valueOf(month);
								}
								
								if(dayOfMonth<10){
									dateon="0"+String.valueOf(dayOfMonth);
								}else{
									dateon=String.valueOf(dayOfMonth);
								}
								
								String dateDue=String.valueOf(year)+"-"+monthon+"-"+dateon;
								editExpenseE.setText(dateDue);
							}

						};
						Dialog dialog=new DatePickerDialog(ExpenseCalendar_Activity.this, 
								dateListener, calendar.get(Calendar.YEAR), 
								calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
						dialog.show();
					}
					
				});
				
				ok.setOnClickListener(new OnClickListener(){
							
							@Override
							public void onClick(View v) {
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
								try {
									// The end field is checked before the start, so with both
									// empty only the end-time toast appears.
									if(editExpenseE.getText().toString().equals("")){
										Landing_Activity.showToast(ExpenseCalendar_Activity.this,R.string.validEndTime_nil_toast, Toast.LENGTH_SHORT);
									}else if(editExpenseS.getText().toString().equals("")){
										Landing_Activity.showToast(ExpenseCalendar_Activity.this,R.string.validStartTime_nil_toast, Toast.LENGTH_SHORT);
									}else {
									// Text typed by hand that isn't yyyy-MM-dd throws
									// ParseException, which is only printed below; the dialog
									// stays open.
									Date dateStart=sdf.parse(editExpenseS.getText().toString());
									Date dateEnd = sdf.parse(editExpenseE.getText().toString());
									
									// after() is strict, so equal start and end dates are accepted
									// and cover that whole day.
									if(dateStart.after(dateEnd)){
										Landing_Activity.showToast(ExpenseCalendar_Activity.this,R.string.EndTime_beforeStart_toast, Toast.LENGTH_SHORT);
									}else {
										Timestamp timesStart = new Timestamp(dateStart.getTime());
										Timestamp timesEnd = new Timestamp(dateEnd.getTime());
										
										String stampStart=timesStart.toString();
										String[] startParts=stampStart.split(" ");
										// The parsed date is midnight, so the start takes the same
										// "00:00:00.0" form as the default range.
										timeNow=startParts[0] + " " + startParts[1];
										String[] endParts=timesEnd.toString().split(" ");
										timeEnd=endParts[0] + " " + "23:59:59";
										
										// A new range restarts paging at 0 and empties the shown
										// list before the first page of results arrives. Before
										// the member lookup has answered, its callback asks for
										// the first page of this range.
										pageNum=0;
										dialogprogress.show();
										expenseCalendarList.clear();
										// The uid comes from the first looked-up member; with no
										// member the request is skipped.
										if(SourceDateList.size()>0){
										getExpenseCalendarTask = new HttpGetTask(id, username, SourceDateList.get(0).getUid(), timeNow, timeEnd, itemNum, pageNum, getExpenseCalendar, ExpenseCalendar_Activity.this);
										getExpenseCalendarTask.execute();
										}
										// At this point the shared dialog field refers to this
										// search dialog.
										dialog.cancel();
									}
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
							}
							
				});
				
				no.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.cancel();
						
					}
					
				});
			}});
		
		sortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}
	
	public void getMobileListViewData(String _mobile) {
		// Shows the footer with the refreshing text while the lookup runs.
		view.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setText(R.string.table_refreshingText);
		textbar.setVisibility(View.VISIBLE);
		SourceDateList.clear();
		pageNum = 0;
		queryType = "mobile";
		name = "";
		mobile = _mobile;
		cardType = "";
		// Name and card type are empty, so the lookup goes by mobile number alone.
		HttpGetTask getAllMemberDataTask = new HttpGetTask(id, username, queryType,name, mobile, cardType,itemNum, pageNum, getAllMemberData, this);
		getAllMemberDataTask.execute();
		// Blocks scroll paging until a record page arrives, because upExpenseCalendar reads
		// SourceDateList.get(0).
		canSend = false;
	}

	public void upExpenseCalendar() {
		// Cleared before sending so further idle scroll events at the footer don't request the
		// same page again; a successful callback sets it back to true.
		canSend = false;
		view.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		// Incremented before the request, so the first scroll after page 0 asks for page 1.
		pageNum++;
		getExpenseCalendarTask = new HttpGetTask(id, username, SourceDateList.get(0).getUid(), timeNow, timeEnd, itemNum, pageNum, getExpenseCalendar, ExpenseCalendar_Activity.this);
		getExpenseCalendarTask.execute();
	}

	//查询会员返回信息
	public void getMemberDataCallback(Object object) {
		businessQueryResult=null;
		if (object != null) {
			// Any exception while handling the reply, such as a failed cast or a missing user
			// info, is caught and ignored, leaving the screen as it is.
			try{
				businessQueryResult = (BusinessQueryMemberInfoAck) object;
				// After this branch the status 1 check below is still evaluated and does not
				// match.
				if(businessQueryResult.getStatus()==2){
					SharedPreferences.Editor editor = sp.edit();
   		    	    editor.putBoolean("auto", false);
   		    	    editor.commit();
   		    	    Landing_Activity.showToast(ExpenseCalendar_Activity.this, businessQueryResult.getMessage(), Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Landing_Activity.class);
					startActivity(intent);
					finish();
				}
				if(businessQueryResult.getStatus()==1){
				List<BusinessQueryMemberInfo> MemberInfo=businessQueryResult.getMemberInfoList();
				if (MemberInfo != null && MemberInfo.size() > 0) {

					for (BusinessQueryMemberInfo memberInfo : MemberInfo) {
						SourceDateList.add(memberInfo);
					}

				 textName.setText(SourceDateList.get(0).getUserInfo().getName());
				// Sex 0 shows 女 and 1 shows 男; any other value leaves the text unchanged.
				if(SourceDateList.get(0).getUserInfo().getSex()==0){
					textSex.setText("女");
				}else if(SourceDateList.get(0).getUserInfo().getSex()==1){
					textSex.setText("男");
				}
				//thumbnail处理头像
				imageLoader.DisplayImage(UrlSmall.thumbnail(SourceDateList.get(0)
						.getUserInfo().getHeadPicUrl()), imagehead);

				textMobile.setText(SourceDateList.get(0).getUserInfo().getMobile());
				// pageNum is 0 here because getMobileListViewData reset it before the lookup.
				getExpenseCalendarTask = new HttpGetTask(id, username, SourceDateList.get(0).getUid(), timeNow, timeEnd, itemNum, pageNum, getExpenseCalendar, ExpenseCalendar_Activity.this);
				getExpenseCalendarTask.execute();	
				} else {
					// No matching member: a result dialog is shown, and its OK button closes it
					// and finishes the activity.
					LayoutInflater inflater=getLayoutInflater();
					View layout=inflater.inflate(R.layout.dialog_result_sure,(ViewGroup) findViewById(R.id.dialog_result_sure1));
					builder=new AlertDialog.Builder(ExpenseCalendar_Activity.this).setView(layout);
					dialog=builder.show();
					Button ok=(Button) layout.findViewById(R.id.btnSure) ;
					ImageView image=(ImageView)layout.findViewById(R.id.imageStyle);
					TextView text=(TextView) layout.findViewById(R.id.dialogText) ;
					text.setText(R.string.member_nilreturn_toast);
					image.setImageResource(R.drawable.found_popup_ic_fail);
					ok.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
				}
			}
		}catch(Exception e){
		}
			
		} else {
			// A null response is treated as a failed request: the activity finishes and a failure
			// toast is shown.
			finish();
			Landing_Activity.showToast(ExpenseCalendar_Activity.this, R.string.request_failed_toast,Toast.LENGTH_SHORT);
		}
	}
	public void getExpenseCalendarCallback(Object object) {
		// The spinner and the progress dialog are closed whatever the response holds.
		listbar.setVisibility(View.GONE);
		dialogprogress.cancel();
		if (object != null) {
			GetTradeInfoAck getTradeInfo = (GetTradeInfoAck) object;
			// Status 2 of the record response sends the operator back to log in.
			if(getTradeInfo.getStatus()==2){
				SharedPreferences.Editor editor = sp.edit();
		   	    editor.putBoolean("auto", false);
		   	    editor.commit();
		   	 Toast.makeText(ExpenseCalendar_Activity.this, getTradeInfo.getMessage(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				finish();
			}
			if(getTradeInfo.getStatus()==1){
				
				List<NewUserConsumeRecord> expenseCalendar = getTradeInfo.getConsumeRecord();
				// A non-null but empty list adds nothing yet still re-enables paging below.
				if (expenseCalendar != null) {
					for (NewUserConsumeRecord userExpenseCalendar : expenseCalendar) {
						expenseCalendarList.add(userExpenseCalendar);
						textbar.setText(R.string.table_pullToRefreshText);
					}
				} else {
					// A later page with no records ends paging: the footer is removed, canSend
					// stays false and the method returns before the adapter refresh. On page 0 the
					// list is cleared so a new range with no records shows empty; scrolling to the
					// footer then asks for page 1, and a null result there removes the footer.
					if (pageNum >= 1) {
						sortListView.removeFooterView(view);
						textbar.setText(R.string.tableData_nil_toast);
						canSend = false;
						Landing_Activity.showToast(ExpenseCalendar_Activity.this,R.string.tableData_nil_toast, Toast.LENGTH_LONG);
						return;
					}
					expenseCalendarList.clear();
					textbar.setText(R.string.tableData_nil_toast);
				}
				// Needed because records are added to the adapter's own list behind its back.
				adapter.notifyDataSetChanged();
				canSend = true;
			}

		} else {
			// canSend is left as it was, which is false after a scroll request, so scroll paging
			// does not resume after a failure.
			Landing_Activity.showToast(ExpenseCalendar_Activity.this,R.string.request_failed_toast, Toast.LENGTH_LONG);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the pending record request can be cancelled; the member lookup is not kept in a
			// field.
			if (getExpenseCalendarTask != null) {
				getExpenseCalendarTask.cancel(true);
			}
			finish();
			// The activity is already finishing, so the key is reported as not handled.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Required by the OnClickListener interface; every view here registers its own anonymous
	 * listener, so this body does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Matches 11 digits starting with 13 and any digit, 15 and any digit but 4, or 18 followed by
	 * 0 or 5 to 9; a string starting 138 with eight more digits matches, while one starting 154 or
	 * 181 fails.
	 */
	public static boolean isMobileNO(String mobiles) {
		 Pattern p = Pattern
				            .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
				        Matcher m = p.matcher(mobiles);
				        System.out.println(m.matches() + "---");
				        return m.matches();
				    }
}
