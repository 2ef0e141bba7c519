/*
 * Binds a list of member cards into rows that show the card type name, validity dates, remaining
 * uses and a status label, with one button that freezes an available card or unfreezes a frozen
 * one. getView fills or recycles a row through a ViewHolder, re-reads the stored login ID and user
 * name, and looks up amendCardStatus(Object) on ECard_Freeze_Activity by reflection. A per-row
 * MyListener later reads that shared state and hands the login, the member's uid, the card number,
 * an operation code and the looked-up method to an HttpGetTask. These shared fields are filled
 * only once at least one row has been drawn, and clicks happen only after that.
 */
package com.tornedex.memberListviewAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.constant.CardStatus;
import com.tornedex.ecard.ECard_Freeze_Activity;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;

public class FreezeMemberAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Card rows in display order; a row's position indexes this list directly, both while drawing
	 * and when a click is handled later.
	 */
	private List<MemberCardDetail> detailslist = null;
	private UserBasicInfo memberBasicInfo = null;
	/**
	 * Reflective handle to the activity's amendCardStatus(Object), refreshed on every getView call
	 * and passed to each HttpGetTask. It stays null if the lookup throws on the first call.
	 */
	private Method onCardStatus = null;

	/**
	 * Login ID and user name read from the "userinfo" preferences in getView; null before the
	 * first row is drawn or when the keys are absent.
	 */
	private String id = null;        
	private String username = null;
	private SharedPreferences sp = null;
	/**
	 * Operation code last sent by a click: 0 to freeze, 1 to unfreeze, -1 before any click.
	 */
	private int type =-1;
	
	public FreezeMemberAdapter(Context mContext,List<MemberCardDetail> memberCardInfo,UserBasicInfo memberBasicInfo) {
		this.detailslist = memberCardInfo;
		this.mContext = mContext;
		this.memberBasicInfo = memberBasicInfo; 
	}

	@Override
	public int getCount() {
		// Returns the list size, with a non-positive size mapped to 0. A null list throws here, so
		// the constructor must receive a list.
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
	 * Holder of the row currently being bound; getView reassigns it on every call, so it is only
	 * meaningful within one call.
	 */
	ViewHolder viewHolder = null;

	@SuppressLint("SimpleDateFormat") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The listener captures this row's position, so a click acts on whatever card sits at that
		// index in detailslist at click time.
		MyListener myListener = new MyListener(position);
		//反射：要执行ECard_Freeze_Activity中的amendCardStatus(Object)CallBack回调函数 
		try {
			// Looked up again for every row; if the method cannot be found, the exception is
			// swallowed and onCardStatus keeps its previous value.
			onCardStatus = ECard_Freeze_Activity.class.getMethod("amendCardStatus", Object.class);
		} catch (Exception e1) {}
		// Preferences are re-read per row so the click handler sends the login that is current
		// when the row is drawn.
		sp = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);         
		username = sp.getString("UserName", null);
		// Only a new row inflates the layout and caches its children; a recycled convertView
		// brings its holder back through the tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.member_freeze_item, null);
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
			viewHolder.btnFreeze = (Button) convertView
					.findViewById(R.id.btnFreeze);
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
					viewHolder.btnFreeze.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_AVAILABLE)//可用
				{
					statusString = "可用";
					viewHolder.btnFreeze.setVisibility(View.VISIBLE);
					viewHolder.btnFreeze.setEnabled(true);
					viewHolder.btnFreeze.setText("冻结");
				}			
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_FROZEN) //被冻结
				{
					statusString = "被冻结";
					viewHolder.btnFreeze.setVisibility(View.VISIBLE);
					viewHolder.btnFreeze.setEnabled(true);
					viewHolder.btnFreeze.setText("解冻");
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_EXPIRE) //已过期
				{
					statusString = "已过期";
					viewHolder.btnFreeze.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_INVALID)//已作废
				{
					statusString = "会员卡作废";
					viewHolder.btnFreeze.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_TRANSFERING)//转让中状态
				{
					statusString = "转让状态中";
					viewHolder.btnFreeze.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_GIVINGING)//赠送中状态
				{
					statusString = "赠送状态中";
					viewHolder.btnFreeze.setVisibility(View.GONE);
				}
				else if(detailslist.get(position).getStatus()==CardStatus.CRAD_STATUS_LEAVE)//请假中
				{
					statusString = "请假";
					viewHolder.btnFreeze.setVisibility(View.GONE);
				}
				else
				{
					// An unrecognised status hides the button and leaves statusString null, so the
					// status text is cleared.
					viewHolder.btnFreeze.setVisibility(View.GONE);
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
		// Attached after the try block, so the listener is set even when binding throws partway
		// through.
		viewHolder.btnFreeze.setOnClickListener(myListener);
		return convertView;
	}
	
	/* 解冻、冻结活动中点击含有监听 */
	private class MyListener implements View.OnClickListener {
		int mPosition;
		public MyListener(int inPosition) {
			mPosition = inPosition;
		}
		// 重写OnClickListener函数
		public void onClick(View v) {
			// The click is acted on only when ButtonBanContinuous.isFastDoubleClick() returns
			// false.
			if (!ButtonBanContinuous.isFastDoubleClick()) {
				
				//冻结会员卡
				if (detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_AVAILABLE) {
					// Stored in the shared type field first, then passed to the task; 0 requests a
					// freeze.
					type = 0;					
					HttpGetTask onCardStatu = new HttpGetTask(id, username,
							memberBasicInfo.getUid(), detailslist.get(mPosition).getCardNo(),type,mContext,onCardStatus);
					onCardStatu.execute();															
				} 
				
				//解冻会员卡
				if (detailslist.get(mPosition).getStatus() == CardStatus.CRAD_STATUS_FROZEN) {
					// 1 requests an unfreeze; the two checks cannot both match because a card has
					// one status.
					type = 1;
					HttpGetTask onCardStatu = new HttpGetTask(id, username,
							memberBasicInfo.getUid(), detailslist.get(mPosition).getCardNo(),type,mContext,onCardStatus);
					onCardStatu.execute();	
				}
			}
		}
	}	

	/**
	 * Child views of one row, kept in the row's tag so recycled rows skip findViewById.
	 * MemberDetailsListTimeN is bound to the view with id MemberDetailsListTimeV and shows the
	 * remaining uses.
	 */
	static final class ViewHolder {
		TextView MemberDetailsListName;
		TextView MemberDetailsListTimeN;
		TextView MemberDetailsListTimeS;
		TextView MemberDetailsListTimeE;
		TextView MemberDetailsListCardStatus;
		Button btnFreeze;
		ImageView MemberDetailsListHead;
	}
}
