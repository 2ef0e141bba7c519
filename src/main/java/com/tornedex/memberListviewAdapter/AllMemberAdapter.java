/*
 * Binds each member of a query result to a list row that shows the name, phone, card type, last
 * arrival time and a head thumbnail. The ListView reads the list given at construction, or later
 * through updateListView, via getCount and getView. getView reuses rows through a ViewHolder kept
 * in each view's tag. The card-type text also depends on state outside the adapter: the static
 * input of the all-member query screen, which is read again on every bind.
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
import com.tornedex.constant.BusinessCardType;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.usermanage.QueryAllMember_Activity;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.UrlSmall;

import java.text.SimpleDateFormat;
import java.util.List;

public class AllMemberAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Not null-checked here, since getCount calls size() on it directly, so callers pass a list,
	 * even an empty one.
	 */
	private List<BusinessQueryMemberInfo> list = null;
	private String url;
	private ImageLoader imageLoader = new ImageLoader();
	/**
	 * Overwritten from QueryAllMember_Activity.inputContent each time a row with at least one card
	 * is bound.
	 */
	private String defCardType = null;	
	
	
	/**
	 * Only 0 and 1 keep the phone column; any other value hides it.
	 */
	private int type = -1;
	
	
	public AllMemberAdapter(Context context, List<BusinessQueryMemberInfo> list,int mtype){
		mContext=context;
		this.list = list;		
		this.type=mtype;
	}
	
	/**
	 * Swaps the backing list by reference and asks the ListView to redraw; the adapter keeps no
	 * copy of its own.
	 */
	public void updateListView(List<BusinessQueryMemberInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
   
	@Override
	public int getCount() {
		return this.list.size();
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
		
		// A new row is inflated and its child views are looked up once; recycled rows get them
		// back from the tag instead.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.allmember_item, null); 
			viewHolder.tvName = (TextView) view.findViewById(R.id.allMemberListName);  
			viewHolder.tvPhoneNum = (TextView) view.findViewById(R.id.allMemberListPhoneNum);
			viewHolder.tvCardType = (TextView) view.findViewById(R.id.allMemberListCardType);
			viewHolder.tvLastArrive = (TextView) view.findViewById(R.id.allMemberListLastTime);			
			viewHolder.tvHeadImage=(ImageView) view.findViewById(R.id.allMemberListHead);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		
		// Any exception during binding is dropped, and the row is returned in whatever state it
		// had reached.
		try{
			if(type==0||type==1)
			{
				
			}
			else
			{
				viewHolder.tvPhoneNum.setVisibility(View.GONE);
			}	
			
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
				
				
				List<MemberCardDetail> card_detail_info=list.get(position).getCardInfo();
				
				if(card_detail_info!=null&&card_detail_info.size()>0)
				{	
					defCardType=QueryAllMember_Activity.inputContent;
										
					// If the shared search input names a known card type (its code lookup is not
					// ""), that name is shown for every member with cards. Otherwise, for example
					// when the input is null, the member's first card's own type name is shown.
					if(defCardType==null||(BusinessCardType.getCardTypeCodeOnName(defCardType).equals("")))
					{
						viewHolder.tvCardType.setText(card_detail_info.get(0).getCardTypeName());
					}
					else
					{
						viewHolder.tvCardType.setText(defCardType);
					}					
				}
				else
				{
					viewHolder.tvCardType.setText("");
				}
				
				
				// Arrival times are formatted year first, down to the minute, in the device's
				// default time zone.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				
				if(list.get(position).getLastArriveTime()!=null)
				{
					String str=sdf.format(list.get(position).getLastArriveTime());
					viewHolder.tvLastArrive.setText(str);
				}
				else
				{
					viewHolder.tvLastArrive.setText("");
				}
				
				if(user_basic_info!=null)
				{
					viewHolder.tvPhoneNum.setText(user_basic_info.getMobile());  
				}
				else
				{
					viewHolder.tvPhoneNum.setText("");  
				}				
				
				 // Without a user or a picture the default head is shown, not a recycled row's.
				 url=user_basic_info!=null?user_basic_info.getHeadPicUrl():null;							
				 if(url!=null)
				 {
					 imageLoader.DisplayImage(UrlSmall.thumbnail(url), viewHolder.tvHeadImage);
				 }
				 else
				 {
					 imageLoader.DisplayImage(null, viewHolder.tvHeadImage);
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
		TextView tvCardType;		
		TextView tvPhoneNum;
		TextView tvLastArrive;
		ImageView tvHeadImage;
	   
	}
	
}
