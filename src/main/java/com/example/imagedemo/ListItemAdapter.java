/*
 * Binds a list of share entries to rows, each showing title, time and text above a nested grid of
 * images. getView reuses rows through a ViewHolder kept in the view tag, and for each entry builds
 * a fresh ImageAdapter over that entry's address list. The inner adapter loads each thumbnail
 * through the one ImageLoader the outer adapter owns, so every row shares a single loader.
 */
package com.example.imagedemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.UrlSmall;

import java.util.ArrayList;

/**
 * 分享列表的适配器：每行显示标题、时间、内容，图片以三列网格显示（item_gridview），经 ImageLoader 加载。
 */
public class ListItemAdapter extends BaseAdapter {
	/** 网格每格的高度与间距（dp），与 item_gridview、mysetting_share_item 一致 */
	private static final int CELL_DP = 80, SPACING_DP = 4, COLUMNS = 3;
	private Context mContext;
	private ArrayList<ItemEntity> items;
	private ImageLoader imageLoader = new ImageLoader();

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
		// Ids are plain positions, so they follow the list order rather than any entry.
		return position;
	}

	/**
	 * Caches a row's four child views so a recycled row skips the findViewById lookups.
	 */
	static final class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		GridView gridview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mysetting_share_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.gridview = (GridView) convertView.findViewById(R.id.gridview);
			// The tag carries the holder so the else branch can recover it when the row comes back
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemEntity item = items.get(position);
		holder.title.setText(item.getTitle());
		holder.time.setText(item.getTime());
		holder.content.setText(item.getContent());
		ArrayList<String> urls = item.getImageUrls();
		if (urls == null || urls.isEmpty()) {
			holder.gridview.setVisibility(View.GONE);
			// Clearing the adapter keeps a recycled row from showing the previous entry's images.
			holder.gridview.setAdapter(null);
		} else {
			// 网格放在列表行里不会自己滚动，按行数定高，所有图片都显示出来
			float density = mContext.getResources().getDisplayMetrics().density;
			// Ceiling division: 7 images give (7 + 2) / 3 = 3 rows, 3 images give 1 row.
			int rows = (urls.size() + COLUMNS - 1) / COLUMNS;
			ViewGroup.LayoutParams params = holder.gridview.getLayoutParams();
			// Rows of 80 dp plus 4 dp gaps between rows, scaled to pixels and rounded; 3 rows at
			// density 2 give (240 + 8) * 2 = 496 px.
			params.height = (int) ((rows * CELL_DP + (rows - 1) * SPACING_DP) * density + 0.5f);
			holder.gridview.setLayoutParams(params);
			holder.gridview.setVisibility(View.VISIBLE);
			// A new adapter on every bind, since each entry has its own address list.
			holder.gridview.setAdapter(new ImageAdapter(urls));
		}
		return convertView;
	}

	/** 一条分享的图片 */
	class ImageAdapter extends BaseAdapter {
		private final ArrayList<String> urls;

		ImageAdapter(ArrayList<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
			// Each cell asks the loader for the address UrlSmall.thumbnail derives from the stored
			// one, not the stored address itself.
			imageLoader.DisplayImage(UrlSmall.thumbnail(urls.get(position)), image);
			return convertView;
		}
	}
}
