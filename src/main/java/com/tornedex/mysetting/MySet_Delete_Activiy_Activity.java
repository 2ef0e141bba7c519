/*
 * Lets a business user cancel one of its activities and give a reason. onCreate reads the user ID
 * and name from the "userinfo" preferences and the BusinessActivityInfo passed in the intent. The
 * confirm button opens a yes/no dialog, and its yes button sends those values with the typed
 * reason in an asynchronous GET request while a progress dialog blocks the screen. The reply's
 * status picks one of three outcomes. The title-bar back button and the hardware back key open the
 * same leave-confirmation dialog. The fields builder, dialog and dialogReturn are reassigned each
 * time a dialog opens, so listeners act on whichever dialog was shown last.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.BusinessActivityInfo;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MyDialogProgress;

import org.apache.http.Header;

/**
 * Screen for cancelling an activity; it is its own click listener, but only for btnSure, while
 * other buttons get anonymous listeners.
 */
public class MySet_Delete_Activiy_Activity extends Activity implements OnClickListener{

	//GUI
	private EditText editReason;
	/**
	 * onClick compares the clicked view against this reference, so it must be assigned before the
	 * listener is registered in onCreate.
	 */
	private Button btnSure;
	//弹出框
	private AlertDialog dialog;
	/**
	 * Reused by every dialog-building path in this class; each path replaces it before calling
	 * show().
	 */
	private AlertDialog.Builder builder;
	//结果对话框
	private AlertDialog dialogReturn;
	
	// 获取userID
	private String id = null;
	
	//获取username
	private String username = null;
	
	/**
	 * Kept as a field so the success callback can edit the same preferences later.
	 */
	private SharedPreferences sp = null;
	
	//获取活动信息
	private BusinessActivityInfo activityInfo = null;
	//弹出对话框
	private Dialog dialogprogress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting_delete_activity_activity);
		
		editReason = (EditText) findViewById(R.id.edit_reason);
		btnSure = (Button) findViewById(R.id.btn_sure);
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Either value is null if the key was never stored, and it is then sent as-is in the
		// request parameters.
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		// Created once and reused for every request: it is shown before the call and cancelled in
		// both callbacks, so it cannot stay open after a reply.
		dialogprogress = new MyDialogProgress(MySet_Delete_Activiy_Activity.this, R.style.MyDialog);
		// 点击Dialog外部,Dialog不消失.
		dialogprogress.setCancelable(false);
		Intent intent = getIntent();
		// Expected to hold the activity being cancelled; its getActivityId() value becomes the
		// activityId request parameter.
		activityInfo = (BusinessActivityInfo) intent.getSerializableExtra("activityInfo");
		Button mButtonBack = (Button)findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title-bar back button asks before leaving instead of finishing at once.
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_choose_yn,
						(ViewGroup) findViewById(R.id.dialog_choose_yn1));
				builder = new AlertDialog.Builder(
						MySet_Delete_Activiy_Activity.this)
						.setTitle(R.string.dialog_hint).setMessage(R.string.navi_leftBarItem_toast)
						.setView(layout);
				dialog = builder.show();
				// 点击Dialog外部，dialog消失
				dialog.setCanceledOnTouchOutside(true);

				// Both buttons come from the inflated custom layout, not from AlertDialog's
				// built-in buttons, so each needs its own listener.
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				Button no = (Button) layout.findViewById(R.id.btnCancel);
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// 销毁该Activity
						MySet_Delete_Activiy_Activity.this.finish();
					}
				});

				no.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
			}
		});
		
 		btnSure.setOnClickListener(this);
 		
 		
	}



	@Override
	public void onClick(View v) {
		// Only the confirm button is handled; any other view passed here is ignored.
		if(v == btnSure){
			
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_choose_yn,
					(ViewGroup) findViewById(R.id.dialog_choose_yn1));
			builder = new AlertDialog.Builder(MySet_Delete_Activiy_Activity.this).setTitle(
					R.string.dialog_hint).setMessage("确认删除该活动？").setView(layout);
			dialog = builder.show();
			// 点击Dialog外部，dialog消失
			dialog.setCanceledOnTouchOutside(true);

			Button ok = (Button) layout.findViewById(R.id.btnSure);
			Button no = (Button) layout.findViewById(R.id.btnCancel);
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
				
					// Four parameters identify the business, the user, the activity and the typed
					// reason; an empty reason is sent as an empty string.
					RequestParams params = new RequestParams();
					params.put("businessCode", id);
					params.put("userName", username);
					params.put("activityId", activityInfo.getActivityId());
					params.put("reason", editReason.getText().toString());
					// Shown before the call starts; the cancel(false) set in onCreate means the
					// user cannot dismiss it while waiting.
					dialogprogress.show();
					// The request is asynchronous: this method returns right away, and one of the
					// two callbacks below runs when the reply or an error arrives.
					HttpUtil.get("http://app.backend.example/business/BusinessCancelActivity?", params, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// The body is decoded with the platform default charset before being
							// parsed as JSON.
							String responseString=new String(responseBody);
							ResponseMessage responseMessage = JsonOperate.readValue(responseString, ResponseMessage.class);
							dialogprogress.cancel();
							// A reply that JsonOperate cannot turn into a ResponseMessage is
							// reported as a failed request.
							if(responseMessage == null){
								Landing_Activity.showToast(getApplicationContext(),R.string.request_failed_toast,Toast.LENGTH_SHORT);
							}
							else{
								// Status 2 turns off the stored "auto" flag, shows the server
								// message, opens Landing_Activity and closes this screen.
								if(responseMessage.getStatus() == 2){
									SharedPreferences.Editor editor = sp.edit();
									editor.putBoolean("auto", false);
									editor.commit();
									Landing_Activity.showToast(getApplicationContext(),responseMessage.getMessage(),Toast.LENGTH_SHORT);
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), Landing_Activity.class);
									startActivity(intent);
								    finish();
								}	
								else if(responseMessage.getStatus() == 1){
									LayoutInflater inflater = getLayoutInflater();
									View layout = inflater.inflate(R.layout.dialog_result_sure,
											(ViewGroup) findViewById(R.id.dialog_result_sure1));
									builder = new AlertDialog.Builder(
											MySet_Delete_Activiy_Activity.this)
											.setView(layout);
									dialogReturn = builder.show();
									Button ok = (Button) layout.findViewById(R.id.btnSure);
									ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
									TextView dialogText = (TextView)layout.findViewById(R.id.dialogText);
									dialogText.setText(responseMessage.getMessage());
									image.setImageResource(R.drawable.found_popup_ic_succeed);

									ok.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											dialogReturn.dismiss();
											// Returns RESULT_OK with "delete" set to true to
											// whichever activity started this one for a result.
											Intent sendIntent=new Intent(MySet_Delete_Activiy_Activity.this,MysSet_ActivityINfo_Activity.class);
											Bundle bundle=new Bundle();
											bundle.putBoolean("delete", true);
											sendIntent.putExtras(bundle);
											MySet_Delete_Activiy_Activity.this.setResult(RESULT_OK, sendIntent);
											MySet_Delete_Activiy_Activity.this.finish();	
											MySet_Delete_Activiy_Activity.this.finish();
										}
									});									
								}
								else {
									LayoutInflater inflater = getLayoutInflater();
									View layout = inflater.inflate(R.layout.dialog_result_sure,
											(ViewGroup) findViewById(R.id.dialog_result_sure1));
									builder = new AlertDialog.Builder(
											MySet_Delete_Activiy_Activity.this)
											.setView(layout);
									dialogReturn = builder.show();
									Button ok = (Button) layout.findViewById(R.id.btnSure);
									ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
									TextView dialogText = (TextView)layout.findViewById(R.id.dialogText);
									dialogText.setText(responseMessage.getMessage());
									image.setImageResource(R.drawable.found_popup_ic_fail);
									
									ok.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											dialogReturn.dismiss();
										}
									});
								}
								
								
								// 拦截所有按键，结果对话框只能通过按钮关闭
								dialogReturn.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog, int keyCode,
											KeyEvent event) {
										return true;
									}
								});
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Network errors and non-2xx replies land here: the progress dialog
							// closes and a generic failure toast appears.
							dialogprogress.cancel();
							Landing_Activity.showToast(getApplicationContext(),R.string.request_failed_toast,Toast.LENGTH_SHORT);
						}
						
					});

					// The yes/no dialog closes as soon as the request is sent, before any reply
					// arrives.
					dialog.dismiss();
				}
			});

			no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		
	}
	
	
	//返回键弹出确认退出对话框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The hardware back key opens the same leave-confirmation dialog as the title-bar
			// button.
			switch (keyCode) {
			// 返回键
			case KeyEvent.KEYCODE_BACK:
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_choose_yn,
						(ViewGroup) findViewById(R.id.dialog_choose_yn1));
				builder = new AlertDialog.Builder(
						MySet_Delete_Activiy_Activity.this)
						.setTitle(R.string.dialog_hint).setMessage(R.string.navi_leftBarItem_toast)
						.setView(layout);
				dialog = builder.show();
				// 点击Dialog外部，dialog消失
				dialog.setCanceledOnTouchOutside(true);

				Button ok = (Button) layout.findViewById(R.id.btnSure);
				Button no = (Button) layout.findViewById(R.id.btnCancel);
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// 销毁该Activity
						MySet_Delete_Activiy_Activity.this.finish();
					}
				});

				no.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				return false;

			// All other keys go to the default Activity handling.
			default:
				return super.onKeyDown(keyCode, event);
			}
	}

}
