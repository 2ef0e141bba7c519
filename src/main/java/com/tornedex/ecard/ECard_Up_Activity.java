/*
 * Activity screen that upgrades a member's business card to another card type. The member and card
 * arrive as intent extras, and the staff ID and user name come from the "userinfo" preferences.
 * Each card type picked in the spinner starts an HttpGetTask whose result reaches
 * getBusinessCardTypeCallback, which turns the usage-count field on or off. The confirm button
 * checks the chosen end date and sends the upgrade request, and upCardStatus then shows a result
 * dialog or sends the user back to Landing_Activity. Both callbacks are found by name through
 * reflection, so they must stay public, keep their names and take one Object parameter.
 */
package com.tornedex.ecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.constant.BusinessCardType;
import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.GetBusinessCardTypeInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.SimpleBusinessCardTypeInfo;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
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

public class ECard_Up_Activity extends Activity implements View.OnClickListener {
	private Spinner spinnerCardType;
	private EditText editUpCardType;
	private Button btnUpDateDue, btnSure;
	private UserBasicInfo memberBasicInfo = null;
	private MemberCardDetail cardDetail = null;
	private Method onUpCard;
	private String id = null;
	private String username = null;
	private SharedPreferences sp = null;
	private int type = -1;
	private EditText editUpDateDue = null;
	private List<String> listCardType = new ArrayList<String>();
	private ArrayAdapter<String> adapterCardType;
	private Dialog dialogprogress = null;
	/**
	 * Passed as the first argument of the card-type info request built in the spinner listener.
	 */
	private String flag = "GETBUSINESS_CARDTYPE_INFO";
	/**
	 * Maps each displayed type name to its type code; if two types share a name, the later one in
	 * the list overwrites the earlier, so both entries resolve to the last code.
	 */
	private Map<String, String> cardTypeMap = new HashMap<String, String>();
	private Float UpCardExpense = 0f;
	/**
	 * Static, so each new instance of this screen replaces the view that all instances see.
	 */
	public  static EditText editTimes;
	private int times = -1;
	private boolean isTimes;
	private EditText editUpCardExpense;
	private BusinessCardTypeInfo typeInfo=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e_card_up_activity);
		spinnerCardType = (Spinner) findViewById(R.id.spinnerUpCard);
		editUpCardType = (EditText) findViewById(R.id.editCardType);
		btnUpDateDue = (Button) findViewById(R.id.btnUpDateDue);
		editUpDateDue = (EditText) findViewById(R.id.editUpDateDue);
		editUpCardExpense = (EditText) findViewById(R.id.editUpExpenses);
		btnSure = (Button) findViewById(R.id.btn_sure);
		editTimes = (EditText) findViewById(R.id.editValidTimes);
		btnSure.setOnClickListener(this);
		this.memberBasicInfo = (UserBasicInfo) getIntent().getSerializableExtra(
				"memberBasicInfo");
		this.cardDetail = (MemberCardDetail) getIntent().getSerializableExtra(
				"memberCardInfo");
		dialogprogress = new MyDialogProgress(ECard_Up_Activity.this,
				R.style.MyDialog);
		// HttpGetTask reports its result by invoking this method reflectively
		try {
			// getMethod finds only public methods, so upCardStatus must stay public with exactly
			// one Object parameter; if the lookup throws, onUpCard stays null.
			onUpCard = ECard_Up_Activity.class.getMethod("upCardStatus", Object.class);
		} catch (Exception e) {
		}
		// A missing ID or UserName is read as null and passed unchanged into every request below.
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ECard_Up_Activity.this.finish();
			}
		});
		// The listener is registered before the adapter is set, so the initial selection made at
		// the end of onCreate can also start a type-info request.
		spinnerCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The name is copied into editUpCardType because every later type-code lookup
				// reads that text field, not the spinner.
				editUpCardType.setText(spinnerCardType.getSelectedItem()
						.toString());
				try {
					Method getBusinessCardTypeInfo;
					getBusinessCardTypeInfo = ECard_Up_Activity.class.getMethod(
							"getBusinessCardTypeCallback", Object.class);
					// If the displayed name is not a key of cardTypeMap, the request is sent with
					// a null type code.
					HttpGetTask getBusinessCardType = new HttpGetTask(flag, id,
							username, cardTypeMap.get(editUpCardType.getText()
									.toString()),
							getBusinessCardTypeInfo,
							ECard_Up_Activity.this);
					getBusinessCardType.execute();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		
		btnUpDateDue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();

				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int month, int dayOfMonth) {

						String mytime = null;
						String mm = "";
						String dd = "";
						// DatePicker months are zero-based, so one is added; month 2 and day 5
						// give mm "03" and dd "05".
						if (month + 1 < 10) {
							mm = "0" + String.valueOf(month + 1);
						} else
							mm = String.valueOf(month + 1);
						if (dayOfMonth < 10) {
							dd = "0" + String.valueOf(dayOfMonth);
						} else
							dd = String.valueOf(dayOfMonth);
						// Builds yyyy-MM-dd, the same pattern that onClick parses back into a
						// Date.
						mytime = String.valueOf(year) + "-" + mm + "-" + dd;
						editUpDateDue.setText(mytime);

					}

				};

				// The picker opens on the current date.
				Dialog dialog = new DatePickerDialog(ECard_Up_Activity.this,
						dateListener, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));

				dialog.show();
			}

		});
		// The type list comes from a static holder; if it is null the spinner stays empty, and any
		// exception here is ignored.
		try {
			List<SimpleBusinessCardTypeInfo> cardTypeList = BusinessCardType.businessCardTypeInfo
					.getTypeInfo();
			if (cardTypeList != null) {
				listCardType.clear();
				cardTypeMap.clear();
				SimpleBusinessCardTypeInfo type;
				String typeCode;
				String typeName;
				// List order sets spinner order, so index 0 selected below is the first type in
				// the list.
				for (int i = 0; i < cardTypeList.size(); i++) {
					type = cardTypeList.get(i);
					typeCode = type.getCardTypeCode();
					typeName = type.getCardTypeName();
					listCardType.add(typeName);
					cardTypeMap.put(typeName, typeCode);
				}
				adapterCardType = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						listCardType);
				spinnerCardType.setAdapter(adapterCardType);
				spinnerCardType.setSelection(0, true);
				editUpCardType.setText(spinnerCardType.getSelectedItem()
						.toString());
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Handles the result of the card-type info request; a null object means the request failed.
	 */
	public void getBusinessCardTypeCallback(Object object) {
		if (object != null) {
			GetBusinessCardTypeInfoAck businessCardType = (GetBusinessCardTypeInfoAck) object;
			// typeInfo is stored before the status check, but on status 2 it is never used because
			// the method returns early.
			typeInfo = businessCardType.getTypeInfo();
			// Status 2 turns off the "auto" preference, shows the server message, opens
			// Landing_Activity and closes this screen.
			if (businessCardType.getStatus() == 2) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Toast.makeText(ECard_Up_Activity.this,
						businessCardType.getMessage(), Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(ECard_Up_Activity.this, Landing_Activity.class);
				startActivity(intent);
				finish();
				return;
			}
			// Only an enableTimes value of 1 allows a usage count; any other value clears the
			// field, so onClick then sends 0 times.
			if (typeInfo.getEnableTimes() == 1) {
				editTimes.setEnabled(true);
				editTimes.setFocusableInTouchMode(true);
				editTimes.requestFocus();
				isTimes = true;
			} else {
				editTimes.setEnabled(false);
				editTimes.setFocusableInTouchMode(false);
				editTimes.setText("");
				isTimes = false;
			}
		} else {
			Landing_Activity.showToast(this, R.string.request_failed_toast,
					Toast.LENGTH_SHORT);
		}
	}

	private AlertDialog.Builder builder;
	private Dialog dialog;

	@Override
	public void onClick(View v) {
		// Of the views, only btnSure is registered with this listener.
		if (v == btnSure) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dateNow = new Date();
			if (editUpDateDue.getText().toString().equals("")) {
				Landing_Activity.showToast(this, R.string.validEndTime_nil_toast,
						Toast.LENGTH_SHORT);
			} else {
				Date dateEnd = null;
				try {
					// The parsed end date falls at local midnight of the chosen day.
					dateEnd = sdf.parse(editUpDateDue.getText().toString());
					String stampStart = null;
					String stampEnd = null;
					// Timestamp.toString gives the date and time separated by one space, so each
					// stamp is "date time"; the end stamp's time is 00:00:00.0 because of the
					// midnight parse.
					Timestamp timeStart = new Timestamp(dateNow.getTime());
					Timestamp timeEnd = new Timestamp(dateEnd.getTime());
					String strS[] = timeStart.toString().split(" ");
					stampStart = strS[0] + " " + strS[1];
					String strE[] = timeEnd.toString().split(" ");
					stampEnd = strE[0] + " " + strE[1];
					// An empty expense field counts as 0, and a non-numeric one throws
					// NumberFormatException, which is caught below.
					if (!editUpCardExpense.getText().toString().equals("")) {
						UpCardExpense = Float.valueOf(editUpCardExpense
								.getText().toString());
					} else
						UpCardExpense = 0f;

					// An empty count field, including one cleared by the type callback, sends 0
					// times.
					if (!editTimes.getText().toString().equals("")) {
						times = Integer.valueOf(editTimes.getText().toString());
					} else
						times = 0;
					// Because dateEnd is midnight, choosing today's date is rejected once the day
					// has begun, so the earliest accepted end date is tomorrow.
					if (dateNow.after(dateEnd)) {
						Landing_Activity.showToast(this,
								R.string.EndTime_beforeToday_toast,
								Toast.LENGTH_SHORT);
					} else if (editUpDateDue.getText().equals("")
							|| dateNow == null) {

					} else {
						// The progress dialog opened here is cancelled at the start of
						// upCardStatus.
						dialogprogress.show();
						HttpGetTask upCardTask = new HttpGetTask(id, username,
								memberBasicInfo.getUid(),// 商圈会员id
								cardDetail.getCardNo(),// 商圈卡id
								cardDetail.getCardTypeCode(),// 商圈卡种类编号
								cardTypeMap.get(editUpCardType.getText()
										.toString()),// 商圈卡种类
								UpCardExpense,// 升级时花费
								stampStart,// 开始时间
								stampEnd,// 结束时间
								times,// 计次时间
								onUpCard, ECard_Up_Activity.this);
						// Build.VERSION.SDK is a string, so it is parsed first; from API 10 on the
						// task runs on the executor shared through ECard_DueSerch_Activity.exec.
						if (Integer.valueOf(Build.VERSION.SDK) < 10) {
							upCardTask.execute();
						} else {
							upCardTask.executeOnExecutor(
									ECard_DueSerch_Activity.exec);
						}
					}
				} catch (ParseException | NumberFormatException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Handles the upgrade result; the progress dialog is cancelled first so that it closes on
	 * every outcome, including a null result.
	 */
	public void upCardStatus(Object object) {
		dialogprogress.cancel();
		if (object != null) {
			ResponseMessage message = (ResponseMessage) object;
			if (message != null) {
				// Status 2 is handled the same way as in getBusinessCardTypeCallback: "auto" is
				// turned off and the user returns to Landing_Activity.
				if (message.getStatus() == 2) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();
					Toast.makeText(ECard_Up_Activity.this,
							message.getMessage(), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							Landing_Activity.class);
					startActivity(intent);
					finish();
					return;
				}
				// Status 1 shows the success dialog, whose OK button also finishes this screen.
				if (message.getStatus() == 1) {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup) findViewById(R.id.dialog_result_sure1));
					builder = new AlertDialog.Builder(this).setView(layout);
					dialog = builder.show();
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout
							.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout
							.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_succeed);
					// The fields dialog and builder are replaced on each result, so the button
					// closes the dialog shown most recently.
					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});

				} else {
					// Any other status shows the server message with the failure icon, and OK only
					// closes the dialog so the user can change the form and try again.
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup) findViewById(R.id.dialog_result_sure1));
					builder = new AlertDialog.Builder(this).setView(layout);
					dialog = builder.show();
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout
							.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout
							.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_fail);
					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
				}
				// swallow all keys so the result dialog is closed only via its button
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning true reports each key event as handled, so the dialog does not
						// process it.
						return true;

					}
				});
			}
		} else {
			Landing_Activity.showToast(this, R.string.request_failed_toast,
					Toast.LENGTH_SHORT);
		}
	}
}
