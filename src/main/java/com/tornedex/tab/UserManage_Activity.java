/*
 * Shows a menu screen with the business and branch names read from the "userinfo" preferences, and
 * starts the member search, new-member or e-card switch screen for whichever view is tapped. Taps
 * that ButtonBanContinuous.isFastDoubleClick() flags are dropped. The back key needs two presses
 * within 2 seconds: the first only shows a toast, and the second sends the user to the home screen
 * instead of finishing this activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.ecard.ECard_Switch_Activity;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.usermanage.CreatNewUser_Activity;
import com.tornedex.usermanage.QueryAllMember_Activity;
import com.tornedex.util.ButtonBanContinuous;

public class UserManage_Activity extends Activity implements View.OnClickListener{

	private ImageView imageCruser,imageSwitch;

	private LinearLayout imageAlluser;
	private EditText phoneNum;
	private Dialog dialog;
	private AlertDialog.Builder builder;
	SharedPreferences sp = null;
	private TextView textTotal,textBranch;
	private String id,username;
	/**
	 * Time in milliseconds of the last back press that showed the toast. It starts at 0, so the
	 * first press always exceeds the 2000 ms gap and only shows the toast.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.usermanage_activity);
		imageCruser= (ImageView) findViewById(R.id.imageCruser1);
		imageSwitch= (ImageView) findViewById(R.id.image_switch_member);
		
		imageAlluser= (LinearLayout) findViewById(R.id.linear_serch_member);
		textTotal=(TextView) findViewById(R.id.textTotal);
		textBranch=(TextView) findViewById(R.id.textBranch);
		imageCruser.setOnClickListener(this);
		imageAlluser.setOnClickListener(this);
		imageSwitch.setOnClickListener(this);
		
		// Missing keys come back as null, so the two labels are blank when no business or branch
		// name was saved.
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		textTotal.setText(sp.getString("businessName", null));
		textBranch.setText(sp.getString("branchName", null));
	}
	public void onClick(View v) {
		
		if (!ButtonBanContinuous.isFastDoubleClick()) {
			// Each branch compares the clicked view by identity with the fields set in onCreate,
			// so only these three views start a screen.
			if(v==imageAlluser){
				Intent intent = new Intent();
				intent.setClass(this, QueryAllMember_Activity.class);
				startActivity(intent);
			}
			if(v==imageCruser){
				Intent intent = new Intent();
				intent.setClass(this, CreatNewUser_Activity.class);
				startActivity(intent);
			}
			if(v==imageSwitch){
				Intent intent = new Intent();
				intent.setClass(this, ECard_Switch_Activity.class);
				startActivity(intent);
			}	
			
		}
		
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		
		switch (keyCode) {
         case KeyEvent.KEYCODE_BACK:

                 if(event.getAction() == KeyEvent.ACTION_DOWN)  
                 {  
                         // Example: the toast press at t=5000 stores 5000; a press at t=6500 gives
                         // 1500, not over 2000, so the else branch runs; a press at t=7500 instead
                         // shows the toast again and restarts the window.
                         if((System.currentTimeMillis()-exitTime) > 2000)  //如果两次按键时间间隔大于2秒，则不退出  
                         {  
                        	 Landing_Activity.showToast(getApplicationContext(), R.string.double_click_back, Toast.LENGTH_SHORT);
                            exitTime = System.currentTimeMillis();   //更新exitTime  
                         }  
                         else  //两次按键小于2秒时，回到桌面  
                         {  
                        	 // Starting the home intent puts the launcher in front and leaves this
                        	 // activity in place, unlike finish().
                        	 Intent home= new Intent(Intent.ACTION_MAIN);  
                                home.addCategory(Intent.CATEGORY_HOME);  
                                startActivity(home);  	
                         }  
                         // Returning true consumes the press, so the superclass never handles back
                         // as a finish.
                         return true;  
                 }
                 // 非按下事件交给父类处理
         default:
            flag = super.onKeyDown(keyCode, event);
	    break;
		}
		return flag;
	}
	}
