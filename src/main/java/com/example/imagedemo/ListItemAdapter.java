package com.example.imagedemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 分享列表的适配器。
 */
public class ListItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ItemEntity> items;

	public ListItemAdapter(Context context, ArrayList<ItemEntity> items) {
		this.mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
