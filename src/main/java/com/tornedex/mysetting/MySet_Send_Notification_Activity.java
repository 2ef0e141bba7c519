/*
 * Lets a business user type a notification for one activity and send it to the server after a
 * yes/no confirm. onCreate reads the stored ID and UserName and the BusinessActivityInfo extra,
 * and the confirm's yes handler packs them with the typed text into an asynchronous GET request.
 * The reply takes one of three paths: status 2 writes auto as false and opens Landing_Activity,
 * status 1 shows a success dialog whose button returns RESULT_OK with delete set, and any other
 * status shows a failure dialog. The on-screen back button and the hardware back key open the same
 * leave dialog, and all of these dialogs share the builder and dialog fields.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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

public class MySet_Send_Notification_Activity extends Activity implements OnClickListener{

	private EditText editNotification;
	private Button btnSure;
	/**
	 * Read from the userinfo preferences in onCreate and sent as businessCode and userName; they
	 * stay null when those keys are absent.
	 */
	private String id=null;
	private String username=null;
	private SharedPreferences sp=null;
	/**
	 * Every yes/no dialog here reuses builder and dialog, so opening a new one replaces the
	 * reference that the earlier dialog's buttons dismiss; dialogReturn holds the result dialog
	 * shown after a reply.
	 */
	private Builder builder;
	private AlertDialog dialog;
	private AlertDialog dialogReturn;
	private BusinessActivityInfo activityInfo=null;
	/**
	 * Shown while a send is in flight and cancelled in both response callbacks;
	 * setCancelable(false) below keeps back from closing it early.
	 */
	private Dialog dialogprogress=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting_send_notification_activity);
		editNotification=(EditText)findViewById(R.id.edit_notification);
		btnSure=(Button)findViewById(R.id.btn_sure);
		sp = getSharedPreferences("userinfo",MODE_PRIVATE);
		id=sp.getString("ID", null);
		username=sp.getString("UserName", null);
		dialogprogress=new MyDialogProgress(MySet_Send_Notification_Activity.this, R.style.MyDialog);
	    dialogprogress.setCancelable(false);
		// The caller passes the activity under the extra key activityInfo, and its id is sent as
		// activityId.
		activityInfo=(BusinessActivityInfo)getIntent().getSerializableExtra("activityInfo");
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();
				// The buttons are looked up in this inflated layout because they belong to the
				// dialog, not to the activity's content view.
				View layout = inflater.inflate(R.layout.dialog_choose_yn, (ViewGroup) findViewById(R.id.dialog_choose_yn1));
				builder=new AlertDialog.Builder(MySet_Send_Notification_Activity.this).setTitle(R.string.dialog_hint).setMessage(R.string.navi_leftBarItem_toast).setView(layout);
				dialog=builder.show();
				dialog.setCanceledOnTouchOutside(true);
				Button ok=(Button)layout.findViewById(R.id.btnSure);
				Button no=(Button)layout.findViewById(R.id.btnCancel);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Yes leaves the screen without sending anything.
						finish();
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
		// Only btnSure is registered with this listener, so clicks from other views do nothing
		// here.
		if(v==btnSure){
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_choose_yn, (ViewGroup) findViewById(R.id.dialog_choose_yn1));
			builder=new AlertDialog.Builder(this).setTitle(R.string.dialog_hint).setMessage("确认发送临时通知？").setView(layout);
			dialog=builder.show();
			dialog.setCanceledOnTouchOutside(true);
			Button ok=(Button)layout.findViewById(R.id.btnSure);
			Button no=(Button)layout.findViewById(R.id.btnCancel);
			ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The parameters are read when yes is pressed, so text edited up to that
					// moment is sent, and an empty field is sent as empty content.
					RequestParams params =new RequestParams();
					params.put("businessCode", id);
					params.put("userName", username);
					params.put("activityId", activityInfo.getActivityId());
					params.put("content", editNotification.getText().toString());
					dialogprogress.show();
					HttpUtil.get("http://app.backend.example/business/BusinessNotifyUserOfJoinActivity?", params, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The body is decoded with the platform default charset, and a null
							// from JsonOperate.readValue is handled like a failed request.
							String temp=new String(responseBody);
							ResponseMessage mResponseMessage=JsonOperate.readValue(temp, ResponseMessage.class);
							dialogprogress.cancel();
							if(mResponseMessage==null)
							{
								Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
							}else{
								if(mResponseMessage.getStatus()==2){
									// commit stores auto synchronously, before Landing_Activity
									// starts and this screen is finished.
									SharedPreferences.Editor editor=sp.edit(); 
									editor.putBoolean("auto", false);
									editor.commit();
									Landing_Activity.showToast(getApplicationContext(), mResponseMessage.getMessage(), Toast.LENGTH_SHORT);
									Intent intent=new Intent();
									intent.setClass(getApplicationContext(), Landing_Activity.class);
									startActivity(intent);
									finish();
								}
								// Chained to the status 2 branch, so only a status other than 1 and 2
								// reaches the failure dialog below.
								else if(mResponseMessage.getStatus()==1){
									LayoutInflater inflater = getLayoutInflater();
							    	View layout = inflater.inflate(R.layout.dialog_result_sure, (ViewGroup) findViewById(R.id.dialog_result_sure1));
							    	builder=new AlertDialog.Builder(MySet_Send_Notification_Activity.this).setView(layout);
							    	dialogReturn=builder.show();
							    	Button ok=(Button)layout.findViewById(R.id.btnSure);
									ImageView image=(ImageView)layout.findViewById(R.id.imageStyle);
									TextView dialogText=(TextView)layout.findViewById(R.id.dialogText);
									dialogText.setText(mResponseMessage.getMessage());
									image.setImageResource(R.drawable.found_popup_ic_succeed);
									ok.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialogReturn.dismiss();
											// setResult delivers only the data, delete=true with
											// RESULT_OK, to the activity that started this one;
											// the class named in the Intent plays no part in
											// delivery.
											Intent sendIntent=new Intent(MySet_Send_Notification_Activity.this,MysSet_ActivityINfo_Activity.class);
									        Bundle bundle=new Bundle();
									        bundle.putBoolean("delete", true);
									        sendIntent.putExtras(bundle);
									        setResult(RESULT_OK, sendIntent);
									        finish();
											finish();
										}
									});
								}else{
									LayoutInflater inflater = getLayoutInflater();
							    	View layout = inflater.inflate(R.layout.dialog_result_sure, (ViewGroup) findViewById(R.id.dialog_result_sure1));
							    	builder=new AlertDialog.Builder(MySet_Send_Notification_Activity.this).setView(layout);
							    	dialogReturn=builder.show();
							    	Button ok=(Button)layout.findViewById(R.id.btnSure);
									ImageView image=(ImageView)layout.findViewById(R.id.imageStyle);
									TextView dialogText=(TextView)layout.findViewById(R.id.dialogText);
									dialogText.setText(mResponseMessage.getMessage());
									// Same layout as the success dialog but with the fail image;
									// closing it keeps the user on this screen with the text
									// intact, so they can send again.
									image.setImageResource(R.drawable.found_popup_ic_fail);
									ok.setOnClickListener(new OnClickListener() {
											
										@Override
										public void onClick(View v) {
											dialogReturn.dismiss();
										}
									});
								}
								// swallow all keys so the result dialog can only be closed by its button
								dialogReturn.setOnKeyListener(new DialogInterface.OnKeyListener() {  
									public boolean onKey(DialogInterface dialog, int keyCode,  
												KeyEvent event) {  
										return true;
									}
								}); 
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Network or HTTP errors only hide the progress dialog and show a
							// toast; the typed text stays for another attempt.
							dialogprogress.cancel();
							Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
						}
					});
					// HttpUtil.get returns before either callback runs, so the confirm dialog
					// closes at once and the progress dialog covers the wait.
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
	/**
	 * Back must go through the same confirm-to-leave dialog as the on-screen back button;
	 * not passing it on to super keeps the activity from closing at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result = false;    
		switch (keyCode) {    
			case KeyEvent.KEYCODE_BACK:    
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_choose_yn, (ViewGroup) findViewById(R.id.dialog_choose_yn1));
				builder=new AlertDialog.Builder(this).setTitle(R.string.dialog_hint).setMessage(R.string.navi_leftBarItem_toast).setView(layout);
				dialog=builder.show();
				dialog.setCanceledOnTouchOutside(true);
				Button ok=(Button)layout.findViewById(R.id.btnSure);
				Button no=(Button)layout.findViewById(R.id.btnCancel);
				ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			no.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
			default:    
				// Keys other than back keep the default Activity handling.
				result=super.onKeyDown(keyCode, event);    
				break;    
		}   
		return result;    
	}  
}
