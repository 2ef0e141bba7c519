/*
 * Shows the signed-in business's shares in a paged ListView and lets the user open a screen to
 * create a new one. getShareData requests one page of itemNum shares for the stored ID at pageNo.
 * It turns each returned BusinessShareInfo into an ItemEntity titled with the business name,
 * appends it to itemEntities and refreshes the adapter. Dragging while the footer is visible, with
 * no request pending, loads the next page when the list holds at least itemNum items. When a
 * started activity returns and the static change flag is true, the list is cleared and reloaded
 * from page zero.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.imagedemo.ItemEntity;
import com.example.imagedemo.ListItemAdapter;
import com.example.tornedex.R;
import com.king.photo.activity.MySetCreatShareActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.BusinessShareInfo;
import com.tornedex.entity.GetBusinessShareAck;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.JsonOperate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;

public class MySet_Share_Activity extends Activity implements OnClickListener{
	private SharedPreferences sp = null;
	private ImageView imageAdd;
	private View view;
	private final int uid=-1;
	private ImageLoader mImageLoader=new ImageLoader("NORMAL");
	/**
	 * itemNum is both the page size sent to the server and the size the list must reach before
	 * another page is asked for; pageNo starts at 0 and goes up by one for each scroll-triggered
	 * load.
	 */
	private int itemNum=32,pageNo=0;
	private String businessName=null;
	/**
	 * Only read here, in onActivityResult; while it is true, each returning result reloads the
	 * list from page zero.
	 */
	public static boolean change=false;
	private ProgressBar listbar;
	private TextView textbar;
	/**
	 * Blocks overlapping loads: cleared when a request starts and set again by either callback,
	 * except that a status 1 reply without shares leaves it false.
	 */
	private Boolean canSend=true;
	private ArrayList<ItemEntity> itemEntities=new ArrayList<ItemEntity>();
	private ListItemAdapter adapter=null;
	private ListView lvShare;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting_share_activity);
		sp = getSharedPreferences("userinfo",MODE_PRIVATE);
		businessName=sp.getString("businessName", null);
		// The footer holds the progress bar and tip text shown while a page loads; it is added
		// before setAdapter, which older ListView versions require, and is not selectable.
		view = getLayoutInflater().inflate(R.layout.color_progresss, null);
		listbar = (ProgressBar)view.findViewById(R.id.head_progressBar);
		textbar=(TextView)view.findViewById(R.id.head_tipsTextView);
		lvShare=(ListView)findViewById(R.id.lv_share);
		imageAdd=(ImageView)findViewById(R.id.imageAdd);
		imageAdd.setOnClickListener(this);
		adapter=new ListItemAdapter(MySet_Share_Activity.this, itemEntities);
		lvShare.addFooterView(view, null, false);
		lvShare.setAdapter(adapter);
		// The first page is requested as soon as the list and adapter are in place.
		getShareData();
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvShare.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so the last position is the footer itself; a load
				// needs a touch drag while it is visible and no request pending.
				if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						 && view.getLastVisiblePosition() == view.getCount()-1
						 && canSend){
					// a full page means more shares may follow; load the next page
					if(itemEntities.size()>=itemNum){
						pageNo++;
						getShareData();
					}else{
						Landing_Activity.showToast(getApplicationContext(), "已经滑到最后一条分享了", Toast.LENGTH_SHORT);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	@Override
	public void onClick(View v) {
			if(v==imageAdd){
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), MySetCreatShareActivity.class);
		        // Request code 1 is not checked in onActivityResult, where only the change flag
		        // decides whether to reload.
		        startActivityForResult(intent, 1);
			}
	}
	/**
	 * Items are cleared and pageNo reset before fetching, because getShareData only appends;
	 * notifying first removes the old rows while the request runs.
	 */
	public void refresh(){
		itemEntities.clear();
		pageNo=0;
		adapter.notifyDataSetChanged();
		getShareData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(MySet_Share_Activity.change){
			refresh();
		}
	}
	private void getShareData(){
		// Cleared before the request so scroll events cannot start a second load until a callback
		// runs.
		canSend=false;
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setText(R.string.table_refreshingText);
		RequestParams params =new RequestParams();
		// The stored ID string is parsed to an Integer for businessCode.
		params.put("businessCode", Integer.valueOf(sp.getString("ID", null)));
		params.put("itemNum", itemNum);
		params.put("pageNo", pageNo);
		HttpUtil.get("http://app.backend.example/business/GetBusinessShare?", params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
								// Set back at once so a null parse or a non-1 status still lets
								// scrolling try again.
								canSend=true;
								String temp=new String(responseBody);
								GetBusinessShareAck mGetBusinessShareAck=JsonOperate.readValue(temp, GetBusinessShareAck.class);
								if(mGetBusinessShareAck==null)
		    					{
		    						Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
		    						listbar.setVisibility(View.GONE);
		    						textbar.setText(R.string.tableData_nil_toast);
		    					}else{
		    						// Create times are formatted as year.month.day and hour:minute
		    						// on a 24-hour clock.
		    						SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		    						if(mGetBusinessShareAck.getStatus()==1){
		    							if(mGetBusinessShareAck.getShareInfo()!=null){
		    								for(BusinessShareInfo shareInfo:mGetBusinessShareAck.getShareInfo()){
				    							String timeString;
				    							ArrayList<String> urls=new ArrayList<String>();
				    							ItemEntity entity=null;
				    							if(shareInfo.getSharePicUrl()!=null){
				    								// The picture field holds comma-separated URLs, each
				    								// piece becoming one entry, so "a,b" gives two URLs
				    								// and a value without commas gives one.
				    								String[] temps=shareInfo.getSharePicUrl().split(",");
				    								for(int i=0;i<temps.length;i++){
				    									urls.add(temps[i]);
				    								}
				    								timeString = sdf.format(shareInfo.getCreateTime().getTime());
				    								String titleString=businessName;
				    								String contentString=shareInfo.getShareContent();
				    								int shareid=shareInfo.getShareId();
				    								int businessid=shareInfo.getBusinessCode();
				    								int uid=shareInfo.getShareUid();			    								
				    								// Every row takes the stored businessName as its
				    								// title, not a name from the reply.
				    								entity=new ItemEntity(timeString, titleString, contentString,urls,shareid,businessid,uid);
				    							}else{
				    								timeString = sdf.format(shareInfo.getCreateTime().getTime());										
				    								String titleString=businessName;
				    								String contentString=shareInfo.getShareContent();
				    								int shareid=shareInfo.getShareId();
				    								int businessid=shareInfo.getBusinessCode();
				    								int uid=shareInfo.getShareUid();	
				    								// A share without a picture field gets null for its
				    								// urls rather than an empty list.
				    								entity=new ItemEntity(timeString, titleString, contentString,null,shareid,businessid,uid);
				    							}
				    							if(entity!=null)
				    								itemEntities.add(entity);
				    						}
		    								// After a page is appended the footer hides and shows
		    								// the pull-to-refresh text.
		    								adapter.notifyDataSetChanged();
		    								view.setVisibility(View.GONE);
		    								listbar.setVisibility(View.GONE);
		    								textbar.setText(R.string.table_pullToRefreshText);
		    							}else{
		    								// A status 1 reply with no share list marks the end:
		    								// canSend stays false, so scrolling sends nothing more
		    								// until refresh.
		    								canSend=false;
		    								view.setVisibility(View.GONE);
		    								listbar.setVisibility(View.GONE);
		    								textbar.setText("已经滑到最后一条分享了");
		    								Landing_Activity.showToast(getApplicationContext(), "已经滑到最后一条分享了", Toast.LENGTH_SHORT);
		    							}								
		    						}else if(mGetBusinessShareAck.getStatus()==0) {
		    							// Status 0 shows the server message both as a toast and in
		    							// the footer text.
		    							Landing_Activity.showToast(getApplicationContext(), mGetBusinessShareAck.getMessage(), Toast.LENGTH_SHORT);
		    							listbar.setVisibility(View.GONE);
			    						textbar.setText(mGetBusinessShareAck.getMessage());
		    						}else if(mGetBusinessShareAck.getStatus()==2){
		    							// Status 2 writes auto as false with commit, then opens
		    							// Landing_Activity and closes this list; a status other
		    							// than 0, 1 and 2 leaves the footer as the request start
		    							// set it.
		    							SharedPreferences.Editor editor=sp.edit(); 
		    							editor.putBoolean("auto", false);
		    							editor.commit();
		    							Landing_Activity.showToast(getApplicationContext(), mGetBusinessShareAck.getMessage(), Toast.LENGTH_SHORT);
		    							Intent intent=new Intent();
		    							intent.setClass(getApplicationContext(), Landing_Activity.class);
		    							startActivity(intent);
		    							finish();
		    						}
		    					}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// Failure re-enables scrolling and shows the no-data text in the
								// still-visible footer.
								canSend=true;
								Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
    							listbar.setVisibility(View.GONE);
	    						textbar.setText(R.string.tableData_nil_toast);
							}					
			});
	}
}
