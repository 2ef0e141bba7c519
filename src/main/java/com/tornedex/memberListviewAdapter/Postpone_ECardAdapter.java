/*
 * Binds member cards into rows like the freeze list, but each row offers a postpone button and a
 * leave button, shown or hidden by card status. A click on postpone opens a date picker preset to
 * today. A picked day later than now is turned into a timestamp string and sent, with the stored
 * login, the member's uid and the card number, to an HttpGetTask together with
 * ECard_Postpone_Activity.getPostponeResultCallback(Object) found by reflection. A day not after
 * the current moment shows a toast instead. The login ID and user name are read from preferences
 * in getView, so a click relies on rows having been drawn first.
 */
package com.tornedex.memberListviewAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.constant.CardStatus;
import com.tornedex.ecard.ECard_Freeze_Activity;
import com.tornedex.ecard.ECard_Postpone_Activity;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Postpone_ECardAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Card rows; positions index this list both while drawing and when a postpone click is
	 * handled.
	 */
	private List<MemberCardDetail> detailslist = null;
	private UserBasicInfo memberBasicInfo = null;
	private Dialog dialog = null;
	private Method onCardStatus = null;
	private AlertDialog.Builder builder;
	/**
	 * Login values from the "userinfo" preferences, refreshed on every getView call and read by
	 * the postpone listener; null when the keys are absent.
	 */
	private String id = null;        
	private String username = null;
	private SharedPreferences sp = null;
	private int type =-1;
	
	public Postpone_ECardAdapter(Context mContext,List<MemberCardDetail> memberCardInfo,UserBasicInfo memberBasicInfo) {
		this.detailslist = memberCardInfo;
		this.mContext = mContext;
		this.memberBasicInfo = memberBasicInfo; 		
	}

	@Override
	public int getCount() {
		// Returns the list size, with a non-positive size mapped to 0; a null list throws here.
		return detailslist.size()<=0?0:detailslist.size();
	}

	@Override
	public Object getItem(int position) {
		return detailslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the row currently being bound, reassigned on every getView call.
	 */
	ViewHolder viewHolder = null;

	@SuppressLint("SimpleDateFormat") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		try {
			onCardStatus = ECard_Freeze_Activity.class.getMethod("amendCardStatus", Object.class);
		} catch (Exception e1) {}
		// Read per row so the postpone listener sends the login that is current when the row is
		// drawn.
		sp = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);         
		username = sp.getString("UserName", null);
		
		// Only a new row inflates member_postpone_item and caches its children; a recycled row
		// gets its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.member_postpone_item, null);
			viewHolder.MemberDetailsListName = (TextView) convertView
					.findViewById(R.id.MemberDetailsListName);
			viewHolder.MemberDetailsListTimeS = (TextView) convertView
					.findViewById(R.id.MemberDetailsListTimeS);
			viewHolder.MemberDetailsListTimeN = (TextView) convertView
					.findViewById(R.id.MemberDetailsListTimeV);
			viewHolder.MemberDetailsListTimeE = (TextView) convertView
					.findViewById(R.id.MemberDetailsListTimeE);
			viewHolder.MemberDetailsListCardStatus = (TextView) convertView
					.findViewById(R.id.MemberDetailsListCardStatus);
			viewHolder.MemberDetailsListHead = (ImageView) convertView
					.findViewById(R.id.MemberDetailsListHead);
			viewHolder.btnPostpone = (Button) convertView
					.findViewById(R.id.btnPostpone);
			viewHolder.btnLeave = (Button) convertView
					.findViewById(R.id.btnLeave);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String statusString = null;
		String cardTimes = null;
		if(detailslist!=null){
			// A card without a start or end date shows that date empty.
			try{
				//日期格式转换操作
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String startTime = detailslist.get(position).getValidStartTime()==null?"":df.format(detailslist.get(position).getValidStartTime());
				String endTime = detailslist.get(position).getValidEndtTime()==null?"":df.format(detailslist.get(position).getValidEndtTime());
				
				//获取UI控件
				viewHolder.MemberDetailsListName.setText(detailslist.get(position).getCardTypeName());
				viewHolder.MemberDetailsListTimeS.setText(startTime);//有效期限(开始时间)				
				viewHolder.MemberDetailsListTimeE.setText(endTime);//有效期限(结束时间)
				
				//会员卡状态
				if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_NOTACTIVE) //未激活
				{
					statusString = "未激活";
					viewHolder.btnPostpone.setVisibility(View.GONE);
					viewHolder.btnLeave.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_AVAILABLE)//可用
				{
					statusString = "可用";
					viewHolder.btnPostpone.setEnabled(true);
					viewHolder.btnLeave.setEnabled(true);
					viewHolder.btnPostpone.setVisibility(View.VISIBLE);
					viewHolder.btnLeave.setVisibility(View.VISIBLE);
				}			
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_FROZEN) //被冻结
				{
					statusString = "被冻结";
					viewHolder.btnPostpone.setVisibility(View.GONE);
					viewHolder.btnLeave.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_EXPIRE) //已过期
				{
					// Expired cards can be postponed but not put on leave.
					statusString = "已过期";
					viewHolder.btnPostpone.setEnabled(true);
					viewHolder.btnPostpone.setVisibility(View.VISIBLE);
					viewHolder.btnLeave.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_INVALID)//已作废
				{
					statusString = "会员卡作废";
					viewHolder.btnPostpone.setVisibility(View.GONE);
					viewHolder.btnLeave.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_TRANSFERING)//转让中状态
				{
					statusString = "转让状态中";
					viewHolder.btnPostpone.setVisibility(View.GONE);
					viewHolder.btnLeave.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_GIVINGING)//赠送中状态
				{
					statusString = "赠送状态中";
					viewHolder.btnPostpone.setVisibility(View.GONE);
					viewHolder.btnLeave.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_LEAVE)//请假中
				{
					statusString = "请假";
					viewHolder.btnPostpone.setVisibility(View.GONE);
					viewHolder.btnLeave.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.btnPostpone.setVisibility(View.GONE);
					viewHolder.btnLeave.setVisibility(View.GONE);
				}
				viewHolder.MemberDetailsListCardStatus.setText(statusString);				
					
				//获取图片信息
				viewHolder.MemberDetailsListHead.setImageResource(R.drawable.particulars_card);
					
				//获取剩余次数信息
				if(detailslist.get(position).getCurrentTimes()>0){
					cardTimes = "次数:"+String.valueOf(detailslist.get(position).getCurrentTimes());
					viewHolder.MemberDetailsListTimeN.setText(cardTimes);
				}else{
					cardTimes = "";
					viewHolder.MemberDetailsListTimeN.setText(cardTimes);
				} 	
			}catch (Exception e) {} 		
		}		
		// A new listener is created on each bind and captures this row's position. It is set after
		// the try block, so it is attached even if binding threw.
		viewHolder.btnPostpone.setOnClickListener(new MyListenerPostpone(position));
		return convertView;
	}
	
	/* 延期按钮中点击含有监听 */
	private class MyListenerPostpone implements View.OnClickListener {
		int mPosition;
		public MyListenerPostpone(int inPosition) {
			mPosition = inPosition;
		}
		// 重写OnClickListener函数
		public void onClick(View v) {
			if (!ButtonBanContinuous.isFastDoubleClick()) {		
				// Current date and time; used only to preset the picker.
				final Calendar calendar = Calendar.getInstance();
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {	
						String monthRealvalue = "";
						String dayRealvalue = "";
						// DatePicker months are zero-based and both parts are zero-padded to match
						// the yyyy-MM-dd pattern, so monthOfYear 2 and dayOfMonth 5 give -03-05.
						if (monthOfYear + 1 < 10) {
							monthRealvalue = "0"+ String.valueOf(monthOfYear + 1);
						} else {
							monthRealvalue = String.valueOf(monthOfYear + 1);
						}
						if (dayOfMonth < 10) {
							dayRealvalue = "0" + String.valueOf(dayOfMonth);
						} else {
							dayRealvalue = String.valueOf(dayOfMonth);
						}								
						String endDateStr = String.valueOf(year) + "-"+ monthRealvalue + "-" + dayRealvalue;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Method getPostpone;
						try {
							// Looked up before parsing; if the activity lacks the method, the
							// NoSuchMethodException is printed and nothing is sent.
							getPostpone = ECard_Postpone_Activity.class.getMethod("getPostponeResultCallback", Object.class);
							// Parses to midnight at the start of the picked day in the default
							// time zone.
							Date date = sdf.parse(endDateStr);// 把String转换到时间date
							Date now = new Date();//获取当前时间
							// Because the parsed date is midnight, picking today is rejected once
							// any time has passed since midnight, so the earliest accepted day is
							// tomorrow.
							if (now.after(date)) {
								Landing_Activity.showToast(mContext, R.string.EndTime_beforeToday_toast,
										Toast.LENGTH_SHORT);
							} else {
								Timestamp Tdate = new Timestamp(date.getTime());// 把时间转换
								// Timestamp.toString gives the date, a space, then the time with
								// fractional seconds; for midnight the parts are the date and
								// 00:00:00.0, so end becomes the date followed by " 00:00:00.0".
								String LeaveTime[] = Tdate.toString().split(
										" ");// 获取所选的延期结束时间
								String end = LeaveTime[0] + " " + LeaveTime[1];// 有效结束时间的具体时间
								// This constructor takes the end string and the callback method,
								// where the freeze list's task takes an operation code instead.
								HttpGetTask onPostpone = new HttpGetTask(
										id, username, memberBasicInfo.getUid(), 
										detailslist.get(mPosition).getCardNo(), end,getPostpone,mContext);
								onPostpone.execute();
							}	
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}						
					}
				};
				
				// 显示时间提示框
				Dialog dialog = new DatePickerDialog(mContext, dateListener,
						calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				dialog.show();				
			}
		}
	}

	/**
	 * Child views of one row kept in its tag; MemberDetailsListTimeN holds the view with id
	 * MemberDetailsListTimeV and shows the remaining uses.
	 */
	static final class ViewHolder {
		TextView MemberDetailsListName;
		TextView MemberDetailsListTimeN;
		TextView MemberDetailsListTimeS;
		TextView MemberDetailsListTimeE;
		TextView MemberDetailsListCardStatus;
		Button btnPostpone;
		Button btnLeave;
		ImageView MemberDetailsListHead;
	}
}
