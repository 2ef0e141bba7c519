/*
 * Shows a seven-day course timetable for one classroom, named by the "addr" intent extra, and lets
 * the user add, edit or delete courses in it. onCreate builds the expandable list, then sends two
 * asynchronous requests. One fills daycourse, which maps a weekday number 1–7 to that day's
 * courses, and redraws the list. The other fills the staff list and sets isAdd, which gates every
 * child click. Group position p maps to key p + 1 in daycourse, and each group ends with an extra
 * add row. The add and edit screens are started for a result; result code 2, like a successful
 * delete, clears daycourse and refetches the whole week.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.BusinessAddCourceRequest;
import com.tornedex.entity.BusinessDayCourseItem;
import com.tornedex.entity.BusinessStaff;
import com.tornedex.entity.DayCourseItem;
import com.tornedex.entity.GetBusinessStaffInfoAck;
import com.tornedex.entity.GetBusinessWeekCourseInfoAck;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.JsonOperate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**1-课程展示
 * “1-1”-增加课程；
 * “1-2”-编辑课程；
 *
 */

public class CourseInfoActivity extends Activity {
	
	/**
	 * Filled by getCoachInfo and handed to the add and edit screens as a serializable extra.
	 */
	private List<BusinessStaff> liststaffInfo = new ArrayList<BusinessStaff>();// 场馆教练列表
	/**
	 * Scratch list for the delete request; it is cleared and given exactly one item each time a
	 * delete is confirmed.
	 */
	private List<BusinessDayCourseItem> courseInfo = new ArrayList<BusinessDayCourseItem>();
	private ExpandableListView exlvCourseInfo;// 声明自定义数据容器ExpandableListView对象
	
	private SharedPreferences sp = null;

	private View addView;
	private TextView textTitle;
	private CourseInfoAdapter adapter;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	// 星期的对应标识图片
	final int[] imageArray = new int[] { R.drawable.monday_mark,
			R.drawable.tuesday_mark, R.drawable.wednesday_mark,
			R.drawable.thursday_mark, R.drawable.friday_mark,
			R.drawable.saturday_mark, R.drawable.sunday_mark };

	// 星期的对应名称
	final String[] strWeek = new String[] { "周一", "周二", "周三", "周四", "周五", "周六",
			"周末" };
	/**
	 * Classroom name: shown as the title, sent as the classRoom parameter and forwarded to the add
	 * and edit screens.
	 */
	private String addr = null;
	/**
	 * Weekday 1–7 of the course chosen in the context menu, read later by the delete dialog's
	 * confirm button.
	 */
	private int week = -1;
	/**
	 * Set only by getCoachInfo. It is true once a non-null staff list has arrived; while false,
	 * including before the response, child clicks open nothing.
	 */
	private boolean isAdd = false;
	/**
	 * Keyed by weekday 1 (Monday) to 7, one more than the group position. A missing key means that
	 * day has no courses, and the adapter then shows only the add row.
	 */
	private HashMap<Integer, List<BusinessDayCourseItem>> daycourse = new HashMap<Integer, List<BusinessDayCourseItem>>();

	private List<BusinessDayCourseItem> dayCourseList = new ArrayList<BusinessDayCourseItem>();
	/**
	 * These three hold the course chosen in the context menu until the delete confirmation is
	 * pressed.
	 */
	private String strTime;
	private String TeacherName;
	private String courseName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_info_activity);
		// "ID" (business code) and "UserName" from these preferences go into every request; the
		// "auto" flag is cleared when the server answers with status 2.
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CourseInfoActivity.this.finish();
			}
		});
		textTitle = (TextView) findViewById(R.id.textView1);
		addr = getIntent().getStringExtra("addr");
		textTitle.setText(addr);
		// init must run before getWeekCourse, because the course response handler calls
		// notifyDataSetChanged on the adapter that init creates.
		init();
		getWeekCourse();
		getCoachInfo();
	}

	// 获取场馆教练信息
	private void getCoachInfo() {
		RequestParams params = new RequestParams();
		params.put("businessCode", sp.getString("ID", null));
		params.put("userName", sp.getString("UserName", null));
		HttpUtil.get("http://app.courseplatform.example/business/GetBusinessTeacherInfo?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] body) {
						String str = new String(body);
						GetBusinessStaffInfoAck staffInfoAck = JsonOperate.readValue(str, GetBusinessStaffInfoAck.class);
						// A null parse result is ignored without a message. Status 2 clears
						// auto-login and returns to the login screen, 1 is success, and 0 shows
						// the server's message.
						if (staffInfoAck != null) {
							if (staffInfoAck.getStatus() == 2) {
								Editor editor = sp.edit();
								editor.putBoolean("auto", false);
								editor.commit();
								Landing_Activity.showToast(
										CourseInfoActivity.this,
										staffInfoAck.getMessage(),
										Toast.LENGTH_SHORT);
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										Landing_Activity.class);
								startActivity(intent);
								finish();
							}

							if (staffInfoAck.getStatus() == 1) {
								if (staffInfoAck.getStaffInfo() != null) {
									// Appends rather than replaces; getCoachInfo is called only
									// from onCreate, so the list is filled once per activity.
									liststaffInfo.addAll(staffInfoAck
											.getStaffInfo());
									isAdd = true;
								}else {
									// A successful reply with no staff shows a notice and disables
									// adding and editing through isAdd.
									Landing_Activity.showToast(
											CourseInfoActivity.this,
											"场馆暂无教练，无法添加课程",
											Toast.LENGTH_SHORT);
									isAdd = false;
								}
								
							}
							if (staffInfoAck.getStatus() == 0) {
								Landing_Activity.showToast(
										CourseInfoActivity.this,
										staffInfoAck.getMessage(),
										Toast.LENGTH_SHORT);
								isAdd = false;
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] body, Throwable error) {
						Landing_Activity.showToast(CourseInfoActivity.this,
								R.string.request_failed_toast,
								Toast.LENGTH_SHORT);
					}
				});
	}

	// 获得一周课程信息
	private void getWeekCourse() {
		RequestParams params = new RequestParams();
		params.put("businessCode", sp.getString("ID", null));
		params.put("classRoom", addr);
		HttpUtil.get("http://app.courseplatform.example/business/GetBusinessCourseInfo?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] body) {
						String str = new String(body);
						GetBusinessWeekCourseInfoAck mGetBusinessWeekCourseInfoAck = JsonOperate
								.readValue(str,
										GetBusinessWeekCourseInfoAck.class);
						if (mGetBusinessWeekCourseInfoAck != null) {
							// Same status meanings as the staff request: 2 logs out, 1 carries
							// data, 0 shows the server's message.
							if (mGetBusinessWeekCourseInfoAck.getStatus() == 2) {
								Editor editor = sp.edit();
								editor.putBoolean("auto", false);
								editor.commit();
								Landing_Activity.showToast(
										getApplicationContext(),
										mGetBusinessWeekCourseInfoAck
												.getMessage(),
										Toast.LENGTH_SHORT);
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										Landing_Activity.class);
								startActivity(intent);
								finish();
							}

							if (mGetBusinessWeekCourseInfoAck.getStatus() == 1) {
								if (mGetBusinessWeekCourseInfoAck
										.getCourseInfo() != null) {
									// Each entry carries a weekday and its course list, and a
									// later entry for the same weekday replaces an earlier one.
									// For example, entries only for weeks 1 and 3 leave Tuesday
									// and Thursday to Sunday with just the add row.
									for (int i = 0; i < mGetBusinessWeekCourseInfoAck
											.getCourseInfo().size(); i++) {
										daycourse
												.put(mGetBusinessWeekCourseInfoAck
														.getCourseInfo().get(i)
														.getWeek(),
														mGetBusinessWeekCourseInfoAck
																.getCourseInfo()
																.get(i)
																.getWeekCourseInfo());
									}
									adapter.notifyDataSetChanged();
								}
							}
							if (mGetBusinessWeekCourseInfoAck.getStatus() == 0) {
								Landing_Activity.showToast(
										getApplicationContext(),
										mGetBusinessWeekCourseInfoAck
												.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] body, Throwable error) {
						Landing_Activity.showToast(CourseInfoActivity.this,
								R.string.request_failed_toast,
								Toast.LENGTH_SHORT);
					}
				});
	}

	private void init() {
		exlvCourseInfo = (ExpandableListView) findViewById(R.id.exlv_course);
		// Removes the expand arrow, since every group is expanded below and group clicks are
		// consumed so groups never collapse.
		exlvCourseInfo.setGroupIndicator(null);
		adapter = new CourseInfoAdapter();// 创建Adapter
		exlvCourseInfo.setAdapter(adapter);// 为ExpandableListView设置Adapter
		// Expands seven groups, one per name in strWeek, which matches getGroupCount.
		for (int i = 0; i < strWeek.length; i++)// 遍历数组
		{
			exlvCourseInfo.expandGroup(i);// 展开对应组
		}
		// 设置ExpandableListView的组监听器，组项不可收起
		exlvCourseInfo
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so the default collapse never
						// happens.
						return true;
					}
				});

		// 设置ExpandableListView的子节点监听器
		exlvCourseInfo
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						// The count includes the trailing add row, so index i - 1 is the add row.
						// A day with 2 courses has 3 children, and childPosition 2 opens the add
						// screen.
						int i = adapter.getChildrenCount(groupPosition);
						if (isAdd) {
							if (childPosition == (i - 1)) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.setClass(getApplicationContext(),
										CourseAddActivity.class);
								intent.putExtra("addr", addr);
								// The weekday is sent as 1–7, the same numbering as the daycourse
								// keys.
								intent.putExtra("week", (groupPosition + 1));
								bundle.putSerializable("liststaffInfo",
										(Serializable) liststaffInfo);
								intent.putExtras(bundle);
								// onActivityResult ignores request code 0 and reacts only to
								// result code 2.
								startActivityForResult(intent, 0);
							} else {
								// timeInterval is split at '-' into a start and an end, so
								// "08:00-09:30" gives "08:00" at index 0 and "09:30" at index 1.
								String[] time = (daycourse.get(groupPosition + 1)
										.get(childPosition).getTimeInterval())
										.split("-");
								if ((time == null) || ("".equals(time))) {
								} else {
									String startTime = time[0];
									String endTime = time[1];
									String courseName = daycourse.get(
											groupPosition + 1).get(
											childPosition).getCourseName();
									String coachName = daycourse.get(
											groupPosition + 1).get(
											childPosition).getTeacherName();
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									intent.setClass(getApplicationContext(),
											CourseChangeActivity.class);
									intent.putExtra("addr", addr);
									intent.putExtra("week", (groupPosition + 1));
									intent.putExtra("startTime", startTime);
									intent.putExtra("endTime", endTime);
									intent.putExtra("courseName", courseName);
									intent.putExtra("coachName", coachName);
									bundle.putSerializable("liststaffInfo",
											(Serializable) liststaffInfo);
									intent.putExtras(bundle);
									startActivityForResult(intent, 0);
								}
							}
						}
						// Returning false leaves the list's default child-click handling in place.
						return false;
					}
				});
		// 为exlvCourseInfo注册上下文菜单
		registerForContextMenu(exlvCourseInfo);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// A long press on a course row opens a delete confirmation dialog. Group rows and the
		// trailing add row get no dialog and no menu items.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// 获取被单击列表项的类型
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// 获得当前被单击组项的位置
			int groupPos = ExpandableListView
					.getPackedPositionGroup(info.packedPosition);
			// 获得当前被单击子项的位置
			int childPos = ExpandableListView
					.getPackedPositionChild(info.packedPosition);
			// Skips the add row. With 3 children, childPos 2 gives 3 == 2 + 1, so no dialog
			// appears.
			if (adapter.getChildrenCount(groupPos) != (childPos + 1)) {
				TeacherName = daycourse.get(groupPos + 1).get(childPos)
						.getTeacherName();
				strTime = daycourse.get(groupPos + 1).get(childPos)
						.getTimeInterval();
				courseName = daycourse.get(groupPos + 1).get(childPos)
						.getCourseName();
				// The selection is stored in fields because the confirm listener runs later, after
				// this method has returned.
				week = groupPos + 1;
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_choose_yn,
						(ViewGroup) findViewById(R.id.dialog_choose_yn1));
				builder = new AlertDialog.Builder(CourseInfoActivity.this)
						.setTitle("确认删除该课程？").setView(layout);
				// The shown dialog is kept in a field so that both layout buttons can dismiss it.
				dialog = builder.show();
				dialog.setCanceledOnTouchOutside(true);
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				Button no = (Button) layout.findViewById(R.id.btnCancel);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The delete request reuses the add-request shape: one item identified by
						// course name, time interval and teacher name, with teacher id 0. It is
						// serialised to JSON and sent as the "content" parameter.
						BusinessDayCourseItem mBusinessDayCourseItem = new BusinessDayCourseItem();
						mBusinessDayCourseItem.setCourseName(courseName);
						mBusinessDayCourseItem.setTimeInterval(strTime);
						mBusinessDayCourseItem.setTeacherId(0);
						mBusinessDayCourseItem.setTeacherName(TeacherName);
						courseInfo.clear();
						courseInfo.add(mBusinessDayCourseItem);
						BusinessAddCourceRequest mBusinessAddCourceRequest = new BusinessAddCourceRequest();
						// The stored "ID" string is parsed as a decimal integer here;
						// Integer.valueOf throws NumberFormatException if it cannot be parsed.
						mBusinessAddCourceRequest.setBusinessCode(Integer
								.valueOf(sp.getString("ID", null)));
						mBusinessAddCourceRequest.setWeek(week);
						mBusinessAddCourceRequest.setClassRoom(addr);
						mBusinessAddCourceRequest.setCourseInfo(courseInfo);
						String content = JsonOperate
								.toJSon(mBusinessAddCourceRequest);
						RequestParams params = new RequestParams();
						params.put("businessCode", sp.getString("ID", null));
						params.put("userName",
								sp.getString("UserName", null));
						params.put("content", content);
						HttpUtil.get("http://app.courseplatform.example/business/BusinessDelCourse?",
								params, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] body) {
										String str = new String(body);
										ResponseMessage message = JsonOperate
												.readValue(str,
														ResponseMessage.class);
										if (message != null) {
											if (message.getStatus() == 1) {
												Landing_Activity.showToast(
														getApplicationContext(),
														message.getMessage(),
														Toast.LENGTH_SHORT);
												// The map is emptied and the list redrawn before the
												// refetch, so the deleted course disappears at once
												// and no stale entries remain while the request is
												// in flight.
												daycourse.clear();
												adapter.notifyDataSetChanged();
												getWeekCourse();
											}
											if (message.getStatus() == 0) {
												Landing_Activity.showToast(
														getApplicationContext(),
														message.getMessage(),
														Toast.LENGTH_SHORT);
											}
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] body,
											Throwable error) {
										Landing_Activity.showToast(
												getApplicationContext(),
												R.string.request_failed_toast,
												Toast.LENGTH_SHORT);
									}
								});
					}
				});
				no.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			// 获得当前被单击组项的位置
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		}
	}

	// 重写ExpandableListView的适配器类
	class CourseInfoAdapter extends BaseExpandableListAdapter {
		/**
		 * A fixed seven weekday groups, matching the seven entries of imageArray and strWeek.
		 */
		public int getGroupCount() {
			return 7;
		}

		// 每组末尾多出一项用于添加课程
		public int getChildrenCount(int groupPosition) {
			// Looks up weekday groupPosition + 1. For example, group 0 with 2 courses under key 1
			// returns 3, the extra one being the add row.
			if (daycourse.get(groupPosition + 1) == null) {
				return 1;
			} else {
				return daycourse.get(groupPosition + 1).size() + 1;
			}
		}

		/**
		 * No group or child objects or ids are supplied; the row views read daycourse directly.
		 */
		public Object getGroup(int groupPosition) {
			return null;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public long getGroupId(int groupPosition) {
			return 0;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * One holder field is shared by group and child rows; each call sets it to the holder of
		 * the view it returns.
		 */
		ViewHolder viewHolder = null;

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(CourseInfoActivity.this)
						.inflate(R.layout.course_week_item, null);
				viewHolder.imageWeekIcon = (ImageView) convertView
						.findViewById(R.id.image_week_icon);
				viewHolder.textWeek = (TextView) convertView
						.findViewById(R.id.text_week);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The modulo keeps the index within the 7 entries of each array.
			viewHolder.imageWeekIcon.setBackgroundResource(imageArray[groupPosition
					% imageArray.length]);
			viewHolder.textWeek
					.setText(strWeek[groupPosition % strWeek.length]);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new add-row view is inflated on every call and used whenever isLastChild is true,
			// so an add row never comes from a recycled course row.
			addView = getLayoutInflater().inflate(
					R.layout.course_addview_item, null);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				View view = LayoutInflater.from(CourseInfoActivity.this)
						.inflate(R.layout.course_details_item, null);
				viewHolder.textCourseTime = (TextView) view
						.findViewById(R.id.text_course_time);
				viewHolder.textCourseName = (TextView) view
						.findViewById(R.id.text_course_name);
				viewHolder.textCourseCoach = (TextView) view
						.findViewById(R.id.text_course_coach);
				// For the last child, the holder's text views belong to an unused course layout,
				// and the isLastChild check below keeps them from being filled.
				if (isLastChild) {
					view = addView;
				}
				view.setTag(viewHolder);
				convertView = view;
			} else {
				// A recycled view is not reused for its content. A course row gets a newly
				// inflated course layout and the last row gets the new add view, so the two row
				// types never mix.
				if (!isLastChild) {
					View view = LayoutInflater.from(CourseInfoActivity.this)
							.inflate(R.layout.course_details_item, null);
					viewHolder.textCourseTime = (TextView) view
							.findViewById(R.id.text_course_time);
					viewHolder.textCourseName = (TextView) view
							.findViewById(R.id.text_course_name);
					viewHolder.textCourseCoach = (TextView) view
							.findViewById(R.id.text_course_coach);
					view.setTag(viewHolder);
					convertView = view;
				} else {
					View view = addView;
					view.setTag(viewHolder);
					convertView = view;
				}
			}
			// Each of the three fields is written only when it is non-null; otherwise the text
			// view keeps its layout default.
			if (!isLastChild) {
				List<BusinessDayCourseItem> businessDayCourseItems = daycourse
						.get(groupPosition + 1);
				if (businessDayCourseItems != null) {
					if (businessDayCourseItems.get(childPosition) != null) {
						if (businessDayCourseItems.get(childPosition)
								.getCourseName() != null) {
							viewHolder.textCourseName
									.setText(businessDayCourseItems.get(
											childPosition).getCourseName());
						}
						if (businessDayCourseItems.get(childPosition)
								.getTeacherName() != null) {
							viewHolder.textCourseCoach
									.setText(businessDayCourseItems.get(
											childPosition).getTeacherName());
						}
						if (businessDayCourseItems.get(childPosition)
								.getTimeInterval() != null) {
							viewHolder.textCourseTime
									.setText(businessDayCourseItems.get(
											childPosition).getTimeInterval());
						}
					}
				}
			}
			return convertView;
		}

		/**
		 * Children must be selectable for the child click listener in init to fire.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Holds the views for both row types: a group row fills only the first two fields and a course
	 * row the last three.
	 */
	static final class ViewHolder {
		ImageView imageWeekIcon;
		TextView textWeek;
		TextView textCourseTime;
		TextView textCourseName;
		TextView textCourseCoach;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from the add or edit screen clears the map and refetches the week; any
		// other result leaves the list as it is.
		if (resultCode == 2) {
			daycourse.clear();
			adapter.notifyDataSetChanged();
			getWeekCourse();
		}
	}
}
