/*
 * Tests the two ways a visit is booked against a member's card. Verify_ECard_QR_Activity is opened
 * directly with a resultString extra: a 14-field e-card code, a ## printed-card code, a
 * phone-lookup string or an unknown string. Verify_ECard_Activity looks a member up by phone and
 * forwards such a string. Most tests start from login(), which returns the stub Backend; they
 * count its trades first and then check the card's remaining times after the screen's asynchronous
 * work, which they poll with waitFor and waitForToast. A failed network is simulated by pointing
 * the server.url system property at an unreachable local port.
 */
package com.tornedex.ecard;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.stub.Backend;
import com.tornedex.stub.Trade;
import com.tornedex.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

	/**
	 * Runs the screen to resumed with resultString as its only extra. The booking it triggers
	 * finishes later, so callers poll for its effects.
	 */
	private static Verify_ECard_QR_Activity open(String resultString) {
		Intent intent = new Intent().putExtra("resultString", resultString);
		return Robolectric.buildActivity(Verify_ECard_QR_Activity.class, intent).setup().get();
	}

	private static String shown(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** An e-card code as the member's app shows it (14 fields). */
	private static String eCard(String tradeNo, int business) {
		// The first field is the trade number and the third is the business field; the last field
		// is MD5.GetMD5Code of the trade number, so it changes with every trade number passed. For
		// example, eCard("T900001", 10001) begins {T900001,1,10001,T01,.
		return "{" + tradeNo + ",1," + business + ",T01,100010001,2,0,0,1,20260101120000,瑜伽,0,王教练,"
				+ MD5.GetMD5Code(tradeNo) + "}";
	}

	@Test
	public void eCardCodeBooksTheVisitAndShowsMemberAndCard() {
		Backend b = login();
		// Counted before opening, so the booked trade is expected at index trades of the later
		// list, after all the existing trades.
		int trades = b.list("trades", Trade.class).size();
		Verify_ECard_QR_Activity a = open(eCard("T900001", 10001));
		// Waiting on the status view gates all the assertions that follow; they read the views
		// without polling again.
		waitFor(() -> "可用".equals(shown(a, R.id.MemberDetailsListCardStatus)));
		assertEquals("张伟", shown(a, R.id.text_details_name));
		assertEquals("13800000001", shown(a, R.id.text_details_phonenum));
		// The card starts at 10 times, as the refusal tests confirm. One booked visit leaves 9,
		// both on screen and in the backend.
		assertEquals("次数:9", shown(a, R.id.MemberDetailsListTimeV));
		assertEquals(9, b.card("100010001").getCurrentTimes());
		List<Trade> all = b.list("trades", Trade.class);
		assertEquals(trades + 1, all.size());
		assertEquals("T900001", all.get(trades).tradeNo);
		assertEquals(2, all.get(trades).consumeType);
	}

	@Test
	public void anotherBusinessCodeIsRefused() {
		Backend b = login();
		// Same code shape, but the business field is 20002 instead of 10001. The refusal must
		// close the screen and leave the card at 10.
		Verify_ECard_QR_Activity a = open(eCard("T900002", 20002));
		waitForToast("非本店电子卡，刷卡失败");
		assertTrue(a.isFinishing());
		assertEquals(10, b.card("100010001").getCurrentTimes());
	}

	@Test
	public void printedCardIsChargedOneVisit() {
		Backend b = login();
		int trades = b.list("trades", Trade.class).size();
		// A printed-card code has only four fields and no trade number or MD5 field, yet it is
		// still charged one visit and adds one trade.
		Verify_ECard_QR_Activity a = open("{##,10001,1,100010001}");
		waitFor(() -> "可用".equals(shown(a, R.id.MemberDetailsListCardStatus)));
		assertEquals("张伟", shown(a, R.id.text_details_name));
		assertEquals("次数:9", shown(a, R.id.MemberDetailsListTimeV));
		assertEquals(9, b.card("100010001").getCurrentTimes());
		assertEquals(trades + 1, b.list("trades", Trade.class).size());
	}

	@Test
	public void printedCardWithAWrongSignatureIsRefused() {
		Backend b = login();
		// Overwriting the signKey saved at sign-in makes the printed-card check fail, and then
		// nothing may be booked.
		prefs().edit().putString("signKey", "not-the-key").commit();
		open("{##,10001,1,100010001}");
		waitForToast("签名错误，刷卡失败");
		assertEquals(10, b.card("100010001").getCurrentTimes());
	}

	@Test
	public void unknownCodeShowsTheScanFailedToast() {
		// Only start() is called, with no login, because a string that matches no known code form
		// must be turned away with a toast and a finishing screen.
		start();
		Verify_ECard_QR_Activity a = open("hello");
		waitForToast("扫描二维码失败，请重试……");
		assertTrue(a.isFinishing());
	}

	@Test
	public void byPhoneFindsTheCardsAndBooksTheVisit() {
		Backend b = login();
		int trades = b.list("trades", Trade.class).size();
		Verify_ECard_Activity phone = Robolectric.buildActivity(Verify_ECard_Activity.class).setup().get();
		// Clears what the screen started during setup, so the getNextStartedActivity after btnSure
		// sees only the forward to the QR screen.
		shadowOf(phone).clearNextStartedActivities();
		type(phone, R.id.edit_verify_phonenum, "13800000001");
		Spinner cards = phone.findViewById(R.id.spinner_card_type);
		// Typing the number starts the lookup by itself. The test waits for the spinner adapter
		// and the card text before pressing btnSure.
		waitFor(() -> cards.getAdapter() != null && "次卡-100010001".equals(shown(phone, R.id.edit_verify_card_type)));
		assertEquals(2, cards.getAdapter().getCount());
		click(phone, R.id.btnSure);
		Intent next = shadowOf(phone).getNextStartedActivity();
		// The phone screen forwards a three-field string (1, the phone number, the chosen card
		// number), which the QR screen accepts as a third code form.
		assertEquals("1,13800000001,100010001", next.getStringExtra("resultString"));
		assertTrue(phone.isFinishing());

		Verify_ECard_QR_Activity a = Robolectric.buildActivity(Verify_ECard_QR_Activity.class, next).setup().get();
		View pass = a.findViewById(R.id.buttonPass);
		waitFor(() -> pass.getVisibility() == View.VISIBLE);
		assertEquals("张伟", shown(a, R.id.text_details_name));
		// Unlike the QR codes, the phone path books nothing on opening: the card still shows 10
		// until the pass button and the dialog's btnSure are pressed.
		assertEquals("次数:10", shown(a, R.id.MemberDetailsListTimeV));
		click(pass);
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSure));
		waitFor(() -> b.list("trades", Trade.class).size() == trades + 1);
		assertEquals(9, b.card("100010001").getCurrentTimes());
		// Polls until the latest dialog has a dialogText view, which marks the result dialog,
		// before reading the remaining-times message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogText) != null);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("核销成功，剩余次数：9", ((TextView) result.findViewById(R.id.dialogText)).getText().toString());
	}

	@Test
	public void byPhoneRefusesAWrongNumberAndANumberWithoutMember() {
		login();
		Verify_ECard_Activity phone = Robolectric.buildActivity(Verify_ECard_Activity.class).setup().get();
		shadowOf(phone).clearNextStartedActivities();
		// 1380000 is too short, so btnSure refuses it. A well-formed number with no member then
		// gives member_nil_toast while it is typed, and mobileVerify_noMember_toast when btnSure
		// is pressed. No screen is started in any of these cases.
		type(phone, R.id.edit_verify_phonenum, "1380000");
		click(phone, R.id.btnSure);
		waitForToast(text(R.string.phoneNum_nilOrError_toast));
		type(phone, R.id.edit_verify_phonenum, "13800009999");
		waitForToast(text(R.string.member_nil_toast));
		click(phone, R.id.btnSure);
		waitForToast(text(R.string.mobileVerify_noMember_toast));
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	/** The visit by phone, once the member's card is shown and it can be confirmed. */
	private static View byPhone() {
		// Opens the QR screen with the phone-path string and waits until the pass button shows,
		// which is the point where a visit can be confirmed.
		View pass = open("1,13800000001,100010001").findViewById(R.id.buttonPass);
		waitFor(() -> pass.getVisibility() == View.VISIBLE);
		return pass;
	}

	/** A visit whose request got no answer is not resent when another operator books the card. */
	@Test
	public void anotherOperatorsVisitIsBookedUnderThatOperator() {
		Backend b = login();
		int trades = b.list("trades", Trade.class).size();
		View pass = byPhone();
		String server = System.getProperty("server.url");
		// Port 1 on the local host is expected to refuse the connection, so confirming fails with
		// request_failed_toast. The finally block restores the real address even if that wait
		// fails.
		System.setProperty("server.url", "http://127.0.0.1:1");
		try {
			click(pass);
			click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSure));
			waitForToast(text(R.string.request_failed_toast));
		} finally {
			System.setProperty("server.url", server);
		}
		// Signs in again as a second user, clerk, through the landing screen. The wait on UserName
		// confirms the switch before the visit is retried.
		Landing_Activity l = Robolectric.buildActivity(Landing_Activity.class).setup().get();
		type(l, R.id.editID, CODE);
		type(l, R.id.editUsename, "clerk");
		type(l, R.id.editPassword, PASSWORD);
		click(l, R.id.landing);
		waitFor(() -> "clerk".equals(prefs().getString("UserName", null)));
		click(byPhone());
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSure));
		waitFor(() -> b.list("trades", Trade.class).size() == trades + 1);
		assertEquals("clerk", b.list("trades", Trade.class).get(trades).operator);
	}

	@Test
	public void byPhoneForgetsTheEarlierMembersCard() {
		login();
		Verify_ECard_Activity phone = Robolectric.buildActivity(Verify_ECard_Activity.class).setup().get();
		shadowOf(phone).clearNextStartedActivities();
		Spinner cards = phone.findViewById(R.id.spinner_card_type);
		// Each round first loads the cards for 13800000001, which enables the spinner, and then
		// changes the number. The new number is either one with no member, or 13800000003, which
		// disables the spinner, or the malformed 23800000001. btnSure must start nothing in every
		// case, so no card from the earlier member may carry over.
		type(phone, R.id.edit_verify_phonenum, "13800000001");
		waitFor(cards::isEnabled);
		type(phone, R.id.edit_verify_phonenum, "13800009999");
		waitForToast(text(R.string.member_nil_toast));
		click(phone, R.id.btnSure);
		assertNull(shadowOf(phone).getNextStartedActivity());
		type(phone, R.id.edit_verify_phonenum, "13800000001");
		waitFor(cards::isEnabled);
		type(phone, R.id.edit_verify_phonenum, "13800000003");
		waitFor(() -> !cards.isEnabled());
		click(phone, R.id.btnSure);
		assertNull(shadowOf(phone).getNextStartedActivity());
		type(phone, R.id.edit_verify_phonenum, "13800000001");
		waitFor(cards::isEnabled);
		type(phone, R.id.edit_verify_phonenum, "23800000001");
		click(phone, R.id.btnSure);
		waitForToast(text(R.string.phoneNum_nilOrError_toast));
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	@Test
	public void anECardRequestThatFailedIsSentAgainWithinEightHours() {
		Backend b = login();
		// The first request for T900011 fails against the unreachable port. Opening the same code
		// again with the real URL must charge it exactly once, which brings the card to 9.
		System.setProperty("server.url", "http://127.0.0.1:1");
		open(eCard("T900011", 10001));
		waitForToast(text(R.string.request_failed_toast));
		System.setProperty("server.url", b.url());
		open(eCard("T900011", 10001));
		waitFor(() -> b.card("100010001").getCurrentTimes() == 9);

		System.setProperty("server.url", "http://127.0.0.1:1");
		// Clears the earlier toasts, so the wait below matches the toast from T900012's failure
		// and not the one already shown for T900011.
		ShadowToast.reset();
		open(eCard("T900012", 10001));
		waitForToast(text(R.string.request_failed_toast));
		System.setProperty("server.url", b.url());
		// The date stored for the pending request is set back nine hours, which is past the eight
		// hours in the test's name. So T900012 is not resent: only T900013 is charged, which takes
		// the card from 9 to 8 and makes it the last trade.
		String nineHoursAgo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 9 * 3600000L));
		RuntimeEnvironment.getApplication().getSharedPreferences("100011100010001", 0).edit().putString("date", nineHoursAgo).commit();
		open(eCard("T900013", 10001));
		waitFor(() -> b.card("100010001").getCurrentTimes() == 8);
		List<Trade> all = b.list("trades", Trade.class);
		assertEquals("T900013", all.get(all.size() - 1).tradeNo);
	}
}
