/*
 * Binds members to birthday rows showing the name, phone, birth month and day, days left until the
 * next birthday, last arrival time and head thumbnail. Rows are recycled through a ViewHolder
 * stored in the view tag, and the data list is read by getCount and getView. The day count is
 * worked out from the current clock on every bind, using DayUtil.daysBetween. So the same row can
 * show a different count on a later redraw.
 */
package com.tornedex.memberListviewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.util.DayUtil;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.UrlSmall;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BrithdayMemberAdapter extends BaseAdapter {

	private Context mContext;
	private List<BusinessQueryMemberInfo> list = null;
	private  ImageLoader imageLoader = new ImageLoader();
	private String url;
	/**
	 * Only 0 and 1 keep the phone column visible; other values hide it.
	 */
	private int OpType=-1;
	
	
	public BrithdayMemberAdapter(Context context, List<BusinessQueryMemberInfo> list,int opType){
		mContext=context;
		this.list = list;
		OpType=opType;
	}
	
	public void updateListView(List<BusinessQueryMemberInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
   
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.member_brith_item, null); 
			viewHolder.tvName = (TextView) view.findViewById(R.id.BrithMemberListName);  
			viewHolder.tvPhoneNum = (TextView) view.findViewById(R.id.BrithMemberListPhoneNum);
			viewHolder.tvBrithday = (TextView) view.findViewById(R.id.member_brithday);
			viewHolder.tvBrithDistance = (TextView) view.findViewById(R.id.member_brithday_distance);
			viewHolder.tvLastArrive = (TextView) view.findViewById(R.id.listLastArrive);
			viewHolder.tvHeadImage=(ImageView) view.findViewById(R.id.BrithMemberListHead);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Decided outside the try block, so the phone column is hidden even when binding later
		// throws.
		if(OpType==0||OpType==1)
		{
			
		}
		else
		{
			viewHolder.tvPhoneNum.setVisibility(View.GONE);
		}		
		
		// Exceptions during binding are swallowed, and the row is returned as far as it got.
		try{
			BusinessQueryMemberInfo memInfo=list.get(position);
			if(memInfo!=null)
			{						 
				UserBasicInfo user_basic_info=memInfo.getUserInfo();

				if(user_basic_info!=null)
				{
					viewHolder.tvName.setText(user_basic_info.getName());
				}
				else
				{
					viewHolder.tvName.setText("");
				}					
				
				// Only checked for null below; none of the card entries are read in this adapter.
				List<MemberCardDetail> card_detail_info=list.get(position).getCardInfo();
				
				
				if(user_basic_info!=null)
				{
					viewHolder.tvPhoneNum.setText(user_basic_info.getMobile());  
				}
				else
				{
					viewHolder.tvPhoneNum.setText("");  
				}
					
				// The user fields below need both the card list and the user; without them the
				// fields are cleared, so a recycled row keeps nothing of another member.
				if(card_detail_info!=null&&user_basic_info!=null)
				{
					 url=user_basic_info.getHeadPicUrl();				
					 imageLoader.DisplayImage(UrlSmall.thumbnail(url), viewHolder.tvHeadImage);
					 
					 // The birth month is taken as 1-based while Date counts months from 0, hence
					 // month-1. now.getYear() is already years since 1900, so the result is this
					 // year's birthday at midnight. For example, month 3 and day 15 give new
					 // Date(y, 2, 15), that is 15 March of the current year.
					 int month=user_basic_info.getBithMonth();
					 int day=user_basic_info.getBithDay();
					 
					 Date now=new Date();
	                 Date birthday=new Date(now.getYear(),month-1,day);
					 
					 int diffDays=0;				 
					 // A birthday already past this year counts to next year's; today's (at
					 // midnight, earlier than now) shows 0.
					 if(birthday.after(now))
	                 {
						 diffDays=DayUtil.daysBetween(now, birthday);
	                 }
					 else if(DayUtil.daysBetween(now, birthday)<0)
					 {
						 // Built for the following year. Date's constructor normalises
						 // out-of-range days, so 29 February in a non-leap year becomes 1 March.
						 diffDays=DayUtil.daysBetween(now, new Date(now.getYear()+1,month-1,day));
					 }
					 else
					 {
						 diffDays=0;
					 }
					 // Month and day are printed without leading zeros and joined with the suffix
					 // characters shown, so 3 and 15 give 3月15日.
					 viewHolder.tvBrithday.setText(user_basic_info.getBithMonth()+"月"+user_basic_info.getBithDay()+"日");
					 
					 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
					 
					 // With no last arrival time the field is cleared.
					 if(list.get(position).getLastArriveTime()!=null)
					 {
						String str=sdf.format(list.get(position).getLastArriveTime());
						viewHolder.tvLastArrive.setText(str);
					 }
					 else
					 {
						viewHolder.tvLastArrive.setText("");
					 }
										
					 // The day count is shown as a bare integer.
					 viewHolder.tvBrithDistance.setText(String.valueOf(diffDays));
				}
				else
				{
					imageLoader.DisplayImage(null, viewHolder.tvHeadImage);
					viewHolder.tvBrithday.setText("");
					viewHolder.tvBrithDistance.setText("");
					viewHolder.tvLastArrive.setText("");
				}
			}
		}
		catch(Exception ex)
		{
			
		}
						
		return view;
	}
	
	final static class ViewHolder {
		TextView tvName;
		TextView tvLetter;
		TextView tvPhoneNum;
		TextView tvBrithday;
		TextView tvBrithDistance;
		ImageView  tvHeadImage;
		TextView tvLastArrive;
	}	
	
	
}
