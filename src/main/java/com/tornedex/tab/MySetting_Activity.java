/*
 * Settings screen where each image button opens one settings-related activity and the cancel
 * button asks for confirmation before logging out. init reads login details from the "userinfo"
 * preferences and must run before any click, because the logout handler uses sp, id and username.
 * Logging out clears the saved password, starts an HttpGetTask with the "LOGOUT" flag and an empty
 * callback, and goes straight to Landing_Activity without waiting for the request. Back needs two
 * presses within two seconds to leave to the home screen.
 */
package com.tornedex.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.ecard.ECard_DueSerch_Activity;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.mysetting.AddressListActivity;
import com.tornedex.mysetting.Amend_Psd_Activity;
import com.tornedex.mysetting.CourseAddrActivity;
import com.tornedex.mysetting.MySetGroupListActivity;
import com.tornedex.mysetting.MySet_Activity_Activity;
import com.tornedex.mysetting.MySet_Share_Activity;
import com.tornedex.mysetting.QueryManager_Activity;
import com.tornedex.usermanage.Member_Brithday_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;

import java.lang.reflect.Method;

/**
 * 我的设置界面
 */
public class MySetting_Activity extends Activity implements View.OnClickListener{

	private final static int SCANNIN_GREQUEST_CODE = 1;
	/**修改密码*/
	private ImageView imageAmendPsd,//修改密码
	/**操作管理*/
	imageOpManage,
	/**我的分享*/
	imageMyShare,
	imageMyGroup,
	/**查询即将到期会员卡*/
	imageQueryDueCard,
	imageBtduser,
	imageLinkMan,
	/**我的活动*/
	imageMyActivity,
	/**活动管理*/
	imageCourse;
	private Button btnCancel;//注销
	private TextView textTotal,
	textBranch;
	private Dialog dialog;
	private EditText phoneNum;
	private AlertDialog.Builder builder;
	private String id,username;
	//注销标识
	private final String Flag="LOGOUT";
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
		 setContentView(R.layout.mysetting_activity);
		init();
		
	}
	 private void init(){
		// The field names differ from the layout ids: imageAmendPsd is the view with id
		// imageVerifyCard, and imageOpManage is the one with id imageConvertCard. Keep these pairs
		// in step when editing the layout.
		imageAmendPsd=(ImageView)findViewById(R.id.imageVerifyCard);
		
		imageOpManage=(ImageView)findViewById(R.id.imageConvertCard);
		
		imageMyShare=(ImageView)findViewById(R.id.imageMyShare);
		
		imageMyGroup=(ImageView)findViewById(R.id.imageMyGroup);
		imageMyActivity=(ImageView)findViewById(R.id.imageMyActivity);
		
		imageQueryDueCard=(ImageView)findViewById(R.id.imageQueryCard);
		
		imageBtduser=(ImageView)findViewById(R.id.imageBsduser1);
	
		imageLinkMan=(ImageView)findViewById(R.id.image_linkMan);
	
		imageCourse=(ImageView)findViewById(R.id.image_course);
		btnCancel=(Button)findViewById(R.id.btnCancel);
	
		textTotal=(TextView)findViewById(R.id.textTotal);
		textBranch=(TextView)findViewById(R.id.textBranch);
		
		//注册监听事件
		btnCancel.setOnClickListener(this);
		imageAmendPsd.setOnClickListener(this);
		
		
		imageOpManage.setOnClickListener(this);
		imageMyShare.setOnClickListener(this);
		imageMyGroup.setOnClickListener(this);
		
		imageBtduser.setOnClickListener(this);
		imageQueryDueCard.setOnClickListener(this);
		imageLinkMan.setOnClickListener(this);
		
		imageMyActivity.setOnClickListener(this);
		imageCourse.setOnClickListener(this);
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
	}
	 
	@Override
	public void onClick(View v) {
		//防止连续点击
		if(ButtonBanContinuous.isFastDoubleClick()){
			return;
		}
		// The checks are separate ifs rather than else-ifs. Each compares by reference to a
		// distinct view, so at most one branch runs per click.
		if(v==imageAmendPsd){//修改密码
			
			Intent intent = new Intent();
			intent.setClass(this, Amend_Psd_Activity.class);
			startActivity(intent);
			
		}
		if(v==imageOpManage){//操作查询
			
			Intent intent = new Intent();
			intent.setClass(this, QueryManager_Activity.class);
			startActivity(intent);
			// Unlike the other entries, this one also finishes the settings activity after
			// starting the query screen.
			finish();
			
		}
		if(v==imageMyShare){//我的分享
			
			Intent intent = new Intent();
			intent.setClass(this, MySet_Share_Activity.class);
			startActivity(intent);
		}
		if(v==imageMyGroup){//群聊
			
			Intent intent = new Intent();
			intent.setClass(this, MySetGroupListActivity.class);
			startActivity(intent);
		}
		if(v==imageQueryDueCard){//查询即将到期会员卡
			
			Intent intent = new Intent();
			intent.setClass(this, ECard_DueSerch_Activity.class);
			startActivity(intent);
		}
		if(v==imageLinkMan){//联系人
			Intent intent = new Intent();
			intent.setClass(this, AddressListActivity.class);
			startActivity(intent);
		}
		if(v==imageBtduser){//UserBirthday
			Intent intent = new Intent();
			intent.setClass(this, Member_Brithday_Activity.class);
			startActivity(intent);
		}
		if(v==imageMyActivity){//我的活动
			Intent intent = new Intent();
			intent.setClass(this, MySet_Activity_Activity.class);
			startActivity(intent);
		}
		if(v==imageCourse){//活动管理
			Intent intent = new Intent();
			intent.setClass(this, CourseAddrActivity.class);
			startActivity(intent);
		}
			
		if(v==btnCancel){//注销
			//显示自定义对话框
			LayoutInflater inflater =getLayoutInflater();
			View layout =inflater.inflate(R.layout.dialog_choose_yn,(ViewGroup)findViewById(R.id.dialog_choose_yn1));
			
			builder =new AlertDialog.Builder(this).setTitle(R.string.dialog_hint)
					                              .setMessage(R.string.navi_quitItem_toast).setView(layout);
			// show() both creates and displays the dialog. The returned Dialog is kept in the
			// field so the two button handlers below can dismiss it.
			dialog=builder.show();
			dialog.setCanceledOnTouchOutside(true);
			Button ok=(Button)layout.findViewById(R.id.btnSure);
			// Looked up inside the inflated dialog layout, so this is the dialog's own cancel
			// button, a different view from the btnCancel field even though both use the id
			// btnCancel.
			Button no=(Button)layout.findViewById(R.id.btnCancel);
				
			//事件
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor=sp.edit();
					//清除保存的密码
					editor.putString("editPassword", null);
					editor.commit();
					try {
						// As on the card screen, getMethod needs onCancelcallback to stay public
						// with one Object parameter. Any failure here is swallowed silently, and
						// logout still continues below.
						Method method =MySetting_Activity.class.getMethod("onCancelcallback",
								Object.class);
						//启动退出登录线程
						HttpGetTask getLogoutTask=new HttpGetTask(Flag,id, username, method, MySetting_Activity.this);
						getLogoutTask.execute();
					} catch (Exception e) {}
					
					// Navigation happens right after execute(), so the user reaches the login
					// screen whether or not the logout request succeeds.
					Intent intent =new Intent();
					intent.setClass(MySetting_Activity.this, Landing_Activity.class);
					startActivity(intent);
					finish();
					// Dismissing after finish() is still needed, because finish() only schedules
					// destruction and the dialog window is still showing at this point.
					dialog.dismiss();
					
				}
			});
			no.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	//注销登录回调函数
	public void onCancelcallback(Object object){
	}

	/**
	 * 双击后退事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Presses more than 2000 ms apart only show the hint and restart the timer. A second press
		// within 2000 ms opens the home screen, and Back is always consumed, so this activity is
		// never finished by it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) >2000) {
				Landing_Activity.showToast(getApplicationContext(), R.string.double_click_back, Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} 
            else { 
            	Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
