/*
 * Lists business activities as rows with name, start and end dates in month-day form, address,
 * participant count and a thumbnail picture. Rows are recycled through a ViewHolder stored in the
 * view tag, and updateListView replaces the backing list and triggers a redraw.
 */
package com.tornedex.memberListviewAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessActivityInfo;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.UrlSmall;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyActivityAdapter extends BaseAdapter {
	private Context mContext;
	private List<BusinessActivityInfo> list = null;
	/**
	 * One loader shared by all rows, constructed with the "NORMAL" argument instead of the
	 * no-argument constructor.
	 */
	private ImageLoader mImageLoader = new ImageLoader("NORMAL");// 用于加载活动图片
	private String url;

	public MyActivityAdapter(Context mContext,
			List<BusinessActivityInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Replaces the list and calls notifyDataSetChanged so the list view re-queries getCount and
	 * getView; a null list would throw in getCount.
	 */
	public void updateListView(List<BusinessActivityInfo> list) {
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

	@SuppressLint("SimpleDateFormat") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row inflates mysetting_activity_item and caches its children; a recycled row
		// gets its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mysetting_activity_item, null);
			viewHolder.tvActivityName = (TextView) convertView
					.findViewById(R.id.textLvName);
			viewHolder.tvStatus = (TextView) convertView
					.findViewById(R.id.textLvStatus);
			viewHolder.tvDateS = (TextView) convertView
					.findViewById(R.id.textTimeS);
			viewHolder.tvDateE = (TextView) convertView
					.findViewById(R.id.textTimeE);
			viewHolder.tvAddr = (TextView) convertView
					.findViewById(R.id.textAddr);
			viewHolder.tvPeopleNum = (TextView) convertView
					.findViewById(R.id.textLvAmount);
			viewHolder.tvDetails = (TextView) convertView
					.findViewById(R.id.textLvDetails);
			viewHolder.tvHeadImage = (ImageView) convertView
					.findViewById(R.id.imageLvHead);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BusinessActivityInfo activity = list.get(position);
		if (activity != null) {
			viewHolder.tvActivityName.setText(activity.getActivityName());
			//活动状态
			activity.getStatus();
			// Month and day only, so a start on the 5th of March shows 03-05 and the year is not
			// displayed.
			SimpleDateFormat df = new SimpleDateFormat("MM-dd"); 	//日期格式转换操作
			if(activity.getStartTime() != null){
				String startTime = df.format(activity.getStartTime());
				viewHolder.tvDateS.setText(startTime);
			}
			if(activity.getEndTime() != null){
				String endTime = df.format(activity.getEndTime());
				viewHolder.tvDateE.setText(endTime);
			}				
			viewHolder.tvAddr.setText(activity.getActivityAddress());
			// Converted with String.valueOf because setText with an int argument is treated as a
			// string resource ID.
			viewHolder.tvPeopleNum.setText(String.valueOf(activity.getJoinUserNum()));
			// The activity picture URL is passed through UrlSmall.thumbnail and the result is
			// loaded into the row's image view.
			mImageLoader.DisplayImage(UrlSmall.thumbnail(activity
					.getActivityPicUrl()), viewHolder.tvHeadImage);
		}
		return convertView;
	}
	/**
	 * Child views of one row, cached in the row's tag so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		TextView tvActivityName;
		TextView tvStatus;
		TextView tvDateS;
		TextView tvDateE;
		TextView tvAddr;
		TextView tvPeopleNum;
		TextView tvDetails;
		ImageView tvHeadImage;
	}
}
