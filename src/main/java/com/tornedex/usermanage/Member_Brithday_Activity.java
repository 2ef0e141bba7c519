/*
 * Shows a paged member list in a ListView, with the ITEM_NUM page size sent in each HttpGetTask
 * request, and fetches the next page when scrolling stops with the footer row in view. Each
 * request is an HttpGetTask given this activity and the reflected getMemberDataCallback method,
 * run on the pool exec from SDK level 10 on. The callback appends rows to SourceDateList, which
 * the adapter displays. The canSend flag and pageNum, which the request methods and the callback
 * share, decide whether another page is asked for. A reply with status 2 turns off the "auto"
 * preference and returns to Landing_Activity, and tapping a row opens Member_Details_Activity with
 * that member's data.
 */
package com.tornedex.usermanage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.BrithdayMemberAdapter;
import com.tornedex.util.HttpGetTask;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Member_Brithday_Activity extends Activity{
	/**
	 * Page size sent with every request; the callback also treats a page with fewer rows than this
	 * as the last one.
	 */
	private static final int ITEM_NUM = 16;

	private UserBasicInfo  memberBasicInfo;
	private List<MemberCardDetail> memberCardInfo;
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
	private String lastArrive = null; 
	private String SerchFlag = "ALL";
	private int itemNum = ITEM_NUM;
	/**
	 * Zero-based page index: the callback increments it only after a non-empty page, and the
	 * get*ListViewData methods reset it to 0 for a new query.
	 */
	private int pageNum = 0;
	private int type = -1;
	/**
	 * Gate for scroll paging: each request method clears it, and only the callback sets it true
	 * again.
	 */
	private boolean canSend = true;
	private BusinessQueryMemberInfoAck businessQueryResult = null;
	private BrithdayMemberAdapter adapter;
	private ListView sortListView;
	private View view;
	private ProgressBar listbar;
	private TextView textbar;
	/**
	 * Stays null if the lookup in onCreate fails; getMethod finds only public methods, so
	 * getMemberDataCallback must stay public and keep its single Object parameter.
	 */
	private Method getAllMemberData = null;
	private HttpGetTask getAllMemberDataTask;
	/**
	 * The same list instance is handed to the adapter, so rows added here show up after
	 * notifyDataSetChanged().
	 */
	private List<BusinessQueryMemberInfo> SourceDateList = new ArrayList<BusinessQueryMemberInfo>();

	private List<String> listCardType=new ArrayList<String>();
	/**
	 * Set to false when the screen is left, so a reply that still reaches the callback adds no
	 * rows.
	 */
	private Boolean  installAdapter=true;
	/**
	 * Tasks queue without limit here, so the pool never grows past its 5 core threads; idle ones
	 * end after a second (see onCreate).
	 */
	Executor exec = new ThreadPoolExecutor(5, 200, 1,
	        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.query_member_brithday_activity);
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		try {
			getAllMemberData = Member_Brithday_Activity.class.getMethod(
					"getMemberDataCallback", Object.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		initViews();
	}
	private void initViews() {
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		type = sp.getInt("type", -1);

		sortListView = (ListView) findViewById(R.id.member_brith_list);	 
		view = getLayoutInflater().inflate(R.layout.color_progresss, null);
		listbar = (ProgressBar) view.findViewById(R.id.head_progressBar);
		textbar = (TextView) view.findViewById(R.id.head_tipsTextView);
		
		Button mButtonBack = (Button)findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener()
		{
			@Override	   
			public void onClick(View v){	   
				// getAllMemberDataTask is never null here, because initViews already started the
				// first request before the button can be tapped.
				getAllMemberDataTask.cancel(true);
				installAdapter = false;
				finish();  
			}
		});
		adapter = new BrithdayMemberAdapter(Member_Brithday_Activity.this, SourceDateList ,type);
		// The footer holds the progress bar and status text and is added before setAdapter, which
		// older Android versions require. The false flag makes it unselectable, so item clicks
		// only land on data rows.
		sortListView.addFooterView(view, null, false);
		sortListView.setAdapter(adapter);
		upBrithListViewData();
		sortListView
		.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 *   滚动的时候调用的方法
			 */
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {              
			}
			/**
			 * 滚动状态改变时调用的方法，回传的参数view是当前的listview
			 * OnScrollListener.SCROLL_STATE_IDLE {空闲状态}
			 * OnScrollListener.SCROLL_STATE_TOUCH_SCROLL {滚动状态}
			 * OnScrollListener.SCROLL_STATE_FLING {触摸后滚动}
			 * 当屏幕停止滚动且已到达列表底部时加载下一页
			 */
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {          
				// Example: with 16 rows plus the footer, getCount() is 17, so the page loads once
				// scrolling stops with position 16, the footer, visible.
				if ((scrollState == SCROLL_STATE_IDLE)
						&& (view.getLastVisiblePosition() == (view.getCount() - 1)) ) {
					if(canSend) upBrithListViewData();
				}
			}
		});


		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes SourceDateList directly, which works because the only extra row
				// is the unselectable footer placed after the data.
				memberBasicInfo=SourceDateList.get(position).getUserInfo();
				memberCardInfo=SourceDateList.get(position).getCardInfo();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// lastArrive is a field, so it is cleared first: a member with no arrival time
				// passes none on.
				lastArrive = null;
				if(SourceDateList.get(position).getLastArriveTime() != null) {
					lastArrive = sdf.format(SourceDateList.get(position).getLastArriveTime());
				}
				Intent intent = new Intent();
				intent.setClass(Member_Brithday_Activity.this, Member_Details_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("memberBasicInfo",memberBasicInfo);
				bundle.putSerializable("memberCardInfo",(Serializable) memberCardInfo);
				bundle.putString("remark", SourceDateList.get(position).getRemark());
				bundle.putString("lastArrive", lastArrive);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}
	/**
	 * Requests page pageNum without clearing the list, so the reply is appended below the rows
	 * already shown.
	 */
	public void upBrithListViewData() {
		canSend = false;
		textbar.setText(R.string.table_refreshingText);//正在刷新
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		// A request still running is cancelled before the new one replaces it, so its late reply
		// adds no rows.
		if(getAllMemberDataTask != null){    
			if (getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				getAllMemberDataTask.cancel(true); 
			}
		}
		getAllMemberDataTask = new HttpGetTask(id, username,itemNum, pageNum, getAllMemberData, Member_Brithday_Activity.this);
		// Build.VERSION.SDK is a string and is parsed here; below level 10 the task runs through
		// plain execute(), otherwise through the pool exec.
		if(Integer.valueOf(android.os.Build.VERSION.SDK) < 10) {
			getAllMemberDataTask.execute();
		}
		else {
			getAllMemberDataTask.executeOnExecutor(exec); 
		}
	}


	/**
	 * Keeps pageNum and the current rows, so it fetches the next page of the card-type query and
	 * appends it.
	 */
	public void upCardTypeListViewData(String _cardtype) {
		canSend = false;
		textbar.setText(R.string.table_refreshingText);//正在刷新
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		queryType = "cardtype";
		name = "";
		mobile = "";
		cardType = _cardtype;
		if(getAllMemberDataTask != null){    
			if (getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				getAllMemberDataTask.cancel(true); 
			}
		}
		getAllMemberDataTask = new HttpGetTask(id, username, queryType, name,mobile,cardType,itemNum, pageNum, getAllMemberData, Member_Brithday_Activity.this);
		if(Integer.valueOf(android.os.Build.VERSION.SDK) < 10) {
			getAllMemberDataTask.execute();
		}
		else {
			getAllMemberDataTask.executeOnExecutor(exec); 
		}
	}


	public void upNameListViewData(String _name) {
		canSend = false;
		textbar.setText(R.string.table_refreshingText);//正在刷新
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		queryType = "name";
		name = _name;
		mobile = "";
		cardType = "";
		if(getAllMemberDataTask != null){    
			if (getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				getAllMemberDataTask.cancel(true); 
			}
		}
		getAllMemberDataTask = new HttpGetTask(id, username, queryType, name,mobile,cardType,itemNum, pageNum, getAllMemberData, Member_Brithday_Activity.this);
		if(Integer.valueOf(android.os.Build.VERSION.SDK) < 10) {
			getAllMemberDataTask.execute();
		}
		else {
			getAllMemberDataTask.executeOnExecutor(exec); 
		}
	}
	

	/**
	 * Starts a fresh unfiltered query: the rows are cleared and pageNum goes back to 0 before the
	 * request is built, so page 0 is asked for.
	 */
	public void getAllListViewData() {
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		// canSend is cleared as in the paging methods, so a scroll to the bottom starts no other
		// request meanwhile.
		canSend = false;
		SerchFlag = "ALL";
		SourceDateList.clear();
		pageNum = 0;
		queryType = "all";
		name = "";
		mobile = "";
		cardType = "";
		if(getAllMemberDataTask != null){    
			if (getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				getAllMemberDataTask.cancel(true); 
			}
		}
		getAllMemberDataTask = new HttpGetTask(id, username, queryType, name,mobile,cardType,itemNum, pageNum, getAllMemberData, Member_Brithday_Activity.this);
		if(Integer.valueOf(android.os.Build.VERSION.SDK) < 10) {
			getAllMemberDataTask.execute();
		}
		else {
			getAllMemberDataTask.executeOnExecutor(exec); 
		}
	}
	public void getNameListViewData(String _name) {
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		canSend = false;
		SourceDateList.clear();
		SerchFlag = "NAME";
		pageNum = 0;
		queryType = "name";
		name = _name;
		mobile = "";
		cardType = "";
		if(getAllMemberDataTask != null){    
			if (getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				getAllMemberDataTask.cancel(true); 
			}
		}	
		getAllMemberDataTask = new HttpGetTask(id, username, queryType, name,mobile,cardType,itemNum, pageNum, getAllMemberData, Member_Brithday_Activity.this);
		if(Integer.valueOf(android.os.Build.VERSION.SDK) < 10) {
			getAllMemberDataTask.execute();
		}
		else {
			getAllMemberDataTask.executeOnExecutor(exec); 
		}
	}


	/**
	 * Same reset as getNameListViewData, but filtered by mobile number; canSend is cleared only
	 * after the task has been started.
	 */
	public void getMobileListViewData(String _mobile) {
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		SourceDateList.clear();
		pageNum = 0;
		queryType = "mobile";
		name = "";
		mobile = _mobile;
		cardType = "";
		if(getAllMemberDataTask != null){    
			if (getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				getAllMemberDataTask.cancel(true); 
			}
		}
		getAllMemberDataTask = new HttpGetTask(id, username, queryType, name, mobile,cardType,itemNum, pageNum, getAllMemberData, Member_Brithday_Activity.this);
		if(Integer.valueOf(android.os.Build.VERSION.SDK) < 10) {
			getAllMemberDataTask.execute();
		}
		else {
			getAllMemberDataTask.executeOnExecutor(exec); 
		}
		canSend = false;
	}
	/**
	 * Receives the reply from HttpGetTask. A null object means the request failed, and a non-null
	 * object is read as a BusinessQueryMemberInfoAck whose status picks the branch.
	 */
	public void getMemberDataCallback(Object object) {

		listbar.setVisibility(View.GONE);
		businessQueryResult = null;
		if(object != null){
			try {
				businessQueryResult = (BusinessQueryMemberInfoAck)object;
				// Status 2 ends the session. Because 2 is not 1, the else branch below also runs,
				// setting canSend and showing the message a second time.
				if(businessQueryResult.getStatus() == 2) {
					Landing_Activity.showToast(this, businessQueryResult.getMessage(), Toast.LENGTH_SHORT);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);// put进去的是键值对
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Landing_Activity.class);
					startActivity(intent);
					finish();
					
				}
				if(businessQueryResult.getStatus() == 1) {
					if(installAdapter){
						List<BusinessQueryMemberInfo> MemberInfo = businessQueryResult.getMemberInfoList();
						if((MemberInfo!=null)&&MemberInfo.size() > 0 ) {
	
							for(BusinessQueryMemberInfo member:MemberInfo) {
								SourceDateList.add(member);
							}
	
							listbar.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
	
							// Example: a page of 10 rows shows the no-more-data text but leaves
							// canSend true, so a later scroll asks for the next page, whose empty
							// reply sets canSend to false.
							if(MemberInfo.size() < ITEM_NUM ){
								textbar.setText(R.string.tableData_nil_toast);
							}
							else {
								textbar.setText(R.string.table_pullToRefreshText);
							}
							pageNum++;
							canSend = true;
	
						}
						else
						{   
							// An empty or missing page stops scroll paging, since canSend becomes
							// true again only in a later reply.
							canSend = false;
							textbar.setText(R.string.tableData_nil_toast);
						}
					}
				}
				else{
					canSend = true;
					Landing_Activity.showToast(this, businessQueryResult.getMessage(), Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
			}
		}
		else{
			// A failed request shows the failure text and stops scroll paging, so no further page
			// is requested by scrolling.
			textbar.setText(R.string.request_failed_toast);
			canSend = false;
			Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The task is cancelled before finishing; flag stays false, so the back key is not
			// passed to the superclass.
			getAllMemberDataTask.cancel(true);
			installAdapter=false;
			finish();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		break;
		}
		return flag;
	}

	   /**
	    * 验证手机格式
	    */
	   public static boolean isMobileNO(String mobiles) {      
	              /*
	               * 第一位为1，第二位为3、5或8，后面共9位数字
	               */    
	              String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
	              // Accepts 11 digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0 or
	              // 5 to 9, then 8 more digits. Example: "13812345678" matches and "15412345678"
	              // does not.
	              Pattern p = Pattern.compile(telRegex);   
	              Matcher m = p.matcher(mobiles);    
	              // matches() is run twice on the same input, once for the console line and once
	              // for the result, and both calls give the same answer.
	              System.out.println(m.matches()+"---");    
	              return m.matches();    
	       }

}
