/*
 * Shows a member's cards as an expandable list: each card in the supplied list is one group row,
 * and each group has exactly one child row of action buttons. Group rows show the card name,
 * validity dates, a status label, the remaining count and a pay button. The child row offers
 * freeze, postpone, upgrade, quit and leave. Every button in a row shares one MyListener, which
 * branches on the clicked view and either starts an HttpGetTask directly or first fetches fresh
 * card details with HttpUtil.get and then asks for confirmation. Clicks and renders overwrite
 * instance fields such as now, validEnd, the consume flags and dialog. getGroupView loads the
 * business id and user name that every request sends.
 */
package com.tornedex.memberListviewAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.constant.CardStatus;
import com.tornedex.ecard.ECard_Up_Activity;
import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.GetBusinessCardDetailResponse;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.usermanage.Member_Details_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MyDialogProgress;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/*
 * 
 * 类   名 : DetailsMemberAdapter
 * 功  能 : 会员卡详情页面
 * 
 */

public class DetailsMemberAdapter extends BaseExpandableListAdapter{
	
	/**
	 * This context is cast to Activity to inflate dialogs, call finish() and
	 * startActivityForResult, so callers must pass an Activity.
	 */
	private Context mContext;
	/**
	 * Each element is one group row, and a row's position indexes this list in rendering and in
	 * every click handler.
	 */
	private List<MemberCardDetail> detailslist= null;
	private UserBasicInfo memberBasicInfo = null;
	/**
	 * The Member_Details_Activity callback used by the freeze branch, looked up in getGroupView;
	 * it stays null if that lookup throws before it is first set.
	 */
	private Method onCardStatus = null;
	/**
	 * Business id and user name, re-read from the "userinfo" preferences on every getGroupView and
	 * sent as BusinessCode and UserName.
	 */
	private String id = null;
	private String username = null;
	/**
	 * Also used to write "auto" as false when a response reports status 2.
	 */
	private SharedPreferences sp = null;
	
	/**
	 * Operation code for the freeze branch: 0 when the card is available, 1 when it is already
	 * frozen.
	 */
	private int type = -1;
	private int OpType = -1;
	/**
	 * Consume type chosen in the pay confirmation: 4 by default, or 0, 2 or 1 depending on which
	 * card-type flags equal 1.
	 */
	private int consumeType = -1;
	/**
	 * Recreated on every getGroupView; only singleCardResultCallback and the zero-remaining pay
	 * path cancel it, while the other requests use the activity's static progress dialog.
	 */
	private Dialog dialogprogress = null;
	private String Flag = "SINGLE_CARD";
	private int uid = -1;
	
	/**
	 * Card-type flags copied from the latest detail response and compared with 1; times holds the
	 * card's remaining count. All are shared by every row and keep the last response's values.
	 */
	int consumePoint = 0;
	int times = -1;
	double consumeValue = 0;
	int consumeTimes = 0;
	/**
	 * Passed as the first argument of the quit request's HttpGetTask.
	 */
	private String flag = "GETBUSINESS_CARDTYPE_INFO";
	/**
	 * Status of the most recently checked card, forced to expired when the current time is past
	 * its end.
	 */
	private int verifyStatus =-1;
	private Intent intent = null;
	private String resultString = null;
	private Timestamp end = null;
	private BusinessQueryMemberInfoAck businessQueryResult = null;
	private List<BusinessQueryMemberInfo> SourceDateList = new ArrayList<BusinessQueryMemberInfo>();
	private Method getAllMemberData = null;
	/**
	 * Shared by all dialogs; each new dialog replaces it, and button handlers dismiss whatever
	 * this field holds when they run.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	/**
	 * Set from the clicked card at the start of each click and during rendering; the leave
	 * response handler reads these field values later.
	 */
	private Date now;
	private  Date validEnd;
	private BusinessCardTypeInfo typeInfo = null;
	private SharedPreferences spRequestUrl = null;
	/**
	 * The list entry chosen in the pay flow, read later when the confirmation builds its request.
	 */
	private MemberCardDetail cardDetail;
	/**
	 * Number of the card whose pay button was last pressed, set before its detail request goes
	 * out.
	 */
	public static String CardNo = null;
	public static boolean OFF_ON = false;
	
	private ImageLoader imageLoader = new ImageLoader("CIRCLE");
	
	/**
	 * 构造函数，初始化各个类的向量
	 */
	public DetailsMemberAdapter(Context context, List<MemberCardDetail> memberCardInfo,UserBasicInfo memberBasicInfo, int opType)
	{
		this.mContext = context;
		this.detailslist = memberCardInfo;
		this.memberBasicInfo = memberBasicInfo;
		this.OpType = opType;
	}
	
	/**
	 * One holder class serves both layouts: group rows fill the text fields, head, pay and arrow
	 * images, and child rows fill only the five action images, leaving the rest null.
	 */
	static final class ViewHolder 
	{
		TextView MemberDetailsListName;
		TextView MemberDetailsListTimeS;
		TextView MemberDetailsListTimeN;
		TextView MemberDetailsListTimeE;
		TextView MemberDetailsListCardStatus;
		ImageView MemberDetailsListHead;
		ImageView imageCardPay;
		ImageView imagePullDownUp;
		ImageView imageCardFreeze;
		ImageView imageCardPostpone;
		ImageView imageCardUp;
		ImageView imageCardQuit;
		ImageView imageCardLeave;
	}
	
	/**
	 * Returns null because the child view never reads child data; it is built from groupPosition
	 * alone.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Inflates the action row once and reuses it through its tag. A new listener is attached on
	 * every call because a recycled view may now belong to a different group.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null)
		{
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.card_info_child_item, null);
			viewHolder.imageCardFreeze = (ImageView) view.findViewById(R.id.image_card_freeze);
			viewHolder.imageCardPostpone = (ImageView) view.findViewById(R.id.image_card_postpone);
			viewHolder.imageCardUp = (ImageView) view.findViewById(R.id.image_card_up);
			viewHolder.imageCardQuit = (ImageView) view.findViewById(R.id.image_card_quit);
			viewHolder.imageCardLeave = (ImageView) view.findViewById(R.id.image_card_leave);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		MyListener myListener = new MyListener(viewHolder, groupPosition);
		viewHolder.imageCardFreeze.setOnClickListener(myListener);
		viewHolder.imageCardPostpone.setOnClickListener(myListener);
		viewHolder.imageCardUp.setOnClickListener(myListener);
		viewHolder.imageCardQuit.setOnClickListener(myListener);
		viewHolder.imageCardLeave.setOnClickListener(myListener);
		
		return view;
	}

	/**
	 * Each card has exactly one child, its action row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		 
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return detailslist.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Refreshes preferences, the progress dialog and the reflected callback on every call before
	 * filling the row. Formatting or lookup errors are swallowed, so a recycled row can keep text
	 * from its previous card.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) 
	{
		sp = mContext.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);		
		dialogprogress = new MyDialogProgress(mContext, R.style.MyDialog);

		try {
			// A failed lookup is ignored and onCardStatus keeps its previous value.
			onCardStatus = Member_Details_Activity.class.getMethod("amendCardStatus",Object.class);
		} catch (Exception e) {
		}
		
	
		ViewHolder viewHolder = null;
		if (view == null)
		{
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.member_details_item, null);
			viewHolder.MemberDetailsListName = (TextView) view.findViewById(R.id.MemberDetailsListName);
			viewHolder.MemberDetailsListTimeS = (TextView) view.findViewById(R.id.MemberDetailsListTimeS);
			viewHolder.MemberDetailsListTimeN = (TextView) view.findViewById(R.id.MemberDetailsListTimeV);
			viewHolder.MemberDetailsListTimeE = (TextView) view.findViewById(R.id.MemberDetailsListTimeE);
			viewHolder.MemberDetailsListCardStatus = (TextView) view.findViewById(R.id.MemberDetailsListCardStatus);
			viewHolder.MemberDetailsListHead = (ImageView) view.findViewById(R.id.MemberDetailsListHead);
			viewHolder.imageCardPay= (ImageView) view.findViewById(R.id.image_card_pay);
			viewHolder.imagePullDownUp =(ImageView) view.findViewById(R.id.image_pull_down_up);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		String StartDate = null;
		String EndDate = null;	
		String cardStatus = null;		
		
		if (detailslist != null) {
			try 
			{
				// Dates show day precision only.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				StartDate = df.format(detailslist.get(groupPosition).getValidStartTime());
				EndDate = df.format(detailslist.get(groupPosition).getValidEndtTime());
			   		
				viewHolder.MemberDetailsListName.setText(detailslist.get(groupPosition).getCardTypeName());
				viewHolder.MemberDetailsListTimeS.setText(StartDate);
				viewHolder.MemberDetailsListTimeE.setText(EndDate);
				
				
				// Expiry is checked before the status chain. For an available card whose end has
				// passed, no branch matches, so the expired label stays. For a frozen card that
				// has expired, the frozen branch overwrites it. A status that matches nothing on a
				// card still in date leaves the label null.
				now = new Date();
				validEnd=new Date(detailslist.get(groupPosition).getValidEndtTime().getTime());
				if(now.after(validEnd)){verifyStatus = CardStatus.CRAD_STATUS_EXPIRE;cardStatus = "已过期";}
				if(detailslist.get(groupPosition).getStatus()==CardStatus.CRAD_STATUS_NOTACTIVE) 
				{cardStatus = "未激活";}
				else if(detailslist.get(groupPosition).getStatus()==CardStatus.CRAD_STATUS_AVAILABLE&& !now.after(validEnd)) 
				{cardStatus = "可用";}
				else if(detailslist.get(groupPosition).getStatus()==CardStatus.CRAD_STATUS_FROZEN) 
				{cardStatus = "被冻结";} 
				else if(detailslist.get(groupPosition).getStatus()==CardStatus.CRAD_STATUS_EXPIRE) 
				{cardStatus = "已过期";} 
				else if(detailslist.get(groupPosition).getStatus()==CardStatus.CRAD_STATUS_INVALID) 
				{cardStatus = "作废";} 
				else if(detailslist.get(groupPosition).getStatus()==CardStatus.CRAD_STATUS_TRANSFERING) 
				{cardStatus = "转让中";} 
				else if(detailslist.get(groupPosition).getStatus()==CardStatus.CRAD_STATUS_GIVINGING) 
				{cardStatus = "赠送中";} 
				else if(detailslist.get(groupPosition).getStatus()==CardStatus.CRAD_STATUS_LEAVE)
				{cardStatus = "请假";}
				
				viewHolder.MemberDetailsListCardStatus.setText(cardStatus);			
				
				viewHolder.MemberDetailsListHead.setImageResource(R.drawable.particulars_card);		
				// The count is shown only when positive. For example, 5 remaining shows the count
				// with its unit, while 0 or a negative value shows nothing.
				if(detailslist.get(groupPosition).getCurrentTimes()>0)
				{
					viewHolder.MemberDetailsListTimeN.setText(" 剩余:"+String.valueOf(detailslist.get(groupPosition).getCurrentTimes())+"次");	
				}
				else
				{
					viewHolder.MemberDetailsListTimeN.setText("");
				}
			}
			catch (Exception e) {}
		}
		
		// The pay button sits in the group row, so it gets its own listener bound to this
		// position.
		MyListener myListener = new MyListener(viewHolder, groupPosition);
		viewHolder.imageCardPay.setOnClickListener(myListener);

		// The arrow icon follows the expanded state: up when open, down when closed.
		if (isExpanded) {
			viewHolder.imagePullDownUp.setBackgroundResource(R.drawable.pullup_ic);
		}
		else {
			viewHolder.imagePullDownUp.setBackgroundResource(R.drawable.pulldown_ic);
		}
		
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// False because every group and child id is 0.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	

	/**
	 * 处理单张会员卡详情的请求结果
	 * @param object
	 */
	public void singleCardResultCallback(Object object) {

		dialogprogress.cancel();
		if (object == null) {
			Landing_Activity.showToast(mContext,R.string.request_failed_toast,Toast.LENGTH_SHORT);
		} else {

			GetBusinessCardDetailResponse cardDetailsResponse = (GetBusinessCardDetailResponse) object;

			// Status 2 has no return, but the status 1 check below cannot also match, so nothing
			// further runs.
			if (cardDetailsResponse.getStatus() == 2) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Landing_Activity.showToast(mContext, cardDetailsResponse.getMessage(), Toast.LENGTH_SHORT);

				Intent intent = new Intent();
				intent.setClass(mContext, Landing_Activity.class);
				mContext.startActivity(intent);
				((Activity)mContext).finish();
			}

			if (cardDetailsResponse.getStatus() == 1) {
				MemberCardDetail cardDetails = cardDetailsResponse.getCardInfo();
				if (cardDetails == null) {
					
					LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
					
					// The dialog layout is inflated against a root view looked up in the activity.
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup)((Activity)mContext).findViewById(R.id.dialog_result_sure1));
					
					builder =new AlertDialog.Builder(mContext).setView(layout);
					dialog = builder.show();
					
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
					dialogText.setText(R.string.no_valid_eCard);
					image.setImageResource(R.drawable.found_popup_ic_fail);

					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							((Activity)mContext).finish();
						}
					});
				}  else {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					df.format(cardDetails.getValidStartTime());
					df.format(cardDetails.getValidEndtTime());
					// Keeps the card's end time for later use.
					end = cardDetails.getValidEndtTime();
					consumePoint = cardDetailsResponse.getCardTypeInfo().getEnablePoints();
					consumeValue = cardDetailsResponse.getCardTypeInfo().getEnableCashValue();
					consumeTimes = cardDetailsResponse.getCardTypeInfo().getEnableTimes();
					times = cardDetails.getCurrentTimes();
					verifyStatus = cardDetails.getStatus();
					if(verifyStatus == CardStatus.CRAD_STATUS_NOTACTIVE)
					{
					}
					else if(verifyStatus == CardStatus.CRAD_STATUS_AVAILABLE)
					{
					}
					else if(verifyStatus == CardStatus.CRAD_STATUS_FROZEN)
					{
					}
					else if(verifyStatus == CardStatus.CRAD_STATUS_EXPIRE)
					{
					}
					else if(verifyStatus == CardStatus.CRAD_STATUS_INVALID)
					{
					}
					else if(verifyStatus == CardStatus.CRAD_STATUS_TRANSFERING)
					{
					}
					else if(verifyStatus == CardStatus.CRAD_STATUS_GIVINGING)
					{
					}
					else if(verifyStatus == CardStatus.CRAD_STATUS_LEAVE)
					{
					}

				}
			}
		}
	}
	

	/*
	 * 
	 * 类   名 : MyListener
	 * 功  能 : 监听类：响应会员卡详情页面按钮的操作
	 * 
	 */
	private class MyListener implements View.OnClickListener
	{
		
		/**
		 * Position of the group this listener serves, and the holder whose views it compares
		 * against the clicked view.
		 */
		int mPosition;
		ViewHolder viewHolder;
		
		public MyListener(ViewHolder viewHolder, int groupPosition)
		{
			this.mPosition = groupPosition;
			this.viewHolder = viewHolder;
		}
		
		@Override
		public void onClick(View v) 
		{
			if(!ButtonBanContinuous.isFastDoubleClick())
			{
				now = new Date();
				validEnd = new Date(detailslist.get(mPosition).getValidEndtTime().getTime());
				if (v == viewHolder.imageCardPay)
				{
					// Pay is allowed only for available cards or cards on leave.
					if((detailslist.get(mPosition).getStatus() != CardStatus.CRAD_STATUS_AVAILABLE) && (detailslist.get(mPosition).getStatus() != CardStatus.CRAD_STATUS_LEAVE))
					{
						Landing_Activity.showToast(mContext, "此卡不能进行该操作", Toast.LENGTH_SHORT);
						return;
					}
					else
					{

						CardNo = detailslist.get(mPosition).getCardNo();
						// Shows the activity's static progress dialog, not this adapter's.
						Member_Details_Activity.dialogprogress.show();
						 
						RequestParams parms = new RequestParams();
						parms.put("BusinessCode", id);//商家ID
						parms.put("UserName", username);
						parms.put("uid", memberBasicInfo.getUid());
						parms.put("CardNo", detailslist.get(mPosition).getCardNo());//卡号
						
						// Fetches fresh card details before payment, so the confirmation uses the
						// server's current card-type flags.
						HttpUtil.get("http://app.cardvenue.example/business/GetBusinessCardDetail?", parms, new AsyncHttpResponseHandler() {
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {//成功收到回调结果						
								Member_Details_Activity.dialogprogress.cancel();
								
								String str = new String(responseBody);//通过byte数组转换会员卡详情字符串
								Object object = JsonOperate.readValue(str, GetBusinessCardDetailResponse.class); //将会员卡详情字符串转换为会员卡详情Data类对象
								// When the JSON cannot be mapped to the response class, only a
								// toast is shown.
								if(object == null)
								{
									Landing_Activity.showToast(mContext,R.string.request_failed_toast,Toast.LENGTH_SHORT);								
								}
								else
								{
									GetBusinessCardDetailResponse cardDetailsResponse = (GetBusinessCardDetailResponse) object;
								
									// Status 2 stores "auto" as false, shows the server message,
									// opens Landing_Activity and closes this screen.
									if(cardDetailsResponse.getStatus()==2)
									{
										SharedPreferences.Editor editor = sp.edit();
										editor.putBoolean("auto", false);
										editor.commit();
										Landing_Activity.showToast(mContext,cardDetailsResponse.getMessage(), Toast.LENGTH_SHORT);
										
										Intent intent = new Intent();
										intent.setClass(mContext,Landing_Activity.class);
										mContext.startActivity(intent);
										((Activity)mContext).finish();
										return;
									}
									if (cardDetailsResponse.getStatus() == 1) 
									{
										MemberCardDetail cardDetails = cardDetailsResponse.getCardInfo();
										
										// No card in a status 1 response shows a result dialog
										// whose OK button closes the activity.
										if (cardDetails == null) 
										{
											
											LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
											View layout = inflater.inflate(R.layout.dialog_result_sure,
													(ViewGroup)((Activity)mContext).findViewById(R.id.dialog_result_sure1));
											builder =new AlertDialog.Builder(mContext).setView(layout);
											dialog = builder.show();
											Button ok = (Button) layout.findViewById(R.id.btnSure);
											ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
											TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
											dialogText.setText(R.string.no_valid_eCard);
											image.setImageResource(R.drawable.found_popup_ic_fail);
											ok.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
													((Activity)mContext).finish();
												}
											});
											return;
										} 
										else
										{
											SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
											df.format(cardDetails.getValidStartTime());
											df.format(cardDetails.getValidEndtTime());
											end = cardDetails.getValidEndtTime();
											
											// With no card-type info the flow stops without a
											// message.
											if(cardDetailsResponse.getCardTypeInfo() == null)
											{
												return;
											}
											consumePoint = cardDetailsResponse.getCardTypeInfo().getEnablePoints();
											consumeValue = cardDetailsResponse.getCardTypeInfo().getEnableCashValue();
											consumeTimes = cardDetailsResponse.getCardTypeInfo().getEnableTimes();
											times = cardDetails.getCurrentTimes();
											verifyStatus = cardDetails.getStatus();

											// Uses the click-time end check to mark the status as
											// expired.
											if(now.after(validEnd))
											{
												verifyStatus = CardStatus.CRAD_STATUS_EXPIRE;
											}
											if(verifyStatus == CardStatus.CRAD_STATUS_NOTACTIVE)
											{
											}
											else if(verifyStatus == CardStatus.CRAD_STATUS_AVAILABLE)
											{
											}
											else if(verifyStatus == CardStatus.CRAD_STATUS_FROZEN)
											{
											}
											else if(verifyStatus == CardStatus.CRAD_STATUS_EXPIRE)
											{
											}
											else if(verifyStatus == CardStatus.CRAD_STATUS_INVALID)
											{
											}
											else if(verifyStatus == CardStatus.CRAD_STATUS_TRANSFERING)
											{
											}
											else if(verifyStatus == CardStatus.CRAD_STATUS_GIVINGING)
											{
											}
											else if(verifyStatus == CardStatus.CRAD_STATUS_LEAVE)
											{
											}
										}
									}
									
									// Reached for any status other than 2. The confirmation needs
									// an 11-character mobile number, a card number, an end time
									// and a type code, and it reads whatever consume flags the
									// fields hold.
									if (memberBasicInfo.getMobile().length() == 11) {
										if(detailslist.get(mPosition).getCardNo() != null)
										{
											cardDetail = detailslist.get(mPosition);
										
											if (cardDetail.getValidEndtTime() != null
													&& cardDetail.getCardTypeCode() != null)
											{
												// These locals shadow the fields, so expiry is
												// rechecked at the time the response arrives.
												Date now = new Date();
												Date validEnd=new Date(detailslist.get(mPosition).getValidEndtTime().getTime());
											
												// Cards on leave always pass. Available cards pass
												// only if not expired. For example, an available
												// card that ended yesterday gets the cannot-swipe
												// toast.
												if ((now.after(validEnd) || cardDetail.getStatus() != CardStatus.CRAD_STATUS_AVAILABLE) && (cardDetail.getStatus() != CardStatus.CRAD_STATUS_LEAVE)) {
													Landing_Activity.showToast(mContext, R.string.card_cannotSwip_toast, Toast.LENGTH_LONG);
													return;
												}
												
												LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
												
												View layout = inflater.inflate(
												R.layout.dialog_choose_yn,
												(ViewGroup) ((Activity)mContext)
												.findViewById(R.id.dialog_choose_yn1));
										
												builder =new AlertDialog.Builder(mContext)
												.setTitle(R.string.dialog_hint)
												.setMessage(R.string.verifyCard_toast).setView(layout);
												dialog = builder.show();
												dialog.setCanceledOnTouchOutside(true);
												
												Button ok = (Button) layout.findViewById(R.id.btnSure);
												Button no = (Button) layout.findViewById(R.id.btnCancel);
												
												// The dialog is dismissed first, then a second
												// double-click guard keeps repeated taps from
												// sending duplicate consume requests.
												ok.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {						
														dialog.dismiss();
														
														if (!ButtonBanContinuous.isFastDoubleClick())
														{
															try {
																Method sendSureInfo = Member_Details_Activity.class.getMethod("getSureSuccessCallback",Object.class);														 
																// Later checks override earlier ones. Points alone
																// gives 0 and times gives 2, but a cash flag of 1
																// always ends at 1. A times-based card with fewer
																// than 1 remaining stops here with a toast.
																consumeType = 4; // 其他核销类型
																if (consumePoint == 1) {
																	consumeType = 0; // 点数类型
																}

																if (consumeTimes == 1) 
																{
																	consumeType = 2; // 次数类型
																	if (times < 1) 
																	{
																		Landing_Activity.showToast(mContext, R.string.retainTimes_zero_toast, Toast.LENGTH_LONG);
																		// This cancels the adapter's own progress dialog,
																		// not the activity's dialog used around the request.
																		dialogprogress.cancel();
																		return;
																	} else 
																	{
																		consumeTimes = 1;
																	}
																}

																if (consumeValue == 1) {
																	consumeType = 1; // 现金类型
																}
																Date nowDate = new Date(
																		System.currentTimeMillis());
																SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
																// A per-request tag made from the business id, the
																// card number and a 14-digit timestamp. The same
																// timestamp text is also passed on its own, so the
																// two always agree.
																String soleFlag = id + cardDetail.getCardNo() + dateFormat.format(nowDate);
																
																Member_Details_Activity.dialogprogress.show();
																// Arguments in order: business, user, member uid,
																// card type, card number, consume type, the three
																// flags, the tag, the timestamp, the reflected
																// result callback and the context.
																HttpGetTask sendSure = new HttpGetTask(
																		id,
																		username,
																		memberBasicInfo.getUid(),
																		cardDetail.getCardTypeCode(),
																		cardDetail.getCardNo(),
																		consumeType,
																		consumePoint,
																		consumeValue,
																		consumeTimes,
																		soleFlag,
																		dateFormat
																				.format(nowDate),sendSureInfo,mContext);

																// Any exception in the lookup or request setup is
																// swallowed and no request is sent.
																sendSure.execute();
															} catch (Exception e) {
															}
														}
													}
												});
												no.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) 
													{
														dialog.dismiss();
													}
												});
											}
										}
									}
								}
							}
				
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {//请求错误回调结果
								// Network failure hides the progress dialog and shows a long
								// failure toast.
								Member_Details_Activity.dialogprogress.cancel();
								Landing_Activity.showToast(mContext,R.string.request_failed_toast,Toast.LENGTH_LONG);
							}
						});
					}

				}
				
				// Available cards are frozen with type 0 and frozen cards unfrozen with type 1.
				// The two statuses cannot both hold, so at most one task starts. Both use
				// onCardStatus from getGroupView.
				if (v == viewHolder.imageCardFreeze)
				{
					if((detailslist.get(mPosition).getStatus() != CardStatus.CRAD_STATUS_AVAILABLE) && (detailslist.get(mPosition).getStatus() != CardStatus.CRAD_STATUS_FROZEN)) {
						Landing_Activity.showToast(mContext, "此卡不能进行该操作", Toast.LENGTH_SHORT);
						return;
					} else {
						Member_Details_Activity.dialogprogress.show();
						if (detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_AVAILABLE) {
							type = 0;
							HttpGetTask onCardStatu = new HttpGetTask(id,username, memberBasicInfo.getUid(), 
									detailslist.get(mPosition).getCardNo(), type, mContext,onCardStatus);
							onCardStatu.execute();
						}
						if (detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_FROZEN) {
							type = 1;
							HttpGetTask onCardStatu = new HttpGetTask(id,username, memberBasicInfo.getUid(), 
									detailslist.get(mPosition).getCardNo(), type, mContext,onCardStatus);
							onCardStatu.execute();
						}
					}
				}
				
				if (v == viewHolder.imageCardPostpone)
				{
					// Frozen, invalid and on-leave cards are blocked. Every other status,
					// including expired, opens the date picker.
					if((detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_FROZEN) || (detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_INVALID)
							|| (detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_LEAVE)) {
						Landing_Activity.showToast(mContext, "此卡不能进行该操作", Toast.LENGTH_SHORT);
						return;
					} else {
						Calendar calendar = Calendar.getInstance();			
						DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
							{
								// The picker month is zero-based, so 1 is added before padding.
								// For example, month 2 and day 7 become "03" and "07".
								String monthStr = (month + 1) < 10 ? "0" + String.valueOf(month+1) : String.valueOf(month+1);
								String dayStr = (dayOfMonth < 10) ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
								String date_due = String.valueOf(year)+"-"+monthStr+"-"+dayStr;//得到选择的日期
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								try {
									Method getPostpone = Member_Details_Activity.class.getMethod("getPostponeResultCallback", Object.class);
									// The parsed date is midnight of the chosen day, so choosing
									// today is already earlier than now and rejected; only later
									// days pass.
									Date endTime = sdf.parse(date_due);
									Date now = new Date();
									if(now.after(endTime))
									{
										Landing_Activity.showToast(mContext, R.string.EndTime_beforeToday_toast, Toast.LENGTH_SHORT);
									}
									else
									{
										// Timestamp text has the form date, space, time with a
										// fraction. Splitting on the space and rejoining gives,
										// for example, "...-07 00:00:00.0".
										String[] str  = new Timestamp(endTime.getTime()).toString().split(" ");
										String stampStr = str[0]+" "+str[1];
										Member_Details_Activity.dialogprogress.show();
										HttpGetTask onPostpone = new HttpGetTask(id,username, memberBasicInfo.getUid(),
												detailslist.get(mPosition).getCardNo(), stampStr, getPostpone, mContext);
										onPostpone.execute();
									}
					
								} catch (ParseException e) {
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}
							}};					
					
						// The picker opens at today's date.
						Dialog dialog = new DatePickerDialog(mContext, dateListener, calendar.get(Calendar.YEAR), 
								calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
						dialog.show();
					}
				}
				
				// Leave has no status check before the request; eligibility is decided after fresh
				// details arrive.
				if (v == viewHolder.imageCardLeave)
				{
					
					Member_Details_Activity.dialogprogress.show();
										
					RequestParams parms = new RequestParams();
					parms.put("BusinessCode", id);//商家ID
					parms.put("UserName", username);
					parms.put("uid", memberBasicInfo.getUid());//查询会员ID
					parms.put("CardNo", detailslist.get(mPosition).getCardNo());//会员卡卡号
					
					HttpUtil.get("http://app.cardvenue.example/business/GetBusinessCardDetail?", parms, new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Member_Details_Activity.dialogprogress.cancel();
							
							String str = new String(responseBody);//通过byte数组转换会员卡详情字符串
							Object object = JsonOperate.readValue(str, GetBusinessCardDetailResponse.class); //将会员卡详情字符串转换为会员卡详情Data类对象
							if(object == null)
							{
								Landing_Activity.showToast(mContext,R.string.request_failed_toast,Toast.LENGTH_SHORT);
							}
							else
							{
								// Declared final because the confirm handler below reads the card
								// type code from it.
								final GetBusinessCardDetailResponse cardDetailsResponse = (GetBusinessCardDetailResponse) object;
							
								if(cardDetailsResponse.getStatus()==2)
								{
									SharedPreferences.Editor editor = sp.edit();
									editor.putBoolean("auto", false);
									editor.commit();
									Landing_Activity.showToast(mContext,cardDetailsResponse.getMessage(), Toast.LENGTH_SHORT);
									
									Intent intent = new Intent();
									intent.setClass(mContext,Landing_Activity.class);
									mContext.startActivity(intent);
									((Activity)mContext).finish();
									return;
								}
								if (cardDetailsResponse.getStatus() == 1) {
									final MemberCardDetail cardDetails =  cardDetailsResponse.getCardInfo();
									
									if (cardDetails == null)
									{						
										LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
										View layout = inflater.inflate(R.layout.dialog_result_sure,
												(ViewGroup)((Activity)mContext).findViewById(R.id.dialog_result_sure1));
										builder =new AlertDialog.Builder(mContext).setView(layout);
										dialog = builder.show();
										Button ok = (Button) layout.findViewById(R.id.btnSure);
										ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
										TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
										dialogText.setText(R.string.no_valid_eCard);
										image.setImageResource(R.drawable.found_popup_ic_fail);
										ok.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();

												((Activity)mContext).finish();
											}
										});
										return;
									}
									else 
									{
										// Missing card-type info blocks leave with the
										// cannot-operate toast.
										if(cardDetailsResponse.getCardTypeInfo() == null)
										{
											Landing_Activity.showToast(mContext, "此卡不能进行该操作", Toast.LENGTH_SHORT);
											return;	
										}
										consumePoint = cardDetailsResponse.getCardTypeInfo().getEnablePoints();
										consumeValue = cardDetailsResponse.getCardTypeInfo().getEnableCashValue();
										consumeTimes = cardDetailsResponse.getCardTypeInfo().getEnableTimes();
										times = cardDetails.getCurrentTimes();
									}
								}
								// The leave dialog appears only for a status 1 response when the
								// listed card is available and was in date at click time. A
								// times-based card must have at least one use left: consumeTimes 1
								// with 0 remaining falls to the toast. The listed status is used,
								// not the fresh one.
								if(cardDetailsResponse.getStatus() == 1 && detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_AVAILABLE && !now.after(validEnd) && !(consumeTimes == 1 && detailslist.get(mPosition).getCurrentTimes() <= 0))
								{										
									LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
							
									View layout = inflater.inflate(
											R.layout.dialog_choose_yn,
											(ViewGroup)((Activity)mContext).findViewById(R.id.dialog_choose_yn1));
							
									builder =new AlertDialog.Builder(mContext)
									.setTitle(R.string.dialog_hint)
									.setMessage(R.string.dialog_leave).setView(layout);
									dialog = builder.show();
									dialog.setCanceledOnTouchOutside(true);  
									Button ok = (Button) layout.findViewById(R.id.btnSure);
									Button no = (Button) layout.findViewById(R.id.btnCancel);
									ok.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												Member_Details_Activity.dialogprogress.show();
												// Leave reuses the postpone result callback in the
												// activity.
												Method getLeave = Member_Details_Activity.class.getMethod("getPostponeResultCallback",Object.class);
												HttpGetTask	 onLeave = new HttpGetTask("leave",id,username, memberBasicInfo.getUid(), 
												   detailslist.get(mPosition).getCardNo(), cardDetailsResponse.getCardTypeInfo().getCardTypeCode(), getLeave, mContext);
												onLeave.execute();
											} catch (NoSuchMethodException e) {
												e.printStackTrace();
											}					
											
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
								else
								{
									Landing_Activity.showToast(mContext, "此卡不能进行该操作", Toast.LENGTH_SHORT);
								}
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Member_Details_Activity.dialogprogress.cancel();
							Landing_Activity.showToast(mContext,R.string.request_failed_toast,Toast.LENGTH_LONG);
						}
					});
				}
				
				// Upgrade is allowed only for available cards. The member and the card are passed
				// as serializable extras, and the result returns to the activity with request code
				// 0.
				if (v == viewHolder.imageCardUp)
				{
					if((detailslist.get(mPosition).getStatus() != CardStatus.CRAD_STATUS_AVAILABLE)) {
						Landing_Activity.showToast(mContext, "此卡不能进行该操作", Toast.LENGTH_SHORT);
						return;
					} else {
					Intent intent = new Intent();
					intent.setClass(mContext, ECard_Up_Activity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("memberBasicInfo", memberBasicInfo);
					bundle.putSerializable("memberCardInfo", detailslist.get(mPosition));
					intent.putExtras(bundle);
					((Activity)mContext).startActivityForResult(intent, 0);
					}
				}
				if (v == viewHolder.imageCardQuit) 
				{
					// Frozen, on-leave, invalid, transferring and giving cards are blocked; every
					// other status gets a confirmation first.
					if((detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_FROZEN) || (detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_LEAVE)
							|| (detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_INVALID)||(detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_TRANSFERING)
							|| (detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_GIVINGING)) {
						Landing_Activity.showToast(mContext, "此卡不能进行该操作", Toast.LENGTH_SHORT);
						return;
					} else 
					{

					LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
					
					View layout = inflater.inflate(
						R.layout.dialog_choose_yn,
						(ViewGroup)((Activity)mContext).findViewById(R.id.dialog_choose_yn1));
					
					builder =new AlertDialog.Builder(mContext)
					.setTitle(R.string.dialog_hint)
					.setMessage(R.string.quitCard_toast).setView(layout);
					dialog = builder.show();
					dialog.setCanceledOnTouchOutside(true);
				
					Button ok = (Button) layout.findViewById(R.id.btnSure);
						
					Button no = (Button) layout.findViewById(R.id.btnCancel);
					
					ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						try {					
							Member_Details_Activity.dialogprogress.show();
							// If the lookup throws, the exception is swallowed before dismiss
							// runs, so the dialog stays open.
							Method onQuitCard = Member_Details_Activity.class.getMethod("quitCardStatus",Object.class);
							HttpGetTask quitCard = new HttpGetTask(flag,id,username,
									memberBasicInfo.getUid(), detailslist.get(mPosition).getCardNo(), onQuitCard, mContext);
							quitCard.execute();
						
							dialog.dismiss();
						} catch (Exception e) {

						}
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
		}

		}
	}

}
