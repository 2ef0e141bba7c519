/*
 * Shows how many times each card type was issued within a time range passed in the Intent.
 * onCreate sends one request through HttpGetTask with the STATISTICS flag, the saved login and the
 * range. It also passes getStatisticsCallback, looked up by reflection, together with this
 * activity. The callback fills three parallel lists from the result and turns them into grid
 * cells. It also shows the number of types and the summed count. Tapping a cell whose count is at
 * least 1 opens the details screen for that card type and range.
 */
package com.tornedex.statistics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.StatisticCardInfo;
import com.tornedex.entity.StatisticCardItem;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.MyDialogProgress;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Statistics_AllNumber_Activity extends Activity {
	
	private GridView _gridView1;
	private TextView textAllnumberType,textAllnumberTimes;
	HttpGetTask getStatisticsTask;
	/**
	 * Found with getMethod, which only finds public methods with this exact name and one Object
	 * parameter, so the callback's signature must stay that way.
	 */
	private Method getStatisticsInfo = null;
	private Dialog dialogprogress = null;
	private String id,username,timeNow=null,timeEnd=null,Flag="STATISTICS";
	
	// 用于获取Intent传递的消息
	private Intent intent = null;
	// 保存用户信息
	private SharedPreferences sp = null;
	/**
	 * This list and the two below are parallel: index i in each describes the same card type,
	 * because the callback appends to all three in the same loop.
	 */
	private List<String> listCardType = new ArrayList<String>(); // 卡种（会员卡、次卡）
	private List<String> listCardTypeCode = new ArrayList<String>(); // 卡种唯一识别号
	private List<String> listCardTypeTmes = new ArrayList<String>(); // 卡种的办理次数统计

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_allnumber_activity);

		_gridView1=(GridView)findViewById(R.id.gridView1);
		textAllnumberType = (TextView) findViewById(R.id.textAllnumberType);
		textAllnumberTimes = (TextView) findViewById(R.id.textAllnumberTimes);
		// 等待对话获取数据条框
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		dialogprogress.setCancelable(false);// 不可以取消
		
		// 返回前一界面
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the pending request before closing the screen.
				getStatisticsTask.cancel(true);
				finish();	
			}
		});

		// 获取本地用户登录信息
		sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		
		intent = this.getIntent();
		// 接收Intent传递过来的数据
		timeNow = intent.getStringExtra("timeNow");
		timeEnd = intent.getStringExtra("timeEnd");
		try {
			// The dialog is shown before the request and cannot be cancelled. The callback closes
			// it first thing.
			dialogprogress.show();
			// 提取符合要求的方法：回调函数
			getStatisticsInfo = Statistics_AllNumber_Activity.class
					.getMethod("getStatisticsCallback", Object.class);

			//访问网络，提取方法getStatisticsInfo
			getStatisticsTask = new HttpGetTask(Flag, id, username, timeNow, timeEnd,
					getStatisticsInfo, this);
			getStatisticsTask.execute();
		} catch (Exception e) {
		}
	}
	/**
	 * 请求数据结果返回回调函数
	 */
	public void getStatisticsCallback(Object object) {
		// Closed before any branch, so the dialog goes away for both failure and success.
		dialogprogress.cancel();
		if (object != null) {
			StatisticCardInfo cardInfo = (StatisticCardInfo) object;
			List<StatisticCardItem> cardItem = cardInfo.getInfo();
			
			// Status 2 clears the saved auto-login flag, shows the server message and goes to the
			// landing screen.
			if (cardInfo.getStatus() == 2) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				// 弹出String字符类型
				Toast.makeText(this, cardInfo.getMessage(), Toast.LENGTH_SHORT).show();
				// 重新跳转
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				finish();
			}
			for(StatisticCardItem statisticCardItem:cardItem){
				listCardType.add(statisticCardItem.getCardTypeName());
				listCardTypeTmes.add(String.valueOf(statisticCardItem.getNum()));
				listCardTypeCode.add(statisticCardItem.getCardTypeCode());
			}
			ArrayList<HashMap<String, Object>> lst = new ArrayList<HashMap<String, Object>>();//列表 
			// Running total of the per-type counts. Counts "3" and "5" give num 8, which is shown
			// as the total.
			int num=0;
			//生成多条数据  

			for (int i = 0; i < listCardType.size(); i++) {  
				HashMap<String, Object> map = new HashMap<String, Object>();  
				map.put("itemImage", R.drawable.image_statistics_pressed);
				map.put("itemText", listCardType.get(i));
				// The count is stored as the string built from getNum. The click listener parses
				// it back with Integer.valueOf.
				map.put("gridviewText", listCardTypeTmes.get(i));
				// Not displayed, but kept in the map so a click can pass it to the details screen.
				map.put("cardTypeCode", listCardTypeCode.get(i));
				num+=Integer.valueOf(listCardTypeTmes.get(i)); //增加办卡/续卡总次数
				lst.add(map);  			 
			}
			// Number of card types returned.
			textAllnumberType.setText(String.valueOf(listCardType.size())); // 设置办卡/续卡种类数量
			textAllnumberTimes.setText(String.valueOf(num));  // 设置办卡/续卡总次数
			// 生成适配器，数组===>ItemText(显示的内容) 
			SimpleAdapter adpter = new SimpleAdapter(this,lst,R.layout.layout_gridview_item,  
					new String[] { "itemImage","gridviewText","itemText" },
					new int[] { R.id.imageView_ItemImage ,R.id.gridtext,R.id.textView_ItemText}
			);  
			// Keys map in order to view ids: the image, the count text and the type name.
			_gridView1.setAdapter(adpter);  
			_gridView1.setOnItemClickListener(new gridView1OnClickListener());
		}else{
			Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
		}
	}
	/**
	 * 退出键退出判断
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the request before finishing, so the callback is not delivered to a closed
		// screen.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			getStatisticsTask.cancel(true);
			this.finish();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * An inner, non-static class, so it can read _gridView1, timeNow and timeEnd of the enclosing
	 * activity.
	 */
	class gridView1OnClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// getItem returns the HashMap that was built for this cell.
			Object obj = _gridView1.getAdapter().getItem(position);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) obj; 
			int times = Integer.valueOf(map.get("gridviewText").toString()); //统计该卡种办理总次数
			// Types with a count of 0 do not open the details screen.
			if(times>=1){
				String cardTypeCode = (String) map.get("cardTypeCode");
				Intent intent = new Intent();
				intent.setClass(Statistics_AllNumber_Activity.this,Statistics_Details_Activity.class);
				intent.putExtra("timeNow", timeNow);
				intent.putExtra("timeEnd", timeEnd);
				// These extra names match what Statistics_Details_Activity reads.
				intent.putExtra("cardTypeCode", cardTypeCode);
				startActivity(intent);
			}
		}
	}
}
