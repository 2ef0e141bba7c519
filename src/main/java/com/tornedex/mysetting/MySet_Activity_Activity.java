/*
 * Lists the signed-in business's activities and lets the user add one or open one. getActivityData
 * fetches the list for the stored business code and a fixed uid of -1. On success it appends the
 * results to the list shared with MyActivityAdapter and refreshes it. Returning from either
 * launched screen clears the list and fetches again. Status 2 in a reply logs the user out to the
 * landing screen.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.BusinessActivityInfo;
import com.tornedex.entity.GetBusinessActivityInfoAck;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.MyActivityAdapter;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.JsonOperate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MySet_Activity_Activity extends Activity implements View.OnClickListener{
	private ImageView  imageAdd;
	private MyActivityAdapter adapter;
	private ListView lvActivity;
	private SharedPreferences sp = null;
	/**
	 * Backing rows for the adapter. It is filled only with addAll and emptied only in
	 * onActivityResult, so each reload must clear it first.
	 */
	private List<BusinessActivityInfo> list = new ArrayList<BusinessActivityInfo>();
	/**
	 * Sent as the "uid" parameter with every request; the value never changes.
	 */
	private final int uid = -1;
	/**
	 * Footer row with the spinner and status text, shown while loading and hidden once rows
	 * arrive.
	 */
	private View view;
	private ProgressBar listbar;
	private TextView textbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting_activity_activity);
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		view = getLayoutInflater().inflate(R.layout.color_progresss, null);
		listbar = (ProgressBar) view.findViewById(R.id.head_progressBar);
		textbar = (TextView) view.findViewById(R.id.head_tipsTextView);
		lvActivity = (ListView) findViewById(R.id.LvActivity);
		lvActivity.setDivider(null);
		imageAdd = (ImageView) findViewById(R.id.imageAdd);
		imageAdd.setOnClickListener(this);
		adapter = new MyActivityAdapter(this,list);
		//一定在setAdapter()之前
		lvActivity.addFooterView(view, null, false);
		lvActivity.setAdapter(adapter);
		getActivityData();
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				 // The footer is non-selectable and comes after the rows, so a clicked position
				 // always indexes into list.
				 BusinessActivityInfo activityInfo = list.get(position);
				 Intent intent = new Intent();
				 intent.setClass(getApplicationContext(), MysSet_ActivityINfo_Activity.class);
				 Bundle mBundle = new Bundle();
				 mBundle.putSerializable("activityInfo", activityInfo);
				 intent.putExtras(mBundle);
		         // Started for a result so that coming back from the detail screen refreshes the
		         // list.
		         startActivityForResult(intent, 0);
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v == imageAdd) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MySet_Release_Activity.class);
			startActivityForResult(intent, 0);
		}
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any return, including cancel, reloads. Clearing first matters because success appends
		// with addAll; without it, every row would appear twice after a reload.
		list.clear();
		adapter.notifyDataSetChanged();
		getActivityData();
   
		
	}
    /**
     * Resets the footer to its refreshing state and requests the activities asynchronously. The
     * callback updates the same footer depending on the reply.
     */
    private void getActivityData() {
    	view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setText(R.string.table_refreshingText);
    	RequestParams params = new RequestParams();

		// The stored ID string is sent as an integer, for example "15" becomes 15.
		params.put("businessCode", Integer.valueOf(sp.getString("ID", null)));
		params.put("uid", uid);
		final String url = "http://app.fitclub.example/User/GetBusinessActivityInfo?";

		HttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                GetBusinessActivityInfoAck activityInfoAck = JsonOperate.readValue(str, GetBusinessActivityInfoAck.class);
				// An unparseable reply only shows a toast, so the footer keeps its refreshing text
				// and spinner.
				if (activityInfoAck == null ) {
					 Landing_Activity.showToast(getApplicationContext(),R.string.request_failed_toast, Toast.LENGTH_SHORT);
				}else {
					// A missing activity list with status 1 is treated as no data.
					if (activityInfoAck.getStatus() == 1 && activityInfoAck.getActivityInfo() == null) {
						listbar.setVisibility(View.GONE);
						textbar.setText(R.string.tableData_nil_toast);
					}
					else{
						if (activityInfoAck.getStatus() == 1 ) {
							if (activityInfoAck.getActivityInfo() != null) {
								list.addAll(activityInfoAck.getActivityInfo());
								adapter.notifyDataSetChanged();
								view.setVisibility(View.GONE);
			                	listbar.setVisibility(View.GONE);
			                	// The footer is already hidden, so this text shows only if the
			                	// footer becomes visible again.
			                	textbar.setText(R.string.table_pullToRefreshText);
							}
							
						}
						else if(activityInfoAck.getStatus() == 0){
							Landing_Activity.showToast(getApplicationContext(), activityInfoAck.getMessage(), Toast.LENGTH_SHORT);
							listbar.setVisibility(View.GONE);
			                textbar.setText(activityInfoAck.getMessage());
						}
						// status 2: turn off auto login and go back to the login screen
						else if(activityInfoAck.getStatus() == 2){
							// Clearing "auto" keeps the landing screen from signing in
							// automatically.
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("auto", false);
							editor.commit();
							Landing_Activity.showToast(getApplicationContext(), activityInfoAck.getMessage(), Toast.LENGTH_SHORT);
							Intent mIntent = new Intent();
							mIntent.setClass(getApplicationContext(), Landing_Activity.class);
							startActivity(mIntent);
							finish();
						}
						
					}
					
				}
				

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				Landing_Activity.showToast(getApplicationContext(),R.string.request_failed_toast, Toast.LENGTH_SHORT);
				listbar.setVisibility(View.GONE);
                // After a transport failure, the footer reads as "no data" with the spinner
                // hidden.
                textbar.setText(R.string.tableData_nil_toast);	
			}
		});
    	
    }
	
}
