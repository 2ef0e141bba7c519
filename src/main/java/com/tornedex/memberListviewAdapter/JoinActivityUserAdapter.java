/*
 * Shows users as rows of name, sex, mobile number and a thumbnail head image, recycling rows
 * through a ViewHolder kept in each view's tag. updateListView swaps the backing list and asks the
 * list view to redraw, and every head image goes through one ImageLoader owned by the adapter.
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
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.UrlSmall;

import java.util.List;

public class JoinActivityUserAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserBasicInfo> list = null;
	private ImageLoader imageLoader = new ImageLoader();
	private String defCardType = null;
	/**
	 * Holds only the head URL of the row being bound; overwritten on every getView call.
	 */
	private String url;

	public JoinActivityUserAdapter(Context mContext,
			List<UserBasicInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Replaces the list rather than merging into it; the caller must pass a non-null list because
	 * getCount calls size() on it.
	 */
	public void updateListView(List<UserBasicInfo> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.jion_activity_userinfo_item, null);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.allMemberListName);
			viewHolder.tvPhoneNum = (TextView) convertView
					.findViewById(R.id.allMemberListPhoneNum);
			viewHolder.tvSex = (TextView) convertView
					.findViewById(R.id.allMemberListSex);
			viewHolder.tvHeadImage = (ImageView) convertView
					.findViewById(R.id.allMemberListHead);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		UserBasicInfo userInfo = list.get(position);
		if (userInfo != null) {
			viewHolder.tvName
					.setText(userInfo != null ? userInfo.getName() : "");
			// Sex code 0 shows 女; every other value, including unknown codes, shows 男.
			if(userInfo.getSex()==0)
				viewHolder.tvSex.setText("女");
			else
				viewHolder.tvSex.setText("男");
			viewHolder.tvPhoneNum.setText(userInfo != null ? userInfo
					.getMobile() : "");	
			
			// A null URL shows the default head, not the previous user's image.
			url = userInfo.getHeadPicUrl();
			// Only a non-null URL is turned into a thumbnail URL by UrlSmall.thumbnail before
			// loading.
			if(url!=null)
				imageLoader.DisplayImage(UrlSmall.thumbnail(url), viewHolder.tvHeadImage);// 获取头像图片
			else
				imageLoader.DisplayImage(null, viewHolder.tvHeadImage);
		}
		return convertView;
	}
	static final class ViewHolder {
		TextView tvName;
		TextView tvPhoneNum;
		TextView tvSex;
		ImageView tvHeadImage;
	}
}
