/*
 * Shows one member's details and electronic cards, looked up by the phone number passed in the
 * launching intent. onCreate sets the layout and calls init, which binds the views, reads ID and
 * UserName from the userinfo preferences, resolves getMemberDataCallback by reflection and starts
 * an HttpGetTask query. getMemberDataCallback takes the result: on status 2 it sends the user to
 * the login screen, when a member list is present it fills the views through getData, and
 * otherwise it shows a failure dialog. amendCardStatus shows a success or failure dialog for a
 * ResponseMessage, and that dialog's OK button reruns the same phone-number query to refresh the
 * screen.
 */
package com.tornedex.ecard;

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
import com.tornedex.memberListviewAdapter.QuitCardMemberAdapter;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.MyDialogProgress;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

/**
 * description:This activity show the information of member 
 * and all theirs cards.In this page can operate the member
 * and their cards.
 *
 */
public class Card_QuitCard_Activity extends Activity implements Serializable {
	/**
	 * A non-cancelable progress dialog, shown when a query starts and cancelled at the end of both
	 * getData and getMemberDataCallback.
	 */
	private Dialog dialogprogress = null;
	private UserBasicInfo memberBasicInfo; //会员基本信息
	private List<MemberCardDetail> memberCardInfo; //会员电子卡基本信息
	private BusinessQueryMemberInfoAck businessQueryResult;//查询到的会员的信息
	private ListView memberListview; //电子卡列表
	private Intent intent = null; //从上一个页面传过来的intent
	private ImageView memberDetailsHeadImage; //会员头像
	private ImageLoader imageLoader = new ImageLoader();
	/**
	 * Paging values sent with each query; getMobileListViewData resets pageNum to 0 and never
	 * changes itemNum from 16.
	 */
	private int pageNum = 0,itemNum = 16;
	private SharedPreferences sp = null;
	/**
	 * Holds the reflected callback that is handed to HttpGetTask; it stays null if the lookup in
	 * init fails.
	 */
	private Method getAllMemberData = null; //回调方法
	private AlertDialog.Builder builder;
	private AlertDialog dialogresive ;
	private AlertDialog dialog ;
	//会员基本信息显示的控件
	private TextView textName;
	private TextView textSex;
	private TextView textMobile;
	private TextView textIdentity;
	private TextView textBrith;
	private TextView textAddr;
	private TextView textCardNum;
	
	//会籍卡展示相关控件
	private QuitCardMemberAdapter adapter;
	//请求参数
	private String queryType;
	private String name;
	private String mobile;
	private String cardType;
	private String id;
	private String username;
	private String url;


	/*
	以下这些方法都是重写的方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.query_member_details_activity);//加载布局资源
		init();
	}
	/*
	这些方法都属于onCreat方法下面的方法，是这个方法的子方法
	 */

	/*
 电子卡界面的初始化
	*/
	private void init(){
		//获取控件
		memberListview = ECard_Freeze_Activity.plainList(this);
		textName = (TextView)findViewById(R.id.details_name);
		textSex = (TextView)findViewById(R.id.details_sex);
		textMobile = (TextView)findViewById(R.id.details_mobile);
		textIdentity = (TextView)findViewById(R.id.details_identity_id);
		textBrith = (TextView)findViewById(R.id.details_brithday);
		textAddr = (TextView)findViewById(R.id.details_addr);
		textCardNum = (TextView)findViewById(R.id.details_carf_num);
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		dialogprogress.setCancelable(false);
		memberDetailsHeadImage = (ImageView)findViewById(R.id.member_basic_head);
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Both values are passed unchanged into every query, so a missing key sends null.
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		intent = getIntent();	
		//查询会员信息回调
		try {
			// The lookup is by name and by the parameter type Object, so renaming
			// getMemberDataCallback or changing its signature leaves this null, and the exception
			// is discarded without notice.
			getAllMemberData = Card_QuitCard_Activity.class.getMethod("getMemberDataCallback", Object.class);
		} catch (Exception e) {}

		// The query must start after the lookup above, because the task receives getAllMemberData
		// as it stands at this point.
		getMobileListViewData(intent.getStringExtra("phoneNum"));
		Button mButtonBack = (Button)findViewById(R.id.button_back);//返回按钮
		mButtonBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Card_QuitCard_Activity.this.finish();	
			}		
		});

	}

	/*
	展示电子卡信息
	 */
	private void getData(){
		try{
			// Only the first member in the result is shown; an empty list or a null field throws,
			// skips the rest of the filling, and lands in the catch.
			List<BusinessQueryMemberInfo> memberInfo = businessQueryResult.getMemberInfoList();
			memberBasicInfo = memberInfo.get(0).getUserInfo();
			memberCardInfo = memberInfo.get(0).getCardInfo();
			if(memberBasicInfo.getName() != null){
				textName.setText(memberBasicInfo.getName());
			}
			// A sex of 0 shows 女 and 1 shows 男; any other value leaves the view unchanged.
			if(memberBasicInfo.getSex() == 0){
				textSex.setText("女");
			}else if(memberBasicInfo.getSex() == 1){
				textSex.setText("男");
			}
			if(memberBasicInfo.getMobile() != null){
				textMobile.setText(memberBasicInfo.getMobile());
			}
			if(memberBasicInfo.getIdentityNumber() != null){
				textIdentity.setText(memberBasicInfo.getIdentityNumber());
			}
			// The birthday is shown only when both parts are positive; for example, month 3 and
			// day 15 give 3月15日.
			if(memberBasicInfo.getBithMonth() > 0 && memberBasicInfo.getBithDay() > 0){
				textBrith.setText(String.valueOf(memberBasicInfo.getBithMonth())+"月"+String.valueOf(memberBasicInfo.getBithDay())+"日");
			}
			if(memberBasicInfo.getAddress() != null){
				textAddr.setText(memberBasicInfo.getAddress());
			}
			// The count line appears only when there is at least one card; for example, 2 cards
			// give 他的电子卡(共2张).
			if(memberCardInfo.size() > 0){
				textCardNum.setText("他的电子卡(共"+String.valueOf(memberCardInfo.size())+"张)");
			}
			if(memberBasicInfo.getHeadPicUrl() != null){
				url = memberBasicInfo.getHeadPicUrl();
				imageLoader.DisplayImage(url, memberDetailsHeadImage);
			}
			adapter = new QuitCardMemberAdapter(this,memberCardInfo,memberBasicInfo);
			memberListview.setAdapter(adapter);
		}catch(Exception e){}
		// Placed outside the try, so the progress dialog closes even when filling fails partway.
		dialogprogress.cancel();
	}/*
	从网络获取数据
	 */


	public void getMobileListViewData(String _mobile){
		dialogprogress.show();
		// Each call restarts at page 0 and queries by mobile, with an empty name and an empty card
		// type.
		pageNum = 0;
		queryType = "mobile";
		name = "";
		mobile = _mobile;
		cardType = "";
		HttpGetTask getAllMemberDataTask = new HttpGetTask(id,
				username,
				queryType,
				name,
				mobile,
				cardType,
				itemNum,
				pageNum,
				getAllMemberData,
				this);
		// The task gets the reflected getMemberDataCallback method and this activity, which is how
		// the result is tied back to this screen.
		getAllMemberDataTask.execute();
	}

	/*
		此方法为getAllMemberDataTask得回调方法
		当ASYN执行完成后，在线程中自动回调
		可以在回调的方法中操作UI
		 */
	public void getMemberDataCallback(Object object){
		businessQueryResult = null;
		// The cast comes before the null check, which works because a null object casts to null
		// without error.
		businessQueryResult = (BusinessQueryMemberInfoAck)object;

		if(object != null){
			// Status 2 clears the stored auto flag, shows the server message and opens the login
			// screen; the member-list checks below still run on the same result.
			if(businessQueryResult.getStatus() == 2){
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto",    false);
				editor.commit();
				Toast.makeText(this,businessQueryResult.getMessage() , Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				finish();
			}
			if(businessQueryResult.getMemberInfoList() != null){
				getData();
			}else if(businessQueryResult.getMemberInfoList() == null){
				// With no member list, a no-result dialog opens whose OK button closes both the
				// dialog and this activity, and a long toast with the same text is shown.
				LayoutInflater inflater = getLayoutInflater();      
				View layout=inflater.inflate(R.layout.dialog_result_sure,(ViewGroup) findViewById(R.id.dialog_result_sure1)); 

				builder = new AlertDialog.Builder(this).setView(layout);          
				dialogresive = builder.show();
				Button ok  = (Button)layout.findViewById(R.id.btnSure);
				ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
				TextView dialogText = (TextView)layout.findViewById(R.id.dialogText);
				dialogText.setText(R.string.member_nilreturn_toast);
				image.setImageResource(R.drawable.found_popup_ic_fail);
				ok.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialogresive.dismiss();
						Card_QuitCard_Activity.this.finish();
					}	  	
				});
				Landing_Activity.showToast(Card_QuitCard_Activity.this,R.string.member_nilreturn_toast, Toast.LENGTH_LONG);
			}    
		}else{
			// A null result closes this screen and shows the request-failed text.
			this.finish();
			Landing_Activity.showToast(Card_QuitCard_Activity.this, R.string.request_failed_toast, Toast.LENGTH_LONG);
		}
		dialogprogress.cancel();
	}
	/*
	展示操作是否成功的提示界面
	 */
	public void amendCardStatus(Object object){
		if(object != null){
			ResponseMessage message = (ResponseMessage)object;
			// Any object that is not null is cast to ResponseMessage here.
			if(message != null){
				if(message.getStatus() == 2){
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto",    false);
					editor.commit();
					Toast.makeText(this,message.getMessage() , Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Landing_Activity.class);
					startActivity(intent);
					finish();
				}
				// Status 1 shows the success icon; every other status, including 2 after its login
				// redirect, shows the failure icon with the server message.
				if(message.getStatus() == 1){
					LayoutInflater inflater = getLayoutInflater();      
					View layout=inflater.inflate(R.layout.dialog_result_sure,(ViewGroup) findViewById(R.id.dialog_result_sure1)); 

					builder = new AlertDialog.Builder(this).setView(layout);          
					dialogresive = builder.show();
					Button ok  = (Button)layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView)layout.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_succeed);
					ok.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							// Inside the listener this intent is the activity field, so the
							// refresh reuses the launching phone number.
							getMobileListViewData(intent.getStringExtra("phoneNum"));
							dialogresive.dismiss(); 
						}
					});
				}else{
					LayoutInflater inflater = getLayoutInflater();      
					View layout=inflater.inflate(R.layout.dialog_result_sure,(ViewGroup) findViewById(R.id.dialog_result_sure1)); 

					builder = new AlertDialog.Builder(this).setView(layout);          
					dialogresive = builder.show();
					Button ok  = (Button)layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView)layout.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_fail);
					ok.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							getMobileListViewData(intent.getStringExtra("phoneNum"));
							dialogresive.dismiss();
						}  	
					});
				}
				// This applies to whichever dialog either branch just built.
				dialogresive.setOnKeyListener(new DialogInterface.OnKeyListener(){
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {              
						//屏蔽所有按键，对话框只能通过按钮关闭
						return true;              
					}          
				});     
			}
		}
	}
}
