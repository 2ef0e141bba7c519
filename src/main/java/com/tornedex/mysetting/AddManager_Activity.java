/*
 * Screen for creating a staff account: it collects phone number, login ID, password, name, sex,
 * post and venue, checks them locally, then sends a create request through HttpGetTask. The
 * spinners copy their choice into read-only-style EditTexts, and validation and the request read
 * those EditTexts, not the spinners. For chain gyms the venue list arrives through a separate
 * branch request made at start-up, which fills a name-to-branch-code map used later when building
 * the create request. Both server replies come back through public callbacks looked up by
 * reflection, so the callback names must match the strings passed to getMethod.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.IBinder;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.entity.BranchInfo;
import com.tornedex.entity.GetBusinessBranchInfoAck;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.usermanage.QueryAllMember_Activity;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.MD5;
import com.tornedex.util.MyDialogProgress;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

// 创建管理员
public class AddManager_Activity extends Activity implements OnClickListener {
	// 男女选择
	private static final String[] Sex = { "女", "男" };
	// 职位选择
	private static final String[] Post = { "管理员", "操作员", "会籍顾问", "健身教练" };
	// 场馆选择
	private List<String> listVenue = new ArrayList<String>();
	/**
	 * Venue display name to branch code, filled by onResultBrachInfo; if two venues share a name,
	 * the later code replaces the earlier one while listVenue keeps both names.
	 */
	private Map<String, String> mapVenueCode = new HashMap<String, String>();

	private EditText editPhoneNum;
	private EditText editUserName;// 创建用户姓名
	private EditText editUserId;// 创建用户Id
	private EditText editUserPsd;// 创建用户密码
	private EditText editUserSex;// 创建用户性别
	private EditText editVenue;// 创建场馆
	private EditText editPost;// 创建职位

	private ArrayAdapter<String> adapterSex;
	private ArrayAdapter<String> adapterPost;
	private ArrayAdapter<String> adapterVenue;
	private Spinner spinnerSex;
	private Spinner spinnerVenue;
	private Spinner spinnerPost;

	private Button buttonCreat;
	private InputMethodManager manager;
	private AlertDialog.Builder builder;// 单击弹出对话框
	private AlertDialog dialog;

	private String id;// 用户Id
	private String username;// 用户名
	/**
	 * Both flags are read from the "userinfo" preferences in init and default to -1 when absent.
	 */
	private int isChain = -1;// 判断是否为连锁健身房
	private int type = -1;// 判断是否为管理员
	/**
	 * Sent as the venue in the create request: empty for a single gym, or looked up in
	 * mapVenueCode at submit time for a chain.
	 */
	private String BranchCode;// 场馆对应的BranchCode
	private static int uid = -1;// 用户Id
	private int userSex = -1;// 性别

	private Pattern p = Pattern.compile("[0-9]*");
	private SharedPreferences sp = null;

	// 等待请求数据
	private Dialog dialogprogress = null;

	/**
	 * Reflected callbacks handed to HttpGetTask; they resolve only because onResultBrachInfo and
	 * onResultAddOp are public.
	 */
	private Method getBrach = null;
	private Method getAddOp = null;

	/**
	 * First constructor argument of the branch-info request, which selects that request form.
	 */
	private final String Flag = "BRACH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before SetSpinner, because SetSpinner reads type, isChain and sp, which
		// init loads.
		setContentView(R.layout.mysetting_add_op_activity);

		init();
		SetSpinner();

	}

	private void init() {

		editPhoneNum = (EditText) findViewById(R.id.editCrNum);
		editUserName = (EditText) findViewById(R.id.editCrName);
		editUserId = (EditText) findViewById(R.id.editCrId);
		editUserPsd = (EditText) findViewById(R.id.editPsd);
		editUserSex = (EditText) findViewById(R.id.editCrSex);
		editVenue = (EditText) findViewById(R.id.editVenue);
		editPost = (EditText) findViewById(R.id.editPost);

		spinnerSex = (Spinner) findViewById(R.id.spinnerSex);
		spinnerVenue = (Spinner) findViewById(R.id.spinnerVenue);
		spinnerPost = (Spinner) findViewById(R.id.spinnerPost);

		buttonCreat = (Button) findViewById(R.id.buttonCreat);

		// 等待请求数据
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		// The progress dialog cannot be dismissed by the user; only onResultAddOp cancels it once
		// a reply arrives.
		dialogprogress.setCancelable(false);

		buttonCreat.setOnClickListener(this);

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		Button mButtonBack = (Button) findViewById(R.id.button_back);
		// The back button and the hardware Back key (onKeyDown) show the same yes/no dialog; only
		// "yes" closes the screen.
		mButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_choose_yn,
						(ViewGroup) findViewById(R.id.dialog_choose_yn1));
				builder = new AlertDialog.Builder(AddManager_Activity.this)
						.setTitle(R.string.dialog_hint)
						.setMessage(R.string.navi_leftBarItem_toast)
						.setView(layout);
				dialog = builder.show();
				dialog.setCanceledOnTouchOutside(true);
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				Button no = (Button) layout.findViewById(R.id.btnCancel);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});

		// Login data saved by the landing screen: id and username identify the caller in both
		// requests.
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		isChain = sp.getInt("isChain", -1);// 判断是否为连锁健身房
		type = sp.getInt("type", -1);// 判断是否为管理员

		// Each spinner listener mirrors the chosen text into its EditText, so an EditText is
		// filled only after a selection event.
		spinnerSex.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 将所选值显示
				editUserSex.setText(spinnerSex.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spinnerVenue.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 将所选值显示
				editVenue.setText(spinnerVenue.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spinnerPost.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 将所选值显示
				editPost.setText(spinnerPost.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 判断手机号是否正确
		editPhoneNum.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checked when the phone field loses focus; the toast is only a hint, and onClick
				// repeats the check before sending.
				if (!editPhoneNum.hasFocus()) {
					if (!QueryAllMember_Activity.isMobileNO(editPhoneNum
							.getText().toString())) {
						Landing_Activity.showToast(AddManager_Activity.this,
								R.string.phoneNum_nilOrError_toast,
								Toast.LENGTH_SHORT);
					}
				}

			}
		});

		// 判断密码是否正确
		editUserPsd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Passwords under 6 characters trigger a hint on leaving the field, matching the
				// length rule enforced again in onClick.
				if (!editUserPsd.hasFocus()
						&& editUserPsd.getText().toString().length() < 6) {
					Landing_Activity.showToast(AddManager_Activity.this,
							R.string.password_nilOrError_toast,
							Toast.LENGTH_SHORT);
				}
			}
		});

	}

	/**
	 * 设置Spinner
	 */
	private void SetSpinner() {
		// 将可选内容与ArrayAdapter连接起来
		adapterSex = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, Sex);
		// 将adapterSex 添加到spinnerSex中
		spinnerSex.setAdapter(adapterSex);
		// Index 0 of Sex is "女"; the selection listener then writes it into editUserSex, so sex is
		// never empty by default.
		spinnerSex.setSelection(0, true);// 设置默认选中项为女

		adapterPost = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, Post);

		spinnerPost.setAdapter(adapterPost);

		// Index 1 of Post is "操作员", the default post.
		spinnerPost.setSelection(1, true);// 设置默认选中项为操作员

		// 当前为管理员创建操作员，管理员职位被让锁定
		if (type == 1) {
			spinnerPost.setEnabled(false);
		}

		// 如果是连锁，则返回场馆，否则不
		if (isChain == 1) {
			try {
				getBrach = AddManager_Activity.class.getMethod(
						"onResultBrachInfo", Object.class);
				HttpGetTask getBrachInfo = new HttpGetTask(Flag, id, username,
						getBrach, this);
				getBrachInfo.execute();

			} catch (Exception e) {

			}

		} else {
			// Single gyms send an empty branch code and show the business name from preferences as
			// a fixed venue.
			BranchCode = "";
			spinnerVenue.setEnabled(false);// 不可用状态
			editVenue.setText(sp.getString("businessName", null));
		}

	}

	@Override
	public void onClick(View v) {
		if (v == buttonCreat) {
			try {
				// Looked up on every click so getAddOp is ready before the request is built below.
				getAddOp = AddManager_Activity.class.getMethod("onResultAddOp",
						Object.class);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// 创建用户ID不能为空
			if (editUserId.getText().toString().equals("")) {
				Landing_Activity.showToast(AddManager_Activity.this,
						R.string.userName_nil_toast, Toast.LENGTH_SHORT);
			} else if (editUserPsd.getText().toString().equals("")) {
				Landing_Activity.showToast(AddManager_Activity.this,
						R.string.password_nilOrError_toast, Toast.LENGTH_SHORT);
			} else if (editUserName.getText().toString().equals("")) {
				Landing_Activity.showToast(AddManager_Activity.this,
						R.string.name_nil_toast, Toast.LENGTH_SHORT);
			} else if (editUserSex.getText().toString().equals("")) {
				Landing_Activity.showToast(AddManager_Activity.this,
						R.string.sex_nil_toast, Toast.LENGTH_SHORT);
			} else if (editPost.getText().toString().equals("")) {
				Landing_Activity.showToast(AddManager_Activity.this,
						R.string.position_nil_toast, Toast.LENGTH_SHORT);
			} else if (!QueryAllMember_Activity.isMobileNO(editPhoneNum
					.getText().toString())) {
				Landing_Activity.showToast(AddManager_Activity.this,
						R.string.phoneNum_nilOrError_toast, Toast.LENGTH_SHORT);
			} else if (editVenue.getText().toString().equals("")) {

				Landing_Activity.showToast(AddManager_Activity.this,
						R.string.stadium_nil_toast, Toast.LENGTH_SHORT);

			} else if (editUserPsd.getText().toString().length() < 6) {
				Landing_Activity.showToast(AddManager_Activity.this,
						R.string.password_nilOrError_toast, Toast.LENGTH_SHORT);
			} else {

				// 请求数据等待
				dialogprogress.show();

				// Local variables shadow the fields of the same names; posts map to codes 管理员→1,
				// 操作员→2, 会籍顾问→4, 健身教练→5, and sex maps 女→0, 男→1, else -1.
				int type = -1;
				int Sex = -1;

				if (editPost.getText().toString().equals("操作员")) {
					type = 2;
				}
				if (editPost.getText().toString().equals("管理员")) {
					type = 1;
				}

				if (editPost.getText().toString().equals("会籍顾问")) {
					type = 4;
				}

				if (editPost.getText().toString().equals("健身教练")) {
					type = 5;
				}

				if (editUserSex.getText().toString().equals("男")) {
					Sex = 1;
				}
				if (editUserSex.getText().toString().equals("女")) {
					Sex = 0;
				}

				// 找到对应的场馆BranchCode
				if (isChain == 1) {
					BranchCode = mapVenueCode.get(editVenue.getText()
							.toString());
				}

				// The password is hashed with MD5 before it is passed on; the plain text is not
				// placed in the request arguments.
				HttpGetTask getAddOpTask = new HttpGetTask(id, username,
						editUserId.getText().toString(), MD5.GetMD5Code(editUserPsd
								.getText().toString()), type, Sex, BranchCode,
						editPhoneNum.getText().toString(), editUserName.getText().toString(), getAddOp,AddManager_Activity.this);
				getAddOpTask.execute();

			}
		}
	}

	// 返回结果 ,更新 ui 成功/失败
	public void onResultAddOp(Object object) {

		// 消除等待对话框
		dialogprogress.cancel();

		if (object != null) {

			ResponseMessage message = (ResponseMessage) object;
			if (message != null) {

				// Status 2 clears the "auto" preference and sends the user back to
				// Landing_Activity; status 1 shows a success dialog leading to
				// QueryManager_Activity; any other status shows a failure dialog that only closes.
				if (message.getStatus() == 2) {

					Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();
					Landing_Activity.showToast(AddManager_Activity.this,
							message.getMessage(), Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							Landing_Activity.class);
					startActivity(intent);
					finish();
				}
				else if (message.getStatus() == 1) {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup) findViewById(R.id.dialog_result_sure1));
					builder = new AlertDialog.Builder(AddManager_Activity.this)
							.setView(layout);
					dialog = builder.show();
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout
							.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout
							.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_succeed);

					ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									QueryManager_Activity.class);
							startActivity(intent);
							finish();
						}
					});
				} else {

					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup) findViewById(R.id.dialog_result_sure1));
					builder = new AlertDialog.Builder(AddManager_Activity.this)
							.setView(layout);
					dialog = builder.show();
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout
							.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout
							.findViewById(R.id.dialogText);
					dialogText.setText(message.getMessage());
					image.setImageResource(R.drawable.found_popup_ic_fail);

					ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				// Runs after whichever of the three branches ran; it returns true for every key,
				// so the dialog swallows all keys, Back included, and must be closed with its
				// button.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						} else
							return true;
					}
				});
			}
		} else {
			// A null result is reported as a network connection failure.
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}

	}

	// 返回场馆信息
	public void onResultBrachInfo(Object object) {
		// A null result means the branch request produced nothing, and the venue spinner stays
		// empty.
		if (object != null) {

			GetBusinessBranchInfoAck ack = (GetBusinessBranchInfoAck) object;

			// Status 2 clears the "auto" preference and opens Landing_Activity, the same handling
			// as in onResultAddOp.
			if (ack.getStatus() == 2) {
				Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Toast.makeText(AddManager_Activity.this, ack.getMessage(),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						Landing_Activity.class);
				startActivity(intent);
				finish();
			}

			// Venue names and codes are appended in reply order, so spinner positions follow the
			// server's list order.
			List<BranchInfo> branchInfolist = ack.getBranchInfo();
			if (branchInfolist.size() > 0) {
				for (BranchInfo i : branchInfolist) {
					listVenue.add(i.getName());
					mapVenueCode.put(i.getName(), i.getBranchCode());
				}

				adapterVenue = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						listVenue);
				spinnerVenue.setAdapter(adapterVenue);

				// A stored branchCode is read as a 1-based position: "3" selects index 2, the
				// third venue, and the spinner is then locked; with none stored the first venue is
				// selected.
				if (sp.getString("branchCode", null) != null) {

					// 设置默认值
					spinnerVenue.setSelection(
							Integer.valueOf(sp.getString("branchCode", null)) - 1,
							true);
					spinnerVenue.setEnabled(false);// 不可用状态
				} else {
					spinnerVenue.setSelection(0, true);
				}
			}

		} else {
			Toast.makeText(AddManager_Activity.this, R.string.request_failed_toast,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 点击键盘以外区域隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial touch-down is checked; the event is always passed on to super, so views
		// still receive it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 判断点击位置是否在当前EditText之外
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Bounds are the focused EditText's window position plus its size, e.g. left 20, top 100,
		// width 200, height 50 give right 220 and bottom 150; a tap at (50,120) keeps the
		// keyboard, a tap at (250,120) hides it.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// The comparisons are strict, so a tap exactly on an edge, such as x equal to 20,
			// counts as outside.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击位置在EditText的内部，则需要显示软键盘
				return false;
			} else {
				return true;
			}
		}
		// 焦点不是EditText时不隐藏
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A view not attached to a window has a null token, in which case nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is handled here by showing the confirm dialog instead of passing the key to
		// super.onKeyDown; other keys fall through to super.
		case KeyEvent.KEYCODE_BACK:
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_choose_yn,
					(ViewGroup) findViewById(R.id.dialog_choose_yn1));
			builder = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_hint)
					.setMessage(R.string.navi_leftBarItem_toast).setView(layout);
			dialog = builder.show();
			dialog.setCanceledOnTouchOutside(true);
			Button ok = (Button) layout.findViewById(R.id.btnSure);
			Button no = (Button) layout.findViewById(R.id.btnCancel);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
