/*
 * Fills a list of member cards and lets the user upgrade one through a dialog. getView binds each
 * row to show the card type name, start and end dates, remaining count and a status label, and
 * shows the upgrade button only for available, frozen or expired cards. Tapping that button
 * inflates an upgrade dialog. Its spinner is filled from BusinessCardType.businessCardTypeInfo,
 * and confirming sends the chosen type code, end date, expense and count through an HttpGetTask
 * together with the reflected upCardStatus method. The dialog's widgets live in adapter fields, so
 * they refer to the most recently opened dialog, and the context must be an Activity because the
 * click handler casts it.
 */
package com.tornedex.memberListviewAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.constant.BusinessCardType;
import com.tornedex.constant.CardStatus;
import com.tornedex.ecard.ECard_UpECard_Activity;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.SimpleBusinessCardTypeInfo;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.MyDialogProgress;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpECardAdapter extends BaseAdapter {
	// 会员详情信息
	private List<MemberCardDetail> detailslist = null;
	/**
	 * Member whose uid is sent with each upgrade request.
	 */
	private UserBasicInfo memberBasicInfo = null;

	// 网络请求，需要的元素
	private Method onUpCard = null;
	/**
	 * Read from the "userinfo" preferences in getView, which always runs before any row button can
	 * be tapped.
	 */
	private String id = null;
	private String username = null;

	private SharedPreferences sp = null;
	private int type = -1;
	private EditText editUpDateDue = null;
	private AlertDialog.Builder builder;
	private ArrayAdapter<String> adapterCardType;
	private Spinner spinnerCardType;
	private List<String> listCardType = new ArrayList<String>();
	private Dialog dialog;
	private Dialog dialogprogress = null;
	private EditText editUpCardType, editUpCardExpense;
	/**
	 * Passed as the first argument of the card-type query task started when a spinner item is
	 * chosen.
	 */
	private String flag = "GETBUSINESS_CARDTYPE_INFO";

	/**
	 * Maps each card type display name to its code; rebuilt whenever a dialog opens, and with
	 * duplicate names the last code wins.
	 */
	private Map<String, String> cardTypeMap = new HashMap<String, String>();

	/**
	 * Parsed from the expense field on confirm; an empty field gives 0.
	 */
	private Float UpCardExpense = 0.0f;
	/**
	 * Static, so it holds the count field of the last dialog opened by any instance of this
	 * adapter.
	 */
	public static EditText editTimes;

	/**
	 * Stays -1 until the first confirm; an empty count field gives 0.
	 */
	private int times = -1;
	private Button btnUpDateDue;

	// 上下文
	private Context mContext;

	public UpECardAdapter(Context context,
			List<MemberCardDetail> memberCardInfo, UserBasicInfo memberBasicInfo) {
		// Stores the caller's list reference, so later changes to that list show up after the next
		// refresh.
		this.detailslist = memberCardInfo;
		this.mContext = context;
		this.memberBasicInfo = memberBasicInfo;

	}

	@Override
	public int getCount() {
		// A size is never negative, so this returns the size; an empty list gives 0 rows.
		return (detailslist.size() <= 0) ? 0 : detailslist.size();
	}

	@Override
	public Object getItem(int position) {
		return detailslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow list order rather than the card.
		return position;
	}

	/**
	 * Shared holder reference, reassigned on every getView for the row being bound.
	 */
	ViewHolder viewHolder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		dialogprogress = new MyDialogProgress(mContext, R.style.MyDialog);
		// Captures this bind's position, so a recycled row's button acts on the item it currently
		// shows.
		MyListener myListener = new MyListener(position);
		try {

			onUpCard = ECard_UpECard_Activity.class.getMethod(
					"upCardStatus", Object.class);

		} catch (Exception e) {

		}

		sp = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);

		// A new row inflates its views once and caches them in the tag; a recycled row reuses the
		// cached holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.member_upecard_item, null);
			viewHolder.MemberDetailsListName = (TextView) convertView
					.findViewById(R.id.MemberDetailsListName);
			viewHolder.MemberDetailsListTimeS = (TextView) convertView
					.findViewById(R.id.MemberDetailsListTimeS);
			viewHolder.MemberDetailsListTimeN = (TextView) convertView
					.findViewById(R.id.MemberDetailsListTimeV);
			viewHolder.MemberDetailsListTimeE = (TextView) convertView
					.findViewById(R.id.MemberDetailsListTimeE);
			viewHolder.MemberDetailsListCardStatus = (TextView) convertView
					.findViewById(R.id.MemberDetailsListCardStatus);
			viewHolder.MemberDetailsListHead = (ImageView) convertView
					.findViewById(R.id.MemberDetailsListHead);
			viewHolder.btnUpECard = (Button) convertView
					.findViewById(R.id.btnUpECard);
			convertView.setTag(viewHolder);

		}

		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 会员卡状态
		String status = null;
		if (detailslist != null) {
			try {
				// Dates are shown as yyyy-MM-dd, and a null start or end date shows as empty text.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String startTime = detailslist.get(position).getValidStartTime()==null ? "" : df.format(detailslist.get(position)
						.getValidStartTime());
				String endTime = detailslist.get(position).getValidEndtTime()==null ? "" : df.format(detailslist.get(position)
						.getValidEndtTime());

				viewHolder.MemberDetailsListName.setText(detailslist
						.get(position).getCardTypeName());

				viewHolder.MemberDetailsListTimeS.setText(startTime);
				viewHolder.MemberDetailsListTimeE.setText(endTime);

				// Only the available, frozen and expired statuses show and enable the upgrade
				// button; the other five listed statuses hide it. A status matching none of them
				// leaves the label null and the button unchanged from the row's previous bind.
				if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_NOTACTIVE) {
					status = "未激活";
					viewHolder.btnUpECard.setEnabled(false);
					viewHolder.btnUpECard.setVisibility(View.GONE);
				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_AVAILABLE) {
					status = "可用";
					viewHolder.btnUpECard.setEnabled(true);
					viewHolder.btnUpECard.setVisibility(View.VISIBLE);

				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_FROZEN) {
					status = "被冻结";
					viewHolder.btnUpECard.setEnabled(true);
					viewHolder.btnUpECard.setVisibility(View.VISIBLE);

				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_EXPIRE) {
					status = "已过期";
					viewHolder.btnUpECard.setEnabled(true);
					viewHolder.btnUpECard.setVisibility(View.VISIBLE);

				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_INVALID) {
					status = "会员卡作废";
					viewHolder.btnUpECard.setEnabled(false);
					viewHolder.btnUpECard.setVisibility(View.GONE);

				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_TRANSFERING) {
					status = "转让状态中";
					viewHolder.btnUpECard.setEnabled(false);
					viewHolder.btnUpECard.setVisibility(View.GONE);

				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_GIVINGING) {
					status = "赠送状态中";
					viewHolder.btnUpECard.setEnabled(false);
					viewHolder.btnUpECard.setVisibility(View.GONE);

				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_LEAVE) {
					status = "请假";
					viewHolder.btnUpECard.setEnabled(false);
					viewHolder.btnUpECard.setVisibility(View.GONE);

				}

				viewHolder.MemberDetailsListCardStatus.setText(status);
				viewHolder.MemberDetailsListHead
						.setImageResource(R.drawable.particulars_card);

				// 判断是次卡还是时间卡
				if (detailslist.get(position).getCurrentTimes() > 0) {
					viewHolder.MemberDetailsListTimeN.setText("  次数:"
							+ String.valueOf(detailslist.get(position)
									.getCurrentTimes()));
				} else {
					viewHolder.MemberDetailsListTimeN.setText("");

				}

			} catch (Exception e) {

			}
		}
		// Set on every bind, not only at inflation, so the listener's position always matches the
		// row's current item.
		viewHolder.btnUpECard.setOnClickListener(myListener);

		return convertView;
	}

	public class MyListener implements OnClickListener {

		int mPosition;

		public MyListener(int inPosition) {

			mPosition = inPosition;
		}

		public void onClick(final View view) {
			// Rapid repeated taps are ignored, so only one dialog opens at a time.
			if (!ButtonBanContinuous.isFastDoubleClick()) {
				LayoutInflater factory = ((Activity) mContext)
						.getLayoutInflater();
				final View layout = factory.inflate(R.layout.dialog_upecard,
						(ViewGroup) ((Activity) mContext)
								.findViewById(R.id.dialog_upcard1));
				builder = new AlertDialog.Builder(mContext)
						.setTitle("请输升级信息：").setView(layout);
				// The dialog is shown first; the widget lookups below search the inflated layout,
				// so they work after it is displayed.
				dialog = builder.show();
				spinnerCardType = (Spinner) layout
						.findViewById(R.id.spinnerUpCard);
				Button ok = (Button) layout.findViewById(R.id.sure_phonenum);
				editUpCardType = (EditText) layout
						.findViewById(R.id.editCardType);
				btnUpDateDue = (Button) layout.findViewById(R.id.btnUpDateDue);
				editUpDateDue = (EditText) layout
						.findViewById(R.id.editUpDateDue);
				editUpCardExpense = (EditText) layout
						.findViewById(R.id.editUpExpenses);
				editTimes = (EditText) layout.findViewById(R.id.editValidTimes);

				ok.setOnClickListener(new OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date dateNow = new Date();
						// An empty end date only shows a toast and leaves the dialog open.
						if (editUpDateDue.getText().toString().equals("")) {
							Landing_Activity.showToast(mContext,
									R.string.validEndTime_nil_toast, Toast.LENGTH_SHORT);
						} else {
							Date dateEnd;
							try {
								dateEnd = sdf.parse(editUpDateDue.getText()
										.toString());

								// Timestamp.toString gives "date time.fraction", so splitting on
								// the space and rejoining rebuilds that same string, e.g. a
								// midnight end date becomes "<date> 00:00:00.0".
								Timestamp timeStart = new Timestamp(
										dateNow.getTime());
								Timestamp timeEnd = new Timestamp(
										dateEnd.getTime());

								String[] strS = timeStart.toString().split(" ");
								String stampStart = strS[0] + " " + strS[1];
								String[] strE = timeEnd.toString().split(" ");
								String stampEnd = strE[0] + " " + strE[1];
								// Non-numeric text throws NumberFormatException, which the catch
								// below handles, so the dialog stays open with no toast.
								if (!editUpCardExpense.getText().toString()
										.equals("")) {
									UpCardExpense = Float
											.valueOf(editUpCardExpense
													.getText().toString());
								} else {
									UpCardExpense = 0f;
								}
								if (!editTimes.getText().toString().equals("")) {
									times = Integer.valueOf(editTimes.getText()
											.toString());
								} else {
									times = 0;
								}
								// dateNow holds the current time while dateEnd is midnight of the
								// chosen day, so choosing today's date counts as past and is
								// rejected.
								if (dateNow.after(dateEnd)) {
									Landing_Activity.showToast(mContext,
											R.string.EndTime_beforeToday_toast,
											Toast.LENGTH_SHORT);
								} else if (!editUpDateDue.getText().equals("")
										&& dateNow != null) {
									// The new type code is looked up by the text field's name;
									// text that is not in cardTypeMap yields null.
									HttpGetTask upCardTask = new HttpGetTask(
											id,
											username,
											memberBasicInfo.getUid(),
											detailslist.get(mPosition)
													.getCardNo(),
											detailslist.get(mPosition)
													.getCardTypeCode(),
											cardTypeMap.get(editUpCardType
													.getText().toString()),
											UpCardExpense,
											stampStart,
											stampEnd,
											times,

											onUpCard, mContext);
									upCardTask.execute();
									// The dialog closes only after the request has been started;
									// rejected or failed input keeps it open for correction.
									dialog.cancel();
								}
							} catch (ParseException | NumberFormatException e) {
								// Parse and number errors are only printed, with no message to the
								// user.
								e.printStackTrace();
							}

						}

					}
				});

				spinnerCardType
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent,
									View selectedView,
									int position,
									long rowId) {
								// Copies the chosen name into the text field first, because the
								// query below reads the type code through that field.
								editUpCardType.setText(spinnerCardType
										.getSelectedItem().toString());

								try {

									// Reflected callback passed to the query task along with the
									// context.
									Method getBusinessCardTypeInfo = ECard_UpECard_Activity.class
											.getMethod(
													"getBusinessCardTypeCallback",
													Object.class);
									HttpGetTask getBusinessCardType = new HttpGetTask(
											flag,
											id,
											username,
											cardTypeMap.get(editUpCardType
													.getText().toString()),
											getBusinessCardTypeInfo, mContext);
									getBusinessCardType.execute();

								} catch (Exception e) {
									System.out.println(e.getMessage());

								}

							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});

				btnUpDateDue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker opens on today's date.
						Calendar calendar = Calendar.getInstance();
						OnDateSetListener dateListener = new OnDateSetListener() {
							@Override
							public void onDateSet(
									DatePicker datePicker,
									int year,
									int month,
									int dayOfMonth) {

								String monthStr = null;
								String dayStr = null;
								// DatePicker months are zero-based, so one is added and single
								// digits are padded, e.g. month 0 and day 5 give "01" and "05".
								if (month + 1 < 10) {
									monthStr = "0" + String.valueOf(month + 1);
								} else {
									monthStr = String.valueOf(month + 1);
								}

								if (dayOfMonth < 10) {
									dayStr = "0" + String.valueOf(dayOfMonth);
								} else {
									dayStr = String.valueOf(dayOfMonth);
								}
								String dateDue = String.valueOf(year) + "-"
										+ monthStr + "-" + dayStr;

								// Written as yyyy-MM-dd, the same pattern the confirm handler
								// parses.
								editUpDateDue.setText(dateDue);
							}
						};

						Dialog dialog = new DatePickerDialog(mContext,
								dateListener, calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
						dialog.show();

					}
				});

				try {
					List<SimpleBusinessCardTypeInfo> cardTypeList = BusinessCardType.businessCardTypeInfo
							.getTypeInfo();
					if (cardTypeList != null) {
						// Both collections are cleared first so reopening the dialog does not
						// duplicate entries.
						listCardType.clear();
						cardTypeMap.clear();
						for (SimpleBusinessCardTypeInfo type : cardTypeList) {
							String typeCode = type.getCardTypeCode();
							String typeName = type.getCardTypeName();
							listCardType.add(typeName);
							cardTypeMap.put(typeName, typeCode);
						}

						adapterCardType = new ArrayAdapter<String>(
								mContext,
								android.R.layout.simple_spinner_dropdown_item,
								listCardType);
						spinnerCardType.setAdapter(adapterCardType);

						// Preselects the first type and mirrors it into the text field, so
						// confirming without touching the spinner still sends a code.
						spinnerCardType.setSelection(0, true);
						editUpCardType.setText(spinnerCardType
								.getSelectedItem().toString());
					}
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Caches one row's views in the row's tag so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		TextView MemberDetailsListName;
		TextView MemberDetailsListTimeS;
		TextView MemberDetailsListTimeN;
		TextView MemberDetailsListTimeE;
		TextView MemberDetailsListCardStatus;
		ImageView MemberDetailsListHead;
		Button btnUpECard;
	}
}
