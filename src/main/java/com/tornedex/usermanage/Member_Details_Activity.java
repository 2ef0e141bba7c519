/*
 * Shows one member's details to a logged-in business user and keeps them current by re-querying
 * the server by the member's mobile number. onCreate reads the starting member, cards and remark
 * from the launching intent, and the login ID, user name and type from the "userinfo" preferences.
 * It then calls getMobileListViewData, which hands a mobile query and the reflected
 * getMemberDataCallback method to HttpGetTask, and that callback refreshes the screen through
 * getData. The other public callbacks each take a server reply, close the shared progress dialog
 * and show a result dialog whose OK button mostly re-runs the mobile query. Status 2 in any reply
 * opens Landing_Activity, in all handlers but getPostponeResultCallback after turning off the
 * saved "auto" flag.
 */
package com.tornedex.usermanage;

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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.ecard.ExpenseCalendar_Activity;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.entity.VerifyCardByQRCodeAck;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.memberListviewAdapter.DetailsMemberAdapter;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.UrlSmall;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.Header;

/**
 * The activity is its own click listener for the remark, record and basic-info controls wired in
 * init.
 */
public class Member_Details_Activity extends Activity implements Serializable,
		View.OnClickListener {
	private int AMEND_OR_SURE = 0;
    /**
     * Card list shown in the expandable list; it starts as the intent's "memberCardInfo" extra and
     * is replaced from the first query result in getData(1).
     */
    private List<MemberCardDetail> memberCardInfo;
    /**
     * Public and static, so there is one shared reference. It is created in onCreate and every
     * request path shows or cancels it, so getMobileListViewData must not run before onCreate
     * assigns it.
     */
    public static Dialog dialogprogress = null;
	/**
	 * Result dialog shared by all handlers: a new one is shown only if this is null or not
	 * showing, and the OK and key listeners act on whatever this field holds.
	 */
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	private String cardType;
	/**
	 * "userinfo" preferences holding the login ID, user name, type and the "auto" flag that status
	 * 2 replies turn off.
	 */
	private SharedPreferences sp = null;
	/**
	 * Assigned in getSureSuccessCallback to the preferences file named by
	 * DetailsMemberAdapter.CardNo, which is emptied there.
	 */
	private SharedPreferences spRequestUrl = null;
	private ProgressBar listbar;
	private TextView textbar;
	private View view;
	private String id;
	private String username;
	private String name;
	private String mobile;
	private ExpandableListView memberListview;
	private UserBasicInfo memberBasicInfo;
	private TextView textName,textSex,textMobile,textBrith;
	private TextView imageRecord;
	private EditText editRemark;
	private ImageView imageAmendRemark;
	private ImageView imageAmendBasicInfo;
	private ImageView memberDetailsHeadImage;
	private DetailsMemberAdapter adapter;
	/**
	 * Latest reply from the mobile query; each callback resets it to null first, so getData(1)
	 * never reads an older reply.
	 */
	private BusinessQueryMemberInfoAck businessQueryResult;
	private AlertDialog dialogpost;
	private String url;
	private ImageLoader imageLoader = new ImageLoader("CIRCLE");
	/**
	 * Remark as last loaded; onClick compares the edited text against it and skips the request
	 * when nothing changed.
	 */
	private String remarkBackup;
	private String remark;
	private String queryType;
	/**
	 * Handle to getMemberDataCallback(Object), found by reflection in onCreate and passed to
	 * HttpGetTask; it stays null if the lookup fails.
	 */
	private Method getAllMemberData = null;
    /**
     * Page index sent with each query; getMobileListViewData resets it to 0, so only the first
     * page of up to itemNum (16) entries is asked for.
     */
    private int pageNum=0;
    private int itemNum = 16;  
    private String lastArrive = null;
    /**
     * Account type from preferences, -1 when absent; 0 or 1 keep the mobile row visible, and the
     * value is also passed to the adapter.
     */
    private int type = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_member_details_activity);
		// The launching intent must supply memberBasicInfo, because its mobile number drives the
		// first query at the end of onCreate.
		memberBasicInfo=(UserBasicInfo) getIntent().getSerializableExtra("memberBasicInfo");//从上层取过来的值
		memberCardInfo= (List<MemberCardDetail>) getIntent().getSerializableExtra("memberCardInfo");//从上层取过来的值
		remark=getIntent().getStringExtra("remark");
		lastArrive = getIntent().getStringExtra("lastArrive");
	    // A second copy of the intent remark, kept as the unchanged baseline for onClick.
	    remarkBackup= getIntent().getStringExtra("remark");
	    try {
	        // getMethod finds only public methods, so getMemberDataCallback must stay public with
	        // one Object parameter or this lookup fails and getAllMemberData stays null.
	        getAllMemberData = Member_Details_Activity.class.getMethod("getMemberDataCallback", Object.class);
	    }catch(Exception e) {

	    }
	    sp = getSharedPreferences("userinfo", MODE_PRIVATE);
	    id  = sp.getString("ID", null);//商家登陆用户的ID
	    username   = sp.getString("UserName", null);//商家登陆用户的UserName
	    // type is read before init because init hides the mobile row based on it.
	    type =  sp.getInt("type", -1);
		init();
		// Created after init but before the first query, since getMobileListViewData shows it at
		// once; setCancelable(false) keeps the user from dismissing it while a request runs.
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		dialogprogress.setCancelable(false);
		
		// Fetches fresh data for the member instead of relying only on the intent values; the
		// reply is handled by getMemberDataCallback.
		getMobileListViewData(memberBasicInfo.getMobile());
	}

	/**
	 * Binds views and listeners; it must run after setContentView so the lookups find this
	 * layout's views.
	 */
	private void init(){
		memberListview = (ExpandableListView) findViewById(R.id.member_details);
		memberListview.setGroupIndicator(null);
		textName= (TextView) findViewById(R.id.details_name);
		textSex= (TextView) findViewById(R.id.details_sex);	
		textMobile= (TextView) findViewById(R.id.details_mobile);	
		textBrith= (TextView) findViewById(R.id.details_brithday);	
		editRemark= (EditText) findViewById(R.id.edit_remark);	
		imageRecord= (TextView) findViewById(R.id.image_expense);	
		imageAmendRemark= (ImageView) findViewById(R.id.image_amend);	
		memberDetailsHeadImage= (ImageView) findViewById(R.id.member_basic_head);
		imageAmendBasicInfo= (ImageView)findViewById(R.id.image_amend_member_info);
		Button mButtonBack =(Button)findViewById(R.id.button_back);//返回键
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Member_Details_Activity.this.finish();
			}
		});
		// The mobile row stays visible only when type is 0 or 1.
		if(type!=0&&type!=1){
			textMobile.setVisibility(View.GONE);
		}
		imageRecord.setOnClickListener(this);
		imageAmendRemark.setOnClickListener(this);
		imageAmendBasicInfo.setOnClickListener(this);
		// Keeps at most one card group open: expanding group 2 of four collapses groups 0, 1 and
		// 3. It reads adapter, which getData assigns.
		memberListview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {   
                    if (groupPosition != i) {// 伸缩其它的Group  
                        memberListview.collapseGroup(i);   
                    }   
                } 
			}
		});
	}
	
	
	/**
	 * With refresh 1 the intent data is replaced by the first entry of businessQueryResult; any
	 * other value renders the current fields unchanged. Any exception while rendering ends in the
	 * catch, leaving the views as far as they were filled.
	 */
	private void getData(int refresh){
		try{
			if(refresh==1){
				List<BusinessQueryMemberInfo> memberInfo = businessQueryResult.getMemberInfoList();
				// Only index 0 is used; an empty list throws here and goes to the catch, so
				// nothing is rendered.
				memberBasicInfo=memberInfo.get(0).getUserInfo();
				memberCardInfo=memberInfo.get(0).getCardInfo();
				remark=memberInfo.get(0).getRemark();
				remarkBackup= memberInfo.get(0).getRemark();
			}
			if(memberBasicInfo.getName()!=null){
				textName.setText(memberBasicInfo.getName());
			}
			// Sex 0 shows "女" and 1 shows "男"; any other value leaves the previous text.
			if(memberBasicInfo.getSex()==0){
				textSex.setText("女");
			}else if(memberBasicInfo.getSex()==1){
				textSex.setText("男");
			}
			if(memberBasicInfo.getMobile()!=null){
				textMobile.setText(memberBasicInfo.getMobile());
			}
			if(memberBasicInfo.getIdentityNumber()!=null){
				
			}
			// The birthday appears only when both parts are positive: month 3 and day 8 give
			// "3月8日"; a zero in either leaves the field untouched.
			if(memberBasicInfo.getBithMonth()>0&&memberBasicInfo.getBithDay()>0){
				textBrith.setText(String.valueOf(memberBasicInfo.getBithMonth())+"月"+String.valueOf(memberBasicInfo.getBithDay())+"日");
			}			
			if(memberBasicInfo.getAddress()!=null){
				
			}
			if(memberCardInfo.size()>0){
				
			}
			if(remark!=null){
				editRemark.setText(remark);
				// Moves the cursor after the last character of the loaded remark.
				editRemark.setSelection(remark.length());
			}			
			if(memberBasicInfo.getHeadPicUrl()!=null){
				url = memberBasicInfo.getHeadPicUrl();
				// Loads a thumbnail of the head picture URL, from UrlSmall.thumbnail, into the
				// head image view.
				imageLoader.DisplayImage(UrlSmall.thumbnail(url), memberDetailsHeadImage);
			}
			// A new adapter is built on every render so the list reflects the latest cards and
			// type.
			adapter = new DetailsMemberAdapter(this,memberCardInfo,memberBasicInfo,type);
			memberListview.setAdapter(adapter);
			
				
			}catch(Exception e){
			}
	}

	
	/**
	 * Handles a card status reply: it cancels progress, then status 2 returns to the login screen,
	 * status 1 shows a success dialog and any other status a failure dialog; both OK buttons
	 * reload the member by mobile.
	 */
	public void amendCardStatus(Object object){
		  dialogprogress.cancel();
		  if(object!=null){
		  ResponseMessage message = (ResponseMessage)object;
		  if(message == null){
			  Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
		  }else{
			  if(message.getStatus()==2){
				  // Turns off the saved "auto" flag, then opens Landing_Activity and closes this
				  // screen. Because the status 1 check below is a separate if, a status 2 reply
				  // also reaches the failure-dialog branch.
				  SharedPreferences.Editor editor = sp.edit();
		          editor.putBoolean("auto", false);
		          editor.commit();
				  
				  Landing_Activity.showToast(this, message.getMessage(), Toast.LENGTH_SHORT);
				  Intent intent = new Intent(); 
		          intent.setClass(getApplicationContext(), Landing_Activity.class);
		          startActivity(intent);
		          finish();
				  
			  }
			  if(message.getStatus() == 1){
					LayoutInflater inflater = getLayoutInflater();  
					View layout = inflater.inflate(R.layout.dialog_result_sure,  
			               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

					builder=new AlertDialog.Builder(Member_Details_Activity.this).setView(layout);				

					 // A new dialog is shown only if none exists or the stored one is closed;
					 // otherwise the stored one stays on screen and keeps its own button.
					 if (dialog == null) {
						  dialog = builder.show();
					  } else if (!dialog.isShowing()) {
						  dialog = builder.show();
					  }
					
					Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
					ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
					TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_succeed);
	
					ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Reloads the member so the list reflects the changed card, then
							// closes the dialog.
							getMobileListViewData(memberBasicInfo.getMobile());
							dialog.dismiss();
						}
					});     
				  
			  }else{
					LayoutInflater inflater = getLayoutInflater();  
					View layout = inflater.inflate(R.layout.dialog_result_sure,  
			               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

					builder=new AlertDialog.Builder(Member_Details_Activity.this).setView(layout);				

					 if (dialog == null) {
						  dialog = builder.show();
					  } else if (!dialog.isShowing()) {
						  dialog = builder.show();
					  }
					
					Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
					ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
					TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_fail);
					
					ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getMobileListViewData(memberBasicInfo.getMobile());
							dialog.dismiss();
						}
					});   
			}
			  // Set on whichever dialog the field now holds, after either branch, so success and
			  // failure dialogs alike ignore every key, including back.
			  dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
				  
		            @Override  
		            public boolean onKey(DialogInterface dialog, int keyCode,  
		                    KeyEvent event) {  
		                // 屏蔽按键，对话框只能通过确定按钮关闭  
		                return  true;  
		            }  
		        });   
		  }
	  }
	}
	
	
	/**
	 * Starts a mobile-number query for page 0 with empty name and card type, sending the login ID
	 * and user name read in onCreate. The progress dialog stays up until a callback cancels it.
	 */
	public void getMobileListViewData(String _mobile){
		dialogprogress.show();	
		this.pageNum=0;
	    queryType="mobile";
	    name ="";
	    mobile =_mobile;
	    cardType="";
	    
		HttpGetTask getAllMemberDataTask=
				new HttpGetTask(id,username,
						queryType,name,mobile,cardType,itemNum,pageNum,getAllMemberData,this);
		getAllMemberDataTask.execute();
	}
	
	
	/**
	 * Receives the mobile-query reply. A null reply finishes the activity and shows a long failure
	 * toast. A reply without a member list shows a failure dialog whose OK closes this screen;
	 * otherwise getData(1) renders the first member.
	 */
	public void getMemberDataCallback(Object object){
		dialogprogress.cancel();
		businessQueryResult = null;
		if(object!=null){
			businessQueryResult = (BusinessQueryMemberInfoAck)object;
			
			// Status 2 starts the login screen, but the method still goes on to check the member
			// list below.
			if(businessQueryResult.getStatus()==2){
				SharedPreferences.Editor editor = sp.edit();
		          editor.putBoolean("auto", false);
		          editor.commit();
				  
				  Landing_Activity.showToast(this, businessQueryResult.getMessage(), Toast.LENGTH_SHORT);
				  Intent intent = new Intent(); 
		          intent.setClass(getApplicationContext(), Landing_Activity.class);
		          startActivity(intent);
		          finish();
			}
			
			if (businessQueryResult.getMemberInfoList() == null){
	    	  LayoutInflater inflater = getLayoutInflater();  
				View layout = inflater.inflate(R.layout.dialog_result_sure,  
		               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

				builder=new AlertDialog.Builder(Member_Details_Activity.this).setView(layout);				

				
				  // Unlike the other handlers, this always shows a new dialog, even if one is
				  // already open.
				  dialog = builder.show();

				
				Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
				ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
				TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
				dialogText.setText(R.string.member_nilreturn_toast);
				image.setImageResource(R.drawable.found_popup_ic_fail);
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Member_Details_Activity.this.finish();
					}
				});     
	      } else if(businessQueryResult.getMemberInfoList() != null){
	    	  getData(1);
	      }
			
		}else{
			// finish() does not return early, so the toast below still runs.
			this.finish();
			Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_LONG);
		}
		}
	
	/**
	 * Handles a card verification reply. Status 1 shows success and reloads on OK; other statuses
	 * show failure, and OK there only dismisses.
	 */
	public void getSureSuccessCallback(Object object){
		dialogprogress.cancel();
		if(object!=null){
			// Emptied before the status is checked, so this happens on success and failure alike.
			spRequestUrl=getSharedPreferences(DetailsMemberAdapter.CardNo, MODE_PRIVATE);
			spRequestUrl.edit().clear().commit();
			VerifyCardByQRCodeAck message = (VerifyCardByQRCodeAck)object;
			if(message!=null){
				if(message.getStatus()==2){
					SharedPreferences.Editor editor = sp.edit();
			          editor.putBoolean("auto", false);
			          editor.commit();
					  
					  Landing_Activity.showToast(this, message.getMessage(), Toast.LENGTH_SHORT);
					  Intent intent = new Intent(); 
			          intent.setClass(getApplicationContext(), Landing_Activity.class);
			          startActivity(intent);
			          finish();
				}
				if(message.getStatus()==1){
					LayoutInflater inflater = getLayoutInflater();  
					View layout = inflater.inflate(R.layout.dialog_result_sure,  
			               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

					builder=new AlertDialog.Builder(Member_Details_Activity.this).setView(layout);				

					 if (dialog == null) {
						  dialog = builder.show();
					  } else if (!dialog.isShowing()) {
						  dialog = builder.show();
					  }
					
					Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
					ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
					TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_succeed);
	
					ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getMobileListViewData(memberBasicInfo.getMobile());
							dialog.dismiss();
						}
					});               
				}else{
					LayoutInflater inflater = getLayoutInflater();  
					View layout = inflater.inflate(R.layout.dialog_result_sure,  
			               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

					builder=new AlertDialog.Builder(Member_Details_Activity.this).setView(layout);				

					 if (dialog == null) {
						  dialog = builder.show();
					  } else if (!dialog.isShowing()) {
						  dialog = builder.show();
					  }
					
					Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
					ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
					TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_fail);
					
					ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A failed verification does not reload, so the list stays as it was.
							dialog.dismiss();
						}
					});   
			}			
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
			      
	            @Override  
	            public boolean onKey(DialogInterface dialog, int keyCode,  
	                    KeyEvent event) {  
	                // 屏蔽按键，对话框只能通过确定按钮关闭  
	                return  true;  
	            }  
	        });   
		}
	}else{
		Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
		dialogprogress.cancel();
	}
	
	}
	
	/**
	 * Handles a postpone reply like amendCardStatus, except that status 2 opens Landing_Activity
	 * without clearing "auto" or finishing this activity.
	 */
	public void getPostponeResultCallback(Object object){
		dialogprogress.cancel();
		if(object!=null){
			ResponseMessage message = (ResponseMessage)object;
		if(message==null){
			Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
		}else{
		  if(message.getStatus()==2){
			  Landing_Activity.showToast(this, message.getMessage(), Toast.LENGTH_SHORT);
			  Intent intent = new Intent(); 
	          intent.setClass(getApplicationContext(), Landing_Activity.class);
	          startActivity(intent);				  
		  }
		  if(message.getStatus() == 1){
				LayoutInflater inflater = getLayoutInflater();  
				View layout = inflater.inflate(R.layout.dialog_result_sure,  
		               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

				builder=new AlertDialog.Builder(Member_Details_Activity.this).setView(layout);				

				 if (dialog == null) {
					  dialog = builder.show();
				  } else if (!dialog.isShowing()) {
					  dialog = builder.show();
				  }
				
				Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
				ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
				TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
				dialogText.setText(message.getMessage());
				image.setImageResource(R.drawable.found_popup_ic_succeed);

				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getMobileListViewData(memberBasicInfo.getMobile());
						dialog.dismiss();
					}
				});               
			  
		  }else{
				LayoutInflater inflater = getLayoutInflater();  
				View layout = inflater.inflate(R.layout.dialog_result_sure,  
		               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

				builder=new AlertDialog.Builder(Member_Details_Activity.this).setView(layout);				

				 if (dialog == null) {
					  dialog = builder.show();
				  } else if (!dialog.isShowing()) {
					  dialog = builder.show();
				  }
				
				Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
				ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
				TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
				dialogText.setText(message.getMessage());
				image.setImageResource(R.drawable.found_popup_ic_fail);
				
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getMobileListViewData(memberBasicInfo.getMobile());
						dialog.dismiss();
					}
				});   
		}
		  dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
			      
	            @Override  
	            public boolean onKey(DialogInterface dialog, int keyCode,  
	                    KeyEvent event) {  
	                // 屏蔽按键，对话框只能通过确定按钮关闭  
	                return  true;  
	            }  
	        });   
		}
		
	}else{
		Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
	}
	}

	/**
	 * Handles a reply to a member update; OK on either result dialog only dismisses it, without
	 * reloading.
	 */
	public void onSureAmendUserReceive(Object object) {
	    // The cast comes before the null check, so a null reply reaches the failure toast.
	    ResponseMessage message = (ResponseMessage) object;
  	    dialogprogress.cancel();
  	    if(message == null) {
  		    Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
  	    }else{
  	    	if(message.getStatus()==2){
  	    		SharedPreferences.Editor editor = sp.edit();
  		          editor.putBoolean("auto", false);
  		          editor.commit();
  		          Landing_Activity.showToast(this, message.getMessage(), Toast.LENGTH_SHORT);
  		          Intent intent = new Intent(); 
  		          intent.setClass(getApplicationContext(), Landing_Activity.class);
  		          startActivity(intent);
  		          finish();
  	    	}
  	    	if(message.getStatus()==1){
				LayoutInflater inflater = getLayoutInflater();  
				View layout = inflater.inflate(R.layout.dialog_result_sure,  
		               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

				builder=new AlertDialog.Builder(this).setView(layout);				

				 if (dialog == null) {
					  dialog = builder.show();
				  } else if (!dialog.isShowing()) {
					  dialog = builder.show();
				  }
				
				Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
				ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
				TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
				dialogText.setText(message.getMessage());
				image.setImageResource(R.drawable.found_popup_ic_succeed);
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
  	    	}else{
  	    		LayoutInflater inflater = getLayoutInflater();  
				View layout = inflater.inflate(R.layout.dialog_result_sure,  
		               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

				builder=new AlertDialog.Builder(this).setView(layout);				

				 if (dialog == null) {
					  dialog = builder.show();
				  } else if (!dialog.isShowing()) {
					  dialog = builder.show();
				  }
				
				Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
				ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
				TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
				dialogText.setText(message.getMessage());
				image.setImageResource(R.drawable.found_popup_ic_fail);
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
  	    	}  	    			
		  dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
					      
			            @Override  
			            public boolean onKey(DialogInterface dialog, int keyCode,  
			                    KeyEvent event) {  
			                // 屏蔽按键，对话框只能通过确定按钮关闭  
			                return  true;  
			            }  
			        });  
  	    }
  	}
	
	/**
	 * Handles a reply that quits a card. Status 2 is shown with Toast.makeText directly, and a
	 * null reply does nothing beyond closing progress.
	 */
	public void quitCardStatus(Object object) {
	    dialogprogress.cancel();
	  	if(object!=null){
	  		ResponseMessage message = (ResponseMessage) object;
	  		if(message != null){
	  	          if(message.getStatus() == 2){
	  	        	  SharedPreferences.Editor editor = sp.edit();
	  	        	  editor.putBoolean("auto", false);
	  	        	  editor.commit();

	  	        	  Toast.makeText(this, message.getMessage(), Toast.LENGTH_SHORT).show();
	  			
	  			      Intent intent = new Intent(); 
	  			      intent.setClass(getApplicationContext(), Landing_Activity.class);
	  			      startActivity(intent);
	  			      finish();
	  	          }
	  	          if(message.getStatus() == 1){
	  					LayoutInflater inflater = getLayoutInflater();  
	  					View layout = inflater.inflate(R.layout.dialog_result_sure,  
	  			               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

	  					builder=new AlertDialog.Builder(this).setView(layout);				

	  					 if (dialog == null) {
	  						  dialog = builder.show();
	  					  } else if (!dialog.isShowing()) {
	  						  dialog = builder.show();
	  					  }
	  					
	  					Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
	  					ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
	  					TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
	  					dialogText.setText(message.getMessage());
	  					image.setImageResource(R.drawable.found_popup_ic_succeed);
	
	  					ok.setOnClickListener(new View.OnClickListener() {
	  						
	  						@Override
	  						public void onClick(View v) {
	  							getMobileListViewData(memberBasicInfo.getMobile());
	  							dialog.dismiss();
	  						}
	  					});               
	  				  
	  			  }else{
	  					LayoutInflater inflater = getLayoutInflater();  
	  					View layout = inflater.inflate(R.layout.dialog_result_sure,  
	  			               (ViewGroup) findViewById(R.id.dialog_result_sure1));  

	  					builder=new AlertDialog.Builder(this).setView(layout);				

	  					 if (dialog == null) {
	  						  dialog = builder.show();
	  					  } else if (!dialog.isShowing()) {
	  						  dialog = builder.show();
	  					  }
	  					
	  					Button ok =(Button) layout.findViewById(R.id.btnSure);//确定按钮
	  					ImageView image = (ImageView)layout.findViewById(R.id.imageStyle);
	  					TextView dialogText =(TextView) layout.findViewById(R.id.dialogText);
	  					dialogText.setText(message.getMessage());
	  					image.setImageResource(R.drawable.found_popup_ic_fail);
	  					
	  					ok.setOnClickListener(new View.OnClickListener() {
	  						
	  						@Override
	  						public void onClick(View v) {
	  							getMobileListViewData(memberBasicInfo.getMobile());
	  							dialog.dismiss();
	  						}
	  					});   
	  			}
	  			  dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
	  				  
	  		            @Override  
	  		            public boolean onKey(DialogInterface dialog, int keyCode,  
	  		                    KeyEvent event) {  
	  		                
	  		                // Consumes every key, so the dialog closes only through its OK button.
	  		                return  true;  
	  		            }  
	  		        });  
	  			  
	  		}
	      }
	}
	
	/**
	 * Runs for any request and result code, including a cancelled AmendMember_Activity, and
	 * reloads the member each time.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		getMobileListViewData(memberBasicInfo.getMobile());
	}
	

	@Override
	public void onClick(View v) {
		// Taps that ButtonBanContinuous reports as a fast double click are ignored entirely.
		if (!ButtonBanContinuous.isFastDoubleClick()) {
			if(v==imageAmendRemark){
				remark=editRemark.getText().toString();
				editRemark.setSelection(remark.length());
				// A null baseline counts as empty text, so clearing a remark that was never set
				// sends nothing; editing "abc" back to "abc" also returns early.
				if(remark.equals(remarkBackup == null ? "" : remarkBackup)){
					return;
				}
				dialogprogress.show();
		  	    //如果修改了备注，则发请求到服务器进行修改
		  	    RequestParams params = new RequestParams();
		  	    // Sends the login ID, user name, the member's uid and the new remark.
		  	    params.put("BusinessCode", id);
		  	    params.put("UserName", username);
		  	    params.put("uid", memberBasicInfo.getUid());
		  	    params.put("remark", remark);
		  	    HttpUtil.get("https://api.host.example/business/BusinessUpdateMemberRemark?", params, new AsyncHttpResponseHandler(){
			    @Override
			    	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				    dialogprogress.cancel();
		  		    String str = new String(responseBody);
		  		    // Status 2 logs out as elsewhere, status 1 reloads and shows a toast, and any
		  		    // other status only closes the progress dialog.
		  		    ResponseMessage responseMessage =  JsonOperate.readValue(str, ResponseMessage.class);
		  		    if(responseMessage.getStatus() == 2){
		  		    	SharedPreferences.Editor editor = sp.edit();
		  		    	editor.putBoolean("auto", false);
		  		    	editor.commit();
		  		    	Landing_Activity.showToast(getApplicationContext(), responseMessage.getMessage(), Toast.LENGTH_SHORT);
		  		    	Intent intent = new Intent(); 
		  		    	intent.setClass(Member_Details_Activity.this, Landing_Activity.class);
		  		    	startActivity(intent);
		  		    	Member_Details_Activity.this.finish();
		  		    }else if(responseMessage.getStatus() == 1){
		  		    	// The reload runs getData(1), which resets remarkBackup, so the saved
		  		    	// remark becomes the new baseline.
		  		    	getMobileListViewData(memberBasicInfo.getMobile());
			  		    Landing_Activity.showToast(getApplicationContext(), responseMessage.getMessage(), Toast.LENGTH_SHORT);
		  		    }

			    }
			    @Override
			    	public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				    dialogprogress.cancel();
				    Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);

			    }
		  	    });
		    }
			
			if(v==imageRecord){
				Intent intent = new Intent();
				intent.setClass(this, ExpenseCalendar_Activity.class);
				// Opens the expense calendar for this member, passing its mobile number as
				// "phoneNum".
				intent.putExtra("phoneNum", memberBasicInfo.getMobile());
				startActivity(intent);
			}
			
			if(v==imageAmendBasicInfo){
				Intent intent = new Intent();
				intent.setClass(this, AmendMember_Activity.class);
				intent.putExtra("phoneNum", memberBasicInfo.getMobile());
				// Request code 0; when AmendMember_Activity returns, onActivityResult reloads the
				// member.
				startActivityForResult(intent, 0);
			
			}
		}
		
	}

}
