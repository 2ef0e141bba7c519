/*
 * Binds a list of BusinessStaff records to rows that show each person's name and mobile number,
 * and reuses recycled rows through a ViewHolder stored in the view's tag. The adapter keeps the
 * caller's list reference rather than a copy. updateListView swaps that list and redraws, while
 * remove edits it in place.
 */
package com.tornedex.memberListviewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessStaff;

import java.util.List;

public class QueryLinkManAdapter extends BaseAdapter {
	private Context mContext;
	private List<BusinessStaff> list = null;

	public QueryLinkManAdapter(Context mContext, List<BusinessStaff> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<BusinessStaff> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null view means no recycled row is available, so the layout is inflated once and its two
	 * text views are cached in the tag for later calls. If an entry is null, the recycled row
	 * keeps its old texts.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.linkman_item, null);
			viewHolder.tvName = (TextView) view.findViewById(R.id.text_link_name);
			viewHolder.tvPhoneNum = (TextView) view.findViewById(R.id.text_phone);
			view.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) view.getTag(); 
		}
		try {
			BusinessStaff opInfo = list.get(position);

			if (opInfo != null) {
				viewHolder.tvName.setText(opInfo != null?opInfo.getName():"");
				viewHolder.tvPhoneNum.setText(opInfo != null?opInfo.getMobile():"");
			}
		} catch (Exception e) {
			 
		}
		return view;

	}
	
	/**
	 * Removes the first equal element from the backing list without notifying the view, so the
	 * rows change only on a later redraw.
	 */
	public void remove(Object object){
		list.remove(object);
	}
	static final class ViewHolder { 
		TextView tvName;
		TextView tvPhoneNum;
	}
}
