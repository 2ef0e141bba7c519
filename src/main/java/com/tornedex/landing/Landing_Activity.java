/*
 * Login screen: checks the business code, user name and password, then sends them, with an MD5
 * hash in place of the password, through HttpGetTask, which reports back to loginCallback by
 * reflection. On status 1 the callback writes the login fields and the reply's role, chain,
 * branch, business name and key into the userinfo preferences that other screens read, then opens
 * the main tab screen. onCreate refills the fields from those preferences and logs in at once when
 * a password was remembered and auto login is set. The two static showToast helpers are used by
 * other screens too.
 */
package com.tornedex.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessLoginResponse;
import com.tornedex.tab.TabIndex_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.MD5;
import com.tornedex.util.MyDialogProgress;

import java.lang.reflect.Method;

/**
 * 登录界面：商家码、用户名、密码，可记住密码和自动登录。
 * 登录成功后把其他界面要读的信息存入 userinfo，再打开主界面。
 */
public class Landing_Activity extends Activity implements View.OnClickListener {

	private EditText editID, editUsename, editPassword;
	private CheckBox checkRemember, checkAuto;
	private Button btnLanding;
	private MyDialogProgress dialogprogress;
	/** 用于记录用户登录信息 */
	private SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing_activity);
		editID = (EditText) findViewById(R.id.editID);
		editUsename = (EditText) findViewById(R.id.editUsename);
		editPassword = (EditText) findViewById(R.id.editPassword);
		checkRemember = (CheckBox) findViewById(R.id.checkRemember);
		checkAuto = (CheckBox) findViewById(R.id.checkAuto);
		btnLanding = (Button) findViewById(R.id.landing);
		btnLanding.setOnClickListener(this);
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);

		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		editID.setText(sp.getString("editID", ""));
		editUsename.setText(sp.getString("editUsename", ""));
		String password = sp.getString("editPassword", null);
		// A saved password is the only sign that remember was chosen, since loginCallback stores
		// one only then.
		checkRemember.setChecked(password != null);
		checkAuto.setChecked(sp.getBoolean("auto", false));
		if (password != null) {
			editPassword.setText(password);
			// 记住了密码且选了自动登录时直接登录
			if (checkAuto.isChecked()) {
				// Runs straight from onCreate without a tap; the progress dialog covers the wait.
				login();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (ButtonBanContinuous.isFastDoubleClick()) {
			return;
		}
		// Only the login button is wired to this listener.
		if (v == btnLanding) {
			login();
		}
	}

	private void login() {
		String code = editID.getText().toString().trim();
		String user = editUsename.getText().toString().trim();
		String password = editPassword.getText().toString().trim();
		// Checks run in field order and stop at the first empty one, each with its own toast.
		if (code.length() == 0) {
			showToast(this, R.string.userNum_nil_toast, Toast.LENGTH_SHORT);
		} else if (user.length() == 0) {
			showToast(this, R.string.userName_nil_toast, Toast.LENGTH_SHORT);
		} else if (password.length() == 0) {
			showToast(this, R.string.password_nilOrError_toast, Toast.LENGTH_SHORT);
		} else {
			try {
				// getMethod finds only public methods, so loginCallback must stay public and take
				// a single Object.
				Method method = Landing_Activity.class.getMethod("loginCallback", Object.class);
				// Shown after the lookup, so a failed lookup leaves no dialog open.
				dialogprogress.show();
				new HttpGetTask(code, user, MD5.GetMD5Code(password), method, this).execute();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/** 登录回调 */
	public void loginCallback(Object object) {
		dialogprogress.dismiss();
		// Null means the request itself failed, as opposed to a reply whose status is not 1.
		if (object == null) {
			showToast(this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
			return;
		}
		BusinessLoginResponse response = (BusinessLoginResponse) object;
		if (response.getStatus() != 1) {
			showToast(this, response.getMessage(), Toast.LENGTH_SHORT);
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		// ID and UserName feed other screens' requests (the share screen parses ID as an int);
		// editID and editUsename hold the same text to refill this form.
		editor.putString("ID", editID.getText().toString().trim());
		editor.putString("UserName", editUsename.getText().toString().trim());
		editor.putString("editID", editID.getText().toString().trim());
		editor.putString("editUsename", editUsename.getText().toString().trim());
		// Putting null removes the key in SharedPreferences, so the next onCreate finds no
		// password and leaves remember unchecked.
		editor.putString("editPassword", checkRemember.isChecked() ? editPassword.getText().toString().trim() : null);
		// Auto login also needs remember, since without a saved password onCreate never calls
		// login.
		editor.putBoolean("auto", checkRemember.isChecked() && checkAuto.isChecked());
		editor.putInt("type", response.getType());
		editor.putInt("isChain", response.getIsChain());
		editor.putString("branchCode", response.getBranchCode());
		editor.putString("branchName", response.getBranchName());
		editor.putString("businessName", response.getBusinessName());
		editor.putString("signKey", response.getSignKey());
		// commit writes synchronously, so the values are stored before the main screen starts
		// reading them.
		editor.commit();

		Intent intent = new Intent();
		intent.setClass(this, TabIndex_Activity.class);
		startActivity(intent);
		finish();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
