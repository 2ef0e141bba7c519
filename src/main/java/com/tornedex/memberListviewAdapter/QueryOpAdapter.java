/*
 * Fills operator rows for a list of BusinessStaff with name, user name, mobile, a head image and a
 * store label, and caches each row's views in a ViewHolder tag. The staff type picks both the
 * image and where the store label comes from. The separate name list supplies the label for type
 * 0. updateListView swaps in a new list and redraws, while remove edits the current list in place
 * without a redraw.
 */
package com.tornedex.memberListviewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessStaff;

import java.util.List;

public class QueryOpAdapter extends BaseAdapter{
	private Context mContext;
	private List<BusinessStaff> list = null;
	private List<String> listBusinessName = null;
	public QueryOpAdapter(Context mContext, List<BusinessStaff> list,List<String> listBusinessName){
		this.mContext = mContext;
		this.list = list;
		this.listBusinessName = listBusinessName;
	}
	
	public void updateListView(List<BusinessStaff> list){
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
	static final class ViewHolder { 
		TextView tvName;
		TextView tvPhoneNum;
		ImageView tvHeadImage;
		TextView tvStoreType;
		TextView tvId;
		Button tvBtnRemove;
	}
	/**
	 * Recycled rows keep whatever this call does not overwrite, so the type checks below set the
	 * image and the store label in both branches.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.mysetting_queryop_item, null);
			viewHolder.tvName = (TextView) view.findViewById(R.id.textName);
			viewHolder.tvPhoneNum = (TextView) view.findViewById(R.id.textMobile);
			viewHolder.tvId = (TextView) view.findViewById(R.id.textID);
			viewHolder.tvStoreType = (TextView) view.findViewById(R.id.textVenueType);
			viewHolder.tvHeadImage = (ImageView) view.findViewById(R.id.imageHead);
			viewHolder.tvBtnRemove = (Button) view.findViewById(R.id.btnRemove);
			view.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) view.getTag(); 
		} 
		try {
			BusinessStaff opInfo = list.get(position);

			if (opInfo != null) {
				viewHolder.tvName.setText(opInfo != null?opInfo.getName():"");
				viewHolder.tvId.setText(opInfo.getUserName());
				viewHolder.tvPhoneNum.setText(opInfo != null?opInfo.getMobile():"");
				// Type 2 gets the alternate head image, and every other type, including 0, gets
				// the default one.
				if (opInfo.getType() == 2) {
					viewHolder.tvHeadImage.setImageResource(R.drawable.op_list_photo1);
				}
				else {
					viewHolder.tvHeadImage.setImageResource(R.drawable.op_list_photo);
				}
				// Type 0 rows show the first entry of listBusinessName, so that list must hold at
				// least one name. If it is empty, get throws, the catch ends the update, and the
				// label keeps its previous text.
				if (opInfo.getType() == 0) {
					viewHolder.tvStoreType.setText(listBusinessName.get(0));
				}
				else {
					viewHolder.tvStoreType.setText(opInfo.getBranchName());
				}
			}
		} catch (Exception e) {
			 
		}
		return view;

	}
	
	public void remove(Object object){
		list.remove(object);
	}
}
