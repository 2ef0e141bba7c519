/*
 * Shows a venue's list of course locations. The list is fetched from the server using the business
 * code saved in the "userinfo" preferences, and the user can open, add or delete a location.
 * onCreate wires up the list and its listeners, then calls getCourseAddr, which appends the
 * server's list to classRoomInfo and refreshes the adapter. Adding (the plus image) and deleting
 * (a long press) each send a request; on status 1 they clear classRoomInfo and call getCourseAddr
 * again, so the list is always rebuilt from the server and never edited locally. The adapter reads
 * classRoomInfo directly, so both share that list.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.GetBusinessClassRoomAck;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.JsonOperate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 课程地点管理
 * */
public class CourseAddrActivity extends Activity implements OnClickListener{

	/**
	 * Preferences file "userinfo": "ID" and "UserName" supply businessCode and userName for the
	 * requests, and "auto" is set to false when a reply has status 2.
	 */
	private SharedPreferences sp=null;
	private ListView lvCourseAddr;
	private CourseAddrAdapter adapter;
	/**
	 * Backs the adapter, and its positions match the row positions in lvCourseAddr; it is cleared
	 * before each reload and filled only by getCourseAddr.
	 */
	private List<String> classRoomInfo = new ArrayList<String>();
	/**
	 * The add and delete dialogs share builder and dialog, so only the most recently shown dialog
	 * is held, and the sure/cancel handlers dismiss that one.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private ImageView imageAdd;
	/**
	 * Text field of the add dialog, reassigned each time that dialog opens.
	 */
	private EditText editCourseAddr;//课程地点
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_addr_activity);	
		// Must be set before getCourseAddr runs at the end of onCreate, because the request reads
		// the business code from it.
		sp =getSharedPreferences("userinfo", MODE_PRIVATE);
		Button mButtonBack=(Button)findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvCourseAddr = (ListView) findViewById(R.id.lv_course_addr);
		imageAdd = (ImageView) findViewById(R.id.imageAdd);
		adapter = new CourseAddrAdapter();
		lvCourseAddr.setAdapter(adapter);	
		imageAdd.setOnClickListener(this);
		//打开该地点的课程信息
		lvCourseAddr.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes classRoomInfo directly, e.g. tapping the third row
				// sends classRoomInfo.get(2) as "addr".
				String addr = classRoomInfo.get(position);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CourseInfoActivity.class);
				intent.putExtra("addr", addr);
				startActivityForResult(intent, 0);
			}
		});
		//删除课程地点
		lvCourseAddr.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				LayoutInflater inflater=getLayoutInflater();
				// The layout supplies its own sure/cancel buttons, so their handlers are attached
				// to the layout views after the dialog is shown.
				View layout=inflater.inflate(R.layout.dialog_choose_yn, (ViewGroup) findViewById(R.id.dialog_choose_yn1));
				builder=new AlertDialog.Builder(CourseAddrActivity.this)
				.setTitle(R.string.dialog_hint)
				.setMessage("删除该课程地点，会删除课程地点下添加的课程，请谨慎删除！")
				.setView(layout);
				// show() builds and displays the dialog; the instance is kept so the button
				// handlers can dismiss it.
				dialog=builder.show();
				dialog.setCanceledOnTouchOutside(true);
				Button ok=(Button)layout.findViewById(R.id.btnSure);
				Button no=(Button)layout.findViewById(R.id.btnCancel);
				ok.setOnClickListener(new OnClickListener() {			
					public void onClick(View v) {
						// Reads the name at click time, using the position captured from the long
						// press.
						String str = classRoomInfo.get(position);
						RequestParams params = new RequestParams();
						params.put("businessCode", sp.getString("ID", null));
						params.put("userName", sp.getString("UserName", null));
						params.put("classRoom", str);
						// The dialog is dismissed right after this request is queued, not when the
						// reply arrives, so the outcome shows only as a toast and a list reload.
						HttpUtil.get("http://api.venue-portal.example/business/BusinessDelClassRoom?", params, new AsyncHttpResponseHandler(){
					        @Override
					        public void onSuccess(int statusCode, Header[] headers,
					                byte[] responseBody) {
					        	// Success
					        	String str = new String(responseBody);
					        	//解析json
					        	ResponseMessage mResponseMessage = JsonOperate.readValue(str, ResponseMessage.class);
					        	//判断
					        	if (mResponseMessage.getStatus() == 2) {
					        		//取消自动登录
					        		Editor editor = sp.edit();
									editor.putBoolean("auto", false);
									editor.commit();
					        		//提示信息
					        		Landing_Activity.showToast(getApplicationContext(),mResponseMessage.getMessage(), Toast.LENGTH_SHORT);
					        		//跳转到登录界面
					        		Intent intent=new Intent();
									intent.setClass(getApplicationContext(), Landing_Activity.class);
									startActivity(intent);
									finish();
					        	}
					        	// Clearing comes first because getCourseAddr appends with addAll;
					        	// without the clear, the reload would duplicate every entry.
					        	if (mResponseMessage.getStatus() == 1) {
					        		Landing_Activity.showToast(getApplicationContext(),mResponseMessage.getMessage(), Toast.LENGTH_SHORT);
									classRoomInfo.clear();
									getCourseAddr();
								}
					        	// Status 0 only shows the server's message and leaves the list
					        	// unchanged.
					        	if (mResponseMessage.getStatus() == 0) {
					        		Landing_Activity.showToast(getApplicationContext(),mResponseMessage.getMessage(), Toast.LENGTH_SHORT);
					        	}
					        }
					        @Override
					        public void onFailure(int statusCode, Header[] headers,
					                byte[] responseBody, Throwable error) {
					            // Failed
					        	Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
					        }
					    });
						
						dialog.dismiss();
					}		
				});
				no.setOnClickListener(new OnClickListener() {			
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Returning true consumes the long press, so the item click handler does not also
				// open the course info.
				return true;
			}
		});
		//获取教室信息
		getCourseAddr();
	}
	
	/**
	 * Appends rather than replaces, so callers clear classRoomInfo first; onCreate calls it while
	 * the list is still empty.
	 */
	private void getCourseAddr() {
		RequestParams params = new RequestParams();
		params.put("businessCode", sp.getString("ID", null));
		HttpUtil.get("http://api.venue-portal.example/business/GetBusinessClassRoom?", params, new AsyncHttpResponseHandler(){
	        @Override
	        public void onSuccess(int statusCode, Header[] headers,
	                byte[] responseBody) {
	        	// Success
	        	String str = new String(responseBody);
	        	//解析json
	        	GetBusinessClassRoomAck mGetBusinessClassRoomAck = JsonOperate.readValue(str, GetBusinessClassRoomAck.class);
	        	//判断
	        	if (mGetBusinessClassRoomAck != null) {
	        	if (mGetBusinessClassRoomAck.getStatus() == 1) {
	        		// A null list means the venue has no locations yet: a toast appears and the
	        		// list stays empty after the caller's clear.
	        		if (mGetBusinessClassRoomAck.getClassRoomInfo() != null) {
	        			classRoomInfo.addAll(mGetBusinessClassRoomAck.getClassRoomInfo());
					} else {
						Landing_Activity.showToast(getApplicationContext(),"场馆暂未添加课程地点", Toast.LENGTH_SHORT);
					}		
		        	// The adapter is refreshed only on status 1.
		        	adapter.notifyDataSetChanged();
	        	}
	        	if (mGetBusinessClassRoomAck.getStatus() == 0) {
	        		Landing_Activity.showToast(getApplicationContext(),mGetBusinessClassRoomAck.getMessage(), Toast.LENGTH_SHORT);
	        	}
	        	}
	        }
	        @Override
	        public void onFailure(int statusCode, Header[] headers,
	                byte[] responseBody, Throwable error) {
	            // Failed
	        	Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
	        }
	    });
	}
	
	/**
	 * Adapter over classRoomInfo. getItem and getItemId return fixed values, so the click handlers
	 * index classRoomInfo themselves instead of asking the adapter.
	 */
	class CourseAddrAdapter extends BaseAdapter{
		ViewHolder viewHolder = null;

		public int getCount() {// 获取总个数
			// Both branches give the list size, so an empty list gives zero rows.
			return classRoomInfo.size()==0?0:classRoomInfo.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A recycled row brings its ViewHolder in the tag, so the child view is looked up only
		 * when a new row is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(CourseAddrActivity.this).inflate(R.layout.course_addr_item, null);
				viewHolder.textCourseAddr = (TextView)convertView.findViewById(R.id.text_course_addr);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//刷新数据
			if(classRoomInfo != null && classRoomInfo.size()!=0 && classRoomInfo.get(position) != null){
				viewHolder.textCourseAddr.setText(classRoomInfo.get(position));
			}
			return convertView;

		}

	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	static final class ViewHolder {
		TextView textCourseAddr;
		ImageView imageRightIcon;
	}

	@Override
	public void onClick(View v) {
		// Only imageAdd is registered with this listener; the back button has its own listener.
		if (v == imageAdd) {
			LayoutInflater inflater=getLayoutInflater();
			View layout=inflater.inflate(R.layout.dialog_add_course_addr, (ViewGroup) findViewById(R.id.dialog_add_course_addr1));
			builder=new AlertDialog.Builder(CourseAddrActivity.this)
			.setTitle("请填写课程地点")
			.setView(layout);
			dialog=builder.show();
			dialog.setCanceledOnTouchOutside(true);
			Button ok=(Button)layout.findViewById(R.id.btnSure);
			Button no=(Button)layout.findViewById(R.id.btnCancel);
			editCourseAddr = (EditText)layout.findViewById(R.id.edit_course_addr);
			ok.setOnClickListener(new OnClickListener() {			
				public void onClick(View v) {
					String str = editCourseAddr.getText().toString();
					// Trimming makes input of only spaces count as empty, e.g. "  " becomes "",
					// which shows the prompt and keeps the dialog open.
					str = str.trim();
					if (str.equals("")) {
						Landing_Activity.showToast(getApplicationContext(),"请输入课程地点",Toast.LENGTH_SHORT);
					} else {
						RequestParams params = new RequestParams();
						params.put("businessCode", sp.getString("ID", null));
						params.put("userName", sp.getString("UserName", null));
						params.put("classRoom", str);
						// Status handling matches the delete request, except that status 0 shows
						// no message here.
						HttpUtil.get("http://api.venue-portal.example/business/BusinessAddClassRoom?", params, new AsyncHttpResponseHandler(){
					        @Override
					        public void onSuccess(int statusCode, Header[] headers,
					                byte[] responseBody) {
					        	// Success
					        	String str = new String(responseBody);
					        	//解析json
					        	ResponseMessage mResponseMessage = JsonOperate.readValue(str, ResponseMessage.class);
					        	//判断
					        	if (mResponseMessage.getStatus() == 2) {
					        		//取消自动登录
					        		Editor editor = sp.edit();
									editor.putBoolean("auto", false);
									editor.commit();
					        		//提示信息
					        		Landing_Activity.showToast(getApplicationContext(),mResponseMessage.getMessage(), Toast.LENGTH_SHORT);
					        		//跳转到登录界面
					        		Intent intent=new Intent();
									intent.setClass(getApplicationContext(), Landing_Activity.class);
									startActivity(intent);
									finish();
					        	}
					        	if (mResponseMessage.getStatus() == 1) {
									Landing_Activity.showToast(getApplicationContext(),mResponseMessage.getMessage(), Toast.LENGTH_SHORT);
									classRoomInfo.clear();
									getCourseAddr();
								}
					        }
					        @Override
					        public void onFailure(int statusCode, Header[] headers,
					                byte[] responseBody, Throwable error) {
					            // Failed
					        	Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
					        }
					    });
						// The dialog is dismissed only after non-empty input has been sent.
						dialog.dismiss();
					}
				}
			});
			no.setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		
		}
		
	}
}
