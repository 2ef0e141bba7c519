/*
 * Shows the staff of the user's business as a list that loads one page at a time, and lets the
 * user delete or reset a staff entry by swiping a row. The first query is sent from onCreate using
 * the ID, user name and role type stored in the "userinfo" preferences. Each later page is
 * requested when the list stops scrolling with its last row in view. Every request goes through
 * HttpGetTask, which is given a reflected Method naming a public callback on this activity:
 * onResultOpInfo appends each page, and onDeleteCallBack reports delete or reset results. A reply
 * with status 2 turns off the saved auto flag and sends the user to the landing screen.
 */
package com.tornedex.mysetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask.Status;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessStaff;
import com.tornedex.entity.GetBusinessStaffInfoAck;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.QueryOpAdapter;
import com.tornedex.tab.TabIndex_Activity;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.swipeDeleteListView;
import com.tornedex.util.swipeDeleteListView.DelButtonClickListener;
import com.tornedex.util.swipeDeleteListView.ResetButtonClickListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询运营方界面
 *
 */
public class QueryManager_Activity extends Activity {
	private swipeDeleteListView listViewOp;
	private TextView textbar;
	private ProgressBar listbar;
	private ImageView imageAdd;
	private View view;
	private SharedPreferences sp = null;
	private Dialog dialogprogress = null;
	/**
	 * Gates paging so that only one query is outstanding at a time. It is set false before each
	 * query and set true again only after a reply that carries staff data. Because it is static,
	 * its value outlives one instance of the activity, so init clears it again before the first
	 * request.
	 */
	private static Boolean canSend = true;
	private int itemNum = 10;
	/**
	 * Page index sent with each query, together with itemNum as the page size. It starts at 0 and
	 * is advanced only by a successful reply, so after two full pages of 10 rows the next scroll
	 * request asks for page 2.
	 */
	private int pageNum = 0;
	private AlertDialog.Builder builder;
	private Dialog dialog;
	private String id;
	private String username;
	/**
	 * Role level of the signed-in user, or -1 when no value is stored. A row may be deleted or
	 * reset only when its own type is strictly greater than this one; for example, a user of type
	 * 1 may act on type 2 rows but not on type 1 rows.
	 */
	private int type;
	/**
	 * Flag, FlagDelete and FlagReset are passed as the first HttpGetTask argument and choose
	 * which request the task sends: query, delete or reset.
	 */
	private final String Flag = "QUERY_OP";
	private final String FlagDelete = "DELETE_OP";
	private final String FlagReset = "RESET_OP";
	// 获取场所运营方方法
	private Method getOpInfo = null;
	/**
	 * Both this and resetListview resolve to onDeleteCallBack, so delete and reset replies are
	 * shown the same way.
	 */
	private Method deleteListview = null;
	private Method resetListview = null;
	/**
	 * Holds at most one entry, because each reply clears it before adding the business name.
	 * liststaffInfo, by contrast, grows across pages; both list objects are handed to
	 * QueryOpAdapter, and each change is followed by notifyDataSetChanged.
	 */
	private List<String> listBusinessName = new ArrayList<String>();
	private List<BusinessStaff> liststaffInfo = new ArrayList<BusinessStaff>();
	private QueryOpAdapter opAdapter = null;
	private HttpGetTask getOpInfoTask = null;
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting_query_op_activity);
		// Swiping stays off until onResultOpInfo has loaded a non-empty page.
		swipeDeleteListView.swipe = false;
		init();		
	}

	private void init() {
		imageAdd = (ImageView) findViewById(R.id.imageAdd);
		listViewOp = (swipeDeleteListView) findViewById(R.id.listAddOp);
		listViewOp.setDivider(null);
		view = getLayoutInflater().inflate(R.layout.color_progresss, null);
		listbar = (ProgressBar) view.findViewById(R.id.head_progressBar);
		textbar = (TextView) view.findViewById(R.id.head_tipsTextView);
		// 获取用户信息
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		type = sp.getInt("type", -1);
		opAdapter = new QueryOpAdapter(this, liststaffInfo,
				listBusinessName);
		// 初始化进度等待框
		dialogprogress = new MyDialogProgress(QueryManager_Activity.this,
				R.style.MyDialog);
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the page query before going back to the tab screen; the "mysetting"
				// extra records that the user came from this screen.
				getOpInfoTask.cancel(true);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), TabIndex_Activity.class);
				intent.putExtra("mysetting", "QueryOP");
				startActivity(intent);
				finish();
			}
		});
		listViewOp.setAdapter(opAdapter);
		listViewOp.setDelButtonClickListener(new DelButtonClickListener() {

			@Override
			public void clickHappend(final int position) {
				LayoutInflater inflater = getLayoutInflater(); // 装载布局文件
				View layout = inflater.inflate(R.layout.dialog_choose_yn,
						(ViewGroup) findViewById(R.id.dialog_choose_yn1));
				builder = new AlertDialog.Builder(QueryManager_Activity.this)
						.setTitle(R.string.dialog_hint)
						.setMessage(R.string.delete_oprator_toast)
						.setView(layout);
				dialog = builder.show();
				dialog.setCanceledOnTouchOutside(true);
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				Button no = (Button) layout.findViewById(R.id.btnCancel);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The progress dialog is shown before the checks. Each rejecting branch
						// cancels it itself, while the delete branch leaves that to
						// onDeleteCallBack.
						dialogprogress.show();
						// Users may not delete their own account; the check compares against the
						// name read from preferences.
						if (username.equals(liststaffInfo.get(position)
								.getUserName())) {
							Landing_Activity.showToast(
									QueryManager_Activity.this,
									R.string.cannot_delete_toast,Toast.LENGTH_LONG);
							dialogprogress.cancel();
							dialog.dismiss();
						} else if (liststaffInfo.get(position)
								.getType() > type) {
							try {
								// The callback is looked up by name, so onDeleteCallBack must stay
								// public with a single Object parameter. If the lookup throws, the
								// catch swallows it and no request is sent.
								deleteListview = QueryManager_Activity.class.getMethod(
								"onDeleteCallBack", Object.class);
								HttpGetTask getDeleteTask = new HttpGetTask(FlagDelete, id,
										username, liststaffInfo.get(position).getUserName(),
										deleteListview,
										QueryManager_Activity.this);
								if (getDeleteTask != null
										&& getDeleteTask.getStatus() == Status.RUNNING) {
									getDeleteTask.cancel(true);
								}
								getDeleteTask.execute();
							} catch (Exception e) {

							}
							dialog.dismiss();
							// The row is removed from the adapter right after the request starts,
							// without waiting for the reply, and the rows below it move up one
							// position. The reply only decides which result dialog is shown.
							opAdapter.remove(opAdapter.getItem(position));
							opAdapter.notifyDataSetChanged();
						} else {
							Landing_Activity.showToast(
									QueryManager_Activity.this,
									R.string.no_permission_toast,Toast.LENGTH_LONG);
							dialogprogress.cancel();
							dialog.dismiss();
						}
					}
				});
				no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		
		listViewOp.setResetButtonClickListener(new ResetButtonClickListener() {
			@Override
			public void clickHappend(final int position) {
				LayoutInflater inflater = getLayoutInflater(); // 装载布局文件
				View layout = inflater.inflate(R.layout.dialog_choose_yn,
						(ViewGroup) findViewById(R.id.dialog_choose_yn1));
				builder = new AlertDialog.Builder(QueryManager_Activity.this)
						.setTitle(R.string.dialog_hint)
						.setMessage(R.string.reset_oprator_toast)
						.setView(layout);
				dialog = builder.show();
				dialog.setCanceledOnTouchOutside(true);
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				Button no = (Button) layout.findViewById(R.id.btnCancel);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogprogress.show();
						// Same permission rules as delete. Unlike delete, a reset leaves the row
						// in the list.
						if (username.equals(liststaffInfo.get(position).getUserName())) {
							Landing_Activity.showToast(QueryManager_Activity.this,
											R.string.cannot_reset_toast,Toast.LENGTH_LONG);
							dialogprogress.cancel();
							dialog.dismiss();
						}
						else if (liststaffInfo.get(position)
								.getType() > type) {
							try {
								// Reset replies reuse onDeleteCallBack, because both reply with a
								// ResponseMessage.
								resetListview = QueryManager_Activity.class.getMethod(
								"onDeleteCallBack", Object.class);
								HttpGetTask getResetTask = new HttpGetTask(FlagReset, id,
										username, liststaffInfo.get(position).getUserName(),
										resetListview,
										QueryManager_Activity.this);
								if (getResetTask != null
										&& getResetTask.getStatus() == Status.RUNNING) {
									getResetTask.cancel(true);
								}
								getResetTask.execute();
							} catch (Exception e) {

							}
							dialog.dismiss();
						} else {
							Landing_Activity.showToast(
									QueryManager_Activity.this,
									R.string.no_permission_toast,Toast.LENGTH_LONG);
							dialogprogress.cancel();
							dialog.dismiss();
						}
					}
				});
				no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});

		// Tapping a row does nothing; rows are acted on only through the swipe buttons.
		listViewOp.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// 滚动条监听器
		listViewOp.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Swiping is disabled while the list is being dragged and turned back on once the
				// list is idle, so that a scroll gesture is not read as a row swipe.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					swipeDeleteListView.swipe = false;
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					swipeDeleteListView.swipe = true;
					// Loads the next page when the last row is in view; with 10 rows, this happens
					// when the last visible position is 9. canSend stays false until the reply
					// arrives, so further idle events do not send the request again.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if(canSend){
						// 判断状态，加载数据
						Landing_Activity.showToast(QueryManager_Activity.this, R.string.table_refreshingText,Toast.LENGTH_SHORT);
						try
						{
							canSend = false;
							// 获取数据
							getOpInfo = QueryManager_Activity.class
									.getMethod("onResultOpInfo",
											Object.class);
							getOpInfoTask = new HttpGetTask(Flag, id,
									username, itemNum, pageNum,
									getOpInfo, QueryManager_Activity.this);
							getOpInfoTask.execute();
						} catch (Exception e) {
						}
					}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		// 启动时获取数据
		try {
			// First page request. canSend is cleared first so that scrolling cannot send a second
			// query. onResultOpInfo cancels the progress dialog.
			canSend = false;
			Landing_Activity.showToast(this, R.string.table_refreshingText,
					Toast.LENGTH_SHORT);
			dialogprogress.show();
			getOpInfo = QueryManager_Activity.class.getMethod(
					"onResultOpInfo", Object.class);
			getOpInfoTask = new HttpGetTask(Flag, id, username,
					itemNum, pageNum, getOpInfo, this);
			if (getOpInfoTask != null
					&& getOpInfoTask.getStatus() == Status.RUNNING) {
				getOpInfoTask.cancel(true);
			}
			getOpInfoTask.execute();
		} catch (Exception e) {

		}
		//类型为2的用户不可添加运营方
		if(type!=2)
		{
			imageAdd.setEnabled(true);
			imageAdd.setVisibility(View.VISIBLE);
		}else
		{
			imageAdd.setEnabled(false);
			imageAdd.setVisibility(View.GONE);
		}
		// AddManager_Activity opens on top of this screen, which is not finished, so the list
		// keeps the rows it has already loaded.
		imageAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(QueryManager_Activity.this,
						AddManager_Activity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取数据回调函数
	 */
	public void onResultOpInfo(Object object) {
		// The result is null when the request failed; otherwise it is a GetBusinessStaffInfoAck.
		dialogprogress.cancel();
		if (object != null) {
			GetBusinessStaffInfoAck staffInfoAck = (GetBusinessStaffInfoAck) object;
			// finish() does not return from this method, so the list handling below still runs for
			// a status 2 reply.
			if (staffInfoAck.getStatus() == 2) {
				SharedPreferences.Editor editor = sp.edit();
				// 保存到本地当中去
				editor.putBoolean("auto", false);
				editor.commit();
				Landing_Activity.showToast(this, staffInfoAck.getMessage(),
						Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						Landing_Activity.class);
				startActivity(intent);
				finish();
			}
			// The business name is replaced on every page, while staff entries are appended to the
			// rows already loaded.
			listBusinessName.clear();
			if (staffInfoAck.getStaffInfo() != null) {
				listBusinessName.add(staffInfoAck.getBusinessName());
				liststaffInfo.addAll(staffInfoAck.getStaffInfo());
				// 执行查询成功，页码向下增加一页
				pageNum++;
				// 更新列表
				opAdapter.notifyDataSetChanged();
				// Re-enables paging and swiping now that a page has arrived.
				canSend = true;
				swipeDeleteListView.swipe = true;
				listViewOp.setFocusableInTouchMode(true);
			} else {
				// A reply with no staff data marks the end of the list, so paging and swiping are
				// turned off.
				swipeDeleteListView.swipe = false;
				canSend = false;
				// 显示数据为空消息
				Landing_Activity.showToast(this, R.string.tableData_nil_toast,
						Toast.LENGTH_SHORT);
			}
		} else {
			// A failed request also stops paging; as it stands, canSend becomes true again only
			// after a reply that carries data.
			swipeDeleteListView.swipe = false;
			canSend = false;
			Landing_Activity.showToast(this,
					R.string.request_failed_toast, Toast.LENGTH_LONG);
		}
	}
	/**
	 * 删除回调
	 */
	public void onDeleteCallBack(Object object) {
		// The result is a ResponseMessage for both delete and reset requests, or null on failure.
		dialogprogress.cancel();
		if (object != null) {
			ResponseMessage message = (ResponseMessage) object;
			if(message!=null)
			{
				if (message.getStatus() == 2) {
					SharedPreferences.Editor editor = sp.edit();
					// 保存到本地当中去
					editor.putBoolean("auto", false);
					editor.commit();
					Landing_Activity.showToast(this, message.getMessage(),
							Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							Landing_Activity.class);
					startActivity(intent);
					finish();
				}
				// Status 1 shows a success dialog with the succeed icon. Every other status,
				// including 2, shows the same dialog with the fail icon and the server's message.
				if (message.getStatus() == 1) {
					LayoutInflater inflater = getLayoutInflater(); // 装载布局文件
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup) findViewById(R.id.dialog_result_sure1));
					builder = new AlertDialog.Builder(this).setView(layout);
					dialog = builder.show();
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout
							.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout
							.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_succeed);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else {
					LayoutInflater inflater = getLayoutInflater(); // 装载布局文件
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup) findViewById(R.id.dialog_result_sure1));
					builder = new AlertDialog.Builder(this).setView(layout);
					dialog = builder.show();
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout
							.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout
							.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_fail);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				// Consumes every key, including Back, so the result dialog closes only through its
				// OK button.
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
			}
		} else {
			Landing_Activity.showToast(this, R.string.request_failed_toast,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key-down, following the same path as the on-screen back button: the
		// page query is cancelled, then the tab screen opens and this activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			//取消加载数据线程
			getOpInfoTask.cancel(true);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					TabIndex_Activity.class);
			intent.putExtra("mysetting", "QueryOP");
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
