/*
 * Shows one member's details and e-cards for postponement (展期), looked up by the mobile number in
 * the launching intent's "phoneNum" extra. init finds the public getMemberDataCallback
 * reflectively and hands that Method and the activity to HttpGetTask. getMemberDataCallback then
 * either fills the screen through getData or shows a not-found dialog. getPostponeResultCallback
 * reports a postponement reply, and its OK button runs the same mobile query again. The progress
 * dialog is shown when each query starts and cancelled when the reply is handled.
 */
package com.tornedex.ecard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.Postpone_ECardAdapter;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.UrlSmall;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 展期
 */
public class ECard_Postpone_Activity extends Activity implements  Serializable{
	/**
	 * Last member query reply, set by getMemberDataCallback and read by getData.
	 */
	private BusinessQueryMemberInfoAck businessQueryResult;
	private UserBasicInfo memberBasicInfo;
	private List<MemberCardDetail> memberCardInfo;
	private ListView memberListview;
	private Dialog dialogprogress = null;
	private Intent intent = null;
	private ImageLoader imageLoader = new ImageLoader();
	private ImageView memberDetailsHeadImage;
	private String username, id, queryType, name, mobile, cardType;
	/**
	 * Every query asks for page 0 with 16 items; nothing here advances pageNum.
	 */
	private int pageNum = 0, itemNum = 16;
	private SharedPreferences sp = null;
	/**
	 * Stays null if the reflective lookup in init fails, and is then passed to HttpGetTask as
	 * null.
	 */
	private Method getAllMemberData = null;
	private String url;
	private Postpone_ECardAdapter adapter;

	private TextView textName, textSex, textMobile, textIdentity, textBrith, textAddr, textCardNum;
	/**
	 * Result dialog shared by the callbacks; the OK listeners dismiss whatever this field holds
	 * when they are clicked.
	 */
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_member_details_activity);
		init();
	}

	private void init() {
		memberListview = ECard_Freeze_Activity.plainList(this);
		textName = (TextView) findViewById(R.id.details_name);
		textSex = (TextView) findViewById(R.id.details_sex);
		textMobile = (TextView) findViewById(R.id.details_mobile);
		textIdentity = (TextView) findViewById(R.id.details_identity_id);
		textBrith = (TextView) findViewById(R.id.details_brithday);
		textAddr = (TextView) findViewById(R.id.details_addr);
		textCardNum = (TextView) findViewById(R.id.details_carf_num);
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		// Not cancelable, so the user can't close it while a query runs; only the cancel() calls
		// in getData and the callbacks close it.
		dialogprogress.setCancelable(false);
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		memberDetailsHeadImage = (ImageView) findViewById(R.id.member_basic_head);
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Both values default to null when "userinfo" lacks them, and are sent to HttpGetTask
		// unchanged.
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		intent = getIntent();
		// getMethod finds only public methods, so getMemberDataCallback must stay public with one
		// Object parameter; otherwise the exception is swallowed and the field stays null.
		try {
			getAllMemberData = ECard_Postpone_Activity.class.getMethod("getMemberDataCallback",
					Object.class);
		} catch (Exception e) {
		}
		// This runs after dialogprogress is created above, because getMobileListViewData shows it
		// straight away.
		getMobileListViewData(intent.getStringExtra("phoneNum"));
	}

	/**
	 * Uses only the first member in the reply. Any exception, such as get(0) on an empty list or
	 * size() on null card info, skips the remaining steps silently, but the progress dialog below
	 * is still cancelled.
	 */
	private void getData() {
		try {
			List<BusinessQueryMemberInfo> memberInfo = businessQueryResult.getMemberInfoList();
			memberBasicInfo = memberInfo.get(0).getUserInfo();
			memberCardInfo = memberInfo.get(0).getCardInfo();
			if (memberBasicInfo.getName() != null)
				textName.setText(memberBasicInfo.getName());
			// Sex 0 shows 女 and 1 shows 男; any other value leaves the text view as it was.
			if (memberBasicInfo.getSex() == 0) {
				textSex.setText("女");
			} else if (memberBasicInfo.getSex() == 1) {
				textSex.setText("男");
			}
			if (memberBasicInfo.getMobile() != null)
				textMobile.setText(memberBasicInfo.getMobile());
			if (memberBasicInfo.getIdentityNumber() != null)
				textIdentity.setText(memberBasicInfo.getIdentityNumber());
			// Shown only when both parts are positive; month 3 and day 5 give "3月5日".
			if (memberBasicInfo.getBithMonth() > 0 && memberBasicInfo.getBithDay() > 0) {
				textBrith.setText(String.valueOf(memberBasicInfo.getBithMonth()) + "月"
						+ String.valueOf(memberBasicInfo.getBithDay()) + "日");
			}
			if (memberBasicInfo.getAddress() != null)
				textAddr.setText(memberBasicInfo.getAddress());
			// With 2 cards the label reads "他的电子卡(共2张)"; an empty list leaves it unchanged.
			if (memberCardInfo.size() > 0) {
				textCardNum.setText("他的电子卡(共" + String.valueOf(memberCardInfo.size()) + "张)");
			}
			if (memberBasicInfo.getHeadPicUrl() != null) {
				url = memberBasicInfo.getHeadPicUrl();
				imageLoader.DisplayImage(UrlSmall.thumbnail(url), memberDetailsHeadImage);
			}
			adapter = new Postpone_ECardAdapter(this, memberCardInfo, memberBasicInfo);
			memberListview.setAdapter(adapter);
		} catch (Exception e) {
		}
		// Outside the try, so the progress dialog closes even when filling the views failed.
		dialogprogress.cancel();

	}

	/**
	 * 按手机号查询会员数据
	 * 
	 * @param _mobile
	 */
	@SuppressLint("NewApi")
	public void getMobileListViewData(String _mobile) {
		dialogprogress.show();
		// Resets the query to a mobile lookup with empty name and card type, starting again at
		// page 0.
		pageNum = 0;
		queryType = "mobile";
		name = "";
		mobile = _mobile;
		cardType = "";
		HttpGetTask getAllMemberDataTask = new HttpGetTask(id, username, queryType,
				name, mobile, cardType, itemNum, pageNum, getAllMemberData, this);
		// Build.VERSION.SDK is a string, so it is parsed first; below 10 the task uses plain
		// execute(), otherwise the thread-pool executor so it can run alongside other AsyncTasks.
		if (Integer.valueOf(Build.VERSION.SDK) < 10)
			getAllMemberDataTask.execute();
		else
			getAllMemberDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 查询会员信息之后的回调函数
	 * 
	 * @param object
	 *            查询会员信息接口返回结果
	 */
	public void getMemberDataCallback(Object object) {
		businessQueryResult = null;
		// Casting null is allowed, so the cast can come before the null check.
		businessQueryResult = (BusinessQueryMemberInfoAck) object;

		// A null reply is treated as a failed request: the activity finishes and a long toast is
		// shown.
		if (object != null) {
			if (businessQueryResult.getMemberInfoList() != null) {
				getData();
			} else if (businessQueryResult.getMemberInfoList() == null) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_result_sure,
						(ViewGroup) findViewById(R.id.dialog_result_sure1));

				builder = new AlertDialog.Builder(this).setView(layout);
				dialog = builder.show();
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
				TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
				dialogText.setText(R.string.member_nilreturn_toast);
				image.setImageResource(R.drawable.found_popup_ic_fail);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
			}
		} else {
			finish();
			Landing_Activity.showToast(this, R.string.request_failed_toast,
					Toast.LENGTH_LONG);
		}
		// Reached on every path, so the progress dialog closes even after a not-found or a
		// failure.
		dialogprogress.cancel();
	}
	
	/**
	 * 获得展期申请的返回码之后的回调函数
	 * @param object
	 */
	public void getPostponeResultCallback(Object object) {
		if (object != null) {
			ResponseMessage message = (ResponseMessage) object;
			if(message== null){
				Landing_Activity.showToast(this, R.string.request_failed_toast,Toast.LENGTH_SHORT);
			}else{
				// Status 2 returns to the landing screen and builds no result dialog.
				if (message.getStatus() == 2) {
					Landing_Activity.showToast(this, message.getMessage(),Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Landing_Activity.class);
					startActivity(intent);
					finish();
					return;
				} 
				// Status 1 shows the success icon; every other status takes the else branch with the
				// fail icon.
				if (message.getStatus() == 1) {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup) findViewById(R.id.dialog_result_sure1));
					
					builder = new AlertDialog.Builder(this).setView(layout);
					dialog = builder.show();
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_succeed);
					ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// intent here is the field set in init, so the same phone number is
							// queried again and the list shows the card's new state.
							getMobileListViewData(intent.getStringExtra("phoneNum"));
							dialog.dismiss();
						}
					});
				}else{
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup) findViewById(R.id.dialog_result_sure1));
					
					builder = new AlertDialog.Builder(this).setView(layout);
					dialog = builder.show();
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_fail);
					ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getMobileListViewData(intent.getStringExtra("phoneNum"));
							dialog.dismiss();
						}
					});
				}
				// Returning true consumes every key, including back, so the dialog closes only
				// through OK.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
			}
		} else {
			Landing_Activity.showToast(this, R.string.request_failed_toast,Toast.LENGTH_SHORT);
		}
	}
}
