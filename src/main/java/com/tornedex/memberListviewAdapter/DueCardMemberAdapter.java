/*
 * Binds members to card-expiry rows showing the name, phone, the first card's end date, days left
 * until it ends, last arrival time and head thumbnail. Like the other member adapters, it reuses
 * rows through a ViewHolder in the view tag and takes new data through updateListView. The
 * countdown is measured from the current clock on each bind.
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

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DueCardMemberAdapter extends BaseAdapter {
	private Context mContext;
	private List<BusinessQueryMemberInfo> list = null;
	private  ImageLoader imageLoader = new ImageLoader();
	private String url;
	/**
	 * Only 0 and 1 keep the phone column; any other value hides it.
	 */
	private int OpType=-1;
	
	public DueCardMemberAdapter(Context context, List<BusinessQueryMemberInfo> list,int mtype){
		mContext=context;
		this.list = list;
		OpType=mtype;
	}
	
	public void updateListView(List<BusinessQueryMemberInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
   
	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception here, though getItem still indexes
		// the list directly.
		return list==null?0:list.size();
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
			view = LayoutInflater.from(mContext).inflate(R.layout.member_duecard_item, null); 
			viewHolder.tvName = (TextView) view.findViewById(R.id.BrithMemberListName);  
			viewHolder.tvPhoneNum = (TextView) view.findViewById(R.id.BrithMemberListPhoneNum);
			viewHolder.tvDueCard = (TextView) view.findViewById(R.id.member_brithday);
			viewHolder.tvDueDistance = (TextView) view.findViewById(R.id.member_brithday_distance);
			viewHolder.tvHeadImage=(ImageView) view.findViewById(R.id.BrithMemberListHead);
			viewHolder.tvLastArrive=(TextView)view.findViewById(R.id.listLastArrive);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Applied before the try block, so the phone column is hidden even if binding throws.
		if(OpType==0||OpType==1)
		{
			
		}
		else
		{
			viewHolder.tvPhoneNum.setVisibility(View.GONE);
		}		
				
		try{
			BusinessQueryMemberInfo memInfo=list.get(position);
			if(memInfo!=null)
			{			
				UserBasicInfo user_basic_info=memInfo.getUserInfo();
				
				// Only the first card's valid end time drives the due date and the countdown. It
				// is read before the card list is null-checked, so a null or empty card list ends
				// binding through the catch below.
				Timestamp timestampEnd=memInfo.getCardInfo().get(0).getValidEndtTime();				
				
				// The due date is shown to the day, with no time part.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String endTime = df.format(timestampEnd); 
				
				
				if(user_basic_info!=null)
				{
					viewHolder.tvName.setText(user_basic_info.getName());
				}
				else
				{
					viewHolder.tvName.setText("");
				}					
				
				List<MemberCardDetail> card_detail_info=list.get(position).getCardInfo();					
				
				if(user_basic_info!=null)
				{
					viewHolder.tvPhoneNum.setText(user_basic_info.getMobile());  
				}
				else
				{
					viewHolder.tvPhoneNum.setText("");  
				}					
					
				if(card_detail_info!=null)
				{
					if(user_basic_info!=null)
					{
						url=user_basic_info.getHeadPicUrl();
						imageLoader.DisplayImage(UrlSmall.thumbnail(url), viewHolder.tvHeadImage);
					}
					else
					{
						imageLoader.DisplayImage(null, viewHolder.tvHeadImage);
					}
										 
					 Date now=new Date();
	                 // The end time is wrapped as a plain Date so it can be compared with now and
	                 // passed to DayUtil.
	                 Date endDate=new Date(timestampEnd.getTime());	                 
					 
					 int diffDays=0;				 
					 // A card that has already expired, or ends at this exact instant, shows 0
					 // instead of a negative count.
					 if(endDate.after(now))
	                 {
						 diffDays=DayUtil.daysBetween(now, endDate);
	                 }
					 else
					 {
						 diffDays=0;
					 }
					 
					 viewHolder.tvDueCard.setText(endTime);
					 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
					 
					 // Missing last arrival time clears the field.
					 if(list.get(position).getLastArriveTime()!=null)
					 {
						String str=sdf.format(list.get(position).getLastArriveTime());
						viewHolder.tvLastArrive.setText(str);
					 }
					 else
					 {
						viewHolder.tvLastArrive.setText("");
					 }
					 
					 viewHolder.tvDueDistance.setText(String.valueOf(diffDays));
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
		TextView tvDueCard;
		TextView tvDueDistance;
		ImageView  tvHeadImage;
		TextView	tvLastArrive;
	}
	
}
