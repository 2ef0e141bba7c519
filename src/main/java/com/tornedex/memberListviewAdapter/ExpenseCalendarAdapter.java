/*
 * Shows a member's consumption records as timeline rows, one per record. Each row holds the card
 * type name and the year, month, day and time of day taken from the record's operate time. The
 * first row also shows an extra marker view. Rows are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.tornedex.memberListviewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.NewUserConsumeRecord;
import com.tornedex.util.ImageLoader;

import java.sql.Timestamp;
import java.util.List;

public class ExpenseCalendarAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewUserConsumeRecord> list = null;
	private  ImageLoader imageLoader = new ImageLoader();
	private String url;
	
	
	public ExpenseCalendarAdapter(Context context, List<NewUserConsumeRecord> expenseCalendarList){
		mContext=context;
		// Stored by reference; getCount calls size() on it without a null check.
		list = expenseCalendarList;
		
		
	}
	
	public void updateListView(List<NewUserConsumeRecord> list) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.expensecalendar_item, null); 
			viewHolder.textYear = (TextView) view.findViewById(R.id.textExpenseYear);  
			viewHolder.textMonth = (TextView) view.findViewById(R.id.textExpenseMonth);
			viewHolder.textDay = (TextView) view.findViewById(R.id.textExpenseDay);
			viewHolder.textTime = (TextView) view.findViewById(R.id.textExpenseTime);  
			viewHolder.textName = (TextView) view.findViewById(R.id.textExpenseName);
			viewHolder.RelativeLast = (View) view.findViewById(R.id.relativeExpense);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Any exception, including one from a record with a null operate time, is dropped, and the
		// row is returned partly bound.
		try
		{
			NewUserConsumeRecord record=list.get(position);
			if(record!=null)
			{		
				Timestamp timestamp=record.getOperateTime();	

				viewHolder.textName.setText(record.getCardTypeName());	
				// The deprecated Date getters count years from 1900 and months from 0, hence +1900
				// and +1; getDate is the day of the month.
				viewHolder.textYear.setText(String.valueOf(timestamp.getYear()+1900));
				viewHolder.textMonth.setText(String.valueOf(timestamp.getMonth()+1));
				viewHolder.textDay.setText(String.valueOf(timestamp.getDate()));
				
				 // Only the minutes are zero-padded. For example, 9 h 5 min gives "9:05" and 14 h
				 // 30 min gives "14:30"; hours are never padded, so 9 stays "9" and not "09".
				 if(timestamp.getMinutes()<10)
				 {
					 viewHolder.textTime.setText(String.valueOf(timestamp.getHours())+":"+"0"+String.valueOf(timestamp.getMinutes()));
				 }
				 else
				 {
					 viewHolder.textTime.setText(String.valueOf(timestamp.getHours())+":"+String.valueOf(timestamp.getMinutes())); 
				 }
				 
				 // Visibility is set in both branches because rows are recycled. A view first used
				 // at position 0 would otherwise keep its marker when reused further down the
				 // list.
				 if(position==0)
				 {
					 viewHolder.RelativeLast.setVisibility(View.VISIBLE);
				 }
				 else
				 {
					 viewHolder.RelativeLast.setVisibility(View.GONE);
				 }					
						 			
			}
		}
		catch(Exception ex)
		{
			
		}	
						
		return view;
	}
	
	final static class ViewHolder {
		TextView textYear;
		TextView textMonth;
		TextView textDay;
		TextView textTime;		
		TextView textName;
		View RelativeLast;
	}	
	
}
