/*
 * Looks up a member by mobile number and lets the user pick one of that member's cards before
 * moving on to the QR screen. Each edit that leaves a number passing
 * QueryAllMember_Activity.isMobileNO starts an HttpGetTask. That task is handed the reflected
 * getMemberDataCallback method and this activity. The callback fills the card spinner from the
 * first member returned and records uid, while a spinner selection records CardNo, and the confirm
 * button proceeds only once CardNo is set. A status-2 answer clears the auto flag and returns to
 * the landing screen, and touches outside a focused input hide the keyboard.
 */
package com.tornedex.ecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.usermanage.QueryAllMember_Activity;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.MyDialogProgress;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Verify_ECard_Activity extends Activity {
		
	private EditText editPhoneNum = null;
	private Button btnSure = null;
	private EditText editCardtype = null;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	private String id = null;
	private String username = null;
	private String name = null;
	private String mobile = null;
	private String cardType = null;
	private String queryType = null;
	private String cardTypeCode = null;
	private String CardNo=null;
	/**
	 * Page size and page index sent with every lookup; getMobileListViewData resets pageNum to 0
	 * each time, so only the first page is ever requested.
	 */
	private int itemNum = 32;
	private int pageNum = 0;
	/**
	 * Member id taken from the first member of the latest lookup that returned members, and -1
	 * until then. A later lookup with no members leaves it unchanged, but that lookup also clears
	 * CardNo, so the old uid cannot be submitted.
	 */
	private int uid = -1;
	
	private int consumeType = -1;
	
	private Spinner spinnerCardType;
	private ArrayAdapter<String> adapterCardType;
	
	private String flag = "GETBUSINESS_CARDTYPE_INFO";
	private int verifyStatus = -1;
		
	private BusinessQueryMemberInfoAck businessQueryResult = null;
	private List<BusinessQueryMemberInfo> SourceDateList = new ArrayList<BusinessQueryMemberInfo>();
	/**
	 * Cards of the first member returned; spinner positions index into it because listCardType is
	 * built from it in the same order.
	 */
	private List<MemberCardDetail> memberCardInfo;
	private List<String> listCardType = new ArrayList<String>();
	/**
	 * Reflected handle to getMemberDataCallback, passed to each HttpGetTask; it stays null if the
	 * lookup in init fails.
	 */
	private Method getAllMemberData = null;
	
	private Dialog dialogprogress = null;
	private SharedPreferences sp = null;


	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before init, since init finds every view by id.
        setContentView(R.layout.e_card_mobile_activity);
        init();
	}
	
	// 初始化
	private void init(){
		
		
		editPhoneNum = (EditText) findViewById(R.id.edit_verify_phonenum);
		editCardtype = (EditText) findViewById(R.id.edit_verify_card_type);
		
		btnSure = (Button) findViewById(R.id.btnSure);
		
		// 创建加载提示框
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		dialogprogress.setCancelable(false);
		
		spinnerCardType = (Spinner) findViewById(R.id.spinner_card_type);
		spinnerCardType.setSelection(0,true);
		// Disabled until a lookup returns at least one card.
		spinnerCardType.setEnabled(false); 
		
		// 返回按钮
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Verify_ECard_Activity.this.finish();
			}
		});
		
		// The stored ID and UserName are sent as the first two arguments of each member query.
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		this.id = sp.getString("ID", null);
		this.username = sp.getString("UserName", null);
		
		try {
			// getMethod finds only public methods, so getMemberDataCallback must stay public with
			// a single Object parameter, or this throws and getAllMemberData stays null.
			getAllMemberData = Verify_ECard_Activity.class
					.getMethod("getMemberDataCallback", Object.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		editPhoneNum.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each change that leaves the text passing isMobileNO
				// starts a new lookup, including re-edits of a number that was already valid.
				if(QueryAllMember_Activity.isMobileNO(editPhoneNum.getText().toString())){
					getMobileListViewData(editPhoneNum.getText().toString());
				}
			}	
		});
		
		spinnerCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				editCardtype.setText(spinnerCardType.getSelectedItem().toString());
				// position matches the index in memberCardInfo because listCardType was filled
				// from that list in the same order.
				CardNo=memberCardInfo.get(position).getCardNo();
								
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The number must pass the same format check as the text watcher's lookup.
				if(!QueryAllMember_Activity.isMobileNO(editPhoneNum.getText().toString())){
		    		 Landing_Activity.showToast(Verify_ECard_Activity.this, R.string.phoneNum_nilOrError_toast,Toast.LENGTH_SHORT);
		    	 }else{
					// CardNo is set only by a spinner selection and cleared by each lookup's
					// answer, so it stays null until a lookup has filled the spinner.
					if (CardNo == null) {
						Landing_Activity.showToast(Verify_ECard_Activity.this,
								R.string.mobileVerify_noMember_toast,Toast.LENGTH_SHORT);
					}else{				 					
					 // Sent on as uid, phone and card number joined by commas; for example, uid 57
					 // with card C001 gives 57,<phone>,C001.
					 String resultString = String.valueOf(uid)+","+editPhoneNum.getText().toString()+","+CardNo;
					 Intent intent = new Intent();
					 intent.putExtra("resultString", resultString);
					 intent.setClass(Verify_ECard_Activity.this,Verify_ECard_QR_Activity.class);
					 startActivity(intent);
					 // Closed so this screen is not left behind the QR screen.
					 Verify_ECard_Activity.this.finish();					 
					}
				}
			}
		});
	}
	
		// 按手机号查询会员数据
		public void getMobileListViewData(String mobileNum) {
			// 显示加载提示
			dialogprogress.show();
			// 生成异步调用对象，带有回调函数，并将此对象作为Context对象便于回调函数获取对象上下文
			try {
				// Each lookup asks for the first page and filters by mobile only, with name and
				// card type left empty.
				pageNum = 0;
				queryType = "mobile";
				name = "";
				mobile = mobileNum;
				cardType = "";
				HttpGetTask getAllMemberDataTask = new HttpGetTask(id, username,
						queryType, name, mobile, cardType, itemNum, pageNum,
						getAllMemberData, Verify_ECard_Activity.this);

				// 执行会员数据异步查询
				getAllMemberDataTask.execute();

			} catch (Exception e) {
				// 如果出现异常，提示请求失败
				Landing_Activity.showToast(Verify_ECard_Activity.this,R.string.request_failed_toast,Toast.LENGTH_SHORT);
				// Cancelled here because the callback, which cancels it otherwise, may not run
				// when the task could not be started.
				dialogprogress.cancel();
			}
		}
		
		// 获取服务器会员数据接口回调函数
		public void getMemberDataCallback(Object object) {
			// 清空缓冲区
			businessQueryResult = null;
			// Cleared before any branch, so a card from an earlier lookup cannot be submitted with
			// this answer's uid.
			CardNo = null;
			// 取消加载提示
			dialogprogress.cancel();

			// 如果服务器回应获取数据正确
			if (object != null) {
				try {
				// 获取数据
				businessQueryResult = (BusinessQueryMemberInfoAck) object;
				
				//用户未登录
				if(businessQueryResult.getStatus() == 2)
				{
					// Status 2 turns off the auto flag in userinfo and sends the user to the
					// landing screen. There is no return here, but the status-1 check below is
					// then false, so nothing else runs.
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();
					Toast.makeText(Verify_ECard_Activity.this, businessQueryResult.getMessage(), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Landing_Activity.class);
					startActivity(intent);
					finish();
				}
				
				// Statuses other than 1 and 2 fall through with no message and leave the spinner
				// as it was.
				if (businessQueryResult.getStatus() == 1) {
					// 清空SourceDateList缓冲区
					SourceDateList.clear();
					// 取出List中的MemberInfo信息
					List<BusinessQueryMemberInfo> MemberInfo = businessQueryResult.getMemberInfoList();
					if (MemberInfo != null && MemberInfo.size() > 0) {
						for (BusinessQueryMemberInfo memberInfoItem : MemberInfo) {
							SourceDateList.add(memberInfoItem);
						}
						// Only the first member is used, even when the answer holds several.
						uid = SourceDateList.get(0).getUid();
						memberCardInfo=SourceDateList.get(0).getCardInfo();
						listCardType.clear();
						if(memberCardInfo.size()<1){
							Landing_Activity.showToast(Verify_ECard_Activity.this,R.string.mobileVerify_noMember_toast,Toast.LENGTH_SHORT);
							spinnerCardType.setEnabled(false); 
							editCardtype.setText("");
							return;
						}else{
							for(MemberCardDetail card:memberCardInfo){
								// Labels read typeName-cardNo; for example, a type named Gold with
								// card 1001 shows Gold-1001.
								listCardType.add(card.getCardTypeName()+"-"+card.getCardNo().toString());
							}
							// A new adapter is built each time, so the spinner shows only this
							// answer's cards.
							adapterCardType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,listCardType);
							spinnerCardType.setAdapter(adapterCardType);
							spinnerCardType.setSelection(0,true);
							spinnerCardType.setEnabled(true);  
							
							// 取消加载提示
							dialogprogress.cancel();

							
						}
					} else {
						// Reached for a status-1 answer whose member list is null or empty.
						Landing_Activity.showToast(Verify_ECard_Activity.this,R.string.member_nil_toast,Toast.LENGTH_SHORT);
						spinnerCardType.setEnabled(false); 
					}
				}
				}catch(Exception e){
				}
			} else {
				// 如果服务器回应失败，弹出提示
				Landing_Activity.showToast(Verify_ECard_Activity.this,R.string.request_failed_toast,Toast.LENGTH_SHORT);
				// A null answer is treated as a failed request.
				spinnerCardType.setEnabled(false);
			}
		}	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the start of a touch is checked, and the event is still passed on so the touched
		// view receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 判断触摸点是否落在当前获得焦点的输入框之外
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can trigger hiding; any other focus, or none, keeps the
		// keyboard.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Both positions are measured against the window, and the strict bounds put the edges
			// outside. For example, with left 40 and width 200, right is 240, so a touch at x 240
			// hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A null token is skipped.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
