/*
 * Lists the consumption records for one card type over a time range. The card type code and range
 * come from the Intent sent by the statistics grid. initViews reads the saved login and the user
 * type, and shows a footer with a spinner. It then sends a single request through HttpGetTask with
 * the STATISTICS_DETAILS flag and the callback found by reflection. getStatisticsDetailsCallback
 * appends the returned records to the list behind StatisticsDetailsAdapter and then removes the
 * footer. A status of 2 ends the session and returns to the landing screen.
 */
package com.tornedex.statistics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.StatisticUserConsumeInfo;
import com.tornedex.entity.StatisticUserConsumeItem;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.StatisticsDetailsAdapter;
import com.tornedex.util.HttpGetTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("InflateParams")
public class Statistics_Details_Activity extends Activity {

	// 每页加载项目数
	private static final int ITEM_NUM = 32;
	
	// 保存用户信息
	SharedPreferences sp = null;
	private String id=null,username=null;
	private String timeNow=null,timeEnd=null,cardTypeCode=null;
	// 用于获取Intent传递的消息
	private Intent intent = null;
	// 锁信号量
	private boolean canSend = true;
	private AlertDialog.Builder builder;
	private Dialog dialog;
	// ListView对象
	private ListView sortListView;
	private TextView textbar;
	private ProgressBar listbar;
	private View view;
	private String Flag = "STATISTICS_DETAILS";
	private Method getStatisticsDetails = null;
	HttpGetTask getStatisticsDetailsTask;

	// 数据适配器
	private List<BusinessQueryMemberInfo> SourceDateList = new ArrayList<BusinessQueryMemberInfo>();
	// 数据适配器
	private List<StatisticUserConsumeItem> statisticsDetailsList = new ArrayList<StatisticUserConsumeItem> ();
	private List<String> listCardType = new ArrayList<String>();
	private StatisticsDetailsAdapter adapter;
	
	/**
	 * User type from preferences, -1 when absent, passed to the adapter.
	 */
	private int type = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_details_activity);
		
		try {
				// Looked up before initViews, because initViews hands this Method to the request
				// task. If the lookup fails, null is passed instead.
				getStatisticsDetails = Statistics_Details_Activity.class.getMethod(
						"getStatisticsDetailsCallback", Object.class); // 调取查询会员回调函数
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		// 数据初始化
		initViews();

	}

	private void initViews() {

		// 获取本地用户登录信息
		sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		// Read before the adapter is built, because the adapter takes it as a constructor
		// argument.
		type = sp.getInt("type", -1);

		// 获取ListView对象
		sortListView = (ListView) findViewById(R.id.list_expense_calendar);
		// Footer with spinner and tip text, shown while the request runs and removed by the
		// callback.
		view = this.getLayoutInflater().inflate(R.layout.color_progresss, null);
		listbar = (ProgressBar) view.findViewById(R.id.head_progressBar);
		textbar = (TextView) view.findViewById(R.id.head_tipsTextView);

		// 返回前一界面
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getStatisticsDetailsTask.cancel(true);
				finish();	
			}
		});
		
		// 接收Intent传递过来的数据
		intent = this.getIntent();
		// These three extras are set by the grid click in Statistics_AllNumber_Activity.
		timeNow = intent.getStringExtra("timeNow");
		timeEnd = intent.getStringExtra("timeEnd");
		cardTypeCode = intent.getStringExtra("cardTypeCode");

		/*
		 * 初始界面
		 */
		adapter = new StatisticsDetailsAdapter(this, statisticsDetailsList,type);
		// The footer is added before setAdapter, which older ListView versions require.
		sortListView.addFooterView(view, null, false);
		sortListView.setAdapter(adapter);
		view.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setText(R.string.table_refreshingText);
		textbar.setVisibility(View.VISIBLE);
		// 访问网络，获取统计明细
		getStatisticsDetailsTask = new HttpGetTask(Flag, id, username,cardTypeCode,timeNow, timeEnd, 
				getStatisticsDetails, this);
		// 访问网络
		getStatisticsDetailsTask.execute();
		/*
		 * 增加listview可滑动结束时通知事件
		 */
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				{
					if (absListView.getLastVisiblePosition() == (absListView
							.getCount() - 1))
					{
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		/*
		 * 单项结果单击事件
		 */
		sortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}
	
	/**
	 * 请求数据结果返回回调函数
	 */
	public void getStatisticsDetailsCallback(Object object) {
		// A null object means the request gave no usable result.
		if (object != null) {
			StatisticUserConsumeInfo consumeInfo = (StatisticUserConsumeInfo) object;
			// Status 2 clears the saved auto-login flag, shows the server message and returns to
			// the landing screen.
			if (consumeInfo.getStatus() == 2) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Landing_Activity.showToast(this, consumeInfo.getMessage(), Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				finish();
			}
			// getConsumeInfo is dereferenced here, so the response must carry a list, even an
			// empty one.
			if(consumeInfo.getConsumeInfo().size()>0){
				statisticsDetailsList.addAll(consumeInfo.getConsumeInfo());	
			}
			// The footer is removed after any non-null response, including an empty one.
			sortListView.removeFooterView(view);
			// The adapter holds statisticsDetailsList itself, so it only needs a notification
			// after addAll.
			adapter.notifyDataSetChanged();
		}else{
			Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_LONG);
		}
	}
	/**
	 * 退出键退出判断
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Cancels the running request before closing.
			getStatisticsDetailsTask.cancel(true);
			this.finish();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 判断手机格式是否正确
	 */
	public static boolean isMobileNO(String mobiles) {

		/*
		 * 第一位为1，第二位为3、5或8，共11位数字
		 */
		String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		// The pattern is compiled on every call.
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		// matches() tests the whole string, so any extra characters before or after the number
		// fail.
		return m.matches();
	}
}
