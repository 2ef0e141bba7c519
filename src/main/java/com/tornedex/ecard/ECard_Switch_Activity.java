/*
 * Collects the details needed to move a member's old physical card onto this account: phone
 * number, name, sex, birthday, card type, validity dates and an optional head picture. Typing a
 * valid phone number queries the server; the reply either fills and locks the fields of an
 * existing member or clears the form for a new one, and it also loads the card-type spinner.
 * Choosing a card type fetches that type's details, which decide whether the remaining-times field
 * can be edited. On confirm, a new member's picture is uploaded first and onReceivedUrl then sends
 * the transfer. An existing member's stored picture URL is sent directly. Each server callback
 * treats status 2 as an ended session and returns to the landing screen.
 */
package com.tornedex.ecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.constant.BusinessCardType;
import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.BusinessGetMemberCompleteInfoAck;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.GetBusinessCardTypeInfoAck;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.SimpleBusinessCardTypeInfo;
import com.tornedex.entity.TransferOldCardRequest;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.usermanage.QueryAllMember_Activity;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MyDialogProgress;
import com.upyun.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ECard_Switch_Activity extends Activity implements OnClickListener {

	/**
	 * Log tag used only by the onCreate trace message.
	 */
	private static final String TAG = "Activity1";

	/**
	 * Member id from the last phone inquiry, or -1 when no existing member was found; the confirm
	 * check requires it below zero for the upload-first path. It is static, so its value is shared
	 * by every instance of this screen.
	 */
	private static int uid = -1;

	private Button buttonCreat;
	private Button btnDateDue, btnDateDo;
	private EditText editPhoneNum, editDateDue, editDateDo;
	private EditText editUserName;
	private EditText editUserId;
	private EditText editUserAddr;
	private EditText editUserBrithM;
	private EditText editUserBrithD;
	private EditText editRemark;
	private EditText editCardType, editUserSex;
	private EditText editOldCardNo;
	private EditText editTimes;
	private Spinner spinnerSex;

	private Spinner spinnerCard;
	private InputMethodManager manager;
	private ImageView imageUser;
	private ArrayAdapter<String> adapterSex;
	private ArrayAdapter<String> adapterCardType;

	private UserBasicInfo userInfo;
	private String id;

	private String username;

	/**
	 * Request flag handed to HttpGetTask when a card type is chosen, so the task fetches that
	 * type's details.
	 */
	private String flag = "GETBUSINESS_CARDTYPE_INFO";

	/**
	 * Index order matters: index 0 is selected for server sex code 0 and index 1 for code 1, and
	 * the same texts are compared when the sex code is sent.
	 */
	private static final String[] Sex = { "女", "男" };// spinner

	/**
	 * Spinner entries for card types. Index 0 is always the "请选择:" placeholder added in init, and
	 * the names from the inquiry reply follow it.
	 */
	private List<String> listCardType = new ArrayList<String>(); // spinner
	/**
	 * Fixed output file for both the gallery crop and the camera crop, so request 100 can always
	 * read the chosen picture from this path.
	 */
	private File sdcardTempFile;

	private final String uriAPI = "http://app.vendor.example/business/TransferOldCard";
	/**
	 * Absolute path of the picked picture. It is non-null only after a picture result arrives and
	 * is reset to null when the inquiry finds no member.
	 */
	private String imagepath = null;
	/**
	 * Head picture URL. It is null before any inquiry, empty after an inquiry that found no
	 * member, and an existing or placeholder URL for a known member; onClick uses this value to
	 * choose the submit path.
	 */
	private String UserImageUrl = null;
	/**
	 * Sex code sent to the server, 1 or 0; it keeps its previous value when the sex text matches
	 * neither spinner entry.
	 */
	private int userSex = -1;
	/**
	 * Maps each card type name shown in spinnerCard to its type code; the placeholder entry has no
	 * mapping.
	 */
	private Map<String, String> cardTypeMap = new HashMap<String, String>();
	private String cardTypeCode = null;

	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private AlertDialog dialogback;
	private AlertDialog dialogImage;
	private AlertDialog dialogresive;

	/**
	 * Camera capture target. It is named from the time this activity object was constructed.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	private int crop = 300;
	private SharedPreferences sp = null;

	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Matches digit-only text and also the empty string, so the birthday checks test for emptiness
	 * separately.
	 */
	Pattern p = Pattern.compile("[0-9]*");

	/**
	 * Blocking spinner dialog, made non-cancelable in init; it is shown before each request and
	 * cancelled in the callbacks.
	 */
	private Dialog dialogprogress = null;
	private TextView textProgress = null;
	private BusinessCardTypeInfo typeInfo = null;

	private ImageLoader imageLoader = new ImageLoader();

	/**
	 * Inflates the layout, wires all views and listeners through init, then fills the sex spinner;
	 * the card spinner stays empty until a phone inquiry returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e_card_switch_activity);
		Log.i(TAG, "Activity1 onCreate called!");
		init();
		SetSpinner();
	}

	// 初始化控件
	private void init() {
		// 输入手机号提示
		Toast mToast = Toast.makeText(this, "请先输入手机号", Toast.LENGTH_LONG);

		// Binds every view, attaches the listeners that drive the inquiry and card-type requests,
		// and reads the salesperson id and user name from the "userinfo" preferences; both are
		// sent with every request.
		editPhoneNum = (EditText) findViewById(R.id.editCrNum);
		editUserName = (EditText) findViewById(R.id.editCrName);
		editUserId = (EditText) findViewById(R.id.editCrId);
		editUserAddr = (EditText) findViewById(R.id.editCrAddr);
		editUserBrithM = (EditText) findViewById(R.id.editAmBrthM);
		editUserBrithD = (EditText) findViewById(R.id.editAmBrthD);// 生日
		editUserSex = (EditText) findViewById(R.id.editCrSex);// 性别
		editCardType = (EditText) findViewById(R.id.editCrCard);// 卡分类
		editDateDue = (EditText) findViewById(R.id.editDateDue);
		editDateDo = (EditText) findViewById(R.id.editDateDo);
		editOldCardNo = (EditText) findViewById(R.id.editOldCardNo);
		editTimes = (EditText) findViewById(R.id.editTimes);
		editRemark = (EditText) findViewById(R.id.edit_remark);
		spinnerSex = (Spinner) findViewById(R.id.spinnerSex);
		spinnerCard = (Spinner) findViewById(R.id.spinnerCrCard);
		imageUser = (ImageView) findViewById(R.id.imageCrNewUser);
		buttonCreat = (Button) findViewById(R.id.buttonCreat);// 确认
		btnDateDue = (Button) findViewById(R.id.btnDateDue);
		btnDateDo = (Button) findViewById(R.id.btnDateDo);
		// Back button asks for confirmation before leaving, with the same dialog as the hardware
		// back key in onKeyDown.
		final Button mButtonBack = (Button) findViewById(R.id.button_back);// 返回按钮
		mButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_choose_yn,
						(ViewGroup) findViewById(R.id.dialog_choose_yn1));
				// Stored in fields so the inner button listeners can dismiss the dialog they
				// belong to.
				builder = new AlertDialog.Builder(ECard_Switch_Activity.this)
						.setTitle(R.string.dialog_hint)
						.setMessage(R.string.navi_leftBarItem_toast)
						.setView(layout);
				dialogback = builder.show();
				dialogback.setCanceledOnTouchOutside(true);// 在边界上点击时是否应该取消对话框

				Button ok, no;
				ok = (Button) layout.findViewById(R.id.btnSure);
				no = (Button) layout.findViewById(R.id.btnCancel);

				ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogback.dismiss();
						finish();
					}
				});
				no.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogback.dismiss();

					}
				});
			}
		});

		// 设置控件不可使用
		imageUser.setEnabled(false);
		// Picture, sex and card type stay locked until a phone inquiry decides whether this is a
		// new or an existing member.
		spinnerSex.setEnabled(false);// 性别
		spinnerCard.setEnabled(false);

		// Created once and reused for every request; its hint text view is looked up from the
		// dialog's own layout.
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);// 加载中（转圈）
		dialogprogress.setCancelable(false);
		textProgress = (TextView) dialogprogress
				.findViewById(R.id.text_hint);

		// Placeholder at index 0, so a freshly loaded card spinner shows a choice that has no code
		// in cardTypeMap.
		listCardType.add("请选择:");

		// Same time-based name as tempFile, with a "tmp_pic_" prefix.
		sdcardTempFile = new File("/mnt/sdcard/", "tmp_pic_"
				+ getPhotoFileName());

		imageUser.setOnClickListener(this);
		buttonCreat.setOnClickListener(this);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// ID and UserName are read once here; if either is missing, null is sent in later
		// requests.
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);

		System.out.println("id=====" + id);
		System.out.println("name=====" + username);

		// Start-date picker opens on today's date and writes the chosen day into editDateDo as
		// yyyy-MM-dd.
		btnDateDo.setOnClickListener(new OnClickListener() {

			Dialog dialog = null;

			@Override
			public void onClick(View v) {
				// 获取当前的日期
				Calendar calendar = Calendar.getInstance();
				// 日期显示对话框
				OnDateSetListener dateListener = new OnDateSetListener() {

					// 设置日期
					public void onDateSet(DatePicker datePicker, int year,int month, int dayOfMonth) {
						// DatePicker months are zero-based, so one is added and single digits get
						// a leading zero: month index 2 becomes "03". The day is not padded, so
						// day 5 stays "5", which the yyyy-MM-dd parser still accepts.
						String mmString;
						if (month + 1 < 10) {
							mmString = "0" + String.valueOf(month + 1);
						} else {
							mmString = String.valueOf(month + 1);
						}
						// 设置显示日期
						editDateDo.setText(new StringBuilder(String
								.valueOf(year)).append("-").append(mmString)
								.append("-").append(String.valueOf(dayOfMonth))
								.toString());
						// 校验 日期
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Parses the text back only to log it as a Timestamp; nothing is stored,
						// and the dates are parsed again when confirming.
						try {
							Date startTime = sdf.parse(editDateDo.getText()
									.toString());
							Timestamp startstamp = new Timestamp(startTime
									.getTime());
							System.out.println("ssss========" + startstamp);
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				};
				// 设置初始日期

				dialog = new DatePickerDialog(ECard_Switch_Activity.this,	dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				// A new picker dialog is built on every click and kept in the listener's own
				// field.
				dialog.show();

			}
		});

		// End-date picker, built the same way as the start-date picker but writing into
		// editDateDue.
		btnDateDue.setOnClickListener(new OnClickListener() {

			Dialog dialog = null;

			@Override
			public void onClick(View v) {
				// 获取当前的日期
				Calendar calendar = Calendar.getInstance();
				// 日期显示对话框
				OnDateSetListener dateListener = new OnDateSetListener() {

					// 设置日期
					public void onDateSet(DatePicker datePicker, int year,int month, int dayOfMonth) {
						// Zero-based month plus one, with single digits padded to two characters
						// as in the start-date picker.
						String mmString;
						if (month + 1 < 10) {
							mmString = "0" + String.valueOf(month + 1);
						} else {
							mmString = String.valueOf(month + 1);
						}
						// 设置显示日期
						editDateDue.setText(new StringBuilder(String.valueOf(year)).append("-").append(mmString).append("-").append(String.valueOf(dayOfMonth)).toString());
						// 校验 日期
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						try {
							Date endTime = sdf.parse(editDateDue.getText()
									.toString());
							Timestamp endstamp = new Timestamp(endTime
									.getTime());
							System.out.println("ssss========" + endstamp);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				};
				// 设置初始日期
				dialog = new DatePickerDialog(ECard_Switch_Activity.this,dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		// Mirrors the spinner choice into editUserSex, which the confirm checks and the sex-code
		// mapping read.
		spinnerSex.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long rowId) {
				editUserSex.setText(spinnerSex.getSelectedItem().toString());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerCard.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long rowId) {
				// The selected name is kept in editCardType and the confirm checks test it against
				// the placeholder and the map.
				editCardType.setText(spinnerCard.getSelectedItem().toString());
				// Looks the code up by position in listCardType; the placeholder at position 0
				// yields null.
				cardTypeCode = cardTypeMap.get(listCardType.get(position));

				// Only names with a code trigger a request, so choosing the placeholder sends
				// nothing.
				if (cardTypeMap.get(editCardType.getText().toString()) == null) {

				} else {// 获取卡种信息
					try {

						Class[] parameterTypes = new Class[1];
						parameterTypes[0] = Object.class;
						// HttpGetTask is given the callback as a reflected public method taking
						// one Object; renaming getBusinessCardTypeCallback or changing its
						// parameter type makes getMethod throw, and that exception is only
						// printed.
						Method getBusinessCardTypeInfo = ECard_Switch_Activity.class.getMethod("getBusinessCardTypeCallback", parameterTypes);

						HttpGetTask getBusinessCardType;

						// The result arrives later in getBusinessCardTypeCallback, which enables
						// or disables editTimes.
						getBusinessCardType = new HttpGetTask(flag, id, username, cardTypeCode, getBusinessCardTypeInfo, ECard_Switch_Activity.this);
						getBusinessCardType.execute();

					} catch (Exception e) {
						System.out.println(e.getMessage());
					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Starts a member inquiry as soon as the text forms a valid mobile number, without waiting
		// for focus to leave the field.
		editPhoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@SuppressWarnings({ "rawtypes" })
			@Override
			public void afterTextChanged(Editable s) {

				// A valid number shows the progress dialog and starts an INQUIRE_MOBILE request;
				// onInquireMobileCallback cancels the dialog.
				if (QueryAllMember_Activity.isMobileNO(editPhoneNum.getText().toString())) {

					try {
						dialogprogress.show();

						Class[] parameterTypes = new Class[1];
						parameterTypes[0] = Object.class;
						// Found by reflection with an Object parameter, so onInquireMobileCallback
						// must keep that exact name and signature.
						Method inquirecallback = ECard_Switch_Activity.class
								.getMethod("onInquireMobileCallback",
										parameterTypes);

						HttpGetTask creatGetTask = new HttpGetTask(
								"INQUIRE_MOBILE", id, username, editPhoneNum
										.getText().toString(), inquirecallback,
								ECard_Switch_Activity.this);
						creatGetTask.execute();

					} catch (Exception e) {

					}

				} else { // 手机号验证

					// An invalid number is reported only once 11 characters are typed, so partial
					// input while typing gives no toast.
					if (editPhoneNum.getText().toString().length() == 11) {
						Landing_Activity.showToast(ECard_Switch_Activity.this,
								R.string.phoneNum_nilOrError_toast,
								Toast.LENGTH_SHORT);

					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
		});

		// 手机号码监听
		editPhoneNum.setOnFocusChangeListener(new OnFocusChangeListener() {

			// Warns when the field has lost focus and its text is not a valid mobile number.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// 失去焦点且手机号码不合法时提示
				if (editPhoneNum.hasFocus() || QueryAllMember_Activity.isMobileNO(editPhoneNum.getText().toString())) { }
					
				else {
					Landing_Activity.showToast(ECard_Switch_Activity.this,R.string.phoneNum_nilOrError_toast,Toast.LENGTH_SHORT);

				}

			}
		});

		// When the id field's focus changes while the phone field is not focused, a non-empty id
		// is passed to the id-card check.
		editUserId.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!editPhoneNum.hasFocus() && editUserId.getText().toString().length() > 0) {
					QueryAllMember_Activity.isIdcard(editUserId.getText().toString());
				} 
			}
		});

	}

	// 创建spinner
	private void SetSpinner() {
		adapterSex = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, Sex);
		// Selects index 0 with animation; this also fires the sex listener, which copies the entry
		// into editUserSex.
		spinnerSex.setAdapter(adapterSex);
		spinnerSex.setSelection(0, true);

	}

	// 单击事件
	@Override
	public void onClick(View v) {

		// Handles the picture view and the confirm button, the two views registered with this
		// activity as listener in init.
		if (v == imageUser) {// 头像设置

			// The chooser dialog is built once and reused on later clicks.
			if (dialogImage == null) {
				dialogImage = new AlertDialog.Builder(this).setItems(
						new String[] { "拍照", "选择本地图片" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Choice 0 takes a photo into tempFile (request 101); any other
								// choice picks from the gallery with a square 312x312 crop into
								// sdcardTempFile (request 100).
								if (which == 0) {
									Intent cameraintent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);

									// The camera writes its full-size picture to tempFile, which
									// onActivityResult then passes to the crop step.
									cameraintent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(tempFile));
									startActivityForResult(cameraintent, 101);

								} else {

									// Gallery pick asks for a 1:1 crop of 312 by 312 pixels
									// written straight to sdcardTempFile, so its result is handled
									// the same way as the camera crop.
									Intent intent = new Intent(
											Intent.ACTION_PICK);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(sdcardTempFile));
									intent.putExtra("crop", "true");
									intent.putExtra("aspectX", 1);
									intent.putExtra("aspectY", 1);
									intent.putExtra("outputX", 312);
									intent.putExtra("outputY", 312);
									startActivityForResult(intent, 100);

								}
							}
						}).create();
			}
			// Guards against stacking the same dialog on repeated taps.
			if (!dialogImage.isShowing()) {
				dialogImage.show();
			}

		} else if (v == buttonCreat) {

			// Matchers are built before the checks; matches() is evaluated only where the
			// conditions below call it.
			Matcher birthdayM = p.matcher(editUserBrithM.getText().toString());
			Matcher birthdayD = p.matcher(editUserBrithD.getText().toString());

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dateStart = null;
			// 如果开卡日期为空
			if (editDateDo.getText().toString().equals("")) {
				// An empty start date stops here with a toast; nothing further is checked.
				Landing_Activity.showToast(ECard_Switch_Activity.this, R.string.validStartTime_nil_toast, Toast.LENGTH_SHORT);
			} else {

				try {
					// A parse failure is only printed and leaves dateStart null.
					dateStart = sdf.parse(editDateDo.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The end date is checked only after a non-empty start date.
				Date dateEnd = null;
				// 如果结束时间为空
				if (editDateDue.getText().toString().equals("")) {
					Landing_Activity.showToast(ECard_Switch_Activity.this,
							R.string.validEndTime_nil_toast,
							Toast.LENGTH_SHORT);
				} else {
					// As with the start date, a parse failure is only printed and leaves dateEnd
					// null.
					try {
						dateEnd = sdf.parse(editDateDue.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// 当前时间
					Date dateNow = new Date();

					// 提交创建会员
					if (QueryAllMember_Activity.isMobileNO(editPhoneNum.getText().toString())
							&& !editUserSex.getText().toString().equals("")
							&& !editUserName.getText().toString().equals("")
							&& !editUserBrithM.getText().toString().equals("")
							&& !editUserBrithD.getText().toString().equals("")
							&& birthdayM.matches() && birthdayD.matches()&& uid<0 
							&& UserImageUrl == ""
							&& !editCardType.getText().toString().equals("请选择:")
							&& !cardTypeMap.get(editCardType.getText().toString()).equals(0)
							&& Integer.parseInt(editUserBrithM.getText().toString())<=12
							&& Integer.parseInt(editUserBrithD.getText().toString())<=31
							&& Integer.parseInt(editUserBrithM.getText().toString())>=1
							&& Integer.parseInt(editUserBrithD.getText().toString())>=1
							&& editOldCardNo.length()>0&& imagepath != null
							&& !editDateDue.getText().toString().equals("")
							&& dateEnd.after(dateNow) && dateNow.after(dateStart)) {
						// 上传图片
						dialogprogress.show();
						// Reached only when every condition above holds, among them no known
						// member (uid below zero), an empty UserImageUrl from a no-member inquiry,
						// and a picked picture. The picture is then uploaded first and the
						// transfer is sent from onReceivedUrl. The && chain evaluates parseInt
						// only after matches() has confirmed digits, and the month must be 1..12
						// and the day 1..31.
						try {

							// UploadTask gets onReceivedUrl as a reflected method taking one
							// String, so that name and signature must not change.
							Class[] parameterTypes = new Class[1];
							parameterTypes[0] = String.class;
							Method urlcallback = ECard_Switch_Activity.class
									.getMethod("onReceivedUrl", parameterTypes);
							UploadTask uploadTask = new UploadTask(this,
									imagepath, urlcallback);
							uploadTask.execute();
						} catch (Exception e) {
						}

					} else

					// 提示
					if (!QueryAllMember_Activity.isMobileNO(editPhoneNum.getText().toString())) {
						// When the upload path is not taken, this chain reports the first failing
						// check in a fixed order: phone, sex, name, card type, end date, start
						// date, old card number, birthday. If all of these pass, it branches on
						// the picture state.
						Landing_Activity.showToast(ECard_Switch_Activity.this,
								R.string.phoneNum_nilOrError_toast,
								Toast.LENGTH_SHORT);
					} else if (editUserSex.getText().toString().equals("")) {// 性别

						Landing_Activity.showToast(ECard_Switch_Activity.this,
								R.string.sex_nil_toast, Toast.LENGTH_SHORT);
					} else if (editUserName.getText().toString().equals("")) {// 用户名

						Landing_Activity.showToast(ECard_Switch_Activity.this,
								R.string.name_nil_toast, Toast.LENGTH_SHORT);
					}

					else if (editCardType.getText().toString().equals("请选择:")
							|| cardTypeMap.get(editCardType.getText().toString()) == null){ //卡分类
						// Both the placeholder and any name without a code count as no card type
						// chosen.
						Landing_Activity.showToast(ECard_Switch_Activity.this,
								R.string.cardType_nil_toast, Toast.LENGTH_SHORT);

					} else if (dateNow.after(dateEnd)) { // 判断结束日期是否在当前时间之前

						// End date earlier than now; the earlier check needed it strictly after
						// now.
						Landing_Activity.showToast(ECard_Switch_Activity.this,
								R.string.EndTime_beforeToday_toast,
								Toast.LENGTH_SHORT);

					} else if (dateStart.after(dateNow)) { // 判断开卡日期是否在当前时间之后

						// Start date later than now; the earlier check needed now strictly after
						// it.
						Landing_Activity.showToast(ECard_Switch_Activity.this,
								"开卡日期不能在今天之后", Toast.LENGTH_SHORT);

					} else if (editOldCardNo.length()<1) {
						// The old card number is required; the other fields in the form are
						// optional.
						Landing_Activity.showToast(ECard_Switch_Activity.this,
								R.string.oldCardNo_error_toast,
								Toast.LENGTH_LONG);

					} else if (editUserBrithM.getText().toString().equals("")
							|| editUserBrithD.getText().toString().equals("")
							|| !birthdayM.matches() || !birthdayD.matches() ||
							Integer.parseInt(editUserBrithM.getText().toString())>12
							|| Integer.parseInt(editUserBrithD.getText().toString())>31
							|| Integer.parseInt(editUserBrithM.getText().toString())<1
							|| Integer.parseInt(editUserBrithD.getText().toString())<1) {

						// The birthday branch repeats the range checks from the main condition;
						// the digit checks run first, so parseInt is reached only on digit text.
						Landing_Activity.showToast(ECard_Switch_Activity.this,
								R.string.birthDay_nilOrError_toast,
								Toast.LENGTH_SHORT);
					} else if (UserImageUrl != null && !UserImageUrl.equals("")) {
						// Existing-member path: UserImageUrl holds a stored or placeholder URL
						// from the inquiry, so nothing is uploaded and the transfer is sent right
						// away with that URL.
						dialogprogress.show();
						try {

							// Maps the spinner text to the server code: the entry at index 1 gives
							// 1 and the entry at index 0 gives 0.
							if (editUserSex.getText().toString().equals("男")) {
								userSex = 1;
							} else if (editUserSex.getText().toString().equals("女")){
								userSex = 0;
							}

							// Dates are parsed again and sent as Timestamps at midnight in the
							// device time zone.
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
							Date endTime = sdf1.parse(editDateDue.getText().toString());
							Date startTime = sdf1.parse(editDateDo.getText().toString());
							Timestamp stampEnd = new Timestamp(endTime.getTime());
							Timestamp stampStart = new Timestamp(startTime.getTime());

							// Balance, points and discount are always sent as 0 and status as 1;
							// only remaining times can come from the form.
							RequestParams params = new RequestParams();
							params.put("businessCode", id);
							params.put("userName", username);
							params.put("oldCardNo", editOldCardNo.getText().toString());
							params.put("cardTypeCode", cardTypeCode);
							params.put("surplusBalance", 0);
							params.put("surplusPoint", 0);
							// An empty times field sends 0; otherwise its text is sent unparsed.
							if(!editTimes.getText().toString().equals("")){
								params.put("surplusTimes",editTimes.getText().toString());
							}else {
								params.put("surplusTimes", 0);
							}
							params.put("discount", 0);
							params.put("validStartTime", stampStart);
							params.put("validEndTime", stampEnd);
							params.put("status", 1); // 正常状态
							params.put("mobile", editPhoneNum.getText().toString());
							params.put("name", editUserName.getText().toString());
							params.put("headPicURL", UserImageUrl);
							params.put("sex", userSex);
							params.put("month", editUserBrithM.getText().toString());
							params.put("day", editUserBrithD.getText().toString());
							// Optional text fields are sent as empty strings when blank, so every
							// key is always present.
							if (editUserId.getText().length() > 0) {
								params.put("identityNumber", editUserId.getText().toString());
							} else {
								params.put("identityNumber", "");
							}

							if (editUserAddr.getText().length() > 0) {
								params.put("address", editUserAddr.getText().toString());
							} else {
								params.put("address", "");
							}

							if (editRemark.getText().length() > 0) {
								params.put("remark", editRemark.getText().toString());
							} else {
								params.put("remark", "");
							}

							// Sent as a GET with the parameters in the query; the reply body is
							// decoded into a ResponseMessage and handled by
							// onSureSwitchUserReceive.
							HttpUtil.get("http://app.vendor.example/business/BusinessTransferOldCardV2?", params, new AsyncHttpResponseHandler() {
										@Override
											public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
												// Decodes the body with the platform default charset
												// before mapping the JSON.
												String str = new String(responseBody);
												Object object = JsonOperate.readValue(str, ResponseMessage.class);
												onSureSwitchUserReceive(object);
										}

											@Override
											public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) {
												// On failure the progress dialog is closed and a
												// generic request-failed toast is shown.
												dialogprogress.cancel();
												Landing_Activity.showToast(getApplicationContext(),R.string.request_failed_toast,Toast.LENGTH_SHORT);
										}
									});
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}

					} else if (imagepath == null) {
						// No picked picture and no stored URL, so the user is asked for a head
						// picture.
						Landing_Activity.showToast(ECard_Switch_Activity.this,
								R.string.headPic_nil_toast, Toast.LENGTH_LONG);

					}

				}
			}
		}

	}

	// 图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both picture sources end at request 100: the gallery crop returns there directly, and
		// the camera photo (101) is sent to the cropper, which returns 100 as well. Cancelled
		// results change nothing.
		if (resultCode != RESULT_CANCELED) {
			Uri uri = null;
			if (requestCode == 100) {
				// Reads the cropped square from sdcardTempFile; if decoding fails the preview
				// keeps its old image, but imagepath is still set.
				Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
				if (bmp != null) {
					bmp = Verify_ECard_QR_Activity.getRoundedCornerBitmap(bmp);
					imageUser.setImageBitmap(bmp);
				}
				// Setting imagepath is what lets the confirm check take the upload path.
				imagepath = sdcardTempFile.getAbsolutePath();

			} else if (requestCode == 101)

			{
				// The camera wrote to tempFile, so its URI is handed to the crop step rather than
				// read from the result intent.
				uri = Uri.fromFile(tempFile);
				startPhotoZoom(uri);
			}

			else if (requestCode == 102) {

				// Request 102 sets the path only when result data is present, then passes the data
				// to sentPicToNext.
				if (data != null) {
					imagepath = sdcardTempFile.getAbsolutePath();
				}

				sentPicToNext(data);

			}
		}
	}

	/**
	 * Upload callback with the hosted picture URL; it stores the URL and sends the transfer
	 * request with the same field set as the existing-member path in onClick.
	 */
	public void onReceivedUrl(String strUrl) // 获取图片url，提交转卡
	{
		// Storing the URL makes UserImageUrl non-empty, so a later confirm would take the
		// existing-member path and skip a second upload.
		UserImageUrl = strUrl;
		dialogprogress.show();
		try {
			// Same sex-code mapping as in onClick, read from editUserSex.
			if (editUserSex.getText().toString().equals("男")) {
				userSex = 1;
			} else if (editUserSex.getText().toString().equals("女")) {
				userSex = 0;
			}
			// 获取有效期和开卡日期
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Parse failures here jump to the catch below, which only prints and leaves the
			// progress dialog showing.
			Date endTime = sdf.parse(editDateDue.getText().toString());
			Date startTime = sdf.parse(editDateDo.getText().toString());
			Timestamp stampEnd = new Timestamp(endTime.getTime());
			Timestamp stampStart = new Timestamp(startTime.getTime());
		
			// The keys for salesperson, user name and identity number are spelled BusinessCode,
			// UserName and IdentityNumber here.
			RequestParams params = new RequestParams();
			params.put("BusinessCode", id);
			params.put("UserName", username);
			params.put("oldCardNo", editOldCardNo.getText().toString());
			params.put("cardTypeCode", cardTypeCode);
			params.put("surplusBalance", 0);
			params.put("surplusPoint", 0);
			// Empty times text sends 0; otherwise the typed text is sent as is.
			if(!editTimes.getText().toString().equals("")){
				params.put("surplusTimes",editTimes.getText().toString());
			}else {
				params.put("surplusTimes", 0);
			}
			params.put("discount", 0);
			params.put("validStartTime", stampStart);
			params.put("validEndTime", stampEnd);
			params.put("status", 1); // 正常状态
			params.put("mobile", editPhoneNum.getText().toString());
			params.put("name", editUserName.getText().toString());
			params.put("headPicURL", UserImageUrl);
			params.put("sex", userSex);
			params.put("month", editUserBrithM.getText().toString());
			params.put("day", editUserBrithD.getText().toString());
			if (editUserId.getText().length() > 0) {
				params.put("IdentityNumber", editUserId.getText().toString());
			} else {
				params.put("IdentityNumber", "");
			}

			if (editUserAddr.getText().length() > 0) {
				params.put("address", editUserAddr.getText().toString());
			} else {
				params.put("address", "");
			}

			if (editRemark.getText().length() > 0) {
				params.put("remark", editRemark.getText().toString());
			} else {
				params.put("remark", "");
			}

			// Sent as a GET to the same endpoint as the existing-member path; both outcomes close
			// the progress dialog.
			HttpUtil.get("http://app.vendor.example/business/BusinessTransferOldCardV2?",params, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,	Header[] headers, byte[] responseBody) {
									// The dialog is cancelled here as well as in
									// onSureSwitchUserReceive; cancelling an already closed dialog
									// has no effect.
									dialogprogress.cancel();
									String str = new String(responseBody);
									Object object = JsonOperate.readValue(str,ResponseMessage.class);
									onSureSwitchUserReceive(object);
								}

								@Override
								public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
									dialogprogress.cancel();
									Landing_Activity.showToast(getApplicationContext(),R.string.request_failed_toast,Toast.LENGTH_SHORT);
								}
							});
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	// 从手机号获取
	public void onInquireMobileCallback(Object object) { // 获取查询信息,显示生日等信息

		// Cast target of the inquiry reply; a reply of another type throws inside the try below
		// and is swallowed, leaving the form unchanged.
		BusinessGetMemberCompleteInfoAck userInfoAck;
		// The progress dialog shown in afterTextChanged is closed before any branch, including the
		// failure branch.
		dialogprogress.cancel();
		// A null reply is reported as a failed request, and the card-type list is not loaded.
		if (object == null) {
			Landing_Activity.showToast(ECard_Switch_Activity.this,
					R.string.request_failed_toast, Toast.LENGTH_SHORT);
		} else {

			try {

				userInfoAck = (BusinessGetMemberCompleteInfoAck) object;
				BusinessQueryMemberInfo memberInfo = userInfoAck.getMemberInfo();

				// Status 2 clears the auto-login flag, shows the server message, opens the landing
				// screen and finishes this one; execution continues into the checks below.
				if (userInfoAck.getStatus() == 2) { // 业务员会话过期或其他机器登录
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();

					Landing_Activity.showToast(ECard_Switch_Activity.this,
							userInfoAck.getMessage(), Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.setClass(ECard_Switch_Activity.this.getApplicationContext(),
							Landing_Activity.class);
					ECard_Switch_Activity.this.startActivity(intent);
					ECard_Switch_Activity.this.finish();
				}

				// Status 1 means the inquiry itself worked; a member record is present only if
				// memberInfo and its user info are both non-null.
				if (userInfoAck.getStatus() == 1) {
					if (memberInfo != null) {
						userInfo = memberInfo.getUserInfo();
					} else {
						userInfo = null;
					}

					// Known member: stored values fill the form and most fields are locked,
					// leaving the old card number and card type to enter.
					if (userInfo != null) { // 用户详细（固定）信息不能修改

						if (!userInfo.getName().equals("")) {
							editUserName.setText(userInfo.getName());
						}

						if (!userInfo.getIdentityNumber().equals("")) {
							editUserId.setText(userInfo.getIdentityNumber());
						}

						if (!userInfo.getAddress().equals("")) {
							editUserAddr.setText(userInfo.getAddress());
						}

						// Sex codes 0 and 1 select the matching spinner index; other codes leave
						// the current selection.
						if (userInfo.getSex() == 0) {
							spinnerSex.setSelection(0, true);
						}

						if (userInfo.getSex() == 1) {
							spinnerSex.setSelection(1, true);
						}

						// -1 means no stored month or day, so the field keeps its current text.
						if (userInfo.getBithMonth() != -1) {
							editUserBrithM.setText(Integer.toString(userInfo
									.getBithMonth()));
						}

						if (userInfo.getBithDay() != -1) {
							editUserBrithD.setText(Integer.toString(userInfo
									.getBithDay()));
						}

						// A non-negative uid blocks the upload-first path in onClick.
						if (userInfo.getUid() != -1) {
							uid = userInfo.getUid();
						}

						// 备注
						if (memberInfo.getRemark() != null) {
							editRemark.setText(memberInfo.getRemark());
						}
						// An empty stored URL is replaced by a placeholder string, so UserImageUrl
						// is non-empty in both cases and confirm takes the existing-member path.
						if (!userInfo.getHeadPicUrl().equals("")) {
							UserImageUrl = userInfo.getHeadPicUrl();
							imageLoader.DisplayImage(userInfo.getHeadPicUrl(),imageUser);
						} else {
							UserImageUrl = "http://sportpaiuser_default_imagehead";
						}
						// Identity fields become non-focusable, so the user cannot change the
						// stored record.
						editUserName.setFocusable(false);
						editUserId.setFocusable(false);
						editUserAddr.setFocusable(false);
						editUserBrithM.setFocusable(false);
						editUserBrithD.setFocusable(false);
						
						// Only the old card number and the card type stay editable for a known
						// member.
						editOldCardNo.setFocusableInTouchMode(true);
						editOldCardNo.setEnabled(true);
						spinnerSex.setEnabled(false);
						spinnerCard.setEnabled(true);
						imageUser.setEnabled(false);

					} else {// 查询信息为空
						// No record: the form is cleared and every field is unlocked to create a
						// new member, including the picture view.
						editUserName.setText("");
						editUserId.setText("");
						editUserAddr.setText("");						
						spinnerSex.setSelection(0, true);
						editUserBrithM.setText("");
						editUserBrithD.setText("");
						editDateDue.setText("");
						editTimes.setText("");
						editRemark.setText("");

						// These three resets set up the upload-first path: no picture yet, an
						// empty UserImageUrl and uid -1.
						imagepath = null;
						UserImageUrl = "";
						imageUser.setImageResource(R.drawable.photo);
						uid = -1;
						
						editOldCardNo.setFocusableInTouchMode(true);
						editUserName.setFocusableInTouchMode(true);
						editUserId.setFocusableInTouchMode(true);
						editUserAddr.setFocusableInTouchMode(true);
						editUserBrithM.setFocusableInTouchMode(true);
						editUserBrithD.setFocusableInTouchMode(true);
																
						editOldCardNo.setEnabled(true);						
						editUserName.setEnabled(true);
						editUserId.setEnabled(true);
						editUserAddr.setEnabled(true);
						editUserBrithM.setEnabled(true);
						editUserBrithD.setEnabled(true);
						spinnerSex.setEnabled(true);
						spinnerCard.setEnabled(true);
						imageUser.setEnabled(true);
					}
				}

				// Status 0 shows the server's message and changes no fields.
				if (userInfoAck.getStatus() == 0) {
					Landing_Activity.showToast(getApplicationContext(),
							userInfoAck.getMessage(), Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {

			}

			try {
				
			
				// The card-type list comes from a shared static holder rather than from this
				// reply, and is loaded after any handled status.
				List<SimpleBusinessCardTypeInfo> cardTypeList = BusinessCardType.businessCardTypeInfo.getTypeInfo();
				if(cardTypeList!=null){
					for (SimpleBusinessCardTypeInfo type : cardTypeList) {
						String typeCode = type.getCardTypeCode();
						String typeName = type.getCardTypeName();
						// Names become spinner entries and map keys; a later type with the same
						// name replaces the earlier code in the map.
						listCardType.add(typeName);
						cardTypeMap.put(typeName, typeCode);
					}
	
					// A new adapter is set each time, and the placeholder at index 0 is selected
					// and copied into editCardType.
					adapterCardType = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, listCardType);
					spinnerCard.setAdapter(adapterCardType);
					spinnerCard.setSelection(0, true);
					editCardType.setText(spinnerCard.getSelectedItem().toString());
				}
				

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

		}
	}

	/**
	 * Downloads the image at the first URL argument in the background and shows it rounded in the
	 * head picture view; a null result shows a toast asking for the phone number again.
	 */
	public class onPhoneObtainImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... url) {
			URL myImageUrl = null;
			Bitmap bitmap = null;

			try {
				// A malformed URL is only printed; myImageUrl then stays null and openConnection
				// below throws.
				myImageUrl = new URL(url[0]);
			} catch (MalformedURLException e) {

				e.printStackTrace();
			}

			try {
				HttpURLConnection conn = (HttpURLConnection) myImageUrl
						.openConnection();
				// A timeout of 0 means the connect waits without limit.
				conn.setConnectTimeout(0);
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				// decodeStream returns null for data it cannot decode, which leads to the toast in
				// onPostExecute.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// Runs on the UI thread, so the view can be updated directly.
			if (bitmap != null) {
				bitmap = Verify_ECard_QR_Activity 
						.getRoundedCornerBitmap(bitmap);
				imageUser.setImageBitmap(bitmap);
			} else {
                Toast.makeText(ECard_Switch_Activity.this, "获取头像失败,请重新输入手机号码重新获取头像", Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(bitmap);
		}

	}

	// 确认转卡 获取数据回调
	public void onSureSwitchUserReceive(Object object) {

		// Casts before the null check; a null reply casts without error and reaches the failure
		// toast below.
		ResponseMessage message = (ResponseMessage) object;
		// Closes the progress dialog for whichever submit path led here.
		dialogprogress.cancel();
		if (message == null) {
			Landing_Activity.showToast(ECard_Switch_Activity.this,
					R.string.request_failed_toast, Toast.LENGTH_SHORT);
		} else {

			// Status 2 ends the session: auto-login is cleared and the landing screen is opened;
			// the return stops any result dialog from being shown.
			if (message.getStatus() == 2) { // 业务员会话过期或其他机器登录
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();

				Landing_Activity.showToast(ECard_Switch_Activity.this,
						message.getMessage(), Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				intent.setClass(ECard_Switch_Activity.this.getApplicationContext(),
						Landing_Activity.class);
				ECard_Switch_Activity.this.startActivity(intent);
				ECard_Switch_Activity.this.finish();
				return;
			}

			// Status 1 shows the server message with a success icon, and its button closes this
			// screen; any other status shows the message with a failure icon and stays, so the
			// user can correct and resend.
			if (message.getStatus() == 1) {

				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_result_sure,
						(ViewGroup) findViewById(R.id.dialog_result_sure1));

				builder = new AlertDialog.Builder(ECard_Switch_Activity.this)
						.setView(layout);
				dialog = builder.show();

				Button ok = (Button) layout.findViewById(R.id.btnSure);
				ImageView image = (ImageView) layout
						.findViewById(R.id.imageStyle);
				TextView dialogText = (TextView) layout
						.findViewById(R.id.dialogText);

				dialogText.setText(message.getMessage());// 动态设置对话框信息
				image.setImageResource(R.drawable.found_popup_ic_succeed); // 成功提示图片

				// The listener uses the dialog field, which holds the dialog just shown.
				ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
			} else {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_result_sure,
						(ViewGroup) findViewById(R.id.dialog_result_sure1));

				builder = new AlertDialog.Builder(ECard_Switch_Activity.this)
						.setView(layout);
				dialog = builder.show();

				Button ok = (Button) layout.findViewById(R.id.btnSure);
				ImageView image = (ImageView) layout
						.findViewById(R.id.imageStyle);
				TextView dialogText = (TextView) layout
						.findViewById(R.id.dialogText);

				dialogText.setText(message.getMessage());// 动态设置对话框信息
				image.setImageResource(R.drawable.found_popup_ic_fail);

				// Failure dialog only dismisses, keeping the entered data.
				ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

			}

		}

	}

	/**
	 * 获取卡种详细信息
	 * 
	 * @param object
	 */
	public void getBusinessCardTypeCallback(Object object) {

		// Card-type reply from the task started in the card spinner listener.
		GetBusinessCardTypeInfoAck businessCardType = (GetBusinessCardTypeInfoAck) object;

		// A null reply is reported as a failed request and leaves editTimes unchanged.
		if (object == null) {
			Landing_Activity.showToast(ECard_Switch_Activity.this,
					R.string.request_failed_toast, Toast.LENGTH_SHORT);
		} else {
			// Status 2 ends the session in the same way as the other callbacks.
			if (businessCardType.getStatus() == 2) { // 业务员会话过期或其他机器登录
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Toast.makeText(ECard_Switch_Activity.this, businessCardType.getMessage(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ECard_Switch_Activity.this.getApplicationContext(),Landing_Activity.class);
				ECard_Switch_Activity.this.startActivity(intent);
				ECard_Switch_Activity.this.finish();
				return;
			}

			// A missing type record shows the server message and leaves editTimes as it was.
			typeInfo = businessCardType.getTypeInfo();

			if (typeInfo == null) { // 卡种信息获取失败
				Landing_Activity.showToast(ECard_Switch_Activity.this, businessCardType.getMessage(), Toast.LENGTH_SHORT);
			} else if (typeInfo.getEnableTimes() == 1) { // 可用次时设置次数可改
				editTimes.setFocusableInTouchMode(true);
				editTimes.setEnabled(true);
				editTimes.setText("0");
			} else {
				editTimes.setFocusableInTouchMode(false);
				editTimes.setEnabled(false);
			}
		}
	}

	// 点击空白处关闭输入法
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, hides the keyboard when the touch is outside the focused EditText;
		// the event is always passed on, so taps still reach their views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());

			}
		}
		// Calling super keeps normal touch delivery after the keyboard check.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// True only when the focused view is an EditText and the touch lies strictly outside its
		// bounds.
		boolean res;
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			// Window coordinates of the field's top-left corner; adding width and height gives the
			// box. A field at (100, 200) sized 300x50 spans x 100..400 and y 200..250, so a touch
			// at (50, 220) hides the keyboard. Points exactly on an edge count as outside because
			// of the strict comparisons.
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				res = false;
			} else {
				res = true;
			}
		} else {
			res = false;
		}

		return res;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {

		// A null token means no focused window, so nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

	// 裁剪图片
	private void startPhotoZoom(Uri uri) {
		// Sends the image to the system crop action with a 1:1 ratio at 312x312, writing to
		// sdcardTempFile under request 100, the same code as the gallery crop.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 312);
		intent.putExtra("outputY", 312);
		startActivityForResult(intent, 100);

	}

	// 将该图片从intent中分离出来，并设置到画面上
	private void sentPicToNext(Intent picdata) {

		// Declared outside the try so the finally block can close it.
		ByteArrayOutputStream baos = null;
		try {
			if (picdata != null) {
				Bundle bundle = picdata.getExtras();
				// The preview is read from sdcardTempFile and shown only when the result has
				// extras.
				Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
				if (bundle != null) {
					// The "data" extra is compressed to JPEG at quality 100; a missing extra
					// throws inside the inner try, where the exception is caught.
					Bitmap photo = bundle.getParcelable("data");
					if (bmp != null) {
						bmp = Verify_ECard_QR_Activity.getRoundedCornerBitmap(bmp);
						imageUser.setImageBitmap(bmp);
					}

					try {
						baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						baos.toByteArray();
					} catch (Exception e) {
						e.getStackTrace();
					}

				}
			}
		} finally {
			// Closing is attempted even when decoding or compressing failed.
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		// Builds a name from the current time, e.g. IMG_ followed by the date as yyyyMMdd, an
		// underscore, the time as HHmmss, and ".jpg".
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, not a pattern letter.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 创建HttpPost对象
	public class MyHttpPost extends AsyncTask<Object, Void, Object> {

		/**
		 * Posts the given TransferOldCardRequest as a UTF-8 JSON body to uriAPI in the background,
		 * and returns the decoded ResponseMessage or null.
		 */
		@Override
		protected Object doInBackground(Object... object) {
			HttpPost httpRequest = new HttpPost(uriAPI);
			Object result = null;

			// The first argument must be a TransferOldCardRequest; any other type throws
			// ClassCastException.
			TransferOldCardRequest request = (TransferOldCardRequest) object[0];
			String jsonStr = JsonOperate.toJSon(request);

			try {

				// A string entity with an explicit charset, so the body encoding does not depend
				// on the device default.
				StringEntity params = new StringEntity(jsonStr, "UTF-8");

				httpRequest.setEntity(params);

				HttpClient client = new DefaultHttpClient();
				HttpParams parms = client.getParams();
				// Connection timeout 6 seconds and read timeout 45 seconds.
				HttpConnectionParams.setConnectionTimeout(parms, 6000);
				HttpConnectionParams.setSoTimeout(parms, 45000);

				// 取得HttpResponse
				HttpResponse httpResponse = client.execute(httpRequest);

				// 若状态码为200表示访问成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出规范后数据
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());

					// Only an HTTP 200 reply is decoded; any other status or an I/O error leaves
					// result null.
					result = JsonOperate.readValue(strResult,
							ResponseMessage.class);

				}

			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			// A null result makes onPostExecute show the request-failed toast.
			return result;
		}

		// 显示处理结果
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the request and closes the progress dialog.
			dialogprogress.cancel();
			if (result != null) {
				ResponseMessage message = (ResponseMessage) result;
				if (message != null) {
					// Status 2 shows the message and opens the landing screen, without clearing
					// the auto-login flag.
					if (message.getStatus() == 2) // 业务员会话过期或其他机器登录
					{
						Toast.makeText(ECard_Switch_Activity.this,
								message.getMessage(), Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent();
						intent.setClass(ECard_Switch_Activity.this.getApplicationContext(),
								Landing_Activity.class);
						ECard_Switch_Activity.this.startActivity(intent);
						ECard_Switch_Activity.this.finish();
					}

					// Status 1 shows the success dialog, whose button closes this screen; other
					// statuses show the failure dialog, whose button only dismisses it.
					if (message.getStatus() == 1) {

						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(
								R.layout.dialog_result_sure,
								(ViewGroup) findViewById(R.id.dialog_result_sure1));

						builder = new AlertDialog.Builder(ECard_Switch_Activity.this)
								.setView(layout);
						dialogresive = builder.show();

						Button ok = (Button) layout.findViewById(R.id.btnSure);
						ImageView image = (ImageView) layout
								.findViewById(R.id.imageStyle);
						TextView dialogText = (TextView) layout
								.findViewById(R.id.dialogText);

						dialogText.setText(message.getMessage());// 动态设置对话框信息
						image.setImageResource(R.drawable.found_popup_ic_succeed); // 成功提示图片

						ok.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialogresive.dismiss();
								finish();
							}
						});
					} else {
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(
								R.layout.dialog_result_sure,
								(ViewGroup) findViewById(R.id.dialog_result_sure1));

						builder = new AlertDialog.Builder(ECard_Switch_Activity.this)
								.setView(layout);
						dialogresive = builder.show();

						Button ok = (Button) layout.findViewById(R.id.btnSure);
						ImageView image = (ImageView) layout
								.findViewById(R.id.imageStyle);
						TextView dialogText = (TextView) layout
								.findViewById(R.id.dialogText);

						dialogText.setText(message.getMessage());// 动态设置对话框信息
						image.setImageResource(R.drawable.found_popup_ic_fail);

						ok.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialogresive.dismiss();

							}
						});

					}
				}
			} else {
				Landing_Activity.showToast(ECard_Switch_Activity.this,
						R.string.request_failed_toast, Toast.LENGTH_SHORT);
			}
			// The key listener consumes every key, so the back key cannot close the result dialog;
			// only its button can.
			dialogresive.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}

			});

		}

	}

	/**
	 * The hardware back key opens the same confirm-to-leave dialog as the back button; other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The confirm button dismisses the dialog and finishes; the cancel button only dismisses.
		case KeyEvent.KEYCODE_BACK:

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_choose_yn,
					(ViewGroup) findViewById(R.id.dialog_choose_yn1));

			builder = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_hint)
					.setMessage(R.string.navi_leftBarItem_toast)
					.setView(layout);
			dialogback = builder.show();
			dialogback.setCanceledOnTouchOutside(true);// 在边界上点击时是否应该取消对话框

			Button ok, no;
			ok = (Button) layout.findViewById(R.id.btnSure);
			no = (Button) layout.findViewById(R.id.btnCancel);

			ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogback.dismiss();
					finish();
				}
			});
			no.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogback.dismiss();

				}
			});

			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returns false after showing the dialog, so the back key does not close the screen by
		// itself.
		return false;

	}
	
}
