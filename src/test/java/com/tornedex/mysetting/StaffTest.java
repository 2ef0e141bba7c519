/*
 * Drives the staff screens of the settings tab under Robolectric: the operator list, the address
 * list, adding an operator and changing one's own password. Each test builds the real activities,
 * types into and clicks their views through the TestBackend helpers, then waits for the list,
 * dialog or toast the screen produces. It then checks the records held by the Backend that login()
 * returns. swipeAndPress reads laid-out row views, so it is only called on an activity that
 * operators() has waited for. Passwords are compared as MD5.GetMD5Code digests, the form in which
 * the Backend's operator records hold them.
 */
package com.tornedex.mysetting;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.stub.Backend;
import com.tornedex.stub.Operator;
import com.tornedex.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {

	/** Signs in through the login screen as that operator (the replacement keeps its data). */
	private static Landing_Activity signIn(String user, String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// type() and click() use them.
		Landing_Activity a = Robolectric.buildActivity(Landing_Activity.class).setup().get();
		type(a, R.id.editID, CODE);
		type(a, R.id.editUsename, user);
		type(a, R.id.editPassword, password);
		// Only the click happens here; callers wait for the result themselves, through the stored
		// preferences, a toast or the signKey.
		click(a, R.id.landing);
		return a;
	}

	/** The operator list as the settings tab opens it, once its first page has arrived. */
	private static QueryManager_Activity operators(int rows) {
		QueryManager_Activity a = Robolectric.buildActivity(QueryManager_Activity.class).setup().get();
		ListView list = a.findViewById(R.id.listAddOp);
		// getChildCount counts laid-out row views, so a caller passing the wrong count makes this
		// wait fail.
		waitFor(() -> list.getChildCount() == rows);
		return a;
	}

	private static String rowText(ListView list, int row, int id) {
		// The id must name a TextView inside the row, and row must be a laid-out child, or
		// getChildAt returns null.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Swipes a row to the left with the finger, presses a button of the popup, then confirms. */
	private static void swipeAndPress(QueryManager_Activity a, int row, int button) {
		ListView list = a.findViewById(R.id.listAddOp);
		View v = list.getChildAt(row);
		// Touches the vertical middle of the row, so the gesture lands on that row and not on a
		// neighbour.
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// One gesture of down, two moves and up, 20 ms apart, with x going 200, 150, 60, 60: a 140
		// px drag to the left that must open the row's popup.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		float[] xs = { 200, 150, 60, 60 };
		for (int i = 0; i < actions.length; i++) {
			// Every event shares downTime t, so the list treats the four as a single gesture.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0));
		}
		// Robolectric records the latest popup window the app showed; the assertion fails if the
		// swipe opened none.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// button selects the popup action: id_item_btn deletes and id_item_btn1 resets, as the
		// tests use them.
		click(popup.getContentView().findViewById(button));
		// Every call ends by pressing btnSure of the latest alert dialog, including in the tests
		// where the action is then refused with a toast.
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSure));
	}

	/** The text of the result dialog last shown, "" while none is. */
	private static String dialogText() {
		// Returns "" when no alert dialog exists or it has no dialogText view, so waitFor
		// conditions can evaluate it at any moment.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TextView t = d == null ? null : d.findViewById(R.id.dialogText);
		return t == null ? "" : t.getText().toString();
	}

	@Test
	public void listsTheOperatorsAndTheAddressList() {
		login();
		// The seed gives two operators: the signed-in manager in row 0 and the clerk in row 1,
		// whose branch column shows its store name.
		ListView list = operators(2).findViewById(R.id.listAddOp);
		assertEquals("王经理", rowText(list, 0, R.id.textName));
		assertEquals("clerk", rowText(list, 1, R.id.textID));
		assertEquals("东城分店", rowText(list, 1, R.id.textVenueType));

		AddressListActivity book = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		ListView links = book.findViewById(R.id.listAddLinkMan);
		waitFor(() -> links.getChildCount() == 3); // two rows and the footer
		// Because the footer follows the two rows, row 1 is the second contact.
		assertEquals("刘前台", rowText(links, 1, R.id.text_link_name));
		assertEquals("13900000002", rowText(links, 1, R.id.text_phone));
	}

	@Test
	public void deletesAnOperatorBySwipe() {
		Backend b = login();
		QueryManager_Activity a = operators(2);
		// Row 1 is the clerk, whom the signed-in manager may delete.
		swipeAndPress(a, 1, R.id.id_item_btn);
		// The deletion finishes asynchronously, so the test waits both for the Backend record to
		// vanish and for the success text.
		waitFor(() -> b.operator("clerk") == null && dialogText().equals("删除成功"));
		// The adapter count falls from 2 to 1, so the list dropped the row after success.
		assertEquals(1, ((ListView) a.findViewById(R.id.listAddOp)).getAdapter().getCount());
	}

	@Test
	public void resetsAnOperatorsPassword() {
		Backend b = login();
		// The clerk's digest is changed first, so a later match with the digest of 123456 can only
		// come from the reset.
		b.operator("clerk").password = MD5.GetMD5Code("other1");
		swipeAndPress(operators(2), 1, R.id.id_item_btn1);
		// The stored digest and the dialog text are awaited separately, as either may arrive
		// first.
		waitFor(() -> MD5.GetMD5Code("123456").equals(b.operator("clerk").password));
		waitFor(() -> dialogText().equals("密码已重置为123456"));
	}

	@Test
	public void refusesToDeleteOrResetItselfOrAHigherOperator() {
		Backend b = login();
		QueryManager_Activity a = operators(2);
		// Row 0 is the signed-in manager itself, so delete and reset are each refused with their
		// own toast.
		swipeAndPress(a, 0, R.id.id_item_btn);
		waitForToast(text(R.string.cannot_delete_toast));
		swipeAndPress(a, 0, R.id.id_item_btn1);
		waitForToast(text(R.string.cannot_reset_toast));

		// Signs in as the clerk; the wait checks the stored user name and type 2, the type an
		// operator created with the operator post also gets.
		signIn("clerk", PASSWORD);
		waitFor(() -> "clerk".equals(prefs().getString("UserName", null)) && prefs().getInt("type", 0) == 2);
		a = operators(2);
		// A clerk is not shown the add button.
		assertEquals(View.GONE, a.findViewById(R.id.imageAdd).getVisibility());
		// Row 0 is now an operator above the clerk, so both actions are refused for lack of
		// permission.
		swipeAndPress(a, 0, R.id.id_item_btn);
		waitForToast(text(R.string.no_permission_toast));
		// Clears the recorded toasts so the second wait cannot be met by the first, identical
		// toast.
		ShadowToast.reset();
		swipeAndPress(a, 0, R.id.id_item_btn1);
		waitForToast(text(R.string.no_permission_toast));
		// Nothing changed: both operators remain and the manager's digest still matches PASSWORD.
		assertEquals(2, b.list("operators", Operator.class).size());
		assertEquals(MD5.GetMD5Code(PASSWORD), b.operator("admin").password);
	}

	@Test
	public void addsAnOperatorThatTheListShows() {
		Backend b = login();
		QueryManager_Activity list = operators(2);
		click(list, R.id.imageAdd);
		// The add button starts AddManager_Activity; Robolectric only records the intent, so the
		// test builds the activity from it.
		Intent next = shadowOf(list).getNextStartedActivity();
		AddManager_Activity a = Robolectric.buildActivity(AddManager_Activity.class, next).setup().get();
		Spinner venue = a.findViewById(R.id.spinnerVenue);
		// Waits for the venue spinner's adapter and for the default venue name copied into
		// editVenue.
		waitFor(() -> venue.getAdapter() != null && "总店".equals(shown(a, R.id.editVenue)));
		((Spinner) a.findViewById(R.id.spinnerSex)).setSelection(1);
		type(a, R.id.editCrName, "张教练");
		type(a, R.id.editCrId, "coach");
		type(a, R.id.editPsd, "654321");
		type(a, R.id.editCrNum, "13800138000");
		// Spinner position 1 must show the male label, and the post field must show the operator
		// post before creating.
		waitFor(() -> "男".equals(shown(a, R.id.editCrSex)) && "操作员".equals(shown(a, R.id.editPost)));
		click(a, R.id.buttonCreat);
		waitFor(() -> b.operator("coach") != null);
		Operator op = b.operator("coach");
		// The stored record holds the typed password's digest, type 2, sex 1 from spinner position
		// 1, branch code "1" of the default venue and the typed mobile.
		assertEquals(MD5.GetMD5Code("654321"), op.password);
		assertEquals(2, op.getType());
		assertEquals(1, op.sex);
		assertEquals("1", op.branchCode);
		assertEquals("13800138000", op.getMobile());
		waitFor(() -> dialogText().equals("创建成功"));
		// Confirming the success dialog starts the operator list again, which then shows three
		// rows with the new operator last.
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSure));
		assertEquals(QueryManager_Activity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("张教练", rowText(operators(3).findViewById(R.id.listAddOp), 2, R.id.textName));
	}

	private static String shown(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void refusesEmptyOperatorFields() {
		Backend b = login();
		AddManager_Activity a = Robolectric.buildActivity(AddManager_Activity.class).setup().get();
		waitFor(() -> "总店".equals(shown(a, R.id.editVenue)));
		// Each step types one more field, then presses create: first nothing, then the id, the
		// password and the name, so the toasts follow the screen's checking order; 0 means type
		// nothing.
		int[][] steps = { { 0, R.string.userName_nil_toast }, { R.id.editCrId, R.string.password_nilOrError_toast },
				{ R.id.editPsd, R.string.name_nil_toast }, { R.id.editCrName, R.string.phoneNum_nilOrError_toast } };
		for (int[] step : steps) {
			if (step[0] != 0) {
				// editPsd gets 654321; the id and name fields both get coach.
				type(a, step[0], step[0] == R.id.editPsd ? "654321" : "coach");
			}
			click(a, R.id.buttonCreat);
			waitForToast(text(step[1]));
		}
		// No step ever fills the phone, so no operator is created.
		assertNull(b.operator("coach"));
	}

	/** Fills the change-password screen and presses OK. */
	private static Amend_Psd_Activity changePassword(String old, String now, String again) {
		// Old, new and repeated new password go into the three fields; the returned activity lets
		// callers inspect what it starts.
		Amend_Psd_Activity a = Robolectric.buildActivity(Amend_Psd_Activity.class).setup().get();
		type(a, R.id.editNowPsd, old);
		type(a, R.id.editNewPsd, now);
		type(a, R.id.editSureNewPsd, again);
		click(a, R.id.btnSure);
		return a;
	}

	@Test
	public void changesThePasswordAndSignsInOnlyWithTheNewOne() {
		Backend b = login();
		Amend_Psd_Activity a = changePassword(PASSWORD, "abcdef", "abcdef");
		waitFor(() -> dialogText().equals("密码修改成功，请重新登录"));
		// The Backend now holds the digest of the new password.
		assertEquals(MD5.GetMD5Code("abcdef"), b.operator("admin").password);
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSure));
		// Confirming the success dialog sends the user back to the landing screen.
		assertEquals(Landing_Activity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Clears the stored preferences, signKey included, so the null check after the failed
		// sign-in proves nothing was stored.
		prefs().edit().clear().commit();
		signIn(USER, PASSWORD);
		// The old password is now refused.
		waitForToast("商家码、用户名或密码错误");
		assertNull(prefs().getString("signKey", null));
		signIn(USER, "abcdef");
		// A signKey appears only after signing in with the new password.
		waitFor(() -> prefs().getString("signKey", null) != null);
	}

	@Test
	public void refusesBadNewPasswordsAndAWrongOldOne() {
		Backend b = login();
		// The repeated password differs in its last letter.
		changePassword(PASSWORD, "abcdef", "abcdeg");
		waitForToast(text(R.string.twoPwd_different_toast));
		// New equal to old is refused before any request.
		changePassword(PASSWORD, PASSWORD, PASSWORD);
		waitForToast(text(R.string.oldnewPwd_seam_toast));
		// A wrong old password is reported in a dialog after the request, unlike the two toast
		// checks above.
		changePassword("wrong1", "abcdef", "abcdef");
		waitFor(() -> dialogText().equals("原密码错误"));
		// After all three attempts the stored digest is still that of PASSWORD.
		assertEquals(MD5.GetMD5Code(PASSWORD), b.operator("admin").password);
	}
}
