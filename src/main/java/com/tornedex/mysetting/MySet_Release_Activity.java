/*
 * Publishes a new activity from a form whose dates live only as yyyy-MM-dd text in two TextViews,
 * set by pickDate and parsed back by day when the request is built. The cover comes from the
 * gallery with crop extras that ask for output into sdcardTempFile. onActivityResult decodes that
 * file and, on success, sets imagepath. Publishing passes imagepath to UploadTask. The reflective
 * callback onReceivedUrl turns the form and the cover URL into the request. showResult then shows
 * a dialog that only its own button can close, and only that button ends the screen after a
 * success.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MyDialogProgress;
import com.upyun.UploadTask;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * 发布活动：填写名称、地点、起止日期、人数上限、介绍并选择封面，封面上传后提交新活动。
 * 与修改活动（MySet_Amend_Activity_Activity）是同一张表单，但修改页面只能改一个已有的活动。
 */
public class MySet_Release_Activity extends Activity implements OnClickListener {
	private EditText editActivityName;//名称
	private EditText editActivityAddr;//地址
	private EditText editActivityDetails;//介绍
	/**
	 * onReceivedUrl sends an empty field as 0.
	 */
	private EditText editActivityMaxPeople;//最大参加人数，空为不限
	private ImageView imageActivityCover;//封面
	private TextView textStartDate;//开始时间
	private TextView textEndDate;//结束时间
	private Button btnRelease;//发布
	private Button btnStartDate;
	private Button btnEndDate;

	private SharedPreferences sp = null;
	/**
	 * Not cancelable, so the back key cannot dismiss it; it is cancelled on every path out of the
	 * upload and the publish request.
	 */
	private Dialog dialogprogress = null;
	private AlertDialog dialogReturn;
	private String imagepath = null;//封面图片的本地路径
	/**
	 * Created once per screen, so every new pick writes into the same file and replaces the
	 * previous cover.
	 */
	private File sdcardTempFile;//图库返回的临时文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting_release_activity);
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editActivityName = (EditText) findViewById(R.id.edit_activity_name);
		editActivityAddr = (EditText) findViewById(R.id.edit_activity_addr);
		editActivityDetails = (EditText) findViewById(R.id.edit_activity_details);
		editActivityMaxPeople = (EditText) findViewById(R.id.edit_max_people);
		imageActivityCover = (ImageView) findViewById(R.id.image_activity_cover);
		textStartDate = (TextView) findViewById(R.id.text_startDate);
		textEndDate = (TextView) findViewById(R.id.text_endDate);
		btnRelease = (Button) findViewById(R.id.btn_release);
		btnStartDate = (Button) findViewById(R.id.btn_startDate);
		btnEndDate = (Button) findViewById(R.id.btn_endDate);
		// 'IMG' is quoted as a literal in the pattern, and the rest is a timestamp to the second.
		sdcardTempFile = new File(Environment.getExternalStorageDirectory(),
				"orl" + new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		dialogprogress.setCancelable(false);
		imageActivityCover.setOnClickListener(this);
		btnStartDate.setOnClickListener(this);
		btnEndDate.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The guard covers every button on this screen, including the date buttons and the cover,
		// so any two accepted taps are at least its interval apart.
		if (ButtonBanContinuous.isFastDoubleClick()) {//双击屏蔽
			return;
		}
		if (v == btnStartDate) {
			pickDate(textStartDate);
		}
		if (v == btnEndDate) {
			pickDate(textEndDate);
		}
		// The picker app decides whether it honors the crop extras. They ask for a 1:1 crop at
		// 312×312 written to sdcardTempFile. Request code 100 must match the check in
		// onActivityResult.
		if (v == imageActivityCover) {//选择本地图片并裁剪
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 312);
			intent.putExtra("outputY", 312);
			startActivityForResult(intent, 100);
		}
		if (v == btnRelease) {
			// Checks run in the order name, both dates, address, description, cover, and only the
			// first failure is shown. The participant cap is not checked here.
			if (text(editActivityName).equals("")) {
				Landing_Activity.showToast(this, R.string.activity_name_null, Toast.LENGTH_SHORT);
			} else if (text(textStartDate).equals("") || text(textEndDate).equals("")) {
				Landing_Activity.showToast(this, R.string.activity_time_null, Toast.LENGTH_SHORT);
			} else if (text(editActivityAddr).equals("")) {
				Landing_Activity.showToast(this, R.string.activity_addr_null, Toast.LENGTH_SHORT);
			} else if (text(editActivityDetails).equals("")) {
				Landing_Activity.showToast(this, R.string.activity_details_null, Toast.LENGTH_SHORT);
			} else if (imagepath == null) {
				Landing_Activity.showToast(this, R.string.activity_cover_null, Toast.LENGTH_SHORT);
			} else {//先上传封面，回调 onReceivedUrl 再提交活动
				dialogprogress.show();
				try {
					new UploadTask(this, imagepath, MySet_Release_Activity.class.getMethod("onReceivedUrl", String.class)).execute();
				} catch (Exception e) {
					dialogprogress.cancel();
				}
			}
		}
	}

	/**
	 * Trimmed, so whitespace-only input counts as empty in the checks.
	 */
	private static String text(TextView view) {
		return view.getText().toString().trim();
	}

	/** 选择日期，写成 yyyy-MM-dd */
	private void pickDate(final TextView target) {
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				target.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancel or a different request code is ignored. Any other result decodes the temp
		// file.
		if (resultCode == RESULT_CANCELED || requestCode != 100) {
			return;
		}
		Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
		// If the file cannot be decoded, for example because nothing was written, imagepath keeps
		// its previous value.
		if (bmp != null) {
			imageActivityCover.setImageBitmap(bmp);
			imagepath = sdcardTempFile.getAbsolutePath();
		}
	}

	/**
	 * Parses the text as midnight in the default time zone. Text that does not match throws, and
	 * onReceivedUrl catches the exception.
	 */
	private static Timestamp day(String text) throws Exception {
		return new Timestamp(new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime());
	}

	//封面上传完成后的回调，提交新活动
	public void onReceivedUrl(String activityPicUrl) {
		// An empty URL means the upload failed.
		if (activityPicUrl.length() == 0) {
			dialogprogress.cancel();
			Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
			return;
		}
		RequestParams params = new RequestParams();
		try {
			// Both dates are parsed before anything else is added. If either parse fails, the
			// progress dialog is cancelled and the missing-time toast is shown.
			params.put("startTime", day(text(textStartDate)));
			params.put("endTime", day(text(textEndDate)));
		} catch (Exception e) {
			dialogprogress.cancel();
			Landing_Activity.showToast(this, R.string.activity_time_null, Toast.LENGTH_SHORT);
			return;
		}
		String max = text(editActivityMaxPeople);
		// The stored ID string is sent as an Integer.
		params.put("businessCode", Integer.valueOf(sp.getString("ID", null)));
		params.put("userName", sp.getString("UserName", null));
		params.put("activityName", text(editActivityName));
		params.put("activityAddress", text(editActivityAddr));
		params.put("activityContent", text(editActivityDetails));
		params.put("activityPicUrl", activityPicUrl);
		// An empty cap is sent as 0.
		params.put("joinUserNumLimit", max.equals("") ? 0 : Integer.valueOf(max));
		HttpUtil.get("http://app.service.example/business/BusinessPublishActivity?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialogprogress.cancel();
				ResponseMessage message = JsonOperate.readValue(new String(responseBody), ResponseMessage.class);
				if (message == null) {
					Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
				} else if (message.getStatus() == 2) {//重新登录
					// Same steps as relogin in MySet_Group_Activity: turn off auto login, show the
					// message, open the login screen and finish.
					sp.edit().putBoolean("auto", false).commit();
					Landing_Activity.showToast(getApplicationContext(), message.getMessage(), Toast.LENGTH_SHORT);
					startActivity(new Intent(getApplicationContext(), Landing_Activity.class));
					finish();
				} else {
					// Any status other than 2 opens the result dialog. Only status 1 counts as
					// published.
					showResult(message.getMessage(), message.getStatus() == 1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialogprogress.cancel();
				Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
			}
		});
	}

	/** 结果对话框：发布成功时点确定返回列表，失败时留在本页修改 */
	private void showResult(String text, final boolean released) {
		View layout = getLayoutInflater().inflate(R.layout.dialog_result_sure, (ViewGroup) findViewById(R.id.dialog_result_sure1));
		// The dialog is shown first and filled in afterwards; this works because the views inside
		// layout are changed directly.
		dialogReturn = new AlertDialog.Builder(this).setView(layout).show();
		((TextView) layout.findViewById(R.id.dialogText)).setText(text);
		((ImageView) layout.findViewById(R.id.imageStyle)).setImageResource(
				released ? R.drawable.found_popup_ic_succeed : R.drawable.found_popup_ic_fail);
		layout.findViewById(R.id.btnSure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogReturn.dismiss();
				// After a failure the dialog only closes, and the form stays filled in for another
				// try.
				if (released) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		dialogReturn.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key, back included, so only btnSure closes the
				// dialog.
				return true;
			}
		});
	}
}
