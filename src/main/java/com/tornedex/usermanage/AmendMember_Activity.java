/*
 * Lets a staff user edit an existing member's profile, with an optional new head picture. On
 * creation it queries the member by the phone number passed in the launching Intent, and
 * getMemberDataCallback fills the form from the first record returned. Submitting checks the form
 * first. A newly picked picture goes through UploadTask, whose URL arrives in onReceivedUrl.
 * Otherwise the head picture URL already loaded is reused. Either way an HttpGetTask carries the
 * edit and reports to onSureAmendUserReceive. Each network callback is looked up by name through
 * reflection, so those public method names and signatures must stay as they are.
 */
package com.tornedex.usermanage;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.ecard.Verify_ECard_QR_Activity;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.UrlSmall;
import com.upyun.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network callbacks run on this instance, passed to the tasks together with the Method looked up
 * by name. A status of 2 in any reply turns off the stored "auto" flag and sends the user to
 * Landing_Activity.
 */
public class AmendMember_Activity extends Activity implements
		View.OnClickListener {

	private EditText editPhoneNum;
	private EditText editName;
	private EditText editUserId;
	private EditText editUserAddr;
	private EditText editUserBrithM;
	private EditText editUserBrithD;
	private EditText editUserSex;
	private EditText editRemark;
	private EditText editCardType;

	private ImageView imageUser;
	private Spinner spinnerSex;

	private Button buttonAm;
	private ProgressBar sureCreatBar;

	/**
	 * Local path of the cropped picture file, set in onActivityResult and handed to UploadTask on
	 * submit.
	 */
	private String imagepath = null;
	/**
	 * Head picture URL sent with the edit; filled from the queried member or from the upload
	 * result, and required on submit when no new picture is pending.
	 */
	private String UserImageUrl = null;

	/**
	 * 1 for "男", 0 for "女", derived from the sex field just before sending; any other text leaves
	 * the previous value, starting at -1.
	 */
	private int userSex = -1;

	// 用户uid
	private static int uid = -1;

	/* 摄像部分 */
	private AlertDialog dialogImage;
	private final static int PHOTO_REQUEST_CUT = 0x03;

	/**
	 * Camera output target; its name comes from getPhotoFileName when the instance is constructed,
	 * so it stays fixed for the activity's life.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());

	private int crop = 300;
	private AlertDialog.Builder builder;
	private AlertDialog dialogback;
	private AlertDialog dialogresive;

	/**
	 * Holds the "userinfo" preferences read in init and written again when the server answers with
	 * status 2.
	 */
	private SharedPreferences sp = null;
	private Intent intent = null;

	// 验证是否数字的正则表达式
	Pattern p = Pattern.compile("[0-9]*");

	// 电话号码
	Matcher phone = null;
	/**
	 * Built from the birthday fields on each submit, so matches() reflects the current text.
	 */
	Matcher birthdayM = null;
	Matcher birthdayD = null;

	// 图片上传upyun
	private Boolean upyun = false;

	// 会员数据
	private BusinessQueryMemberInfoAck businessQueryResult;
	/**
	 * First member record of the last query; its values seed the form.
	 */
	private UserBasicInfo memberBasicInfo;

	private String id;
	private String username;
	private String queryType;
	private String name;
	private String mobile;
	private String cardType;
	/**
	 * Page size and page index sent with the member query; only page 0 is requested.
	 */
	private int itemNum = 16;
	private int pageNum = 0;

	/**
	 * Resolved in init by name; if the lookup throws, it stays null and is still passed to the
	 * query task.
	 */
	private Method getAllMemberData = null;

	/**
	 * Loads the thumbnail form of the member's existing head picture into imageUser.
	 */
	private ImageLoader imageLoader = new ImageLoader();

	// 裁剪
	private File sdcardTempFile;

	/**
	 * Shared loading dialog shown before each network call and cancelled in the matching callback
	 * or on upload failure.
	 */
	private Dialog dialogprogress = null;
	private TextView textProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amendmember_activity);

		init();
		SetSpinner();

	}

	/**
	 * Wires the views and listeners and then starts the member query, so the form is already on
	 * screen when the result arrives.
	 */
	private void init() {

		editPhoneNum = (EditText) findViewById(R.id.editAmNum);
		editName = (EditText) findViewById(R.id.editAmName);
		editUserId = (EditText) findViewById(R.id.editAmId);
		editUserAddr = (EditText) findViewById(R.id.editAmAddr);
		editUserBrithM = (EditText) findViewById(R.id.editAmBrthM);
		editUserBrithD = (EditText) findViewById(R.id.editAmBrthD);
		editUserSex = (EditText) findViewById(R.id.editAmSex);
		editRemark = (EditText) findViewById(R.id.edit_remark);

		spinnerSex = (Spinner) findViewById(R.id.spinnerSex);
		imageUser = (ImageView) findViewById(R.id.imageAmUser);
		buttonAm = (Button) findViewById(R.id.buttonAm);

		// 加载框
		dialogprogress = new MyDialogProgress(AmendMember_Activity.this,
				R.style.MyDialog);
		// Not cancellable, so the user cannot interact while a request is running.
		dialogprogress.setCancelable(false);
		textProgress = (TextView) dialogprogress.findViewById(R.id.text_hint);

		// The on-screen back button shows the same leave-confirmation dialog as the hardware back
		// key in onKeyDown.
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_choose_yn,
						(ViewGroup) findViewById(R.id.dialog_choose_yn1));
				builder = new AlertDialog.Builder(AmendMember_Activity.this)
						.setTitle(R.string.dialog_hint)
						.setMessage(R.string.navi_leftBarItem_toast)
						.setView(layout);
				dialogback = builder.show();
				dialogback.setCanceledOnTouchOutside(true);
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				Button no = (Button) layout.findViewById(R.id.btnCancel);

				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogback.dismiss();
						finish();
					}
				});
				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogback.dismiss();
					}
				});

			}
		});

		intent = this.getIntent();
		// The phone number from the launching Intent both fills the field and drives the query
		// made below.
		editPhoneNum.setText(intent.getStringExtra("phoneNum"));

		// Gallery crop and camera crop both write here, so request 100 always reads its result
		// from this file.
		sdcardTempFile = new File("/mnt/sdcard/", "tmp_pic_"
				+ getPhotoFileName());

		imageUser.setOnClickListener(this);
		buttonAm.setOnClickListener(this);

		// 得到userName
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// ID and UserName are sent with every request; if absent they are null.
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);

		// The phone field is hidden unless the stored type is 0 or 1, but its text is still
		// queried, validated and sent.
		if (sp.getInt("type", -1) != 0 && sp.getInt("type", -1) != 1) {
			editPhoneNum.setVisibility(View.GONE);
		}

		// spinner监听
		spinnerSex
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						// Copies the chosen label into the sex text field, which is what submit
						// reads and maps to userSex.
						editUserSex.setText(spinnerSex.getSelectedItem()
								.toString());

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// 获取会员资料
		try {
			// The method name must match getMemberDataCallback exactly; a failed lookup is
			// swallowed silently.
			getAllMemberData = AmendMember_Activity.class.getMethod(
					"getMemberDataCallback", Object.class);
		} catch (Exception e) {
		}

		// The query runs at once with the phone number from the Intent.
		getMobileListViewData(editPhoneNum.getText().toString());

		// Runs on both gaining and losing focus; a non-empty ID that fails
		// QueryAllMember_Activity.isIdcard shows a toast but does not block submit.
		editUserId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Skipped while the phone field holds focus.
				if (!editPhoneNum.hasFocus()) {
					if (editUserId.getText().toString().length() > 0
							&& !QueryAllMember_Activity.isIdcard(editUserId
									.getText().toString()))
						Landing_Activity.showToast(AmendMember_Activity.this,
								R.string.idCardNum_error_toast,
								Toast.LENGTH_SHORT);

				}
			}
		});
	}

	// spinner设置
	private ArrayAdapter<String> adapterSex;

	/**
	 * Position 0 is "女" and position 1 is "男", the same labels that submit maps to 0 and 1.
	 */
	private static final String[] Sex = { "女", "男" };

	// 下拉菜单设置
	private void SetSpinner() {
		// 将可选内容与ArrayAdapter连接起来
		adapterSex = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, Sex);

		// 将adapter添加到spinner中
		spinnerSex.setAdapter(adapterSex);
		// Starts the spinner on "女"; a sex loaded from the query is written to the text field, not
		// to the spinner.
		spinnerSex.setSelection(0, true);
	}

	/**
	 * Dispatches the two registered clicks: the picture view opens the source chooser and the
	 * submit button validates and sends.
	 */
	@Override
	public void onClick(View v) {
		if (v == imageUser) {

			// Built on the first tap and reused after that; the tap only shows it when it is not
			// already visible.
			if (dialogImage == null) {
				dialogImage = new AlertDialog.Builder(this).setItems(
						new String[] { "拍照", "选择本地图片" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Item 0 takes a photo into tempFile (request 101); item 1 picks
								// and crops from the gallery straight into sdcardTempFile (request
								// 100).
								if (which == 0) {

									Intent cameraintent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);

									cameraintent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(tempFile));

									startActivityForResult(cameraintent, 101);
								} else {
									// 裁剪图片
									Intent intent = new Intent(
											Intent.ACTION_PICK);
									// The crop extras here match startPhotoZoom: a 1:1 frame at
									// 312 by 312 pixels, so both sources reach request 100 in the
									// same form.
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");

									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(sdcardTempFile));
									intent.putExtra("crop", "true"); // 设置了这个才会出现裁剪的框
									intent.putExtra("aspectX", 1); // 这两项为裁剪框的比例
									intent.putExtra("aspectY", 1);// x:y=1:1
									intent.putExtra("outputX", 312); // 输出图片的宽高
									intent.putExtra("outputY", 312);
									startActivityForResult(intent, 100);
								}

							}
						}).create();
			}

			if (!dialogImage.isShowing()) {
				dialogImage.show();
			}
		} else if (v == buttonAm) {

			// The phone matcher is built but not read; the phone is checked through
			// QueryAllMember_Activity.isMobileNO.
			phone = p.matcher(editPhoneNum.getText().toString());

			birthdayM = p.matcher(editUserBrithM.getText().toString());
			birthdayD = p.matcher(editUserBrithD.getText().toString());

			// The || chain stops at the first true test, so parseInt is reached only after both
			// birthday fields proved non-empty and all digits. Month must be 1–12 and day 1–31;
			// for example month "13" passes the digit test and fails at > 12.
			if ((!QueryAllMember_Activity.isMobileNO(editPhoneNum.getText()
					.toString()))
					|| (editUserSex.getText().toString().equals(""))
					|| (editName.getText().toString().equals(""))
					|| (editUserBrithM.getText().toString().equals(""))
					|| (editUserBrithD.getText().toString().equals(""))
					|| (!birthdayM.matches())
					|| (!birthdayD.matches())
					|| Integer.parseInt(editUserBrithM.getText().toString()) < 1
					|| Integer.parseInt(editUserBrithD.getText().toString()) < 1
					|| Integer.parseInt(editUserBrithM.getText().toString()) > 12
					|| Integer.parseInt(editUserBrithD.getText().toString()) > 31) {

				// Only the first failing rule in this order gets a toast: phone, then sex, then
				// name, then birthday.
				if (!QueryAllMember_Activity.isMobileNO(editPhoneNum.getText()
						.toString())) {
					Landing_Activity.showToast(AmendMember_Activity.this,
							R.string.phoneNum_nilOrError_toast,
							Toast.LENGTH_SHORT);
				} else if (editUserSex.getText().toString().equals("")) {
					Landing_Activity.showToast(AmendMember_Activity.this,
							R.string.sex_nil_toast, Toast.LENGTH_SHORT);
				}

				else if (editName.getText().toString().equals("")) {
					Landing_Activity.showToast(AmendMember_Activity.this,
							R.string.name_nil_toast,
							Toast.LENGTH_SHORT);
				}

				else if (editUserBrithM.getText().toString().equals("")
						|| editUserBrithD.getText().toString().equals("")
						|| (!birthdayM.matches())
						|| (!birthdayD.matches())
						|| Integer.parseInt(editUserBrithM.getText().toString()) > 12
						|| Integer.parseInt(editUserBrithD.getText().toString()) > 31
						|| Integer.parseInt(editUserBrithM.getText().toString()) < 1
						|| Integer.parseInt(editUserBrithD.getText().toString()) < 1
						|| Integer.parseInt(editUserBrithM.getText().toString()) < 1
						|| Integer.parseInt(editUserBrithD.getText().toString()) < 1) {
					Landing_Activity.showToast(AmendMember_Activity.this,
							R.string.birthDay_nilOrError_toast,
							Toast.LENGTH_SHORT);
				}

			} else {

				// 若有上传图片，先上传upyun
				if (upyun&&imagepath!=null&&imagepath.length()>0) {
					// New picture path: upload first; onReceivedUrl, found by reflection, sends
					// the edit once the URL comes back. When a new picture is flagged but
					// imagepath is null or empty, neither this branch nor the next runs and
					// nothing is sent.
					dialogprogress.show();

					try {
						Method urlcallback = AmendMember_Activity.class
								.getMethod("onReceivedUrl", String.class);
						UploadTask uploadTask = new UploadTask(this, imagepath,
								urlcallback);
						uploadTask.execute();
					} catch (Exception e) {
					}
				} else if (!upyun) {

					// No new picture: the URL loaded from the query is reused; without one the
					// user is asked to take or choose a picture.
					if (UserImageUrl != null&&UserImageUrl.length()>0) {

						// 提交修改
						dialogprogress.show();
						try {
							
							// Maps the displayed label to the numeric code the request carries.
							if (editUserSex.getText().toString().equals("男")) {
								userSex = 1;
							} else if (editUserSex.getText().toString()
									.equals("女")) {
								userSex = 0;
							}
							
							// The edit request reports to onSureAmendUserReceive, which also
							// cancels the progress dialog.
							Method sureCreatCallback = AmendMember_Activity.class
									.getMethod("onSureAmendUserReceive",
											Object.class);
							// 修改用户
							HttpGetTask creatUserSure = new HttpGetTask(id,
									username, editPhoneNum.getText().toString(),
									UserImageUrl, editName.getText().toString(),
									userSex, uid, editUserBrithM.getText()
											.toString(), editUserBrithD.getText().toString(),
									editUserAddr.getText().toString(),
									editUserId.getText().toString(),
									editRemark.getText().toString(),
									sureCreatCallback, this);
							creatUserSure.execute();
						} catch (Exception e) {
						}
					} else {
						Landing_Activity.showToast(getApplicationContext(), "请拍照或选择图片上传", Toast.LENGTH_SHORT);
					}
				}
			}

		}
	}

	// 根据图片url从网络获取图片
	public class onPhoneObtainImage extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Downloads and decodes the bitmap at url[0]; an IOException is printed and leaves the
		 * result null.
		 */
		@Override
		protected Bitmap doInBackground(String... url) {
			URL myImageUrl = null;
			Bitmap bitmap = null;
			try {
				myImageUrl = new URL(url[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myImageUrl
						.openConnection();
				// A timeout of zero means the connect waits without limit.
				conn.setConnectTimeout(0);
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);

				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A failed download leaves the current picture in place.
			if (bitmap != null) {
				imageUser.setImageBitmap(bitmap);
			}
			super.onPostExecute(bitmap);
		}
	}

	/**
	 * Only non-cancelled results are handled, so backing out of the camera, gallery or crop
	 * changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			// Final step of both picture paths: decode the cropped file, round its corners for
			// display and mark it for upload.
			if (requestCode == 100) {

				// A decode that yields null leaves upyun unchanged, so submit does not take the
				// upload path, though imagepath is still updated below.
				Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile
						.getAbsolutePath());
				if (bmp != null) {
					bmp = Verify_ECard_QR_Activity
							.getRoundedCornerBitmap(bmp);
					imageUser.setImageBitmap(bmp);
					upyun = true;
				}

				imagepath = sdcardTempFile.getAbsolutePath();

			}

			// 拍照步骤2：裁剪
			else if (requestCode == 101) {
				// After the camera writes tempFile, that file goes to the crop activity, whose
				// result comes back as request 100.
				startPhotoZoom(Uri.fromFile(tempFile));
			}

			// 拍照步骤3：获取裁剪后的图片
			else if (requestCode == 102) {
				// Request 102 records the crop file path only when result data came back.
				if (data != null) {
					imagepath = sdcardTempFile.getAbsolutePath();
				}
				sentPicToNext(data);
			}
		}
	}

	/**
	 * Asks the system crop action to cut the given image to a 1:1 square of 312 by 312 pixels into
	 * sdcardTempFile.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 312);
		intent.putExtra("outputY", 312);
		startActivityForResult(intent, 100);
	}

	/**
	 * Shows the cropped file with rounded corners and compresses the Bundle's "data" bitmap to
	 * JPEG bytes, which are only printed; any exception in that step is caught and dropped.
	 */
	private void sentPicToNext(Intent picdata) {

		if (picdata != null) {
			Bundle bundle = picdata.getExtras();
			Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile
					.getAbsolutePath());
			if (bundle != null) {
				Bitmap photo = bundle.getParcelable("data");

				if (bmp != null) {
					bmp = Verify_ECard_QR_Activity
							.getRoundedCornerBitmap(bmp);
					imageUser.setImageBitmap(bmp);

				}

				ByteArrayOutputStream baos = null;
				try {
					baos = new ByteArrayOutputStream();

					// Quality 100 asks for the least JPEG compression.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] photodata = baos.toByteArray();
					System.out.println(photodata.toString());

				} catch (Exception e) {
					e.getStackTrace();
				} finally {
					if (baos != null) {
						try {
							baos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so the name reads IMG_, then year, month and day, an
		// underscore, then hours, minutes and seconds, plus ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 接收又拍云返回图片url，上传到服务器
	public void onReceivedUrl(String strUrl) {
		// Called by UploadTask with the uploaded picture's URL; a null URL ends the flow with a
		// failure toast.
		UserImageUrl = strUrl;
		System.out.println(UserImageUrl);

		if (editUserSex.getText().toString().equals("男")) {
			userSex = 1;
		} else if (editUserSex.getText().toString().equals("女")) {
			userSex = 0;
		}
		
		// 提交修改
		if (UserImageUrl != null) {
			// Sends the same edit request as the no-new-picture branch of onClick, now with the
			// fresh URL.
			try {
				Method sureCreatCallback = AmendMember_Activity.class
						.getMethod("onSureAmendUserReceive", Object.class);
				
				
				// 修改用户
				HttpGetTask creatUserSure = new HttpGetTask(id, username,
						editPhoneNum.getText().toString(), UserImageUrl,
						editName.getText().toString(), userSex, uid, editUserBrithM
								.getText().toString(), editUserBrithD.getText().toString(),
						editUserAddr.getText().toString(), editUserId.getText()
								.toString(), editRemark.getText().toString(), sureCreatCallback, this);
				creatUserSure.execute();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else {
			// On this failure path the progress dialog is cancelled here, because no edit request
			// follows.
			dialogprogress.cancel();
			Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
		}

	}

	// 获取会员资料
	public void getMobileListViewData(String _mobile) {

		// Cancelled in getMemberDataCallback whatever the outcome.
		dialogprogress.show();

		// Query by mobile only, first page of itemNum records, with name and card type left empty.
		pageNum = 0;
		queryType = "mobile";
		name = "";
		mobile = _mobile;
		cardType = "";

		// The result reaches getMemberDataCallback through the Method resolved in init.
		HttpGetTask getAllMemberDataTask = new HttpGetTask(id, username,
				queryType, name, mobile, cardType, itemNum, pageNum,
				getAllMemberData, this);
		getAllMemberDataTask.execute();

	}

	/**
	 * A null result counts as a failed request and closes the screen. Otherwise the fields are
	 * filled from the first record, and a non-null reply with no list shows a failure dialog whose
	 * OK closes the screen.
	 */
	public void getMemberDataCallback(Object object) {
		businessQueryResult = null;
		businessQueryResult = (BusinessQueryMemberInfoAck) object;

		if (businessQueryResult != null) {

			// 当status为2时，用户重新登陆
			if (businessQueryResult.getStatus() == 2) {
				// The "auto" flag is cleared before the jump to Landing_Activity; this method then
				// goes on to read the list.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Toast.makeText(this, businessQueryResult.getMessage(),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				finish();
			}

			if (businessQueryResult.getMemberInfoList() != null) {

				List<BusinessQueryMemberInfo> memberInfo = businessQueryResult
						.getMemberInfoList();
				// Only the first record is used, even though up to itemNum can come back.
				memberBasicInfo = memberInfo.get(0).getUserInfo();

				// 赋值
				if (memberBasicInfo.getName() != null) {
					editName.setText(memberBasicInfo.getName());
				}
				// Sex codes other than 0 or 1 leave the field as it was.
				if (memberBasicInfo.getSex() == 0) {
					editUserSex.setText("女");
				} else if (memberBasicInfo.getSex() == 1) {
					editUserSex.setText("男");
				}
				if (memberBasicInfo.getMobile() != null)
					editPhoneNum.setText(memberBasicInfo.getMobile());
				// uid is a static field, shared by all instances of this activity; -1 marks a
				// missing id and keeps the previous value, and the edit request sends whatever uid
				// holds.
				if (memberBasicInfo.getUid() != -1)
					uid = memberBasicInfo.getUid();
				if (memberBasicInfo.getIdentityNumber() != null)
					editUserId.setText(memberBasicInfo.getIdentityNumber());
				// Birthday fields are filled only when both month and day are positive, so a
				// partial date leaves both empty.
				if (memberBasicInfo.getBithMonth() > 0
						&& memberBasicInfo.getBithDay() > 0) {

					editUserBrithM.setText(String.valueOf(memberBasicInfo
							.getBithMonth()));
					editUserBrithD.setText(String.valueOf(memberBasicInfo
							.getBithDay()));
				}
				if (memberBasicInfo.getAddress() != null)
					editUserAddr.setText(memberBasicInfo.getAddress());

				if (memberInfo.get(0).getRemark() != null)
					editRemark.setText(memberInfo.get(0).getRemark());

				if (memberBasicInfo.getHeadPicUrl() != null
						&& !memberBasicInfo.getHeadPicUrl().equals("")) {

					// Keeping the URL lets submit go ahead without a new picture.
					UserImageUrl = memberBasicInfo.getHeadPicUrl();

					imageLoader.DisplayImage(
							UrlSmall.thumbnail(memberBasicInfo.getHeadPicUrl()),
							imageUser);
				}

				// 未返回会员列表
			} else if (businessQueryResult.getMemberInfoList() == null) {
				// Non-null reply without a member list.
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_result_sure,
						(ViewGroup) findViewById(R.id.dialog_result_sure1));
				builder = new AlertDialog.Builder(this).setView(layout);

				dialogresive = builder.show();
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				ImageView image = (ImageView) layout
						.findViewById(R.id.imageStyle);
				TextView dialogText = (TextView) layout
						.findViewById(R.id.dialogText);
				dialogText.setText(R.string.member_nilreturn_toast);
				image.setImageResource(R.drawable.found_popup_ic_fail);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogresive.dismiss();
						finish();
					}
				});
			}

		} else {

			// Null result: the screen closes and a failure toast is shown.
			finish();
			Landing_Activity.showToast(AmendMember_Activity.this,
					R.string.request_failed_toast, Toast.LENGTH_LONG);
		}
		// Runs on every branch, including after finish().
		dialogprogress.cancel();
	}

	/**
	 * Handles the edit reply: null shows a failure toast, status 1 shows a success dialog whose OK
	 * closes the screen, and any other status shows a failure dialog whose OK only dismisses it so
	 * the form stays editable.
	 */
	public void onSureAmendUserReceive(Object object) {

		ResponseMessage message = (ResponseMessage) object;
		dialogprogress.cancel();

		// The progress dialog is already cancelled above, so every branch here leaves it closed.
		if (message == null) {
			Landing_Activity.showToast(this,
					R.string.request_failed_toast, Toast.LENGTH_SHORT);
		} else {

			// 当status为2时，用户重新登陆
			if (message.getStatus() == 2) {
				// Same re-login handling as getMemberDataCallback; the status-1 test below still
				// runs.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Landing_Activity.showToast(this,
						message.getMessage(), Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				finish();
			}

			// status为1时显示成功，否则显示失败
			if (message.getStatus() == 1) {
				// The server's own message is shown in the dialog text.
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_result_sure,
						(ViewGroup) findViewById(R.id.dialog_result_sure1));
				builder = new AlertDialog.Builder(this).setView(layout);

				dialogresive = builder.show();
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				ImageView image = (ImageView) layout
						.findViewById(R.id.imageStyle);
				TextView dialogText = (TextView) layout
						.findViewById(R.id.dialogText);
				dialogText.setText(message.getMessage());
				image.setImageResource(R.drawable.found_popup_ic_succeed);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogresive.dismiss();
						finish();
					}
				});
			} else {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_result_sure,
						(ViewGroup) findViewById(R.id.dialog_result_sure1));
				builder = new AlertDialog.Builder(this).setView(layout);

				dialogresive = builder.show();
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
						// Unlike the success dialog, this one keeps the activity open for another
						// try.
						dialogresive.dismiss();
					}
				});

			}

			// Returning true consumes every key, back included, so the result dialog closes only
			// through its OK button.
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
	 * On each touch-down, hides the keyboard when the focused EditText was not the thing touched;
	 * the event is always passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			// getCurrentFocus can return null, which isShouldHideInput treats as nothing to hide.
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True only when a focused EditText exists and the touch lies outside its bounds.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// Window coordinates of the view's top-left corner, compared with the touch position.
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// Strict comparisons: a view at (100, 200) sized 300 by 50 covers x 101–399 and y
			// 201–249, so a touch at (50, 220) hides the keyboard and one exactly on an edge also
			// counts as outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * A null token, when no window is attached, skips the call.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Back opens the leave-confirmation dialog instead of leaving; every other key goes to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_choose_yn,
					(ViewGroup) findViewById(R.id.dialog_choose_yn1));
			builder = new AlertDialog.Builder(this).setTitle(R.string.dialog_hint)
					.setMessage(R.string.navi_leftBarItem_toast).setView(layout);
			dialogback = builder.show();
			dialogback.setCanceledOnTouchOutside(true);
			Button ok = (Button) layout.findViewById(R.id.btnSure);
			Button no = (Button) layout.findViewById(R.id.btnCancel);

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogback.dismiss();
					finish();
				}
			});
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialogback.dismiss();
				}
			});

			// Back is not passed to super.onKeyDown; the dialog's OK button is what calls
			// finish().
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}

		// Reached only after the back-key branch.
		return false;
	}
}
