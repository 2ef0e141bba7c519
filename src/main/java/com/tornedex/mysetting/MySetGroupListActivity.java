/*
 * Shows the signed-in business's groups in a list, fetched from the server with the stored "ID" as
 * the business code. onCreate wires the views, adds a progress footer to the list and starts
 * getGroupData. When the reply comes back, the groupInfo field is replaced, and the inner adapter
 * reads that field directly for its count and rows. Returning from the add-group screen with
 * result code 2 reloads the list. Tapping a row opens the group detail screen with that group
 * passed as a Serializable extra.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.BusinessGroupInfo;
import com.tornedex.entity.GetBusinessGroupInfoAck;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.UrlSmall;

import java.util.List;

import org.apache.http.Header;

public class MySetGroupListActivity extends Activity {
	/**
	 * Button that opens the group-creation screen, which can return result code 2 to trigger a
	 * reload.
	 */
	private ImageView imageAdd;
	private ListView lvGroup;
	private GroupListAdatper adapter = null;
	private SharedPreferences sp = null;
	private String id;

	/**
	 * Non-cancelable progress dialog built in onCreate; nothing else in this file shows it.
	 */
	private Dialog dialogprogress = null;
	
	/**
	 * Footer row holding the spinner and status text. It is visible while a request runs and is
	 * hidden once the data arrives.
	 */
	private View view;
	private ProgressBar listbar;
	private TextView textbar;

	/**
	 * Groups from the last successful reply; null until then. Both the adapter and the click
	 * handler index into it by list position.
	 */
	private List<BusinessGroupInfo> groupInfo = null;

	private ImageLoader imageLoader = new ImageLoader();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list_activity);

		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvGroup = (ListView) findViewById(R.id.lv_group);
		lvGroup.setDivider(null);
		imageAdd = (ImageView) findViewById(R.id.imageAdd);
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Business code sent with every group request; null if no "ID" was saved.
		id = sp.getString("ID", null);
		dialogprogress = new MyDialogProgress(this,R.style.MyDialog);
		dialogprogress.setCancelable(false);
		
		view = getLayoutInflater().inflate(R.layout.color_progresss, null);
		listbar = (ProgressBar) view.findViewById(R.id.head_progressBar);
		textbar = (TextView) view.findViewById(R.id.head_tipsTextView);
		// Passing false for isSelectable keeps taps on the footer from reaching the item click
		// listener.
		lvGroup.addFooterView(view, null, false);
		getGroupData();
		adapter = new GroupListAdatper();
		lvGroup.setAdapter(adapter);
		imageAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MySet_Group_Activity.class);
				// Request code 0 is not checked on return; onActivityResult reloads only when the
				// result code is 2.
				startActivityForResult(intent, 0);
			}
		});
		
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MySetGroupDetailActivity.class);
				// Position maps straight into groupInfo because the footer is the only extra row
				// and it comes after the groups.
				bundle.putSerializable("groupInfo", groupInfo.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 causes a refetch; cancel or any other result keeps the current rows.
		if (resultCode == 2) {
			getGroupData();
		}
	}

	/**
	 * Shows the footer in its refreshing state, then requests the groups asynchronously. The
	 * callback either fills the list, shows the server message, shows "no data" or sends the user
	 * back to the login screen.
	 */
	private void getGroupData() {
		
		view.setVisibility(View.VISIBLE);
		textbar.setVisibility(View.VISIBLE);
		listbar.setVisibility(View.VISIBLE);
		textbar.setText(R.string.table_refreshingText);

		RequestParams params = new RequestParams();
		params.put("businessCode", id);
		final String url = "http://app.fitclub.example/GetBusinessGroupInfo?";

		HttpUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				listbar.setVisibility(View.GONE);
				// The footer stays visible with the failure text and no spinner, so the empty list
				// explains itself.
				textbar.setText(R.string.request_failed_toast);
				Landing_Activity.showToast(getApplicationContext(),R.string.request_failed_toast, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				
				String str = new String(responseBody);
				GetBusinessGroupInfoAck mGetBusinessGroupInfoAck = JsonOperate.readValue(str, GetBusinessGroupInfoAck.class);

				if (mGetBusinessGroupInfoAck != null) {
					// status 2: turn off auto login and go back to the login screen
					if (mGetBusinessGroupInfoAck.getStatus() ==2) {
						// Clearing "auto" stops the login screen from signing in again with the
						// saved credentials.
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("auto", false);
						editor.commit();
						Landing_Activity.showToast(getApplicationContext(),mGetBusinessGroupInfoAck.getMessage(), Toast.LENGTH_SHORT);
						Intent mIntent = new Intent();
						mIntent.setClass(getApplicationContext(),Landing_Activity.class);
						startActivity(mIntent);
						finish();
					}
					// The whole list is replaced, not appended, so a reload after a new group
					// never duplicates rows.
					if (mGetBusinessGroupInfoAck.getStatus() == 1) {

						groupInfo = mGetBusinessGroupInfoAck.getGroupInfo();
						
						view.setVisibility(View.GONE);
						listbar.setVisibility(View.GONE);
						textbar.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();

					}

					// Any status other than 0, 1 or 2 changes nothing, so the footer keeps showing
					// the refreshing text.
					if (mGetBusinessGroupInfoAck.getStatus() == 0) {
						listbar.setVisibility(View.GONE);
						textbar.setText(mGetBusinessGroupInfoAck.getMessage());
						Landing_Activity.showToast(getApplicationContext(),mGetBusinessGroupInfoAck.getMessage(), Toast.LENGTH_SHORT);
					}
				} else {
					// A reply that JsonOperate could not turn into an ack object is reported as
					// "no data".
					listbar.setVisibility(View.GONE);
					textbar.setText(R.string.tableData_nil_toast);
					Landing_Activity.showToast(getApplicationContext(),R.string.tableData_nil_toast, Toast.LENGTH_SHORT);
				}

			}

		});

	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static final class ViewHolder {
		TextView textGroupName;
		TextView textGroupId;
		TextView textGroupCount;
		ImageView imageGroupIcon;
	}

	class GroupListAdatper extends BaseAdapter {

		@Override
		public int getCount() {

			// With no data yet, the list shows no rows but still shows the footer.
			return groupInfo == null ? 0 : groupInfo.size();

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// A null convertView means a new row must be inflated; otherwise its cached holder is
			// reused.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(MySetGroupListActivity.this).inflate(
						R.layout.group_list_item, null);
				viewHolder.textGroupName = (TextView) view
						.findViewById(R.id.text_group_name);
				viewHolder.textGroupId = (TextView) view
						.findViewById(R.id.text_group_id);
				viewHolder.textGroupCount = (TextView) view
						.findViewById(R.id.text_group_count);
				viewHolder.imageGroupIcon = (ImageView) view
						.findViewById(R.id.image_group_icon);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// A null field is shown empty (the picture as the placeholder), so a recycled row does
			// not keep the previous row's text or image.
			if (groupInfo != null && groupInfo.get(position) != null) {
				if (groupInfo.get(position).getName() != null) {
					viewHolder.textGroupName.setText(groupInfo.get(position)
							.getName());

				} else {
					viewHolder.textGroupName.setText("");
				}
				if (groupInfo.get(position).getGroupId() != null) {
					viewHolder.textGroupId.setText(groupInfo.get(position)
							.getGroupId());

				} else {
					viewHolder.textGroupId.setText("");
				}
				// A max user count of -1 leaves the count label empty; otherwise it reads
				// "users/max", e.g. 5 and 20 give "5/20".
				if (groupInfo.get(position).getMaxUserNum() != -1) {
					viewHolder.textGroupCount.setText(String.valueOf(
							groupInfo.get(position).getUserNum())
							+ "/"
							+ String.valueOf(groupInfo.get(position)
									.getMaxUserNum()));

				} else {
					viewHolder.textGroupCount.setText("");
				}

				// The URL goes through UrlSmall.thumbnail before loading; a null URL still goes to
				// the loader so the recycled image is replaced.
				if (groupInfo.get(position).getPicUrl() != null) {
					imageLoader.DisplayImage(UrlSmall.thumbnail(
							groupInfo.get(position).getPicUrl()),
							viewHolder.imageGroupIcon);

				} else {
					imageLoader.DisplayImage(null, viewHolder.imageGroupIcon);
				}

			}

			return view;
		}

	}

}
