/*
 * Shows per-user consumption statistics rows with last consume date and time, mobile, sex, name
 * and consume count, using ViewHolder-cached views on recycled rows. The type given at
 * construction decides, for the adapter's whole life, whether the mobile column is shown.
 * updateListView replaces the list and redraws.
 */
package com.tornedex.memberListviewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.StatisticUserConsumeItem;
import com.tornedex.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class StatisticsDetailsAdapter extends BaseAdapter
{
	private List<StatisticUserConsumeItem> list = null;
	private Context mContext;
	private String url;
	private ImageLoader imageLoader = new ImageLoader();
	/**
	 * Only 0 and 1 keep the mobile number visible, and any other value hides it.
	 */
	private int OpType = -1;
	public StatisticsDetailsAdapter(Context mContext, List<StatisticUserConsumeItem> list,int type)
	{
		this.mContext = mContext;
		this.list = list;
		OpType = type;
	}
	public void updateListView(List<StatisticUserConsumeItem> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return list.size();
	}
 
	public Object getItem(int position)
	{
		return list.get(position);
	}
 
	public long getItemId(int position)
	{
		return position;
	}
	
	static final class ViewHolder
	{
		TextView textDate;
		TextView textMobile;
		TextView textSex;
		TextView textHours;
		TextView textName;
		TextView textTimes;
	}
 
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (view == null) 
		{
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.statistics_details_item, null);
			viewHolder.textDate = (TextView) view.findViewById(R.id.textDate);
			viewHolder.textMobile = (TextView) view.findViewById(R.id.textMobile);
			viewHolder.textSex = (TextView) view.findViewById(R.id.textSex);
			viewHolder.textHours = (TextView) view.findViewById(R.id.textHours);
			viewHolder.textName = (TextView) view.findViewById(R.id.textName);
			viewHolder.textTimes = (TextView) view.findViewById(R.id.textStatisticsTimes);
			view.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		// OpType never changes after construction, so a row hidden here is never later bound in a
		// mode that needs the mobile column, and no branch restores VISIBLE.
		if (OpType != 0 && OpType != 1) {
			viewHolder.textMobile.setVisibility(View.GONE);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		try
		{
			StatisticUserConsumeItem consumeItem = list.get(position);
			// The same last-consume time appears twice: as yyyy.MM.dd in the date column and as
			// HH:mm in the hours column, so 9:05 pm shows 21:05. A null time throws inside format,
			// and the catch then leaves the row's other fields as they were.
			viewHolder.textDate.setText(sdf.format(consumeItem.getLastConsumeTime()));
			SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
			viewHolder.textHours.setText(hourFormat.format(consumeItem.getLastConsumeTime()));
			viewHolder.textMobile.setText(consumeItem.getMobile());
			// Sex 0 shows the female label, and 1 or any other value shows the male label.
			if (consumeItem.getSex() == 0) {
				viewHolder.textSex.setText("女");
			}
			else {
				viewHolder.textSex.setText("男");
			}
			viewHolder.textName.setText(consumeItem.getName());
			viewHolder.textTimes.setText(String.valueOf(consumeItem.getConsumeNum()));
			
		}
		catch (Exception e)
		{

		}
		return view;
	}

}
