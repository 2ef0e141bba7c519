/*
 * Pages through the people who joined one business activity and shows them in a list. The activity
 * comes from the launching Intent. Each page is fetched over HTTP and its users are appended to
 * the list behind the adapter. A non-selectable footer shows a spinner and a status tip. canSend
 * lets only one request run at a time, and pageNum holds the next page to ask for.
 * onActivityResult clears the rows and starts again from page 0. A response with status 2 clears
 * the saved auto-login flag and sends the user to the landing screen.
 */
package com.tornedex.mysetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.BusinessActivityInfo;
import com.tornedex.entity.GetActivityJoinUserInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.JoinActivityUserAdapter;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MyDialogProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * InflateParams is suppressed because the list footer is inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class Query_Joiner_Activity_Activity extends Activity implements OnClickListener{
	
	// 每页加载项目数
	private static final int ITEM_NUM = 16;
	// 会员搜索关键字
	public static String inputContent = null;
	
	// 保存用户信息
	SharedPreferences sp = null;
	private String id=null,username=null;
	private UserBasicInfo memberBasicInfo;
	private String name = null,sex=null,addr=null,identityId=null,brithday=null,mobile=null;
	private String cardType = null;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	// 查询之前的搜索关键字保存，默认无
	private String queryType = null;
	private String SerchFlag = "ALL";
	private int itemNum = 16;
	/**
	 * Zero-based page index sent as pageNo. It only advances after a successful non-empty page,
	 * and onActivityResult resets it to 0.
	 */
	private int pageNum = 0;
	private String lastArrive = null;
	// 进度对话框
	private Dialog dialogprogress = null;
	// ListView对象
	private ListView sortListView;
	private TextView textbar;
	private ProgressBar listbar;
	private View view;
	/**
	 * Static, so every instance of this activity shares it. It is false while a request is pending
	 * or after an empty page, and scroll-triggered loads are skipped while it is false.
	 */
	private static Boolean canSend = true; 
	/**
	 * Cleared on touch down and set on touch up over the list; only onClick reads it.
	 */
	private static Boolean canSerch = true;
	
	// 数据适配器
	private List<UserBasicInfo> SourceDateList = new ArrayList<UserBasicInfo>();
	private List<MemberCardDetail> memberCardInfo;
	private List<String> listCardType = new ArrayList<String>();
	/**
	 * The adapter wraps SourceDateList itself, so rows change by mutating that list and calling
	 * notifyDataSetChanged. The field must not be given a new list.
	 */
	private JoinActivityUserAdapter adapter = new JoinActivityUserAdapter(this, SourceDateList);
	// 用于保存从主Activity传递的参数
	private BusinessActivityInfo activityInfo = null;
	// 获取活动参与人信息
	private GetActivityJoinUserInfoAck activityJoinUserInfoAck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_joiner_activity_activity);
		// 初始界面
		initViews();
		
	}
	/**
	 * 初始界面
	 */
	private void initViews(){
		// 获取本地用户登录信息
		sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		// 返回前一界面
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Query_Joiner_Activity_Activity.this.finish();	
			}
		});

		// 获取ListView对象
		sortListView = (ListView) findViewById(R.id.lvListview);
		view=this.getLayoutInflater().inflate(R.layout.color_progresss, null);
		listbar = (ProgressBar) view.findViewById(R.id.head_progressBar);
		textbar = (TextView) view.findViewById(R.id.head_tipsTextView);
		// 接收传递的参数activityInfo数据
		activityInfo = (BusinessActivityInfo) getIntent().getSerializableExtra(
				"activityInfo");
		/*
		 * 等待对话获取数据条框
		 */
		dialogprogress = new MyDialogProgress(Query_Joiner_Activity_Activity.this, R.style.MyDialog);
		dialogprogress.setCancelable(false);// 不可以取消
		
		/**
		 * 初始界面，上拉加载更多
		 */
		
		sortListView.addFooterView(view, null, false);
		// The footer is added before the adapter is set, which older ListView versions require.
		sortListView.setAdapter(adapter);
		// Loads the first page at once. activityInfo must have arrived in the Intent, because
		// upListViewData dereferences it.
		upListViewData();
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{
					// getCount includes the footer. With 16 rows the count is 17, so a load fires
					// only when position 16, the footer, is visible as a touch scroll begins and
					// no request is pending.
					if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1) && canSend)
					{
						upListViewData();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		sortListView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					canSerch = false;
					break;
				case MotionEvent.ACTION_UP:
					canSerch = true;
					break;
				default:
					break;
				}
				// Returning false leaves the touch to the ListView, so scrolling and clicks still
				// work.
				return false;
			}
		});
	}
	/**
	 * 等待获取返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned result, whatever its codes, triggers a full reload. The list is disabled
		// and emptied, pageNum goes back to 0, and page 0 is fetched again.
		view.setVisibility(View.GONE);
		sortListView.setEnabled(false);
		textbar.setText(R.string.table_refreshingText);
		// 清除适配器，更新
		SourceDateList.clear();
		adapter.notifyDataSetChanged();
		pageNum = 0;
		upListViewData();
		
	}
	/**
	 * 刷新列表，由于上拉到最底部结束执行
	 */
	public void upListViewData() {
		// Marks a request as in flight so scroll events cannot send a duplicate.
		canSend = false;
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setText(R.string.table_refreshingText);
		RequestParams params = new RequestParams();
		params.put("activityId", activityInfo.getActivityId());
		params.put("type", activityInfo.getType());
		params.put("itemNum", ITEM_NUM);
		// After two successful pages pageNum is 2, so this asks for the third page.
		params.put("pageNo", pageNum);
		
		HttpUtil.get("http://app.backend.example/business/GetBusinessActivityJoinUserInfo?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				// Decodes the body with the platform default charset.
				String responseString = new String(responseBody);
				// 接收解析返回数据
				activityJoinUserInfoAck = JsonOperate.readValue(
						responseString, GetActivityJoinUserInfoAck.class);
				// 判断不为空,才获取数据
				if(null!=activityJoinUserInfoAck){
					// Re-enables the list, which onActivityResult disables during a reload.
					sortListView.setEnabled(true);
					listbar.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
					if (activityJoinUserInfoAck.getStatus() == 2) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("auto", false);
						editor.commit();
						// 弹出String字符类型
						Toast.makeText(getApplicationContext(), activityJoinUserInfoAck.getMessage(), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), Landing_Activity.class);
						startActivity(intent);
						finish();
					}
					// 如果请求成功
					if (activityJoinUserInfoAck.getStatus() == 1) {
						// 接收返回的数据
						List<UserBasicInfo> userbasicInfo = activityJoinUserInfoAck.getUserInfo();
						// Page 0 replaces the rows rather than adding to them, so a reload cannot
						// duplicate entries.
						if (pageNum < 1) {
							SourceDateList.clear();
						}
						if (userbasicInfo != null && userbasicInfo.size() > 0) {
							for (UserBasicInfo joiner : userbasicInfo) {
								SourceDateList.add(joiner);
							}
							// A short page means the server has no more rows. For example, 10 rows
							// (less than 16) shows the no-data tip. canSend still returns to true,
							// so the next scroll asks for the following page, gets it empty, and
							// then stops loading.
							if (userbasicInfo.size() < ITEM_NUM) {
			                    textbar.setText(R.string.tableData_nil_toast);
							} else {
			                    textbar.setText(R.string.table_pullToRefreshText);
							}
							adapter.notifyDataSetChanged();
							// The only place the page index advances, so failed or empty responses
							// retry the same page.
							pageNum++;
							canSend = true;
						} else {
							// An empty page stops further scroll loads until a reload through
							// onActivityResult.
							canSend = false;
							view.setVisibility(View.GONE);
							listbar.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
							textbar.setText(R.string.tableData_nil_toast);
						}
					} else
					{
						// Any status other than 1 keeps pageNum and re-allows loading, so the next
						// scroll retries the same page.
						canSend = true;
						textbar.setText(R.string.request_failed_toast);
						Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
					}
				}
				else {
					// An unparseable body is routed into the failure path with a null Throwable.
					onFailure(statusCode, headers, responseBody, null);
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Restores loading and the list without touching pageNum, so a retry requests the
				// same page.
				canSend = true;
				sortListView.setEnabled(true);
				listbar.setVisibility(View.GONE);
				textbar.setText(R.string.request_failed_toast);
				Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
			}
		});	
	}

	@Override
	public void onClick(View v) {
		// Ignores a second tap that arrives too quickly after the first.
		if (ButtonBanContinuous.isFastDoubleClick())
		{
			return;
		}
		if (canSerch)
		{
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			// Back closes the screen.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
