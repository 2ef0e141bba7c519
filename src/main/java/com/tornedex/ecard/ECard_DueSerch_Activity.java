/*
 * Shows a paged list of members whose e-cards are due, loaded from the server in pages of ITEM_NUM
 * (16) rows with the "DUECARD_SEARCH" flag. upDueCardListViewData builds an HttpGetTask for the
 * current pageNum and hands it the reflected getMemberDataCallback and this activity. The callback
 * appends the rows to SourceDateList, moves pageNum on and reopens the canSend gate. Scrolling to
 * the footer while idle asks for the next page. Tapping a row opens Member_Details_Activity. Reply
 * status 2 drops auto-login and returns to Landing_Activity, and the back button or back key
 * cancels the running task.
 */
package com.tornedex.ecard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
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
import com.tornedex.memberListviewAdapter.DueCardMemberAdapter;
import com.tornedex.usermanage.Member_Details_Activity;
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

/**
 * 本类 电子卡模块，搜索到期电子卡信息
 */
public class ECard_DueSerch_Activity extends Activity {

	private SharedPreferences sp = null;

	/**
	 * Pool shared by every instance. With five core threads and an unbounded LinkedBlockingQueue,
	 * further tasks wait in the queue instead of growing the pool toward 200; idle extra threads
	 * live one second.
	 */
	public static Executor exec = new ThreadPoolExecutor(5, 200, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private String id = null;
	private String username = null;
	private BusinessQueryMemberInfoAck businessQueryResult = null;
	private UserBasicInfo memberBasicInfo;
	private List<MemberCardDetail> memberCardInfo;
	/**
	 * Page size sent with each request; a reply shorter than this is treated as the last page when
	 * setting the footer text.
	 */
	private static final int ITEM_NUM = 16;// 每次搜索条目的数目
	private String SerchFlag = "ALL";
	private String lastArrive = null;
	private int type = -1;
	private int itemNum = ITEM_NUM;
	/**
	 * Page sent with the next request; it rises by one only after a non-empty page arrives.
	 */
	private int pageNum = 0;// 取第1页
	private boolean canSend = true;

	/**
	 * Stays null if the reflective lookup in onCreate fails; it is passed to every HttpGetTask as
	 * the result handler.
	 */
	private Method getAllMemberData = null;

	/**
	 * Backing list shared with the adapter; pages are only ever appended, so row positions match
	 * list indices.
	 */
	private List<BusinessQueryMemberInfo> SourceDateList = new ArrayList<BusinessQueryMemberInfo>();
	private DueCardMemberAdapter adapter;
	private List<String> listCardType = new ArrayList<String>();

	private View view;// 加载更多

	private ListView sortListView;
	private ProgressBar listbar;// 更新提示的progressbar
	private TextView textbar;// 更新提示textView

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_member_duecard_activity);

		try {
			// getMethod sees only public methods, so getMemberDataCallback must stay public and
			// take exactly one Object.
			getAllMemberData = ECard_DueSerch_Activity.class.getMethod("getMemberDataCallback", Object.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		// 获取控件
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		// Login data saved under "userinfo"; id and username go into every request, and type is
		// handed to the adapter.
		type = sp.getInt("type", -1);

		sortListView = (ListView) findViewById(R.id.member_brith_list);

		view = getLayoutInflater().inflate(R.layout.color_progresss, null);
		listbar = (ProgressBar) view.findViewById(R.id.head_progressBar);
		textbar = (TextView) view.findViewById(R.id.head_tipsTextView);

		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Safe to call here because initViews runs upDueCardListViewData before the button
				// can be pressed, so the task field is already set.
				getAllMemberDataTask.cancel(true);
				if (getAllMemberDataTask.isCancelled()) {
					System.out.println("ssssssssssss");
				}
				finish();
			}
		});

		adapter = new DueCardMemberAdapter(this,SourceDateList,type);
		// The footer is added before setAdapter, as older ListView versions require. Passing false
		// keeps it unselectable, so item clicks only ever come from data rows.
		sortListView.addFooterView(view, null, false);
		sortListView.setAdapter(adapter);
		// 第一次加载数据
		upDueCardListViewData();
		// listView加载更多数据
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this holds when the footer is on screen.
					// Example: 16 rows plus the footer gives a count of 17, and the last visible
					// position is 16.
					if (view.getLastVisiblePosition() == (view.getCount() - 1) && canSend) {
						upDueCardListViewData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// No header views are added, so the click position indexes SourceDateList
				// directly.
				memberBasicInfo = SourceDateList.get(position).getUserInfo();
				memberCardInfo = SourceDateList.get(position).getCardInfo();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				if (SourceDateList.get(position).getLastArriveTime() != null) {
					lastArrive = sdf.format(SourceDateList.get(position).getLastArriveTime());
				}

				Intent allMemberIntent = new Intent();
				allMemberIntent.setClass(ECard_DueSerch_Activity.this, Member_Details_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("memberBasicInfo", memberBasicInfo);
				bundle.putSerializable("memberCardInfo", (Serializable) memberCardInfo);
				bundle.putString("remark", SourceDateList.get(position).getRemark());
				bundle.putString("lastArrive", lastArrive);
				allMemberIntent.putExtras(bundle);
				startActivity(allMemberIntent);

			}

		});

	}

	/** 加载下一页电子卡信息 */
	public void upDueCardListViewData() {
		// Set before the request so scroll events cannot start a second load. It is reset to true
		// when a page arrives or the request fails, so scrolling can ask again.
		canSend = false;
		textbar.setText(R.string.table_refreshingText);
		// Shows the footer with the "refreshing" text while the page loads.
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);

		// A fresh task is built for each page, since an AsyncTask can run only once.
		getAllMemberDataTask = new HttpGetTask(flag, id, username, itemNum, pageNum, getAllMemberData, this);
		if (getAllMemberDataTask != null && getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getAllMemberDataTask.cancel(true);
		}
		// Parses the legacy SDK string. Below API 10 the default execute is used; otherwise the
		// task runs on the shared pool.
		if (Integer.valueOf(Build.VERSION.SDK) < 10) {
			getAllMemberDataTask.execute();
		} else {
			getAllMemberDataTask.executeOnExecutor(exec);
		}

	}

	private final String flag = "DUECARD_SEARCH";
	HttpGetTask getAllMemberDataTask;
	/**
	 * Cleared by the back key so that a reply arriving later adds no rows.
	 */
	private Boolean installAdapter = true;

	public void getMemberDataCallback(Object object) {

		// Only the spinner is hidden; the footer text stays as the status line.
		listbar.setVisibility(View.GONE);
		businessQueryResult = null;
		if (object != null) {
			try {
				businessQueryResult = (BusinessQueryMemberInfoAck) object;
				// Status 2 clears auto-login and returns to the login screen.
				if (businessQueryResult.getStatus() == 2) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();
					Toast.makeText(this, businessQueryResult.getMessage(), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Landing_Activity.class);
					startActivity(intent);
					finish();
				}

				if (businessQueryResult.getStatus() == 1) {
					if (installAdapter) {
						List<BusinessQueryMemberInfo> MemberInfo = businessQueryResult.getMemberInfoList();

						if (MemberInfo != null && MemberInfo.size() > 0) {
							for (BusinessQueryMemberInfo memberInfo : MemberInfo) {
								// Null entries in a page are skipped, so fewer rows than received
								// may be added.
								if (memberInfo != null) {
									SourceDateList.add(memberInfo);
								}
							}							
							adapter.notifyDataSetChanged();
							// Example: a 16-row page sets the pull text, while 10 rows sets the
							// no-more-data text; pageNum goes up either way.
							if (MemberInfo.size() < ITEM_NUM) {
								textbar.setText(R.string.tableData_nil_toast);
							} else {
								textbar.setText(R.string.table_pullToRefreshText);
							}
							pageNum++;
							 canSend = true;
						} else {
							 // An empty page turns paging off for good, because only a non-empty
							 // load or a failed request sets canSend back to true.
							 canSend = false;
							textbar.setText(R.string.tableData_nil_toast);
							Landing_Activity.showToast(this, R.string.tableData_nil_toast, Toast.LENGTH_SHORT);
						}
					}
				} else {
					canSend = true;
					Landing_Activity.showToast(this, businessQueryResult.getMessage(), Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
			}
		} else {
			canSend = true;
			textbar.setText(R.string.request_failed_toast);
			Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
		}
	}

	/* 按下返回键关闭页面 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The key is consumed by returning false after finishing; installAdapter is cleared so
			// a late reply is ignored.
			getAllMemberDataTask.cancel(true);
			installAdapter = false;
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
