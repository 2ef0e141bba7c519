/*
 * Builds a new group from a name, a member cap, a cover picture and an owner who must already be a
 * member, in two asynchronous stages. Typing a mobile number starts a member lookup.
 * onInquireMobileCallback puts the result into grouper and the owner panel, and any further edit
 * clears it again. The release button checks every input against that state, then hands imagepath
 * to UploadTask. UploadTask calls back into onReceivedUrl, which sends the create request with the
 * returned URL. The picture chooser dialog delivers its pick through onActivityResult, which is
 * the only place imagepath is set.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.BusinessGetMemberCompleteInfoAck;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.usermanage.QueryAllMember_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.PictureChooser;
import com.tornedex.util.UrlSmall;
import com.upyun.UploadTask;

import java.io.File;

import org.apache.http.Header;

/**
 * 新建群组：群名称、人数上限、群头像，群主是按手机号查到的本店会员。
 * 群头像先经 UploadTask 上传，再把群组发给后台；成功时以结果码 2 返回，群组列表据此刷新。
 */
public class MySet_Group_Activity extends Activity implements View.OnClickListener {
		private EditText editGroupName, editGrouperMobile, editMaxPeople;
	private ImageView imageGroupIcon, imageGrouperHead;
	private TextView textGrouperName, textGrouperMobile, textGrouperSex;
	private Button btnRelease;
	/**
	 * The "userinfo" preferences: read for id and username in onCreate, and edited by relogin.
	 */
	private SharedPreferences sp = null;
	/**
	 * Stored login values sent with the member lookup and the create request; they are read once
	 * in onCreate and are null if never stored.
	 */
	private String id, username;
	/** 选好的群头像（本地文件），未选时为 null */
	private String imagepath = null;
	/** 按手机号查到的群主，手机号改动后清空 */
	private UserBasicInfo grouper = null;
	/**
	 * Shown from the start of the upload until the create reply. Every exit path (reflection
	 * failure, empty URL, server reply, network failure) cancels it.
	 */
	private Dialog dialogprogress = null;
	/**
	 * Created on the first tap on the group icon and reused for later taps.
	 */
	private AlertDialog dialogChoose = null;
	/**
	 * Used only by showGrouper to load the owner's head picture.
	 */
	private ImageLoader imageLoader = new ImageLoader("CIRCLE");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.greate_group_activity);
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editGroupName = (EditText) findViewById(R.id.edit_group_name);
		editGrouperMobile = (EditText) findViewById(R.id.edit_grouper_mobile);
		editMaxPeople = (EditText) findViewById(R.id.edit_max_people);
		imageGroupIcon = (ImageView) findViewById(R.id.image_group_icon);
		imageGrouperHead = (ImageView) findViewById(R.id.image_grouper_head);
		textGrouperName = (TextView) findViewById(R.id.text_grouper_name);
		textGrouperMobile = (TextView) findViewById(R.id.text_grouper_mobile);
		textGrouperSex = (TextView) findViewById(R.id.text_grouper_sex);
		btnRelease = (Button) findViewById(R.id.btn_release);
		imageGroupIcon.setOnClickListener(this);
		btnRelease.setOnClickListener(this);

		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		// Not cancelable, so the back key cannot dismiss it while the upload and the create
		// request are still running.
		dialogprogress.setCancelable(false);

		// 输入满一个手机号就查会员；查到的会员作为群主显示出来
		editGrouperMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing on every edit keeps grouper null until a lookup for the current text
				// succeeds, so a member found for an earlier number can never be submitted.
				showGrouper(null);
				String mobile = s.toString();
				// Only a number accepted by isMobileNO is looked up. Shorter partial input stays
				// silent, and only an 11-character number that is rejected shows the format toast.
				if (QueryAllMember_Activity.isMobileNO(mobile)) {
					try {
						// The callback is found by reflection, so onInquireMobileCallback must
						// stay public, keep that exact name and take one Object. Otherwise
						// getMethod throws and no lookup is sent.
						HttpGetTask task = new HttpGetTask("INQUIRE_MOBILE", id, username, mobile,
								MySet_Group_Activity.class.getMethod("onInquireMobileCallback", Object.class),
								MySet_Group_Activity.this);
						task.execute();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				} else if (mobile.length() == 11) {
					Landing_Activity.showToast(MySet_Group_Activity.this, R.string.phoneNum_nilOrError_toast, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * A null user clears all three text fields and the head image. A non-null user becomes
	 * grouper.
	 */
	private void showGrouper(UserBasicInfo user) {
		grouper = user;
		textGrouperName.setText(user == null ? "" : user.getName());
		textGrouperMobile.setText(user == null ? "" : user.getMobile());
		// Sex code 1 is shown as 男 and every other value as 女.
		textGrouperSex.setText(user == null ? "" : user.getSex() == 1 ? "男" : "女");
		imageLoader.DisplayImage(user == null ? null : UrlSmall.thumbnail(user.getHeadPicUrl()), imageGrouperHead);
	}

	public void onInquireMobileCallback(Object object) {
		// A null result is treated as a failed request; a status of 2 means the login has expired.
		if (object == null) {
			Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
			return;
		}
		BusinessGetMemberCompleteInfoAck ack = (BusinessGetMemberCompleteInfoAck) object;
		if (ack.getStatus() == 2) {
			relogin(ack.getMessage());
		} else if (ack.getStatus() == 1) {
			// Status 1 without member data means no member has this number, so grouper stays null.
			if (ack.getMemberInfo() == null || ack.getMemberInfo().getUserInfo() == null) {
				Landing_Activity.showToast(this, R.string.member_nil_toast, Toast.LENGTH_SHORT);
			} else if (ack.getMemberInfo().getUserInfo().getMobile().equals(editGrouperMobile.getText().toString())) {
				// 只认与当前输入相同的手机号，较早的查询结果不再显示
				showGrouper(ack.getMemberInfo().getUserInfo());
			}
		} else {
			// Any status other than 1 or 2 shows the server's own message.
			Landing_Activity.showToast(this, ack.getMessage(), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imageGroupIcon) {
			if (dialogChoose == null) {
				dialogChoose = PictureChooser.dialog(this);
			}
			if (!dialogChoose.isShowing()) {
				dialogChoose.show();
			}
		} else if (v == btnRelease) {
			// The guard is checked only for the release button; taps on the icon always open the
			// chooser.
			if (ButtonBanContinuous.isFastDoubleClick()) {
				return;
			}
			String name = editGroupName.getText().toString().trim();
			// Empty or non-numeric input falls back to 0, so "abc" becomes 0 and fails the max < 1
			// check, just as "0" or "-3" does.
			int max = 0;
			try {
				max = Integer.parseInt(editMaxPeople.getText().toString().trim());
			} catch (NumberFormatException e) {
				max = 0;
			}
			// Checks run in a fixed order and only the first failure is shown. grouper is checked
			// separately from the number format because the lookup may not have returned yet.
			if (name.length() == 0) {
				Landing_Activity.showToast(this, "请输入群名称", Toast.LENGTH_SHORT);
			} else if (max < 1) {
				Landing_Activity.showToast(this, "人数上限为空或格式错误", Toast.LENGTH_SHORT);
			} else if (!QueryAllMember_Activity.isMobileNO(editGrouperMobile.getText().toString())) {
				Landing_Activity.showToast(this, R.string.phoneNum_nilOrError_toast, Toast.LENGTH_SHORT);
			} else if (grouper == null) {
				Landing_Activity.showToast(this, R.string.member_nil_toast, Toast.LENGTH_SHORT);
			} else if (imagepath == null) {
				Landing_Activity.showToast(this, "请选择群头像", Toast.LENGTH_SHORT);
			} else {
				// The progress dialog goes up before the upload starts. onReceivedUrl cancels it
				// on every outcome.
				dialogprogress.show();
				try {
					// 上传结果由 onReceivedUrl 接着创建群组
					new UploadTask(this, imagepath,
							MySet_Group_Activity.class.getMethod("onReceivedUrl", String.class)).execute();
				} catch (NoSuchMethodException e) {
					dialogprogress.cancel();
				}
			}
		}
	}

	/** 群头像上传完成：url 为空表示上传失败 */
	public void onReceivedUrl(String url) {
		// UploadTask invokes this by reflection, so it must stay public and take exactly one
		// String.
		if (url == null || url.length() == 0) {
			dialogprogress.cancel();
			Landing_Activity.showToast(this, "上传群头像失败", Toast.LENGTH_SHORT);
			return;
		}
		// The name and cap are read from the fields again at this point. The mobile comes from
		// grouper, the member confirmed by the lookup, not from the text field.
		RequestParams params = new RequestParams();
		params.put("businessCode", id);
		params.put("userName", username);
		params.put("name", editGroupName.getText().toString().trim());
		params.put("mobile", grouper.getMobile());
		params.put("maxUserNum", editMaxPeople.getText().toString().trim());
		params.put("picUrl", url);
		HttpUtil.get("http://app.fitclub.example/BusinessCreateGroup?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialogprogress.cancel();
				// The body is decoded with the platform default charset. A null parse result is
				// reported as a failed request.
				ResponseMessage message = JsonOperate.readValue(new String(responseBody), ResponseMessage.class);
				if (message == null) {
					Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
				} else if (message.getStatus() == 2) {
					relogin(message.getMessage());
				} else if (message.getStatus() == 1) {
					Landing_Activity.showToast(getApplicationContext(), message.getMessage(), Toast.LENGTH_SHORT);
					setResult(2);
					finish();
				} else {
					Landing_Activity.showToast(getApplicationContext(), message.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialogprogress.cancel();
				Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
			}
		});
	}

	/** 登录失效：关闭自动登录，回到登录界面 */
	private void relogin(String message) {
		// commit writes synchronously, so the cleared "auto" flag is stored before
		// Landing_Activity starts.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("auto", false);
		editor.commit();
		Landing_Activity.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Landing_Activity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code with RESULT_OK and data is passed on, and PictureChooser.save
		// receives the request code to tell how the picture was picked.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Each pick gets its own cache file named by the current milliseconds, so a new pick never
		// overwrites the file behind an earlier imagepath.
		File file = new File(getCacheDir(), "group_" + System.currentTimeMillis() + ".jpg");
		if (!PictureChooser.save(this, requestCode, data, file)) {
			return;
		}
		// imagepath changes only after save succeeds. If the preview decode then returns null, the
		// icon keeps its old image but the new file is still the one uploaded.
		imagepath = file.getAbsolutePath();
		Bitmap bmp = PictureChooser.preview(imagepath, 320);
		if (bmp != null) {
			imageGroupIcon.setImageBitmap(bmp);
		}
	}
}
