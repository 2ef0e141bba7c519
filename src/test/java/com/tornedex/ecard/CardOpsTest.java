/*
 * Drives the card screens end to end against the stub back end. Before each test, login signs in
 * and puts the back end back to its seed data, and loadCardTypes fills the card types the screens
 * list. A test opens a screen with the intent the app would send, types and clicks as a user
 * would, and waits on the main looper for each reply. It then checks both what the screen shows
 * and the back end's records. Row views are built fresh from the adapters, so clicks reach the
 * listeners that getView binds.
 */
package com.tornedex.ecard;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.constant.CardStatus;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.stub.Backend;
import com.tornedex.usermanage.Member_Details_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The card operations through their own screens (the phoneNum screens, card opening, transfer, expense records). */
@RunWith(RobolectricTestRunner.class)
public class CardOpsTest {

	/**
	 * Reassigned by each signIn; it is the same running back end, reset each time.
	 */
	private Backend b;

	@Before
	public void signIn() {
		b = login();
		loadCardTypes();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume, so the screen's creation code
		// has run when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent phone(String mobile) {
		// The screens read the member's mobile from the extra named phoneNum.
		return new Intent().putExtra("phoneNum", mobile);
	}

	/** The text of the result dialog last shown, or null. */
	static String result() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may not be a result dialog; without a dialogText view this gives null
		// rather than failing.
		TextView t = d == null ? null : d.findViewById(R.id.dialogText);
		return t == null ? null : t.getText().toString();
	}

	static void waitForResult(String start) {
		waitFor(() -> result() != null && result().startsWith(start));
	}

	/** A date from today, in days, picked in the date dialog last shown. */
	static void pick(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months count from zero, as updateDate expects, so the fields pass straight
		// through; pick(-1) picks yesterday.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the button's listener posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// The same yyyy-MM-dd form the screens show, so day(0) is today as a screen would print
		// it.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** One card row of a phoneNum screen's list, once the member's cards are listed. */
	static View row(Activity a, int position, int cards) {
		// The cards load asynchronously, so this waits for the exact count, then builds a fresh
		// row view rather than using the one on screen.
		waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == cards);
		return list(a).getAdapter().getView(position, null, list(a));
	}

	static ListView list(Activity a) {
		// The phoneNum screens use this id for a ListView; the member details screen uses it for
		// the ExpandableListView that cards returns.
		return a.findViewById(R.id.member_details);
	}

	static String ofRow(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void opensACardOfTheChosenTypeInPlaceOfTheMembersCard() {
		// Uid 1's details screen; the expanded buttons of its second card open the upgrade screen,
		// started with the intent the details screen sent.
		Member_Details_Activity details = details(1);
		click(card(details, 1, true).findViewById(R.id.image_card_up));
		ECard_Up_Activity a = open(ECard_Up_Activity.class, shadowOf(details).getNextStartedActivity());
		// Without an end date, and then with yesterday, the screen refuses, and the back end still
		// holds four cards.
		click(a, R.id.btn_sure);
		waitForToast(text(R.string.validEndTime_nil_toast));
		click(a, R.id.btnUpDateDue);
		pick(-1);
		click(a, R.id.btn_sure);
		waitForToast(text(R.string.EndTime_beforeToday_toast));
		assertEquals(4, b.list("cards", MemberCardDetail.class).size());

		((Spinner) a.findViewById(R.id.spinnerUpCard)).setSelection(2);
		// Index 2 is expected to be the type shown as 年卡; the wait lets its selection listener
		// fill the field.
		waitFor(() -> "年卡".equals(((TextView) a.findViewById(R.id.editCardType)).getText().toString()));
		type(a, R.id.editUpExpenses, "1800");
		click(a, R.id.btnUpDateDue);
		pick(365);
		assertEquals(day(365), ((TextView) a.findViewById(R.id.editUpDateDue)).getText().toString());
		click(a, R.id.btn_sure);
		// The new card 100010005 gets the chosen type, the member, the price and the end date, and
		// the old card 100010002 is invalidated.
		waitForResult("升级成功");
		MemberCardDetail card = b.card("100010005");
		assertEquals("Y01", card.getCardTypeCode());
		assertEquals(1, card.getUid());
		assertEquals(1800f, card.getBuyPrice(), 0);
		assertEquals(day(365), new SimpleDateFormat("yyyy-MM-dd").format(card.getValidEndtTime()));
		assertEquals(CardStatus.CRAD_STATUS_INVALID, b.card("100010002").getStatus());
		// Confirming the result dialog closes the upgrade screen.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		assertTrue(a.isFinishing());
	}

	@Test
	public void upgradesACardFromItsDialog() {
		ECard_UpECard_Activity a = open(ECard_UpECard_Activity.class, phone("13800000001"));
		// The second of the member's two cards; its upgrade dialog opens with the card's current
		// type.
		click(row(a, 1, 2).findViewById(R.id.btnUpECard));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("次卡", ((TextView) d.findViewById(R.id.editCardType)).getText().toString());
		((TextView) d.findViewById(R.id.editValidTimes)).setText("30");
		((TextView) d.findViewById(R.id.editUpExpenses)).setText("100");
		((TextView) d.findViewById(R.id.editUpDateDue)).setText(day(200));
		click(d.findViewById(R.id.sure_phonenum));
		// The upgrade creates card 100010005 of type T01 with the typed count. After confirming,
		// the reloaded list has three rows, with the old card invalid.
		waitForResult("升级成功");
		MemberCardDetail card = b.card("100010005");
		assertEquals("T01", card.getCardTypeCode());
		assertEquals(30, card.getCurrentTimes());
		assertEquals(500f, card.getCurrentBalance(), 0);
		assertEquals(CardStatus.CRAD_STATUS_INVALID, b.card("100010002").getStatus());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		assertEquals("会员卡作废", ofRow(row(a, 1, 3), R.id.MemberDetailsListCardStatus));
	}

	@Test
	public void postponesACardAndRefusesAnEndBeforeToday() {
		ECard_Postpone_Activity a = open(ECard_Postpone_Activity.class, phone("13800000001"));
		click(row(a, 1, 2).findViewById(R.id.btnPostpone));
		// Yesterday is refused with a toast; a date 800 days ahead goes through and becomes the
		// card's end date.
		pick(-1);
		waitForToast(text(R.string.EndTime_beforeToday_toast));
		click(row(a, 1, 2).findViewById(R.id.btnPostpone));
		pick(800);
		waitForResult("展期成功");
		assertEquals(day(800), new SimpleDateFormat("yyyy-MM-dd").format(b.card("100010002").getValidEndtTime()));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		// Both the count and the end date are checked because the list reloads after the dialog
		// closes.
		waitFor(() -> list(a).getAdapter().getCount() == 2 && day(800).equals(ofRow(row(a, 1, 2), R.id.MemberDetailsListTimeE)));
	}

	@Test
	public void freezesAndUnfreezesCards() {
		ECard_Freeze_Activity a = open(ECard_Freeze_Activity.class, phone("13800000002"));
		// This member's first card is usable, so its button freezes it; the second is frozen, so
		// the same button unfreezes it.
		View usable = row(a, 0, 2);
		assertEquals("冻结", ((TextView) usable.findViewById(R.id.btnFreeze)).getText().toString());
		click(usable.findViewById(R.id.btnFreeze));
		waitForResult("冻结成功");
		assertEquals(CardStatus.CRAD_STATUS_FROZEN, b.card("100010003").getStatus());
		click(row(a, 1, 2).findViewById(R.id.btnFreeze));
		waitForResult("解冻成功");
		assertEquals(CardStatus.CRAD_STATUS_AVAILABLE, b.card("100010004").getStatus());

		// A mobile with no member gives a result dialog whose confirmation closes the screen.
		ECard_Freeze_Activity unknown = open(ECard_Freeze_Activity.class, phone("13800009999"));
		waitForResult(text(R.string.member_nilreturn_toast));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void returnsACard() {
		Card_QuitCard_Activity a = open(Card_QuitCard_Activity.class, phone("13800000001"));
		View card = row(a, 0, 2);
		assertEquals(View.VISIBLE, card.findViewById(R.id.btnQuitCard).getVisibility());
		click(card.findViewById(R.id.btnQuitCard));
		// The quit button asks first; this second click confirms.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		waitForResult("退卡成功");
		assertEquals(CardStatus.CRAD_STATUS_INVALID, b.card("100010001").getStatus());
	}

	/** The transfer screen after the mobile was looked up and a card type chosen. */
	private ECard_Switch_Activity transferFor(String mobile, String cardType) {
		// Typing the mobile starts the lookup, and the spinner fills with the four loaded card
		// types.
		ECard_Switch_Activity a = open(ECard_Switch_Activity.class, new Intent());
		type(a, R.id.editCrNum, mobile);
		Spinner types = a.findViewById(R.id.spinnerCrCard);
		waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			// Selects the item equal to the wanted name; the wait below lets the selection
			// listener copy it into editCrCard.
			if (cardType.equals(types.getAdapter().getItem(i))) {
				types.setSelection(i);
			}
		}
		waitFor(() -> cardType.equals(((TextView) a.findViewById(R.id.editCrCard)).getText().toString()));
		// Start 30 days ago and end 300 days ahead, both typed as yyyy-MM-dd.
		type(a, R.id.editDateDo, day(-30));
		type(a, R.id.editDateDue, day(300));
		return a;
	}

	@Test
	public void transfersAnOldCardOfANewMemberWithAPhoto() throws Exception {
		ECard_Switch_Activity a = transferFor("13800000009", "次卡");
		// Waits until the lookup of this unknown mobile has been answered before filling the form;
		// the count field then holds 0.
		settle();
		assertEquals("0", ((TextView) a.findViewById(R.id.editTimes)).getText().toString());
		type(a, R.id.editTimes, "8");
		type(a, R.id.editCrName, "赵敏");
		((Spinner) a.findViewById(R.id.spinnerSex)).setSelection(1);
		type(a, R.id.editAmBrthM, "5");
		type(a, R.id.editAmBrthD, "20");
		type(a, R.id.editOldCardNo, "A20391");
		click(a, R.id.imageCrNewUser);
		// Item 1 of the photo dialog is expected to start a gallery pick, checked through the
		// intent's data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pickIt = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pickIt.intent.getData());
		File picked = new File(((Uri) pickIt.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The picker writes where the screen asks, under /mnt/sdcard.
		assertTrue(picked.getParentFile().isDirectory() || picked.getParentFile().mkdirs());
		// Plays the picker's part: an 8x8 PNG is written to the path the intent asked for, and an
		// OK result follows.
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pickIt.intent, Activity.RESULT_OK, new Intent());
		click(a, R.id.buttonCreat);
		waitForResult("转卡成功");
		// Deleted once the transfer has gone through, so no file is left in the temporary storage.
		picked.delete();
		// Spinner index 1 is expected to be stored as sex 1, and the uploaded photo is served by
		// the back end under /pic/.
		UserBasicInfo member = b.memberByMobile("13800000009").getUserInfo();
		assertEquals("赵敏", member.getName());
		assertEquals(1, member.getSex());
		assertTrue(member.getHeadPicUrl().startsWith(b.url() + "/pic/"));
		List<MemberCardDetail> cards = b.cardsOf(member.getUid());
		assertEquals(1, cards.size());
		assertEquals("A20391", cards.get(0).getOldCardNo());
		assertEquals("T01", cards.get(0).getCardTypeCode());
		assertEquals(8, cards.get(0).getCurrentTimes());
		// The single card keeps the old card number, the type, the typed count of 8 and the start
		// date typed 30 days back.
		assertEquals(day(-30), new SimpleDateFormat("yyyy-MM-dd").format(cards.get(0).getValidStartTime()));
	}

	@Test
	public void refusesAMissingOrWrongOldCardNumber() {
		ECard_Switch_Activity a = transferFor("13800000003", "年卡");
		// The lookup fills in an existing member's name.
		assertEquals("陈刚", ((TextView) a.findViewById(R.id.editCrName)).getText().toString());
		click(a, R.id.buttonCreat);
		// An empty old card number is caught on the screen. A malformed one is sent and refused,
		// and the back end then holds no card for uid 3. A valid one goes through.
		waitForToast(text(R.string.oldCardNo_error_toast));
		type(a, R.id.editOldCardNo, "旧卡-1");
		click(a, R.id.buttonCreat);
		waitForResult("旧卡卡号错误");
		assertTrue(b.cardsOf(3).isEmpty());
		type(a, R.id.editOldCardNo, "B7001");
		click(a, R.id.buttonCreat);
		waitForResult("转卡成功");
		assertEquals("B7001", b.cardsOf(3).get(0).getOldCardNo());
	}

	@Test
	public void listsTheMembersTradesOfAPeriod() {
		ExpenseCalendar_Activity a = open(ExpenseCalendar_Activity.class, phone("13800000001"));
		ListView list = a.findViewById(R.id.list_expense_calendar);
		// Before a period is chosen, row 0 is the tip view with the no-data text.
		TextView footer = list.getAdapter().getView(0, null, list).findViewById(R.id.head_tipsTextView);
		waitFor(() -> text(R.string.tableData_nil_toast).equals(footer.getText().toString()));
		assertEquals("张伟", ((TextView) a.findViewById(R.id.text_expense_name)).getText().toString());
		click(a, R.id.image_expense_peroid);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editcalendarS)).setText("2025-11-01");
		((TextView) d.findViewById(R.id.editcalendarE)).setText("2025-12-31");
		click(d.findViewById(R.id.sure_phonenum));
		// Two rows for the period from 2025-11-01 to 2025-12-31.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View trade = list.getAdapter().getView(0, null, list);
		assertEquals("次卡", ofRow(trade, R.id.textExpenseName));
		// Year, month and day are separate views without padding, hence 2025/12/1.
		assertEquals("2025/12/1", ofRow(trade, R.id.textExpenseYear) + "/" + ofRow(trade, R.id.textExpenseMonth)
				+ "/" + ofRow(trade, R.id.textExpenseDay));
	}

	/** The member details screen as the member list leaves it, once its card list is loaded. */
	private Member_Details_Activity details(int uid) {
		// Built the way the member list passes a member: the info, the card list and the remark as
		// extras, the list cast to Serializable.
		BusinessQueryMemberInfo m = Backend.MAPPER.convertValue(b.withCards(b.member(uid)), BusinessQueryMemberInfo.class);
		Intent intent = new Intent().putExtra("memberBasicInfo", m.getUserInfo())
				.putExtra("memberCardInfo", (Serializable) m.getCardInfo()).putExtra("remark", m.getRemark());
		Member_Details_Activity a = open(Member_Details_Activity.class, intent);
		waitFor(() -> cards(a).getExpandableListAdapter() != null);
		return a;
	}

	static ExpandableListView cards(Activity a) {
		return a.findViewById(R.id.member_details);
	}

	/** A card's row (its status, pay button) or, expanded, its buttons. */
	static View card(Activity a, int position, boolean buttons) {
		ExpandableListView list = cards(a);
		// Child 0 of a group holds the card's buttons, and the group view holds its status and pay
		// button; both are built fresh with no view to reuse.
		return buttons ? list.getExpandableListAdapter().getChildView(position, 0, true, null, list)
				: list.getExpandableListAdapter().getGroupView(position, false, null, list);
	}

	/** A card button that the card's status forbids: the screen says so. */
	static void refused(View button) {
		// Cleared first so that a toast left from an earlier step can't satisfy the wait.
		ShadowToast.reset();
		click(button);
		waitForToast("此卡不能进行该操作");
	}

	/** Confirms the result dialog, then waits until the reloaded list shows the card's status. */
	static void confirmAndSee(Activity a, int position, String status) {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		// The wait covers the reload that the confirmation starts.
		waitFor(() -> status.equals(ofRow(card(a, position, false), R.id.MemberDetailsListCardStatus)));
	}

	@Test
	public void postponesFreezesAndReturnsCardsInline() {
		Member_Details_Activity a = details(2);
		// Uid 2's second card refuses postponing and returning. Its first card, 100010003, is
		// postponed after yesterday is refused.
		refused(card(a, 1, true).findViewById(R.id.image_card_postpone));
		refused(card(a, 1, true).findViewById(R.id.image_card_quit));
		click(card(a, 0, true).findViewById(R.id.image_card_postpone));
		pick(-1);
		waitForToast(text(R.string.EndTime_beforeToday_toast));
		click(card(a, 0, true).findViewById(R.id.image_card_postpone));
		pick(400);
		waitForResult("展期成功");
		assertEquals(day(400), new SimpleDateFormat("yyyy-MM-dd").format(b.card("100010003").getValidEndtTime()));
		// The status stays 可用, so the reload shows in the end date.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		waitFor(() -> day(400).equals(ofRow(card(a, 0, false), R.id.MemberDetailsListTimeE)));

		click(card(a, 0, true).findViewById(R.id.image_card_freeze));
		waitForResult("冻结成功");
		confirmAndSee(a, 0, "被冻结");
		// The second card, frozen, unfreezes with the same button and can then be returned.
		click(card(a, 1, true).findViewById(R.id.image_card_freeze));
		waitForResult("解冻成功");
		confirmAndSee(a, 1, "可用");
		click(card(a, 1, true).findViewById(R.id.image_card_quit));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		waitForResult("退卡成功");
		confirmAndSee(a, 1, "作废");
		assertEquals(CardStatus.CRAD_STATUS_INVALID, b.card("100010004").getStatus());
	}

	@Test
	public void asksLeaveInline() {
		Member_Details_Activity a = details(1);
		click(card(a, 0, true).findViewById(R.id.image_card_leave));
		// Waits for the confirm dialog, told apart from a result dialog by its cancel button.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel) != null);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		waitForResult("请假成功");
		assertEquals(CardStatus.CRAD_STATUS_LEAVE, b.card("100010001").getStatus());
		confirmAndSee(a, 0, "请假");
		// A card on leave refuses an upgrade and another leave.
		refused(card(a, 0, true).findViewById(R.id.image_card_up));
		refused(card(a, 0, true).findViewById(R.id.image_card_leave));
	}

	@Test
	public void theExpenseRecordsShowAVisitBookedFromTheMemberDetails() {
		Member_Details_Activity a = details(1);
		// Books a visit with the pay button; the wait covers both the back end's count of 9 and
		// the result dialog.
		click(card(a, 0, false).findViewById(R.id.image_card_pay));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel) != null);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		waitFor(() -> b.card("100010001").getCurrentTimes() == 9 && result() != null);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		click(a, R.id.image_expense);
		ExpenseCalendar_Activity e = open(ExpenseCalendar_Activity.class, shadowOf(a).getNextStartedActivity());
		ListView list = e.findViewById(R.id.list_expense_calendar);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View visit = list.getAdapter().getView(0, null, list);
		assertEquals("次卡", ofRow(visit, R.id.textExpenseName));
		// The views show unpadded numbers, so they are padded to compare with today's yyyy-MM-dd.
		assertEquals(day(0), String.format("%s-%02d-%02d", ofRow(visit, R.id.textExpenseYear),
				Integer.parseInt(ofRow(visit, R.id.textExpenseMonth)), Integer.parseInt(ofRow(visit, R.id.textExpenseDay))));
	}

	@Test
	public void anExpiredCardInARecycledRowCanBePostponed() {
		// Changed before opening, so the list loads this card as expired.
		b.card("100010003").setStatus(CardStatus.CRAD_STATUS_EXPIRE);
		ECard_Postpone_Activity a = open(ECard_Postpone_Activity.class, phone("13800000002"));
		View frozen = row(a, 1, 2);
		assertEquals(View.GONE, frozen.findViewById(R.id.btnPostpone).getVisibility());
		// The frozen row's view, with its postpone button hidden, is reused for the expired card,
		// whose button must show again.
		View expired = list(a).getAdapter().getView(0, frozen, list(a));
		assertEquals("已过期", ofRow(expired, R.id.MemberDetailsListCardStatus));
		assertEquals(View.VISIBLE, expired.findViewById(R.id.btnPostpone).getVisibility());
	}

	@Test
	public void aRecycledQuitRowShowsItsOwnCard() {
		Card_QuitCard_Activity a = open(Card_QuitCard_Activity.class, phone("13800000002"));
		View first = row(a, 0, 2);
		// Row 0's view is reused for the frozen card, which hides the quit button.
		View frozen = list(a).getAdapter().getView(1, first, list(a));
		assertEquals("被冻结", ofRow(frozen, R.id.MemberDetailsListCardStatus));
		assertEquals(View.GONE, frozen.findViewById(R.id.btnQuitCard).getVisibility());
		// A card without a start date.
		((MemberCardDetail) list(a).getAdapter().getItem(1)).setValidStartTime(null);
		// With the start date dropped, the reused view must show an empty date rather than the
		// date left from row 0.
		View undated = list(a).getAdapter().getView(1, row(a, 0, 2), list(a));
		assertEquals("被冻结", ofRow(undated, R.id.MemberDetailsListCardStatus));
		assertEquals("", ofRow(undated, R.id.MemberDetailsListTimeS));
	}

	@Test
	public void aRecycledFreezeRowShowsACardWithoutStartDate() {
		ECard_Freeze_Activity a = open(ECard_Freeze_Activity.class, phone("13800000002"));
		View usable = row(a, 0, 2);
		((MemberCardDetail) list(a).getAdapter().getItem(1)).setValidStartTime(null);
		// Row 0's view is reused for the frozen card with no start date: the label reads 解冻 and
		// the start date is empty.
		View frozen = list(a).getAdapter().getView(1, usable, list(a));
		assertEquals("被冻结", ofRow(frozen, R.id.MemberDetailsListCardStatus));
		assertEquals("解冻", ofRow(frozen, R.id.btnFreeze));
		assertEquals("", ofRow(frozen, R.id.MemberDetailsListTimeS));
	}

	@Test
	public void anUpgradeWithACountTooLargeIsNotSent() {
		ECard_UpECard_Activity a = open(ECard_UpECard_Activity.class, phone("13800000001"));
		click(row(a, 1, 2).findViewById(R.id.btnUpECard));
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editValidTimes)).setText("99999999999");
		((TextView) d.findViewById(R.id.editUpExpenses)).setText("100");
		((TextView) d.findViewById(R.id.editUpDateDue)).setText(day(200));
		// The count typed above, 99999999999, exceeds the int range; with every request settled,
		// the dialog is still open.
		click(d.findViewById(R.id.sure_phonenum));
		settle();
		assertTrue(d.isShowing());
	}

	@Test
	public void theTransferAsksForAMissingStartDate() {
		ECard_Switch_Activity a = transferFor("13800000003", "年卡");
		// Clearing the start date makes the screen ask for it.
		type(a, R.id.editDateDo, "");
		click(a, R.id.buttonCreat);
		waitForToast(text(R.string.validStartTime_nil_toast));
	}

	@Test
	public void theTransferAsksForACardTypeAfterTheLookupFailed() {
		ECard_Switch_Activity a = open(ECard_Switch_Activity.class, new Intent());
		// An address where the request fails, set before typing starts the lookup and restored
		// once the lookup has settled.
		System.setProperty("server.url", "http://127.0.0.1:1");
		type(a, R.id.editCrNum, "13800000009");
		settle();
		System.setProperty("server.url", b.url());
		waitForToast(text(R.string.request_failed_toast));
		type(a, R.id.editCrName, "赵敏");
		type(a, R.id.editDateDo, day(-30));
		type(a, R.id.editDateDue, day(300));
		click(a, R.id.buttonCreat);
		// With no lookup answer no card type was chosen, so creating the card asks for one.
		waitForToast(text(R.string.cardType_nil_toast));
	}

	@Test
	public void theUpgradeRefusesAnExpenseThatIsNoNumber() {
		Member_Details_Activity details = details(1);
		click(card(details, 1, true).findViewById(R.id.image_card_up));
		ECard_Up_Activity a = open(ECard_Up_Activity.class, shadowOf(details).getNextStartedActivity());
		((Spinner) a.findViewById(R.id.spinnerUpCard)).setSelection(2);
		waitFor(() -> "年卡".equals(((TextView) a.findViewById(R.id.editCardType)).getText().toString()));
		// A lone dot isn't a number, so no card is created and the back end still holds four.
		type(a, R.id.editUpExpenses, ".");
		click(a, R.id.btnUpDateDue);
		pick(365);
		click(a, R.id.btn_sure);
		settle();
		assertEquals(4, b.list("cards", MemberCardDetail.class).size());
	}

	@Test
	public void leaveAskedWhenTheSessionExpiredGoesToTheLogin() {
		Member_Details_Activity a = details(1);
		// With the back end's sessions cleared, asking for leave sends the screen to the login: it
		// finishes, shows no confirm dialog, and the card stays available.
		b.sessions.clear();
		click(card(a, 0, true).findViewById(R.id.image_card_leave));
		waitFor(a::isFinishing);
		Dialog d = ShadowDialog.getLatestDialog();
		assertFalse(d != null && d.isShowing() && d.findViewById(R.id.btnCancel) != null);
		assertEquals(CardStatus.CRAD_STATUS_AVAILABLE, b.card("100010001").getStatus());
	}

	@Test
	public void aPeriodChosenBeforeTheMemberIsLoadedListsItsTrades() {
		// a slow network: the member lookup waits behind this task until the period is chosen
		java.util.concurrent.CountDownLatch slow = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slow.await();
			} catch (InterruptedException e) {
			}
		});
		ExpenseCalendar_Activity a = open(ExpenseCalendar_Activity.class, phone("13800000001"));
		click(a, R.id.image_expense_peroid);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editcalendarS)).setText("2025-11-01");
		((TextView) d.findViewById(R.id.editcalendarE)).setText("2025-12-31");
		click(d.findViewById(R.id.sure_phonenum));
		// Releasing the latch lets the queued member lookup run only after the period was chosen.
		slow.countDown();
		ListView list = a.findViewById(R.id.list_expense_calendar);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("次卡", ofRow(list.getAdapter().getView(0, null, list), R.id.textExpenseName));
	}

	@Test
	public void theCardsDueListLoadsAgainAfterAFailedRequest() {
		// An end date five days ahead (5 × 86400000 ms), so the card belongs in the due list once
		// it loads.
		b.card("100010003").setValidEndtTime(new java.sql.Timestamp(System.currentTimeMillis() + 5 * 86400000L));
		System.setProperty("server.url", "http://127.0.0.1:1");
		// The first load fails, and the list then holds a single row.
		ECard_DueSerch_Activity a = open(ECard_DueSerch_Activity.class, new Intent());
		settle();
		System.setProperty("server.url", b.url());
		ListView list = a.findViewById(R.id.member_brith_list);
		assertEquals(1, list.getAdapter().getCount());
		// A scroll coming to rest loads the list again, this time against the back end.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 2);
	}
}
