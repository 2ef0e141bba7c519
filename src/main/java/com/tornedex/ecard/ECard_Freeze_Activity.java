/*
 * Shows one member's details and card list, found by the phone number in the launch intent's
 * "phoneNum" extra. init binds the views, reads the login data and starts the query through
 * HttpGetTask with the reflected getMemberDataCallback. That callback fills the screen through
 * getData, shows a not-found dialog that closes the screen, or on status 2 sends the user back to
 * login. amendCardStatus reports a ResponseMessage for a freeze or unfreeze in a dialog whose OK
 * button re-runs the same phone query. plainList swaps the shared layout's ExpandableListView for
 * a plain ListView so the card adapter can be set.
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
import android.widget.ExpandableListView;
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
import com.tornedex.memberListviewAdapter.FreezeMemberAdapter;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.UrlSmall;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

public class ECard_Freeze_Activity extends Activity implements Serializable{

	private SharedPreferences sp = null;// 获取本地用户ID
	/**
	 * Not cancelable by the user; it is shown by getMobileListViewData and closed by the callback
	 * or getData.
	 */
	private Dialog dialogprogress = null;// 等待提示
	private String id = null;// 用户ID
	private String username = null;// 用户名
	private BusinessQueryMemberInfoAck businessQueryResult;// 查询的电子卡人电子卡的结果
	private String queryType;
	private String name;
	private String mobile;
	private String cardType;
	private ListView memberListview;

	private TextView textName = null;// 用户姓名
	private TextView textSex = null;// 用户性别
	private TextView textMobile = null;// 用户手机号
	private TextView textIdentity = null;// 用户身份证号
	private TextView textBrith = null;// 用户出生日期
	private TextView textAddr = null;// 用户地址
	private TextView textCardNum = null;// 他的电子卡

	private Intent intent = null;
	private ImageLoader imageLoader = new ImageLoader();

	private UserBasicInfo memberBasicInfo; // 存储用户的基本信息
	private List<MemberCardDetail> memberCardInfo; // 存储会员电子卡的信息
	private ImageView memberDetailsHeadImage;// 头像
	private int pageNum = 0;// 取第几页表数据
	/**
	 * Each query asks for page 0 with 16 items; only the first member returned is displayed.
	 */
	private int itemNum = 16;// 每次取16个数目
	private String url;

	/**
	 * Stays null if the lookup in init fails; every query task receives it as the result handler.
	 */
	private Method getAllMemberData = null;
	private FreezeMemberAdapter adapter;// 电子卡的适配器
	
	private AlertDialog.Builder builder;//卡信息 对话框
	private AlertDialog dialog;//卡信息 对话框
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_member_details_activity);
		init();
	}

	/**
	 * The card list of the phoneNum screens (freeze, postpone, upgrade, return). Their layout is
	 * Member_Details_Activity's, whose member_details is an ExpandableListView, and that refuses the
	 * plain card adapters (setAdapter(ListAdapter) throws); a ListView takes its place, same id.
	 */
	static ListView plainList(Activity screen) {
		// If the view is already a plain ListView, for example on a second call, it is returned
		// without another swap.
		View list = screen.findViewById(R.id.member_details);
		if (!(list instanceof ExpandableListView)) {
			return (ListView) list;
		}
		ViewGroup parent = (ViewGroup) list.getParent();
		ListView plain = new ListView(screen);
		plain.setId(R.id.member_details);
		// The new list goes in at the old one's index with its LayoutParams before the old one is
		// removed, so it keeps its place. Reusing the id lets later findViewById calls find it.
		parent.addView(plain, parent.indexOfChild(list), list.getLayoutParams());
		parent.removeView(list);
		return plain;
	}

	// 初始化
	private void init() {
		// Must run after setContentView, because plainList looks up and edits the inflated layout.
		memberListview = ECard_Freeze_Activity.plainList(this);// 电子卡信息
		textName = (TextView) findViewById(R.id.details_name);
		textSex = (TextView) findViewById(R.id.details_sex);
		textMobile = (TextView) findViewById(R.id.details_mobile);
		textIdentity = (TextView) findViewById(R.id.details_identity_id);
		textBrith = (TextView) findViewById(R.id.details_brithday);
		textAddr = (TextView) findViewById(R.id.details_addr);
		textCardNum = (TextView) findViewById(R.id.details_carf_num);

		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		dialogprogress.setCancelable(false);

		memberDetailsHeadImage = (ImageView) findViewById(R.id.member_basic_head);

		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		intent = getIntent();
		
		
		/*
		 * 获取电子卡列表需要调用的方法
		 */
		try {
			// getMethod finds only public methods, so getMemberDataCallback must stay public with
			// one Object parameter.
			getAllMemberData = ECard_Freeze_Activity.class.getMethod("getMemberDataCallback", Object.class);
		} catch (Exception e) {

		}		
		// The query runs last because the task needs the id and username read just above.
		getMobileListViewData(intent.getStringExtra("phoneNum"));		
	}

	private void getData() {
		try {
		// Only the first entry is used. An empty list makes get(0) throw, and the catch leaves the
		// screen unfilled with no adapter set.
		List<BusinessQueryMemberInfo> memberInfo = businessQueryResult.getMemberInfoList();

			memberBasicInfo = memberInfo.get(0).getUserInfo();
			memberCardInfo = memberInfo.get(0).getCardInfo();
			
			if (memberBasicInfo.getName() != null) {
				textName.setText(memberBasicInfo.getName());
			}
			// Sex 0 is shown as female and 1 as male; any other value leaves the field as it was.
			if (memberBasicInfo.getSex() == 0) {
				textSex.setText("女");
			} else if (memberBasicInfo.getSex() == 1) {
				textSex.setText("男");
			}
			
			if (memberBasicInfo.getMobile() != null) {
				textMobile.setText(memberBasicInfo.getMobile());
			}
			if (memberBasicInfo.getIdentityNumber() != null) {
				textIdentity.setText(memberBasicInfo.getIdentityNumber());
			}

			// The birthday is shown only when both parts are positive. Example: month 3 and day 15
			// become "3月15日".
			if (memberBasicInfo.getBithMonth() > 0 && memberBasicInfo.getBithDay() > 0) {
			
				textBrith.setText(memberBasicInfo.getBithMonth() + "月" + memberBasicInfo.getBithDay() + "日");
			}

			if (memberBasicInfo.getAddress() != null) {
				textAddr.setText(memberBasicInfo.getAddress());
			}
			// The card count line is set only when the member has at least one card; otherwise the
			// layout's text remains.
			if (memberCardInfo.size() > 0 ){
				textCardNum.setText("他的电子卡(共"+memberCardInfo.size()+"张)");
			}
			
					 

			if (memberBasicInfo.getHeadPicUrl() != null) {
				url = memberBasicInfo.getHeadPicUrl();
				// Loads the thumbnail form of the avatar URL, as built by UrlSmall.
				imageLoader.DisplayImage(UrlSmall.thumbnail(url), memberDetailsHeadImage);
			}
			
			adapter = new FreezeMemberAdapter(this,memberCardInfo,memberBasicInfo);
			memberListview.setAdapter(adapter);
			
		} catch (Exception e) {

		}
		// Outside the try, so the progress dialog closes even when filling the screen throws.
		dialogprogress.cancel();

	}

	/**
	 * 按手机号调用后台接口返回查询结果
	 */
	public void getMobileListViewData(String _mobile) {
		// Each call starts again from page 0 and overwrites the query fields used by the task.
		dialogprogress.show();
		pageNum = 0;
		queryType = "mobile";
		name = "";
		mobile = _mobile;
		cardType = "";
		HttpGetTask getAllMemberDataTask = new HttpGetTask(id, username, queryType, name, mobile, cardType, itemNum,
				pageNum, getAllMemberData, this);
		getAllMemberDataTask.execute();
	}

	public void getMemberDataCallback(Object object) {
		// The dialog closes first so it never outlives any of the branches below.
		dialogprogress.cancel();
		businessQueryResult = null;
		if (object != null) {
			businessQueryResult = (BusinessQueryMemberInfoAck) object;
			// Status 2 clears the "auto" login flag and goes back to the login screen.
			if (businessQueryResult.getStatus() == 2) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Landing_Activity.showToast(this, businessQueryResult.getMessage(), Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				finish();
				return;
			}
			/*
			 * 若信息获取成功则进行信息填充
			 */
			if (businessQueryResult.getMemberInfoList() != null) {
				getData();
			}else if (businessQueryResult.getMemberInfoList()==null) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_result_sure,
						(ViewGroup) findViewById(R.id.dialog_result_sure1));
				builder = new AlertDialog.Builder(this).setView(layout);
				// show returns the dialog, which is kept in a field so the OK listener can dismiss
				// it.
				dialog = builder.show();
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
				TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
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

			// A null result closes the screen and then shows the request-failed toast.
			finish();
			// 返回失败
			Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_LONG);

		}
	}

	/* 解禁 冻结电子卡后的结果处理 */
	public void amendCardStatus(Object object) {
		// A null result is ignored without any message.
		if (object != null) {
			ResponseMessage message = (ResponseMessage) object;
			if (message == null) {
				Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
			} else {
				if (message.getStatus() == 2) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();
					Landing_Activity.showToast(this, message.getMessage(), Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Landing_Activity.class);
					startActivity(intent);
					finish();
					return;
				}
				// Status 1 shows the server message with the success icon; any other status shows
				// it with the failure icon. Both OK buttons re-query and dismiss.
				if (message.getStatus() == 1) {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup) findViewById(R.id.dialog_result_sure1));
					builder = new AlertDialog.Builder(this).setView(layout);
					dialog = builder.show();
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_succeed);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 需要重新刷新页面
							getMobileListViewData(intent.getStringExtra("phoneNum"));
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
					ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_fail);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 需要重新刷新页面
							getMobileListViewData(intent.getStringExtra("phoneNum"));
							dialog.dismiss();
						}
					});
				}
				// The listener consumes every key, back included, so OK is the only way to close
				// this dialog and trigger the refresh.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
			}
		}
	}	
}
