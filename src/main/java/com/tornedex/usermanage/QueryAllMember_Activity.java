/*
 * Lists members page by page from a server and lets the user search them by mobile number, card
 * type or name. Each query fills the request fields and starts an HttpGetTask, passing a
 * reflection handle to getMemberDataCallback and this activity. The callback appends rows to
 * SourceDateList, which backs the adapter, and updates the footer view that shows progress or
 * status text. SerchFlag records which query is active, so scrolling to the footer asks for the
 * next page of that same query. The flags canSend and canSerch gate further page loads and
 * searches.
 */
package com.tornedex.usermanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.constant.BusinessCardType;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.AllMemberAdapter;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.MyDialogProgress;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryAllMember_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * Read in initViews for the login fields; the callback clears its "auto" entry when the server
	 * answers with status 2.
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
	private ListView sortListView;
	private View view;
	private TextView textbar;
	private ProgressBar listbar;
	private Button serch = null;
	/**
	 * One of "ALL", "CARDTYPE", "MOBILE" or "NAME". The scroll listener uses it to decide what
	 * reaching the footer does.
	 */
	private String SerchFlag = "ALL";
	private HttpGetTask getAllMemberDataTask;
	/**
	 * Static, so it outlives a single instance; onCreate resets it to null.
	 */
	public static String inputContent = null;
	/**
	 * Page size sent with every request. The callback treats a page with fewer than ITEM_NUM rows
	 * as the last one.
	 */
	private int itemNum = ITEM_NUM;
	/**
	 * Zero-based page index sent with each request. The callback increments it after each
	 * non-empty page, and while it is below 1 the next result replaces the list instead of
	 * extending it.
	 */
	private int pageNum = 0;
	/**
	 * False while a request is in flight or after an empty page, and true again after a non-empty
	 * page or a failure. The scroll listener loads more only while it is true. Being static, it is
	 * shared by every instance of this activity.
	 */
	private static Boolean canSend = true;
	/**
	 * False between ACTION_DOWN and ACTION_UP on the list, so onClick ignores the search button
	 * while a finger is on the list.
	 */
	private static Boolean canSerch = true;
	private AllMemberAdapter adapter;
	private BusinessQueryMemberInfoAck businessQueryResult = null;
	private Dialog dialogprogress = null;
	/**
	 * Looked up in onCreate and passed to every HttpGetTask together with this activity. getMethod
	 * finds only public methods, so getMemberDataCallback must stay public and keep its single
	 * Object parameter.
	 */
	private Method getAllMemberData = null;
	private int type = -1;
	private EditText editSerch;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	/**
	 * Backs the adapter. Because the footer sits after all rows, a clicked list position is also
	 * the index into this list.
	 */
	private List<BusinessQueryMemberInfo> SourceDateList = new ArrayList<BusinessQueryMemberInfo>();
	private List<String> listCardType = new ArrayList<String>();
	/**
	 * Set to false when the user leaves, so a late callback no longer adds rows.
	 */
	private Boolean installAdapter = true;
	private UserBasicInfo memberBasicInfo;
	private List<MemberCardDetail> memberCardInfo;
	private static final int ITEM_NUM = 16;
	private String lastArrive = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_allmember_activity);
		inputContent = null;
		try {
			// This lookup must run before initViews, because initViews already starts the first
			// request, which needs this handle.
			getAllMemberData = QueryAllMember_Activity.class.getMethod(
					"getMemberDataCallback", Object.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		initViews();
	}

	private void initViews() {
		// The login values are read before anything else because every request and the adapter use
		// them.
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		type = sp.getInt("type", -1);

		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getAllMemberDataTask is never null here, since upListViewData below creates it
				// during initViews.
				getAllMemberDataTask.cancel(true);
				installAdapter = false;
				finish();
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		// The footer holds the progress bar and the status text that every query and the callback
		// update.
		view = getLayoutInflater().inflate(R.layout.color_progresss, null);
		listbar = (ProgressBar) view.findViewById(R.id.head_progressBar);
		textbar = (TextView) view.findViewById(R.id.head_tipsTextView);
		serch = (Button) findViewById(R.id.qurey_allmember_serch);
		editSerch = (EditText) findViewById(R.id.filter_edit);
		dialogprogress = new MyDialogProgress(this,
				R.style.MyDialog);
		dialogprogress.setCancelable(false);
		serch.setOnClickListener(this);
		// 设置脚布局
		sortListView.addFooterView(view, null, false);
		adapter = new AllMemberAdapter(this, SourceDateList, type);
		sortListView.setAdapter(adapter);
		upListViewData();
		sortListView
				.setOnScrollListener(new ListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Search is disabled while the finger drags the list and enabled again when
						// the list stops.
						if (scrollState == SCROLL_STATE_IDLE) {
							serch.setEnabled(true);
						}
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							serch.setEnabled(false);
							// The count includes the footer, so this is true when the footer is
							// the last visible row, meaning the user has dragged to the end of the
							// list.
							if (view.getLastVisiblePosition() == view
									.getCount() - 1) {

								if (canSend) {
									serch.setEnabled(false);
									if (SerchFlag.equals("ALL")) {
										// Continues the "all" query at the current pageNum without
										// clearing the list, so the new page is appended.
										upListViewData();
									}
									if (SerchFlag.equals("CARDTYPE")) {
										// Reuses the cardType field, which still holds the code
										// from the last card-type search.
										upCardTypeListViewData(cardType);
									}
									if (SerchFlag.equals("MOBILE")) {
										// This hides the footer because results found by mobile
										// number do not page.
										QueryAllMember_Activity.this.view.setVisibility(View.GONE);
									}
									if (SerchFlag.equals("NAME")) {
										QueryAllMember_Activity.this.view.setVisibility(View.GONE);
										textbar.setText(R.string.tableData_nil_toast);
										canSend = true;
										serch.setEnabled(true);
									}
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
		sortListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 按下
					canSerch = false;
					break;

				case MotionEvent.ACTION_UP:
					// 抬起
					canSerch = true;
					break;

				default:
					break;
				}

				return false;
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The selected row's user info and card list are passed to the details screen in a
				// Bundle, so both types must be Serializable.
				memberBasicInfo = SourceDateList.get(position).getUserInfo();
				memberCardInfo = SourceDateList.get(position).getCardInfo();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Reset on every click so that a member with no arrival time passes null instead
				// of the previous member's date.
				lastArrive = null;
				if (SourceDateList.get(position).getLastArriveTime() != null) {
					lastArrive = sdf.format(SourceDateList.get(position)
							.getLastArriveTime());
				}
				Intent allMemberIntent = new Intent();
				allMemberIntent.setClass(QueryAllMember_Activity.this,
						Member_Details_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("memberBasicInfo", memberBasicInfo);
				bundle.putSerializable("memberCardInfo",
						(Serializable) memberCardInfo);
				bundle.putString("remark", SourceDateList.get(position)
						.getRemark());
				bundle.putString("lastArrive", lastArrive);
				allMemberIntent.putExtras(bundle);
				// Request code 0. onActivityResult below does nothing, so nothing the details
				// screen returns changes this list.
				startActivityForResult(allMemberIntent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	// 获取所有数据并刷新列表
	public void upListViewData() {
		// Fetches the next page of the unfiltered list. Unlike getAllListViewData, it keeps
		// pageNum and the existing rows.
		canSend = false;
		textbar.setText(R.string.table_refreshingText);
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(TextView.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setText(R.string.table_refreshingText);
		queryType = "all";
		name = "";
		mobile = "";
		cardType = "";
		// A still-running request is cancelled, so that only the newest request is left running.
		if (getAllMemberDataTask != null
				&& getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getAllMemberDataTask.cancel(true);
		}
		getAllMemberDataTask = new HttpGetTask(id, username, queryType, name,
				mobile, cardType, itemNum, pageNum, getAllMemberData,
				QueryAllMember_Activity.this);
		getAllMemberDataTask.execute();
	}

	// 获取相同卡类型数据并刷新列表
	public void upCardTypeListViewData(String _cardtype) {
		// Next page of the current card-type query. Unlike the other loaders, it does not cancel a
		// running task.
		textbar.setText(R.string.table_refreshingText);
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(TextView.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		queryType = "cardtype";
		name = "";
		mobile = "";
		cardType = _cardtype;
		getAllMemberDataTask = new HttpGetTask(id, username,
				queryType, name, mobile, cardType, itemNum, pageNum,
				getAllMemberData, QueryAllMember_Activity.this);

		getAllMemberDataTask.execute();
		canSend = false;

	}

	/**
	 * Starts a fresh unfiltered load: it clears the rows and resets pageNum to 0, so the callback
	 * replaces the list.
	 */
	public void getAllListViewData() {
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(TextView.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		SerchFlag = "ALL";
		SourceDateList.clear();
		pageNum = 0;
		queryType = "all";
		name = "";
		mobile = "";
		cardType = "";
		if (getAllMemberDataTask != null
				&& getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getAllMemberDataTask.cancel(true);
		}
		getAllMemberDataTask = new HttpGetTask(id, username, queryType, name,
				mobile, cardType, itemNum, pageNum, getAllMemberData,
				QueryAllMember_Activity.this);
		getAllMemberDataTask.execute();
		canSend = false;
	}

	// 获取相同姓名数据并刷新列表
	public void getNameListViewData(String _name) {
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(TextView.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setText(R.string.table_refreshingText);

		SourceDateList.clear();
		SerchFlag = "NAME";
		pageNum = 0;
		queryType = "name";
		name = _name;
		mobile = "";
		cardType = "";
		if (getAllMemberDataTask != null
				&& getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING) {

			getAllMemberDataTask.cancel(true);
		}
		getAllMemberDataTask = new HttpGetTask(id, username, queryType, name,
				mobile, cardType, itemNum, pageNum, getAllMemberData,
				QueryAllMember_Activity.this);
		getAllMemberDataTask.execute();
		canSend = false;

	}

	// 获取相同手机号码数据并刷新列表
	public void getMobileListViewData(String _mobile) {
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(TextView.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setText(R.string.table_refreshingText);
		SourceDateList.clear();
		SerchFlag = "MOBILE";
		pageNum = 0;
		queryType = "mobile";
		name = "";
		mobile = _mobile;
		cardType = "";
		if (getAllMemberDataTask != null
				&& getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getAllMemberDataTask.cancel(true);
		}
		getAllMemberDataTask = new HttpGetTask(id, username, queryType, name,
				mobile, cardType, itemNum, pageNum, getAllMemberData,
				QueryAllMember_Activity.this);
		getAllMemberDataTask.execute();
		canSend = false;

	}

	// 获取相同卡类型数据并刷新列表
	public void getCardTypeListViewData(String _cardtype) {
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(TextView.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setText(R.string.table_refreshingText);
		SourceDateList.clear();
		pageNum = 0;
		SerchFlag = "CARDTYPE";
		queryType = "cardtype";
		name = "";
		mobile = "";
		cardType = _cardtype;
		if (getAllMemberDataTask != null
				&& getAllMemberDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getAllMemberDataTask.cancel(true);
		}
		getAllMemberDataTask = new HttpGetTask(id, username,
				queryType, name, mobile, cardType, itemNum, pageNum,
				getAllMemberData, QueryAllMember_Activity.this);
		getAllMemberDataTask.execute();
		canSend = false;

	}

	// 会员数据异步加载回调
	public void getMemberDataCallback(Object object) {
		// Re-enables the search button and the list, which onClick disables while a search runs.
		serch.setEnabled(true);
		sortListView.setEnabled(true);
		dialogprogress.cancel();
		listbar.setVisibility(View.GONE);
		businessQueryResult = null;
		view.setVisibility(TextView.VISIBLE);
		if (object != null) {
			try {
				businessQueryResult = (BusinessQueryMemberInfoAck) object;
				// Status 2 clears the auto flag, shows the server message and returns to the
				// landing screen. Because 2 is not 1, the failure branch below also runs.
				if (businessQueryResult.getStatus() == 2) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();
					Toast.makeText(this, businessQueryResult.getMessage(),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							Landing_Activity.class);
					startActivity(intent);
					finish();
				}

				if (businessQueryResult.getStatus() == 1) {

					if (installAdapter) {

						List<BusinessQueryMemberInfo> MemberInfo = businessQueryResult
								.getMemberInfoList();

						// On page 0 the result replaces the list. Example: a first page of 16 rows
						// sets the pull-to-refresh text and moves pageNum from 0 to 1. A later
						// page of 10 rows shows the no-more-data text, but canSend stays true.
						if (pageNum < 1) {
							SourceDateList.clear();
						}

						if (MemberInfo != null && MemberInfo.size() > 0) {
							for (BusinessQueryMemberInfo member : MemberInfo) {
								SourceDateList.add(member);
							}

							if (MemberInfo.size() < ITEM_NUM) {
								textbar.setText(R.string.tableData_nil_toast);
							} else {
								textbar.setText(R.string.table_pullToRefreshText);
							}
							adapter.notifyDataSetChanged();
							pageNum++;
							canSend = true;
						} else {
							canSend = false;
							view.setVisibility(View.GONE);
							listbar.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
							textbar.setText(R.string.tableData_nil_toast);
						}
					}

				} else {
					// After a failure canSend is set back to true, so the next drag to the footer
					// tries the request again.
					canSend = true;
					textbar.setText(R.string.request_failed_toast);
					Landing_Activity.showToast(this,
							R.string.request_failed_toast, Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {

			}
		} else {
			canSend = true;
			textbar.setText(R.string.request_failed_toast);
			Landing_Activity.showToast(this, R.string.request_failed_toast,
					Toast.LENGTH_SHORT);
		}

	}

	public void onClick(View v) {
		// Ignores rapid repeat taps, as judged by ButtonBanContinuous.
		if (!ButtonBanContinuous.isFastDoubleClick()) {
			if (canSerch) { 
				if (v == serch) {
					sortListView.setEnabled(false);
					serch.setEnabled(false);
					view.setVisibility(View.GONE);
					// Rows are cleared at once, and the list and button stay disabled until the
					// callback re-enables them.
					SourceDateList.clear(); 
					adapter.notifyDataSetChanged();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// The footer belongs to this window, so its token is enough to hide the
					// keyboard.
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					try {
						inputContent = editSerch.getText().toString();
						if (inputContent != null && inputContent.length() > 0) {

							// Checks run in order: mobile number, then card-type name, then name.
							// Example: "12345678901" is 11 digits starting with 1, so it runs a
							// mobile search. "1234567890" has only 10 digits, so it falls through
							// to the card-type lookup and then to a name search.
							if (inputContent != null
									&& QueryAllMember_Activity
											.isMobileNO(inputContent)) {
								getMobileListViewData(inputContent);
							} else if (inputContent != null
									&& !BusinessCardType.getCardTypeCodeOnName(
											inputContent).equals("")) {
								getCardTypeListViewData(BusinessCardType
										.getCardTypeCodeOnName(inputContent));
							} else if (inputContent != null) {
								getNameListViewData(inputContent);
							}
						} else {
							// An empty box reloads the whole list from page 0.
							getAllListViewData();
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}
			}
		}

	}

	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		 
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Cancels the load and blocks the callback from adding rows, the same as the on-screen
			// back button. Other keys go to the default handling.
			getAllMemberDataTask.cancel(true);
			installAdapter = false;
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * 验证手机号码的正确性
	 * 
	 * @param mobiles
	 * @return 验证通过返回true
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches() requires the whole string, so only exactly 11 digits with a leading 1 pass.
		// Spaces or a country prefix make the check fail.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 验证身份证号码的正确性
	 * 
	 * @param Idcard
	 * @return 验证通过返回true
	 */
	public static boolean isIdcard(String Idcard) {

		// Accepts 15 or 18 characters: 14 or 17 digits followed by one final digit or letter.
		Pattern idNumPattern = Pattern
				.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
		/**
		 * 判断输入的身份证号码
		 */
		Matcher idNumMatcher = idNumPattern.matcher(Idcard);

		return idNumMatcher.matches();
	}

}
