/*
 * Shows one business activity passed in through the intent extra "activityInfo": its texts, dates
 * and cover image, then up to four joined users, each shown as an avatar and a name. onCreate
 * reads the saved user fields, finds the views and calls paddingDate, which ends by calling
 * getJoiner. So the network request is made only when the extra is present. Tapping the amend
 * icon, the delete button or the notification button opens a screen for a result, and a RESULT_OK
 * coming back closes this screen. Tapping the user list opens a query screen without waiting for a
 * result.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.BusinessActivityInfo;
import com.tornedex.entity.GetActivityJoinUserInfoAck;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.UrlSmall;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.Header;

/**
 * A single onClick serves four views by comparing the clicked view with each field by reference,
 * so every clickable view must be stored in a field before its listener is set.
 */
public class MysSet_ActivityINfo_Activity extends Activity implements View.OnClickListener{

	private Button btnDeleteActivity;
	private Button btnSendNotification;
	private TextView textActivityName;
	private TextView textActivityAddr;
	private TextView textActivityDetails;
	private TextView textActivityPeopleNum;
	private TextView textActivityPeopleMax;
	private TextView textStratDate;
	private TextView textEndDate;	
	private LinearLayout linearListUser;
	private ImageView imageCover;
    private ImageView imageAmendActivity;
    private ImageView imageActivityInfoJoin1;
    private ImageView imageActivityInfoJoin2;
    private ImageView imageActivityInfoJoin3;
    private ImageView imageActivityInfoJoin4;
    
    private TextView textActivityInfoJoin1;
    private TextView textActivityInfoJoin2;
    private TextView textActivityInfoJoin3;
    private TextView textActivityInfoJoin4;
    
    /**
     * Neither dialog field is assigned anywhere in this class.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    
    /**
     * Stays null when the intent has no "activityInfo" extra; every later method reads it without
     * a null check.
     */
    private BusinessActivityInfo activityInfo = null;
    /**
     * One loader instance serves both the cover image and all four avatar slots.
     */
    private ImageLoader imageLoader = new ImageLoader("NORMAL");
    
    /**
     * Written in the success callback of getJoiner; it holds the last parsed response.
     */
    private GetActivityJoinUserInfoAck activityJoinUserInfoAck;
    
	/**
	 * Read from the "userinfo" preferences in onCreate; each is null when its key has never been
	 * stored.
	 */
	private String id = null;
    private String username = null;	
	private SharedPreferences sp = null;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting_activity_info_activity);


		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
	    sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	    id = sp.getString("ID", null);
	    username = sp.getString("UserName", null);
	    
	    // getSerializableExtra returns null when the extra is absent, and the guard below then
	    // skips all view setup.
	    activityInfo = (BusinessActivityInfo)this.getIntent().getSerializableExtra("activityInfo");
		// All lookups and listener wiring sit inside this guard, so without activityInfo only the
		// back button reacts and the layout keeps its default text.
		if(activityInfo != null){
			textActivityName = (TextView)this.findViewById(R.id.text_activityName);
			textActivityAddr = (TextView)this.findViewById(R.id.text_activityAddr);
			textActivityDetails = (TextView)this.findViewById(R.id.text_activityDetails);
			textActivityPeopleNum = (TextView)this.findViewById(R.id.text_ActivityPeopleNum);
			textActivityPeopleMax = (TextView)this.findViewById(R.id.text_ActivityPeopleMax);
			textStratDate = (TextView)this.findViewById(R.id.text_timeS);
			textEndDate = (TextView)this.findViewById(R.id.text_timeE);
			
			imageActivityInfoJoin1 = (ImageView)this.findViewById(R.id.image_activityInfo_join1);
			imageActivityInfoJoin2 = (ImageView)this.findViewById(R.id.image_activityInfo_join2);
			imageActivityInfoJoin3 = (ImageView)this.findViewById(R.id.image_activityInfo_join3);
			imageActivityInfoJoin4 = (ImageView)this.findViewById(R.id.image_activityInfo_join4);
			
			textActivityInfoJoin1 = (TextView)this.findViewById(R.id.text_activityInfo_join1);
			textActivityInfoJoin2 = (TextView)this.findViewById(R.id.text_activityInfo_join2);
			textActivityInfoJoin3 = (TextView)this.findViewById(R.id.text_activityInfo_join3);
			textActivityInfoJoin4 = (TextView)this.findViewById(R.id.text_activityInfo_join4);
			
			imageCover = (ImageView)this.findViewById(R.id.image_activityHead);
			imageAmendActivity = (ImageView)this.findViewById(R.id.imageAmend);
			linearListUser = (LinearLayout)this.findViewById(R.id.linearUserInfo);
			btnDeleteActivity = (Button)this.findViewById(R.id.btn_delete_activity);
			btnSendNotification = (Button)this.findViewById(R.id.btn_send_notification);
			imageAmendActivity.setOnClickListener(this);
			linearListUser.setOnClickListener(this);
			btnDeleteActivity.setOnClickListener(this);
			btnSendNotification.setOnClickListener(this);
		    // Must run after the lookups above, because paddingDate writes straight into those
		    // view fields.
		    paddingDate();
		}
			
	}
	
	/**
	 * Copies the activity's fields into the views. It prints the joined count and the limit as
	 * plain numbers, for example 3 and 20, and shows the start and end times as month-day only.
	 */
	private void paddingDate(){
		textActivityName.setText(activityInfo.getActivityName());
		textActivityAddr.setText(activityInfo.getActivityAddress());
		textActivityDetails.setText(activityInfo.getActivityContent());
		textActivityPeopleNum.setText(String.valueOf(activityInfo.getJoinUserNum()));
		textActivityPeopleMax.setText(String.valueOf(activityInfo.getJoinUserNumLimit()));
		
		// The pattern drops the year: a start time on 5 March shows "03-05".
		SimpleDateFormat df = new SimpleDateFormat("MM-dd");
		// A null time leaves that view with the layout's text instead of failing inside format.
		if(activityInfo.getStartTime() != null){
			String dateS = df.format(activityInfo.getStartTime());
			textStratDate.setText(dateS);
		}
		if(activityInfo.getEndTime() != null){
			String dateE = df.format(activityInfo.getEndTime());
			textEndDate.setText(dateE);
		}
		
		imageLoader.DisplayImage(UrlSmall.thumbnail(activityInfo.getActivityPicUrl()), imageCover);
		
		this.getJoiner();
	}
	
	/**
	 * Requests the first page (pageNo 0) of four joined users, which matches the four fixed avatar
	 * slots in the layout.
	 */
	private void  getJoiner(){
		RequestParams params = new RequestParams();
		params.put("activityId", activityInfo.getActivityId());
		params.put("type", activityInfo.getType());
		params.put("itemNum",4);
		params.put("pageNo",0);

		HttpUtil.get("http://app.activityhub.example/business/GetBusinessActivityJoinUserInfo?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Decodes the bytes with the platform default charset before parsing them
						// as JSON.
						String str = new String(responseBody);
						activityJoinUserInfoAck = JsonOperate.readValue(str, GetActivityJoinUserInfoAck.class);
						// When the parse yields null, or the user list is null, the slots keep
						// their layout state and no error is shown.
						if(activityJoinUserInfoAck != null){
							List<UserBasicInfo> userbasicInfo = activityJoinUserInfoAck.getUserInfo();
							if(userbasicInfo != null){
								// Each index fills its own slot. With two users, slots 1 and 2 get
								// an image and name and become visible, while slots 3 and 4 are
								// left as the layout set them.
								for(int i = 0 ; i < userbasicInfo.size() ; i++){
									if(i == 0){
										imageLoader.DisplayImage(UrlSmall.thumbnail(userbasicInfo.get(i).getHeadPicUrl()),imageActivityInfoJoin1);
										textActivityInfoJoin1.setText(userbasicInfo.get(i).getName());
										textActivityInfoJoin1.setVisibility(View.VISIBLE);
										imageActivityInfoJoin1.setVisibility(View.VISIBLE);
									}
									if(i == 1){
										imageLoader.DisplayImage(UrlSmall.thumbnail(userbasicInfo.get(i).getHeadPicUrl()),imageActivityInfoJoin2);
										textActivityInfoJoin2.setText(userbasicInfo.get(i).getName());
										textActivityInfoJoin2.setVisibility(View.VISIBLE);
										imageActivityInfoJoin2.setVisibility(View.VISIBLE);
									}
									if(i == 2){
										imageLoader.DisplayImage(UrlSmall.thumbnail(userbasicInfo.get(i).getHeadPicUrl()),imageActivityInfoJoin3);
										textActivityInfoJoin3.setText(userbasicInfo.get(i).getName());
										textActivityInfoJoin3.setVisibility(View.VISIBLE);
										imageActivityInfoJoin3.setVisibility(View.VISIBLE);
									}
									if(i == 3){
										imageLoader.DisplayImage(UrlSmall.thumbnail(userbasicInfo.get(i).getHeadPicUrl()),imageActivityInfoJoin4);
										textActivityInfoJoin4.setText(userbasicInfo.get(i).getName());
										textActivityInfoJoin4.setVisibility(View.VISIBLE);
										imageActivityInfoJoin4.setVisibility(View.VISIBLE);
									}
									// Stops before a fifth entry, so any users past the fourth are
									// ignored even if the server sends more than itemNum.
									if(i == 4){
										break;
									}
								}

							}		

						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Any HTTP failure only shows a short toast; the slots stay unchanged and
						// the request is not retried.
						Landing_Activity.showToast(getApplicationContext(), "获取参加活动用户信息失败", Toast.LENGTH_SHORT);
					}
		});
	}

	@Override
	public void onClick(View v) {
		// When the fast-double-click check returns true, the whole tap is dropped, so a quick
		// second tap cannot open the same screen twice.
		if(!ButtonBanContinuous.isFastDoubleClick()){
			// The amend, delete and notification screens all get the same activityInfo object and
			// request code 0, so their results cannot be told apart in onActivityResult.
			if(v == imageAmendActivity){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MySet_Amend_Activity_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("activityInfo", activityInfo);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, 0);
			}
			// Opened with startActivity, so this screen's result never reaches onActivityResult
			// and never closes this screen.
			if(v == linearListUser){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Query_Joiner_Activity_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("activityInfo", activityInfo);
				intent.putExtras(bundle);
				this.startActivity(intent);
				
			}
			if(v == btnDeleteActivity){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MySet_Delete_Activiy_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("activityInfo", activityInfo);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, 0);
			}
			if(v == btnSendNotification){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MySet_Send_Notification_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("activityInfo", activityInfo);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, 0);
			}
		}
	}
	/**
	 * requestCode is not checked: a RESULT_OK from any screen started for a result finishes this
	 * screen. A cancelled return keeps it open with the data loaded in onCreate, since nothing
	 * here reloads it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			this.finish();
		}
	}

	
	
}
