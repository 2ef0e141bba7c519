/*
 * Shows the electronic membership card screen. On creation it fills the organisation labels from
 * the "userinfo" preferences and starts an HttpGetTask that is given this activity and the
 * reflected getCardTypeInfoCallback. That callback stores the card type info in the static
 * BusinessCardType field, or, when the status is 2, turns off auto-login and returns to
 * Landing_Activity. Tapping the verify image opens the code scanner for a result, and Back needs
 * two presses within two seconds to leave to the home screen.
 */
package com.tornedex.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.constant.BusinessCardType;
import com.tornedex.entity.GetBusinessCardTypeInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.qr_codescan.MipcaActivityCapture;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;

import java.lang.reflect.Method;

/*
 * 电子会员卡
 * */
public class ECard_Activity extends Activity implements View.OnClickListener{

	/**
	 * Request code passed to startActivityForResult so that a scan result can be told apart from
	 * other activity results.
	 */
	private final static int SCANNIN_GREQUEST_CODE = 1;
	
	private ImageView imageVerifyCard;//核实会员
	private TextView textTotal,
	textBranch;
	private Dialog dialog;
	private EditText phoneNum;
	private AlertDialog.Builder builder;
	private String id,username;
	/**
	 * 用于记录用户登录信息
	 */
	SharedPreferences sp=null;
	/** 记录第一次click的时间 */
	private long exitTime=0;
	
	//Activity创建时执行事件
	 @Override
		protected void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.e_card_activity);
		init();
		
	}
	 private void init(){
		imageVerifyCard=(ImageView)findViewById(R.id.image_verify_QR);
		
		textTotal=(TextView)findViewById(R.id.textTotal);
		textBranch=(TextView)findViewById(R.id.textBranch);
		
		imageVerifyCard.setOnClickListener(this);
		
		//准备登录状态信息
		sp=getSharedPreferences("userinfo",MODE_PRIVATE);
		//获取id
		id=sp.getString("ID", null);
		//获取用户名
		username=sp.getString("UserName", null);
		/**
		 * 设置用户所在机构名称
		 */
		textTotal.setText(sp.getString("businessName", null));
		textBranch.setText(sp.getString("branchName", null));
		
		// getMethod only finds public methods, so getCardTypeInfoCallback must stay public with a
		// single Object parameter. Otherwise NoSuchMethodException is thrown, printed by the
		// catch, and no request is started.
		try{
			//获取初始化信息
			Method method=ECard_Activity.class.getMethod("getCardTypeInfoCallback", Object.class);
			//Http Task
			HttpGetTask creatGetTask=new HttpGetTask(id, username,method, this);
			creatGetTask.execute();
		}catch (Exception e) {
			System. out.println(e.getMessage());
		}
	}
	 
	@Override
	public void onClick(View v) {
		//防止连续点击
		if(ButtonBanContinuous.isFastDoubleClick()){
			return;
		}
		if(v==imageVerifyCard){//核实会员卡
			
			
			//打开扫描界面扫描条形码或二维码
			Intent intent = new Intent();
        	intent.setClass(this, MipcaActivityCapture.class);
        	// CLEAR_TOP removes activities above an existing scanner instance in the task instead
        	// of stacking a second scanner.
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

		}
	}
	//回调方法
	public void getCardTypeInfoCallback(Object object) {
		// A null result is treated as a failed request, and only a toast is shown.
		if (object == null) {
			Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
		} else {
			try {
				// The cast happens before the status check, so the shared static field is set even
				// for a status-2 reply. A reply of another type throws ClassCastException, which
				// the catch prints.
				BusinessCardType.businessCardTypeInfo = (GetBusinessCardTypeInfo) object;
				if(BusinessCardType.businessCardTypeInfo.getStatus()==2){//判断是否应该重新登录
					Toast.makeText(this, BusinessCardType.businessCardTypeInfo.getMessage(), Toast.LENGTH_SHORT).show();
					SharedPreferences.Editor editor = sp.edit();
					// Clearing "auto" in the shared "userinfo" file before leaving keeps the login
					// screen from signing in again on its own.
					editor.putBoolean("auto", false);
					editor.commit();
					
					Intent intent=new Intent();
					intent.setClass(getApplicationContext(), Landing_Activity.class);
					startActivity(intent);
					finish();
					return;
				}	
			}catch (Exception e) { 
				System.out.println(e.getMessage());
			}
		}
	}
	
	/**
	 * 双击后退事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first press always shows the hint. A press at time t
			// records t; a second press at t+1500 ms goes home, while one at t+2500 ms shows the
			// hint again and restarts the timer.
			if ((System.currentTimeMillis() - exitTime) >2000) {
				Landing_Activity.showToast(getApplicationContext(), R.string.double_click_back, Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} 
            else { 
            	Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
			// Returning true consumes Back, so this activity is never finished by the Back key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
