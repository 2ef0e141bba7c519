/*
 * Shows a paged list of staff contacts fetched from the server, and dials a contact's mobile
 * number when its row is tapped. onCreate reads the stored ID, user name and type from the
 * "userinfo" preferences, attaches a footer progress view and the adapter, and starts the first
 * HttpGetTask with the "QUERY_OP" flag. The task is given onResultOpInfo, looked up by reflection,
 * as its callback. Scrolling to the bottom while canSend is true requests the next page.
 * onResultOpInfo appends the results and re-opens loading, or stops loading when the list is empty
 * or the request failed.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessStaff;
import com.tornedex.entity.GetBusinessStaffInfoAck;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.QueryLinkManAdapter;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.swipeDeleteListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends Activity{
	private ListView listViewLinkMan;
	private SharedPreferences sp = null;
	private String id;
	private String username;
	private Dialog dialogprogress = null;
	private int type;
	private View view;
	private ProgressBar listbar;
	private TextView textbar;
	/**
	 * Page size sent with every request, paired with pageNum.
	 */
	private int itemNum = 10;
	/**
	 * Zero-based index of the next page to request; it advances only after a response that carries
	 * a staff list.
	 */
	private int pageNum = 0;
	private final String Flag="QUERY_OP";
	private Method getOpInfo=null;
	/**
	 * Static, so the flag is shared by every instance of this activity; it blocks a second request
	 * while one is pending, and stays false once the server returns no list or the request fails.
	 */
	private static Boolean canSend = true;
	private HttpGetTask getOpInfoTask = null;
	private QueryLinkManAdapter linkManAdapter = null;
	/**
	 * Receives every staff record returned, while listLinkMan below gets only the filtered ones
	 * and backs the adapter.
	 */
	private List<BusinessStaff> liststaffInfo = new ArrayList<BusinessStaff>();
	private List<BusinessStaff> listLinkMan = new ArrayList<BusinessStaff>();
	private AlertDialog.Builder builder;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting_query_linkman_activity);
		listViewLinkMan=(ListView)findViewById(R.id.listAddLinkMan);
	    listViewLinkMan.setDivider(null);    
	    dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
	    view = this.getLayoutInflater().inflate(R.layout.color_progresss, null);
	    listbar = (ProgressBar) view.findViewById(R.id.head_progressBar);
	    textbar = (TextView) view.findViewById(R.id.head_tipsTextView);
	    sp = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		type = sp.getInt("type",-1);
		linkManAdapter = new QueryLinkManAdapter(this, listLinkMan);
		// The footer is added before setAdapter and marked not selectable, so row positions line
		// up with listLinkMan.
		listViewLinkMan.addFooterView(view, null, false);
		listViewLinkMan.setAdapter(linkManAdapter);
		
		
		Button mButtonBack = (Button) findViewById(R.id.button_back);		
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getOpInfoTask.cancel(true);
				finish();
			}
		});
		
		listViewLinkMan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes listLinkMan directly, which holds because the footer comes
				// after every data row.
				Uri uri = Uri.parse("tel:"+listLinkMan.get(position).getMobile());  
                Intent intent = new Intent(Intent.ACTION_DIAL,uri);  
                startActivity(intent);
			}
		});

		listViewLinkMan.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)//正在滚动   
				{
					swipeDeleteListView.swipe = false;
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) //当活动停止 
				{
					swipeDeleteListView.swipe = true;
					int lastInScreen = view.getLastVisiblePosition();
					// getCount includes the footer, so with 10 rows the count is 11, and the
					// condition holds once position 10 (the footer) is on screen.
					if(lastInScreen == view.getCount() - 1 && canSend){
						Landing_Activity.showToast(AddressListActivity.this, R.string.table_refreshingText, Toast.LENGTH_SHORT);
						try {
							// Cleared before the request is built, so further idle events cannot
							// start duplicate requests until onResultOpInfo sets it back.
							canSend = false;
							// getMethod finds only public methods, so onResultOpInfo must stay
							// public and take a single Object.
							getOpInfo = AddressListActivity.class
									.getMethod("onResultOpInfo", Object.class);
							textbar.setText(R.string.table_refreshingText);
							AddressListActivity.this.view.setVisibility(View.VISIBLE);
							textbar.setVisibility(View.VISIBLE);
							listbar.setVisibility(View.VISIBLE);
							getOpInfoTask = new HttpGetTask(Flag,id,username,itemNum,pageNum,getOpInfo,AddressListActivity.this);
						    getOpInfoTask.execute();
						} catch (Exception e) {
						}
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		

		try {
			canSend = false;
			Landing_Activity.showToast(this, R.string.table_refreshingText, Toast.LENGTH_SHORT);
			textbar.setText(R.string.table_refreshingText);
			view.setVisibility(View.VISIBLE);
			textbar.setVisibility(View.VISIBLE);
			listbar.setVisibility(View.VISIBLE);
			getOpInfo = AddressListActivity.class
					.getMethod("onResultOpInfo", Object.class);
			getOpInfoTask = new HttpGetTask(Flag,id,username,itemNum,pageNum,getOpInfo,this);
			if (getOpInfoTask != null
					&& getOpInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				getOpInfoTask.cancel(true);
			}
		    getOpInfoTask.execute();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Callback invoked with the task's response: it hides the spinner, then fills the list, stops
	 * paging, or reports failure depending on the response.
	 */
	public void onResultOpInfo(Object object) {
		listbar.setVisibility(View.GONE);
		textbar.setText(R.string.table_pullToRefreshText);
		if (object != null) {
			GetBusinessStaffInfoAck staffInfoAck = (GetBusinessStaffInfoAck) object;
			// Status 2 turns off the "auto" login flag and returns the user to the login screen.
			if(staffInfoAck.getStatus()==2){
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Landing_Activity.showToast(this,staffInfoAck.getMessage(), Toast.LENGTH_SHORT);
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				finish();
			}
			if (staffInfoAck.getStaffInfo() != null) {
				liststaffInfo.addAll(staffInfoAck.getStaffInfo());
				for (BusinessStaff mBusinessStaff : staffInfoAck.getStaffInfo())
				{
					// Only staff whose type is not 0 are shown; type-0 records are still kept in
					// liststaffInfo.
					if(!(mBusinessStaff.getType()==0))
					{
						listLinkMan.add(mBusinessStaff);
					}
				    
				}	
				// Advanced only here, so a failed or empty response repeats nothing and requests
				// no further pages.
				pageNum++;
				linkManAdapter.notifyDataSetChanged();
				canSend = true;
				listViewLinkMan.setFocusableInTouchMode(true);
			}else{
				// A null staff list means there is no more data: the footer is hidden and scroll
				// loading stays off.
				canSend = false;
				view.setVisibility(View.GONE);
				textbar.setText(R.string.tableData_nil_toast);
			}
		}else{
			// A null object means the request failed; canSend stays false, so scrolling will not
			// retry.
			canSend = false;
			textbar.setText(R.string.request_failed_toast);
			Landing_Activity.showToast(this,R.string.request_failed_toast, Toast.LENGTH_LONG);
		}
	}

}
