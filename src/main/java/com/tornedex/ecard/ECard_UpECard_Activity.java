/*
 * Shows one member's details and e-cards for upgrading, looked up by the mobile number in the
 * launching intent's "phoneNum" extra. The query reply is handled by getMemberDataCallback, which
 * init finds by reflection and passes to HttpGetTask. upCardStatus reports the reply to a
 * card-status update. getBusinessCardTypeCallback turns the static UpECardAdapter.editTimes field
 * on or off for the card type. A status of 2 in any of these replies clears the "auto" flag in
 * "userinfo", then returns to Landing_Activity.
 */
package com.tornedex.ecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.GetBusinessCardTypeInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.UpECardAdapter;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.UrlSmall;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

public class ECard_UpECard_Activity extends Activity implements Serializable {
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
	 * Every query asks for page 0 with 16 items.
	 */
	private int pageNum = 0, itemNum = 16;
	private SharedPreferences sp = null;
	private Method getAllMemberData = null;
	/**
	 * Card type from the last getBusinessCardTypeCallback reply, read straight after it is set.
	 */
	private BusinessCardTypeInfo typeInfo = null;
	private String url;
	private UpECardAdapter adapter;
	/**
	 * Set to true only when the card type's enableTimes is 1.
	 */
	private boolean isTimes;

	private TextView textName, textSex, textMobile, textIdentity, textBrith,
			textAddr, textCardNum;
	/**
	 * Result dialog shared by the callbacks; the OK listeners dismiss whatever this field holds
	 * when they are clicked.
	 */
	private Dialog dialog;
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
		// Not cancelable, so the user can't close it while a query runs; only cancel() calls close
		// it.
		dialogprogress.setCancelable(false);
		memberDetailsHeadImage = (ImageView) findViewById(R.id.member_basic_head);
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		intent = getIntent();
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// getMethod finds only public methods, so getMemberDataCallback must stay public with one
		// Object parameter; on failure the exception is swallowed and the field stays null.
		try {
			getAllMemberData = ECard_UpECard_Activity.class.getMethod(
					"getMemberDataCallback", Object.class);
		} catch (Exception e) {
		}
		// Runs after dialogprogress is created, because getMobileListViewData shows it at once.
		getMobileListViewData(intent.getStringExtra("phoneNum"));
	}

	/**
	 * Uses only the first member in the reply; any exception, such as get(0) on an empty list,
	 * skips the remaining steps silently, but the progress dialog is still cancelled.
	 */
	private void getData() {
		try {
			List<BusinessQueryMemberInfo> memberInfo = businessQueryResult
					.getMemberInfoList();
			memberBasicInfo = memberInfo.get(0).getUserInfo();
			memberCardInfo = memberInfo.get(0).getCardInfo();
			if (memberBasicInfo.getName() != null)
				textName.setText(memberBasicInfo.getName());
			// Sex 0 shows 女 and 1 shows 男; other values leave the view unchanged.
			if (memberBasicInfo.getSex() == 0) {
				textSex.setText("女");
			} else if (memberBasicInfo.getSex() == 1) {
				textSex.setText("男");
			}
			if (memberBasicInfo.getMobile() != null)
				textMobile.setText(memberBasicInfo.getMobile());
			if (memberBasicInfo.getIdentityNumber() != null)
				textIdentity.setText(memberBasicInfo.getIdentityNumber());
			// Both parts must be positive; month 12 and day 1 give "12月1日".
			if (memberBasicInfo.getBithMonth() > 0
					&& memberBasicInfo.getBithDay() > 0) {
				textBrith.setText(String.valueOf(memberBasicInfo.getBithMonth())
						+ "月" + String.valueOf(memberBasicInfo.getBithDay()) + "日");
			}
			if (memberBasicInfo.getAddress() != null)
				textAddr.setText(memberBasicInfo.getAddress());
			// With 3 cards the label reads "他的电子卡(共3张)".
			if (memberCardInfo.size() > 0) {
				textCardNum.setText("他的电子卡(共"
						+ String.valueOf(memberCardInfo.size()) + "张)");
			}
			if (memberBasicInfo.getHeadPicUrl() != null) {
				url = memberBasicInfo.getHeadPicUrl();
				imageLoader.DisplayImage(UrlSmall.thumbnail(url),
						memberDetailsHeadImage);
			}
			adapter = new UpECardAdapter(this, memberCardInfo, memberBasicInfo);
			memberListview.setAdapter(adapter);
		} catch (Exception e) {
		}
		dialogprogress.cancel();

	}

	/**
	 * 按手机号查询会员数据
	 * 
	 * @param _mobile
	 */
	public void getMobileListViewData(String _mobile) {
		dialogprogress.show();
		pageNum = 0;
		queryType = "mobile";
		name = "";
		mobile = _mobile;
		cardType = "";
		HttpGetTask getAllMemberDataTask = new HttpGetTask(id, username,
				queryType, name, mobile, cardType, itemNum, pageNum,
				getAllMemberData, this);
		// Always plain execute(), so on newer platforms this task waits behind other AsyncTasks
		// run on the default serial executor.
		getAllMemberDataTask.execute();
	}

	/**
	 * 查询会员信息之后的回调函数
	 * 
	 * @param object
	 *            查询会员信息接口返回结果
	 */
	public void getMemberDataCallback(Object object) {
		// Cleared first so a null reply leaves no stale result behind.
		businessQueryResult = null;
		if (object != null) {
			businessQueryResult = (BusinessQueryMemberInfoAck) object;
			// Status 2 writes "auto" as false with commit(), which writes synchronously, before
			// opening Landing_Activity and finishing.
			if (businessQueryResult.getStatus() == 2) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Toast.makeText(this, businessQueryResult.getMessage(),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				finish();
			}
			if (businessQueryResult.getMemberInfoList() != null) {
				getData();
			} else if (businessQueryResult.getMemberInfoList() == null) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_result_sure,
						(ViewGroup) findViewById(R.id.dialog_result_sure1));

				builder = new AlertDialog.Builder(this).setView(layout);
				dialog = builder.show();
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				ImageView image = (ImageView) layout
						.findViewById(R.id.imageStyle);
				TextView dialogText = (TextView) layout
						.findViewById(R.id.dialogText);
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
					Toast.LENGTH_SHORT);
		}
		// Reached on every path, so the progress dialog closes.
		dialogprogress.cancel();
	}

	/**
	 * 更新卡状态之后的回调函数
	 * 
	 * @param object
	 *            更新卡状态接口返回结果
	 */
	public void upCardStatus(Object object) {
		// Cancelled before anything else, so the progress dialog closes whatever the reply is.
		dialogprogress.cancel();
		if (object != null) {
			ResponseMessage message = (ResponseMessage) object;
			if (message != null) {
				// Status 2 clears "auto" and goes to the landing screen, with no result dialog.
				if (message.getStatus() == 2) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();
					Toast.makeText(this, message.getMessage(),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							Landing_Activity.class);
					startActivity(intent);
					finish();
					return;
				}
				// Status 1 shows the success icon and every other status shows the fail icon; both
				// show the server's message text.
				if (message.getStatus() == 1) {
					LayoutInflater inflater = getLayoutInflater();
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
							// intent here is the field set in init, so the same phone number is
							// queried again to show the card's new state.
							getMobileListViewData(intent
									.getStringExtra("phoneNum"));
							dialog.dismiss();
						}
					});
				} else {
					LayoutInflater inflater = getLayoutInflater();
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
							getMobileListViewData(intent
									.getStringExtra("phoneNum"));
							dialog.dismiss();
						}
					});
				}
				// Returning true consumes every key, including back, so only OK closes the dialog.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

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

	/**
	 * Turns the times input on or off for the chosen card type. UpECardAdapter.editTimes must
	 * already be set when this runs, since it is used without a null check.
	 */
	public void getBusinessCardTypeCallback(Object object) {
		if (object != null) {
			GetBusinessCardTypeInfoAck businessCardType = (GetBusinessCardTypeInfoAck) object;
			// Read before the status check; the status 2 branch returns before typeInfo is used.
			typeInfo = businessCardType.getTypeInfo();
			// Status 2 clears "auto" and returns to the landing screen; the reply has no type info,
			// so the times handling below is skipped.
			if (businessCardType.getStatus() == 2) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Toast.makeText(this, businessCardType.getMessage(),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(this, Landing_Activity.class);
				startActivity(intent);
				finish();
				return;
			}

			// Only an enableTimes of 1 turns the input on; for example 0 disables it, blocks touch
			// focus and clears any typed value.
			if (typeInfo.getEnableTimes() == 1) {
				UpECardAdapter.editTimes.setEnabled(true);
				UpECardAdapter.editTimes.setFocusableInTouchMode(true);
				isTimes = true;
			} else {
				UpECardAdapter.editTimes.setEnabled(false);
				UpECardAdapter.editTimes.setFocusableInTouchMode(false);
				UpECardAdapter.editTimes.setText("");
				isTimes = false;
			}
		} else {
			Landing_Activity.showToast(this, R.string.request_failed_toast,
					Toast.LENGTH_SHORT);
		}
	}

}
