/*
 * Lets a logged-in user change their password. init reads the ID and user name from the "userinfo"
 * preferences and looks up onResultChangePsd by reflection. On confirm it requires all three
 * fields to be at least 6 characters, the new password to differ from the old one, and the new
 * password to match its confirmation. It then sends MD5 hashes of the old and new passwords
 * through an HttpGetTask with the "CHANGE_PASSWORD" flag. The task's response goes to
 * onResultChangePsd. Both the on-screen back button and the hardware back key ask for confirmation
 * before leaving, and touching outside a focused text field hides the keyboard.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.MD5;
import com.tornedex.util.MyDialogProgress;

import java.lang.reflect.Method;

public class Amend_Psd_Activity extends Activity{
private EditText editNowPsd;
private EditText editNewPsd;
private EditText editSureNowPsd;
private String username = null;
private String id = null;
private Button btnSure;
private AlertDialog.Builder builder;
private Dialog dialogprogress = null;
/**
 * Resolved once in init and passed to every request; it stays null if the lookup throws.
 */
private Method onChangePsd = null;
private AlertDialog dialog;
private SharedPreferences sp=null;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.mysetting_amend_psd_activity);
	init();
}
private final String Flag="CHANGE_PASSWORD";
private void init(){
	editNowPsd=(EditText)findViewById(R.id.editNowPsd);
	editNewPsd=(EditText)findViewById(R.id.editNewPsd);
	editSureNowPsd=(EditText)findViewById(R.id.editSureNewPsd);
	btnSure=(Button)findViewById(R.id.btnSure);
	dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
	// The progress dialog cannot be cancelled by the user; only onResultChangePsd closes it.
	dialogprogress.setCancelable(false);
	sp = this.getSharedPreferences("userinfo", MODE_PRIVATE);
	id = sp.getString("ID", null);
	username = sp.getString("UserName", null);
	Button mButtonBack = (Button) findViewById(R.id.button_back);
	mButtonBack.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
            LayoutInflater inflater = getLayoutInflater();  
            // The confirmation dialog built here matches the one in onKeyDown, so both ways back
            // lead to the same prompt.
            View layout = inflater.inflate(R.layout.dialog_choose_yn, (ViewGroup) findViewById(R.id.dialog_choose_yn1));
                builder = new AlertDialog.Builder(Amend_Psd_Activity.this)
                .setTitle(R.string.dialog_hint)
                .setMessage(R.string.navi_leftBarItem_toast)
                .setView(layout);  
            dialog = builder.show();
            dialog.setCanceledOnTouchOutside(true);
          Button ok = (Button) layout.findViewById(R.id.btnSure);
          Button no = (Button) layout.findViewById(R.id.btnCancel);
    	  
            ok.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}        	   
            });
            
            no.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					dialog.dismiss();
				}        	   
            });
		}
	});
	 
	// getMethod sees only public methods, so onResultChangePsd must keep its public (Object)
	// signature; a failure is swallowed here.
	try {
		onChangePsd = Amend_Psd_Activity.class.getMethod("onResultChangePsd", Object.class);
	} catch (Exception e) {
		
	}
	btnSure.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String oldPsd=editNowPsd.getText().toString();
			String newPsd=editNewPsd.getText().toString();
			String surePsd=editSureNowPsd.getText().toString();
			// Any field under 6 characters is rejected, so a 5-character entry such as "abc12"
			// shows the error toast and sends nothing.
			if(oldPsd.equals("")||newPsd.equals("")||surePsd.equals("")||oldPsd.length()<6||newPsd.length()<6||surePsd.length()<6){
				Landing_Activity.showToast(Amend_Psd_Activity.this, 
						R.string.password_nilOrError_toast,
						Toast.LENGTH_SHORT);
			}else if(oldPsd.equals(newPsd)){
				Landing_Activity.showToast(Amend_Psd_Activity.this, 
						R.string.oldnewPwd_seam_toast,
						Toast.LENGTH_SHORT);
			}else if (!newPsd.equals(surePsd)) {
				Landing_Activity.showToast(Amend_Psd_Activity.this,
						R.string.twoPwd_different_toast,
						Toast.LENGTH_SHORT);
			}else {
				// Each password is hashed with MD5 before it is handed to the task, so the task
				// receives only the hashes.
				dialogprogress.show();
				HttpGetTask getChangePsdTask = new HttpGetTask(Flag,id,username,
						MD5.GetMD5Code(oldPsd),MD5.GetMD5Code(newPsd), 
						onChangePsd, Amend_Psd_Activity.this);
				getChangePsdTask.execute();
				
			}
		}
	});
	// Each focus listener warns when focus leaves a field holding fewer than 6 characters; it
	// reads the field's own hasFocus rather than the parameter.
	editNowPsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!editNowPsd.hasFocus()){
				if(editNowPsd.getText().toString().length()<6){
					Landing_Activity.showToast(Amend_Psd_Activity.this, 
							R.string.password_nilOrError_toast,
							Toast.LENGTH_SHORT);
				}
			}
		}
	});
	editNewPsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!editNewPsd.hasFocus()){
				if(editNewPsd.getText().toString().length()<6){
					Landing_Activity.showToast(Amend_Psd_Activity.this, 
							R.string.password_nilOrError_toast,
							Toast.LENGTH_SHORT);
				}
			}
		}
	});
	editSureNowPsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!editSureNowPsd.hasFocus()){
				if(editSureNowPsd.getText().toString().length()<6){
					Landing_Activity.showToast(Amend_Psd_Activity.this, 
							R.string.password_nilOrError_toast,
							Toast.LENGTH_SHORT);
			}
				}
		}
	});
}
/**
 * Handles the task's response: a null object means the request failed, and otherwise the status
 * code chooses between re-login, a success dialog and a failure dialog.
 */
public void onResultChangePsd(Object object) {
	dialogprogress.cancel();
	if (object != null) {
		ResponseMessage message = (ResponseMessage) object;
		dialogprogress.cancel();
		if (message != null) {
			// Status 2 turns off the "auto" login flag, shows the server message, and goes back to
			// the login screen.
			if(message.getStatus()==2){
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Landing_Activity.showToast(this, message.getMessage(), Toast.LENGTH_SHORT);
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				finish();
			}
			else if (message.getStatus() == 1) {
				LayoutInflater inflater = getLayoutInflater();  
	            View layout = inflater.inflate(R.layout.dialog_result_sure, (ViewGroup) findViewById(R.id.dialog_result_sure1));
	                builder = new AlertDialog.Builder(this)
	                .setView(layout);  
	            dialog = builder.show();
	           Button ok = (Button) layout.findViewById(R.id.btnSure);
	       	  ImageView image=(ImageView)layout.findViewById(R.id.imageStyle);
	       	  TextView dialogText=(TextView)layout.findViewById(R.id.dialogText);
	       	  dialogText.setText(message.getMessage());
	       	  image.setImageResource(R.drawable.found_popup_ic_succeed);
	             ok.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// The saved password and the remember-password flag are cleared so the
						// login screen does not reuse the old password.
						sp.edit().putString("editPassword", null).commit();
						sp.edit().putBoolean("remPassword", false).commit();
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(), Landing_Activity.class);
						startActivity(intent);
						finish();
						dialog.dismiss();
						finish();
					}        	   
	            });
			} else {
				// Any other status shows the failure icon, and its OK closes this screen without
				// logging out.
				LayoutInflater inflater = getLayoutInflater();  
	            View layout = inflater.inflate(R.layout.dialog_result_sure, (ViewGroup) findViewById(R.id.dialog_result_sure1));
	                builder = new AlertDialog.Builder(this)
	                .setView(layout);  
	            dialog = builder.show();
	           Button ok = (Button) layout.findViewById(R.id.btnSure);
	       	  ImageView image=(ImageView)layout.findViewById(R.id.imageStyle);
	       	  TextView dialogText=(TextView)layout.findViewById(R.id.dialogText);
	       	  dialogText.setText(message.getMessage());
	       	  image.setImageResource(R.drawable.found_popup_ic_fail);
	             ok.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}        	   
	            });
			}
			// Returning true consumes every key, including back, so the result dialog can only be
			// closed through its button.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
				});

		}
	}else{
		Landing_Activity.showToast(this,R.string.request_failed_toast, Toast.LENGTH_LONG);
	}
}
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {

	// Only ACTION_DOWN is checked, and the event is always passed on to super so that normal touch
	// handling still runs.
	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
		View v = getCurrentFocus();
		if (isShouldHideInput(v, ev)) {

			hideSoftInput(v.getWindowToken());
		}
	}
	return super.dispatchTouchEvent(ev);
}

/**
 * Returns true only when the focused view is an EditText and the touch lies strictly outside its
 * bounds in the window; for a field at left 100 with width 200, x = 150 keeps the keyboard and x =
 * 320 hides it.
 */
private boolean isShouldHideInput(View v, MotionEvent event) {
	if (v != null && (v instanceof EditText)) {
		int[] leftTop = { 0, 0 };
		//获取输入框当前的location位置
		v.getLocationInWindow(leftTop);
		int left = leftTop[0];
		int top = leftTop[1];
		int bottom = top + v.getHeight();
		int right = left + v.getWidth();
		if (event.getX() > left && event.getX() < right
				&& event.getY() > top && event.getY() < bottom) {
			// 点击的是输入框区域，保留点击EditText的事件
			return false;
		} else {
			return true;
		}
	}
	return false;
}

private void hideSoftInput(IBinder token) {
	// A null token, as for a view that is not attached to a window, does nothing.
	if (token != null) {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(token,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	// Back shows the same leave-confirmation dialog as the on-screen back button, and leaving
	// happens only through its OK.
	case KeyEvent.KEYCODE_BACK:
		
		LayoutInflater inflater = getLayoutInflater();  
        View layout = inflater.inflate(R.layout.dialog_choose_yn, (ViewGroup) findViewById(R.id.dialog_choose_yn1));
            builder = new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_hint)
            .setMessage(R.string.navi_leftBarItem_toast)
            .setView(layout);  
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
     	  Button ok = (Button) layout.findViewById(R.id.btnSure);
    	  Button no = (Button) layout.findViewById(R.id.btnCancel);
         ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			
				dialog.dismiss();
				finish();
			}        	   
         });
	    no.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}        	   
        });
		// Returns without calling super for back, so the activity is not finished by the key
		// itself.
		return false;
	}
	return super.onKeyDown(keyCode, event);
}	
}
