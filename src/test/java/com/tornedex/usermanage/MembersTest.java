/*
 * Covers the member screens: the list with search and paging, creating members and cards, the
 * details and edit screens, the birthday and due-card lists, and row recycling. Before each test,
 * signIn keeps the Backend from login() in b and loads the card types, and tests then edit b's
 * records to shape what the screens load. Helpers open activities from an intent, read row and
 * dialog text, choose spinner items and answer the picture chooser; clickRow pops the started
 * intent so its extras can be checked. Two tests hold b's monitor while the screen starts
 * requests, so the replies come after the later request.
 */
package com.tornedex.usermanage;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.constant.BusinessCardType;
import com.tornedex.ecard.ECard_DueSerch_Activity;
import com.tornedex.ecard.ExpenseCalendar_Activity;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Members through their own screens: list and search, create, details, edit, birthdays, cards due. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	/**
	 * Set anew before every test; tests change its lists and records directly.
	 */
	private Backend b;

	@Before
	public void signIn() {
		b = login();
		loadCardTypes();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() drives the activity to resumed, so its first requests are already sent when this
		// returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String shown(Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	/** The rows of a list with its footer, as the adapter draws them. */
	static int rows(ListView list) {
		// For example, two members plus the footer give a count of 3 and a result of 2; with no
		// adapter yet the result is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
	}

	static View row(ListView list, int i) {
		// Builds a row view without a convertView, apart from what is on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** Clicks a row and answers the details screen's intent that the row started. */
	static Intent clickRow(Activity a, ListView list, int i) {
		// performItemClick needs no layout, so a row need not be visible to be clicked.
		list.performItemClick(row(list, i), i, i);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Member_Details_Activity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	static String dialogText() {
		// Reads the latest Dialog of any kind, so another dialog shown later makes this return "".
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : d.findViewById(R.id.dialogText);
		return t == null ? "" : t.getText().toString();
	}

	static void select(Activity a, int spinner, String item) {
		Spinner s = a.findViewById(spinner);
		// Selects each matching item; a label not in the adapter leaves the selection unchanged.
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (item.equals(s.getAdapter().getItem(i))) {
				s.setSelection(i);
			}
		}
	}

	/** Picks a picture in the chooser the head image opens: a small PNG where the crop would write it. */
	static void pickPicture(Activity a, int image) throws Exception {
		click(a, image);
		// Item 1 of the chooser must start request 100 on the external images URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(100, pick.requestCode);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// EXTRA_OUTPUT names the file the screen reads back; an 8×8 PNG is written there, parent
		// folders first.
		File picked = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picked.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picked.deleteOnExit();
		// RESULT_OK with an empty intent makes the screen load the file it named.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void listsAndSearchesMembersByNameMobileAndCardType() {
		QueryAllMember_Activity a = open(QueryAllMember_Activity.class, new Intent());
		ListView list = a.findViewById(R.id.country_lvcountry);
		// Three seeded members; row 3 is the footer, whose tip says there is no more data.
		waitFor(() -> rows(list) == 3);
		assertEquals("张伟", shown(row(list, 0), R.id.allMemberListName));
		assertEquals("13800000001", shown(row(list, 0), R.id.allMemberListPhoneNum));
		assertEquals("次卡", shown(row(list, 0), R.id.allMemberListCardType));
		assertEquals(text(R.string.tableData_nil_toast), shown(row(list, 3), R.id.head_tipsTextView));

		// A name fragment, a full mobile and a card type name must each narrow the list to one
		// member.
		String[][] searches = { { "李", "李娜" }, { "13800000003", "陈刚" }, { "年卡", "李娜" } };
		for (String[] s : searches) {
			type(a, R.id.filter_edit, s[0]);
			click(a, R.id.qurey_allmember_serch);
			waitFor(() -> rows(list) == 1 && s[1].equals(shown(row(list, 0), R.id.allMemberListName)));
		}
		assertEquals("年卡", shown(row(list, 0), R.id.allMemberListCardType));
		// The last search leaves the year-card member in row 0; its details intent carries the
		// member's basic info.
		Intent details = clickRow(a, list, 0);
		assertEquals("13800000002", ((UserBasicInfo) details.getSerializableExtra("memberBasicInfo")).getMobile());
		// Opened again, the list shows each member's own card, not the last search's card type.
		ListView again = open(QueryAllMember_Activity.class, new Intent()).findViewById(R.id.country_lvcountry);
		waitFor(() -> rows(again) == 3);
		assertEquals("次卡", shown(row(again, 0), R.id.allMemberListCardType));

		// An empty filter brings back all three members.
		type(a, R.id.filter_edit, "");
		click(a, R.id.qurey_allmember_serch);
		waitFor(() -> rows(list) == 3);
	}

	@Test
	public void pagesThroughMoreMembersThanOnePage() {
		List<BusinessQueryMemberInfo> members = b.list("members", BusinessQueryMemberInfo.class);
		// Adds 14 members, uids 10 to 23, to the 3 seeded: 17 in all.
		for (int i = 10; i < 24; i++) {
			UserBasicInfo u = new UserBasicInfo();
			u.setUid(i);
			u.setName("会员" + i);
			u.setMobile("139000000" + i);
			BusinessQueryMemberInfo m = new BusinessQueryMemberInfo();
			m.setUid(i);
			m.setUserInfo(u);
			members.add(m);
		}
		QueryAllMember_Activity a = open(QueryAllMember_Activity.class, new Intent());
		ListView list = a.findViewById(R.id.country_lvcountry);
		// The first page shows 16 rows, and the footer invites pulling for more.
		waitFor(() -> rows(list) == 16);
		TextView tips = row(list, 16).findViewById(R.id.head_tipsTextView);
		assertEquals(text(R.string.table_pullToRefreshText), tips.getText().toString());
		// Dragging the list to its footer asks for the next page.
		list.setSelection(15);
		// Lets layout settle so the footer, position 16, is the last visible one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(16, list.getLastVisiblePosition());
		// State 1 is SCROLL_STATE_TOUCH_SCROLL; with the footer visible this asks for the next
		// page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 1);
		// The second page holds the one member left, after which the footer reports no more data.
		waitFor(() -> rows(list) == 17);
		assertEquals(text(R.string.tableData_nil_toast), tips.getText().toString());
	}

	private CreatNewUser_Activity createForm(String mobile) {
		// Set before open(), so the form starts with external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CreatNewUser_Activity a = open(CreatNewUser_Activity.class, new Intent());
		// Typing the mobile makes the form look the member up; the card type spinner then fills
		// with 4 entries.
		type(a, R.id.editCrNum, mobile);
		Spinner types = a.findViewById(R.id.spinnerCrCard);
		waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
		return a;
	}

	@Test
	public void createsAMemberWithACardAndHeadPicture() throws Exception {
		CreatNewUser_Activity a = createForm("13800000009");
		// An unknown mobile gives the no-member toast and leaves the fields for typing.
		assertEquals(text(R.string.member_nil_toast), ShadowToast.getTextOfLatestToast());
		type(a, R.id.editCrName, "赵敏");
		select(a, R.id.spinnerSex, "男");
		type(a, R.id.editCrBtdM, "6");
		type(a, R.id.editCrBtdD, "18");
		type(a, R.id.editCrId, "110101199606180044");
		type(a, R.id.editCrAddr, "北京市西城区");
		select(a, R.id.spinnerCrCard, "年卡");
		waitFor(() -> "男".equals(shown(a, R.id.editCrSex)) && "年卡".equals(shown(a, R.id.editCrCard)));
		pickPicture(a, R.id.imageCrNewUser);
		click(a, R.id.buttonCreat);
		// Only the success prefix of the dialog text is checked.
		waitFor(() -> dialogText().startsWith("办卡成功"));

		BusinessQueryMemberInfo m = b.memberByMobile("13800000009");
		UserBasicInfo u = m.getUserInfo();
		assertEquals("赵敏", u.getName());
		assertEquals(1, u.getSex());
		assertEquals(6, u.getBithMonth());
		assertEquals(18, u.getBithDay());
		assertEquals("110101199606180044", u.getIdentityNumber());
		assertTrue(u.getHeadPicUrl(), u.getHeadPicUrl().startsWith(b.url() + "/pic/"));
		List<MemberCardDetail> cards = b.cardsOf(m.getUid());
		assertEquals(1, cards.size());
		// The year-card name maps to Y01.
		assertEquals("Y01", cards.get(0).getCardTypeCode());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		// Confirming the success dialog finishes the form.
		assertTrue(a.isFinishing());
	}

	@Test
	public void addsACardToAKnownMemberAfterAskingAboutTheTypeHeHolds() {
		CreatNewUser_Activity a = createForm("13800000001");
		// A known mobile fills in the member's name and locks the field.
		waitFor(() -> "张伟".equals(shown(a, R.id.editCrName)));
		assertFalse(a.findViewById(R.id.editCrName).isEnabled());
		// Choosing a type the member already holds asks first; cancelling resets the field to its
		// prompt text.
		select(a, R.id.spinnerCrCard, "次卡");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals(text(R.string.member_haveCard_toast),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));
		assertEquals("请选择:", shown(a, R.id.editCrCard));

		select(a, R.id.spinnerCrCard, "年卡");
		waitFor(() -> "年卡".equals(shown(a, R.id.editCrCard)));
		click(a, R.id.buttonCreat);
		waitFor(() -> dialogText().startsWith("办卡成功"));
		// The member goes from two cards to three, and no member is added.
		assertEquals(3, b.cardsOf(1).size());
		assertEquals(3, b.list("members", BusinessQueryMemberInfo.class).size());
	}

	@Test
	public void refusesEachMissingOrWrongField() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CreatNewUser_Activity a = open(CreatNewUser_Activity.class, new Intent());
		// Seven digits fail the phone check before the other fields.
		type(a, R.id.editCrNum, "1380000");
		click(a, R.id.buttonCreat);
		waitForToast(text(R.string.phoneNum_nilOrError_toast));

		type(a, R.id.editCrNum, "13800000008");
		Spinner types = a.findViewById(R.id.spinnerCrCard);
		waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
		type(a, R.id.editCrId, "12345");
		// Moving focus from the id number to the name runs the id check, which rejects 12345.
		a.findViewById(R.id.editCrId).requestFocus();
		a.findViewById(R.id.editCrName).requestFocus();
		waitForToast(text(R.string.idCardNum_error_toast));

		// Keeps the sex text to put back once an empty sex has been refused.
		String sex = shown(a, R.id.editCrSex);
		type(a, R.id.editCrSex, "");
		// The following presses hit the checks in order: sex, name, card type, birthday, head
		// picture; each step fixes one field.
		click(a, R.id.buttonCreat);
		waitForToast(text(R.string.sex_nil_toast));
		type(a, R.id.editCrSex, sex);
		click(a, R.id.buttonCreat);
		waitForToast(text(R.string.name_nil_toast));
		type(a, R.id.editCrName, "赵敏");
		click(a, R.id.buttonCreat);
		waitForToast(text(R.string.cardType_nil_toast));
		select(a, R.id.spinnerCrCard, "次卡");
		waitFor(() -> "次卡".equals(shown(a, R.id.editCrCard)));
		// Month 13 is refused even with a valid day.
		type(a, R.id.editCrBtdM, "13");
		type(a, R.id.editCrBtdD, "1");
		click(a, R.id.buttonCreat);
		waitForToast(text(R.string.birthDay_nilOrError_toast));
		type(a, R.id.editCrBtdM, "12");
		click(a, R.id.buttonCreat);
		waitForToast(text(R.string.headPic_nil_toast));
		// No member was created by any press.
		assertNull(b.memberByMobile("13800000008"));
	}

	private Member_Details_Activity details(String mobile) {
		QueryAllMember_Activity list = open(QueryAllMember_Activity.class, new Intent());
		ListView rows = list.findViewById(R.id.country_lvcountry);
		waitFor(() -> rows(rows) >= 3);
		// The loop has no exit but a match, so mobile must be among the loaded rows.
		for (int i = 0;; i++) {
			if (mobile.equals(shown(row(rows, i), R.id.allMemberListPhoneNum))) {
				return open(Member_Details_Activity.class, clickRow(list, rows, i));
			}
		}
	}

	@Test
	public void showsAMemberWithCardsAndSavesTheRemark() {
		Member_Details_Activity a = details("13800000001");
		waitFor(() -> "张伟".equals(shown(a, R.id.details_name)));
		assertEquals("男", shown(a, R.id.details_sex));
		assertEquals("3月15日", shown(a, R.id.details_brithday));
		assertEquals("13800000001", shown(a, R.id.details_mobile));
		assertEquals(View.VISIBLE, a.findViewById(R.id.details_mobile).getVisibility());
		assertEquals("老会员", shown(a, R.id.edit_remark));
		ExpandableListView cards = a.findViewById(R.id.member_details);
		ExpandableListAdapter adapter = cards.getExpandableListAdapter();
		// The seeded member holds two cards, one group each.
		assertEquals(2, adapter.getGroupCount());
		View card = adapter.getGroupView(0, false, null, cards);
		assertEquals("次卡", shown(card, R.id.MemberDetailsListName));
		assertEquals("可用", shown(card, R.id.MemberDetailsListCardStatus));
		assertEquals(" 剩余:10次", shown(card, R.id.MemberDetailsListTimeV));
		// Each card's child row offers the freeze button.
		assertNotNull(adapter.getChildView(0, 0, true, null, cards).findViewById(R.id.image_card_freeze));

		type(a, R.id.edit_remark, "周末来");
		// image_amend saves the remark alone; both the toast and the stored remark are checked.
		click(a, R.id.image_amend);
		waitForToast("备注已保存");
		assertEquals("周末来", b.member(1).getRemark());

		click(a, R.id.image_expense);
		Intent expense = shadowOf(a).getNextStartedActivity();
		assertEquals(ExpenseCalendar_Activity.class.getName(), expense.getComponent().getClassName());
		// The expense calendar gets the member's mobile as phoneNum.
		assertEquals("13800000001", expense.getStringExtra("phoneNum"));
	}

	@Test
	public void editsAMemberAndTheDetailsShowTheChange() throws Exception {
		Member_Details_Activity d = details("13800000002");
		waitFor(() -> "李娜".equals(shown(d, R.id.details_name)));
		click(d, R.id.image_amend_member_info);
		// The edit screen is started for a result; its intent is replayed into a new activity.
		IntentForResult edit = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(AmendMember_Activity.class.getName(), edit.intent.getComponent().getClassName());

		AmendMember_Activity a = open(AmendMember_Activity.class, edit.intent);
		waitFor(() -> "李娜".equals(shown(a, R.id.editAmName)));
		assertEquals("女", shown(a, R.id.editAmSex));
		type(a, R.id.editAmName, "李娜娜");
		type(a, R.id.editAmBrthM, "9");
		type(a, R.id.editAmBrthD, "1");
		type(a, R.id.editAmAddr, "北京市通州区");
		pickPicture(a, R.id.imageAmUser);
		click(a, R.id.buttonAm);
		waitFor(() -> "会员资料修改成功".equals(dialogText()));
		UserBasicInfo u = b.member(2).getUserInfo();
		assertEquals("李娜娜", u.getName());
		assertEquals(9, u.getBithMonth());
		assertEquals("北京市通州区", u.getAddress());
		assertTrue(u.getHeadPicUrl(), u.getHeadPicUrl().startsWith(b.url() + "/pic/"));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		assertTrue(a.isFinishing());

		// Even RESULT_CANCELED makes the details reload, shown by the new name and birthday.
		shadowOf(d).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> "李娜娜".equals(shown(d, R.id.details_name)));
		assertEquals("9月1日", shown(d, R.id.details_brithday));
	}

	@Test
	public void editRefusesABadBirthdayAndAMobileOfAnotherMember() {
		// The edit screen can be opened with only the mobile in phoneNum.
		AmendMember_Activity a = open(AmendMember_Activity.class, new Intent().putExtra("phoneNum", "13800000002"));
		waitFor(() -> "李娜".equals(shown(a, R.id.editAmName)));
		// Day 32 is refused; with day 20 the next check is the missing head picture.
		type(a, R.id.editAmBrthD, "32");
		click(a, R.id.buttonAm);
		waitForToast(text(R.string.birthDay_nilOrError_toast));
		type(a, R.id.editAmBrthD, "20");
		click(a, R.id.buttonAm);
		waitForToast("请拍照或选择图片上传");
		// With a head picture already stored, a mobile another member has is refused by the server.
		b.member(2).getUserInfo().setHeadPicUrl(b.url() + "/pic/none.png");
		AmendMember_Activity again = open(AmendMember_Activity.class, new Intent().putExtra("phoneNum", "13800000002"));
		waitFor(() -> "李娜".equals(shown(again, R.id.editAmName)));
		type(again, R.id.editAmNum, "13800000001");
		click(again, R.id.buttonAm);
		waitFor(() -> "该手机号已被其他会员使用".equals(dialogText()));
		// The server refuses the mobile, and the stored one is unchanged.
		assertEquals("13800000002", b.member(2).getUserInfo().getMobile());
	}

	private static Calendar day(int fromToday) {
		Calendar c = Calendar.getInstance();
		// Shifts today by fromToday days; a negative value goes back.
		c.add(Calendar.DATE, fromToday);
		return c;
	}

	private void birthday(int uid, Calendar c) {
		// Calendar months are zero-based, hence the +1.
		b.member(uid).getUserInfo().setBithMonth(c.get(Calendar.MONTH) + 1);
		b.member(uid).getUserInfo().setBithDay(c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void listsMembersWhoseBirthdayIsNear() {
		// Yesterday, in three days and today: only today's and the three-day birthday show,
		// nearest first.
		birthday(1, day(-1));
		birthday(2, day(3));
		birthday(3, day(0));
		Member_Brithday_Activity a = open(Member_Brithday_Activity.class, new Intent());
		ListView list = a.findViewById(R.id.member_brith_list);
		waitFor(() -> rows(list) == 2);
		assertEquals("陈刚", shown(row(list, 0), R.id.BrithMemberListName));
		View li = row(list, 1);
		assertEquals("李娜", shown(li, R.id.BrithMemberListName));
		Calendar c = day(3);
		assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日", shown(li, R.id.member_brithday));
		Intent details = clickRow(a, list, 1);
		assertEquals("李娜", ((UserBasicInfo) details.getSerializableExtra("memberBasicInfo")).getName());
	}

	@Test
	public void listsCardsThatEndSoon() {
		// Cards end in 5, 20 and 3 days; the list shows two of them.
		b.card("100010003").setValidEndtTime(new Timestamp(day(5).getTimeInMillis()));
		b.card("100010001").setValidEndtTime(new Timestamp(day(20).getTimeInMillis()));
		b.card("100010004").setValidEndtTime(new Timestamp(day(3).getTimeInMillis()));
		ECard_DueSerch_Activity a = open(ECard_DueSerch_Activity.class, new Intent());
		ListView list = a.findViewById(R.id.member_brith_list);
		waitFor(() -> rows(list) == 2);
		View li = row(list, 0);
		assertEquals("李娜", shown(li, R.id.BrithMemberListName));
		// Row 0 shows the end date as yyyy-MM-dd and the days left.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(day(5).getTime()), shown(li, R.id.member_brithday));
		assertEquals("5", shown(li, R.id.member_brithday_distance));
		assertEquals("张伟", shown(row(list, 1), R.id.BrithMemberListName));
		Intent details = clickRow(a, list, 1);
		assertEquals("13800000001", ((UserBasicInfo) details.getSerializableExtra("memberBasicInfo")).getMobile());
	}

	/** A small picture stored in the replacement, as an upload leaves it; its URL. */
	public static String picture(Backend b) throws Exception {
		// Posts the PNG bytes to the upload path and returns the trimmed URL the Backend answers
		// with.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(b.url() + "/upload?name=head.png").openConnection();
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8").trim();
	}

	/** The width of the head picture a row shows: 8 for the stored picture. */
	public static int headWidth(View row, int id) {
		// The width of the bitmap, not of the view, so scaling does not change it.
		return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) row.findViewById(id)).getDrawable())
				.getBitmap().getWidth();
	}

	@Test
	public void aRecycledMemberRowShowsNoOtherMembersPicture() throws Exception {
		// Member 1 gets an uploaded picture; member 2 has none.
		b.member(1).getUserInfo().setHeadPicUrl(picture(b));
		b.member(2).getUserInfo().setHeadPicUrl(null);
		QueryAllMember_Activity a = open(QueryAllMember_Activity.class, new Intent());
		ListView list = a.findViewById(R.id.country_lvcountry);
		waitFor(() -> rows(list) == 3);
		View zhang = row(list, 0);
		waitFor(() -> headWidth(zhang, R.id.allMemberListHead) == 8);
		// Drawing member 2 into member 1's row view must not keep member 1's picture.
		assertNotEquals(8, headWidth(list.getAdapter().getView(1, zhang, list), R.id.allMemberListHead));
		((BusinessQueryMemberInfo) list.getAdapter().getItem(2)).setUserInfo(null);
		// Member 3, with its basic info removed, must not inherit the picture either.
		View again = row(list, 0);
		waitFor(() -> headWidth(again, R.id.allMemberListHead) == 8);
		assertNotEquals(8, headWidth(list.getAdapter().getView(2, again, list), R.id.allMemberListHead));
	}

	@Test
	public void aRecycledBirthdayRowShowsNothingOfTheMemberBefore() {
		birthday(1, day(1));
		birthday(2, day(2));
		birthday(3, day(3));
		Member_Brithday_Activity a = open(Member_Brithday_Activity.class, new Intent());
		ListView list = a.findViewById(R.id.member_brith_list);
		waitFor(() -> rows(list) == 3);
		View zhang = row(list, 0);
		// Row 0 shows a last arrival; drawn into that view, member 2's field must be empty.
		assertFalse(shown(zhang, R.id.listLastArrive).isEmpty());
		View li = list.getAdapter().getView(1, zhang, list);
		assertEquals("李娜", shown(li, R.id.BrithMemberListName));
		assertEquals("", shown(li, R.id.listLastArrive));
		// A member without cards, then one without basic data.
		((BusinessQueryMemberInfo) list.getAdapter().getItem(2)).setCardInfo(null);
		// Member 3 without cards, drawn into a reused row, shows no birthday or distance.
		View chen = list.getAdapter().getView(2, row(list, 0), list);
		assertEquals("", shown(chen, R.id.member_brithday) + shown(chen, R.id.member_brithday_distance));
		((BusinessQueryMemberInfo) list.getAdapter().getItem(1)).setUserInfo(null);
		// Member 2 without basic info shows none of the three fields.
		View none = list.getAdapter().getView(1, row(list, 0), list);
		assertEquals("", shown(none, R.id.member_brithday) + shown(none, R.id.member_brithday_distance)
				+ shown(none, R.id.listLastArrive));
	}

	@Test
	public void countsTheDaysToABirthdayPassedThisYearToNextYears() {
		birthday(1, day(1));
		Member_Brithday_Activity a = open(Member_Brithday_Activity.class, new Intent());
		ListView list = a.findViewById(R.id.member_brith_list);
		waitFor(() -> rows(list) == 1);
		// The member's birthday is the first of January, passed unless today is that day.
		UserBasicInfo u = ((BusinessQueryMemberInfo) list.getAdapter().getItem(0)).getUserInfo();
		u.setBithMonth(1);
		u.setBithDay(1);
		java.time.LocalDate today = java.time.LocalDate.now();
		// Days to the next first of January; for example on day 69 of a 365-day year the target is
		// next year's first day, 366 - 69 = 297 days, and on that day itself the count is 0.
		long days = java.time.temporal.ChronoUnit.DAYS.between(today, today.withDayOfYear(1).plusYears(today.getDayOfYear() > 1 ? 1 : 0));
		assertEquals(String.valueOf(days), shown(row(list, 0), R.id.member_brithday_distance));
	}

	@Test
	public void aRecycledDueCardRowClearsTheLastArrival() {
		b.card("100010003").setValidEndtTime(new Timestamp(day(5).getTimeInMillis()));
		b.card("100010001").setValidEndtTime(new Timestamp(day(6).getTimeInMillis()));
		ECard_DueSerch_Activity a = open(ECard_DueSerch_Activity.class, new Intent());
		ListView list = a.findViewById(R.id.member_brith_list);
		waitFor(() -> rows(list) == 2);
		View zhang = row(list, 1);
		assertFalse(shown(zhang, R.id.listLastArrive).isEmpty());
		View li = list.getAdapter().getView(0, zhang, list);
		assertEquals("李娜", shown(li, R.id.BrithMemberListName));
		assertEquals("", shown(li, R.id.listLastArrive));
	}

	@Test
	public void aSecondLookupListsEachCardTypeOnceAndThePictureStillOpensTheChooser() throws Exception {
		CreatNewUser_Activity a = createForm("13800000001");
		waitFor(() -> "张伟".equals(shown(a, R.id.editCrName)));
		select(a, R.id.spinnerCrCard, "次卡");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));
		type(a, R.id.editCrNum, "13800000009");
		waitForToast(text(R.string.member_nil_toast));
		assertEquals(4, ((Spinner) a.findViewById(R.id.spinnerCrCard)).getAdapter().getCount());
		pickPicture(a, R.id.imageCrNewUser);
	}

	@Test
	public void createWithoutCardTypesAsksForTheCardType() {
		BusinessCardType.businessCardTypeInfo = null; // the card types never loaded
		CreatNewUser_Activity a = open(CreatNewUser_Activity.class, new Intent());
		type(a, R.id.editCrNum, "13800000008");
		waitForToast(text(R.string.member_nil_toast));
		type(a, R.id.editCrName, "赵敏");
		type(a, R.id.editCrBtdM, "6");
		type(a, R.id.editCrBtdD, "18");
		click(a, R.id.buttonCreat);
		waitForToast(text(R.string.cardType_nil_toast));
	}

	@Test
	public void aSearchWhileTheListLoadsShowsOnlyItsOwnRows() {
		QueryAllMember_Activity a;
		synchronized (b) { // the replacement answers only once the search has started
			a = open(QueryAllMember_Activity.class, new Intent());
			type(a, R.id.filter_edit, "李");
			click(a, R.id.qurey_allmember_serch);
		}
		ListView list = a.findViewById(R.id.country_lvcountry);
		settle();
		assertEquals(1, rows(list));
		assertEquals("李娜", shown(row(list, 0), R.id.allMemberListName));
	}

	@Test
	public void aMemberWithoutALastVisitPassesNoDateOn() {
		QueryAllMember_Activity a = open(QueryAllMember_Activity.class, new Intent());
		ListView list = a.findViewById(R.id.country_lvcountry);
		waitFor(() -> rows(list) == 3);
		assertNotNull(clickRow(a, list, 0).getStringExtra("lastArrive"));
		assertNull(clickRow(a, list, 1).getStringExtra("lastArrive"));
	}

	/** Waits until the birthday screen's own pool has run every request, and their replies. */
	private static ThreadPoolExecutor drained(Member_Brithday_Activity a) {
		// exec is the screen's executor; the cast requires it to be a ThreadPoolExecutor.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) a.exec;
		// getTaskCount includes queued tasks, so equality means none is pending; idling the main
		// looper then runs the posted replies.
		waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
		return pool;
	}

	@Test
	public void birthdaysASearchWhileAPageLoadsShowsOnlyItsOwnRows() {
		birthday(1, day(-1));
		birthday(2, day(-1));
		birthday(3, day(0));
		Member_Brithday_Activity a;
		synchronized (b) { // the replacement answers only once the search has started
			a = open(Member_Brithday_Activity.class, new Intent());
			// Starts a mobile search while the first page's reply is held back; only the search's
			// row may show.
			a.getMobileListViewData("13800000002");
		}
		ListView list = a.findViewById(R.id.member_brith_list);
		drained(a);
		assertEquals(1, rows(list));
		assertEquals("李娜", shown(row(list, 0), R.id.BrithMemberListName));
	}

	@Test
	public void birthdaysAResetAtTheBottomAsksOnceAndThePoolEnds() {
		birthday(1, day(-1));
		birthday(2, day(-1));
		birthday(3, day(0));
		Member_Brithday_Activity a = open(Member_Brithday_Activity.class, new Intent());
		ListView list = a.findViewById(R.id.member_brith_list);
		waitFor(() -> rows(list) == 1);
		// Asking for all data, then an idle scroll at the bottom, must load once: three rows, not
		// duplicates.
		a.getAllListViewData();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ThreadPoolExecutor pool = drained(a);
		assertEquals(3, rows(list));
		// The member with a visit passes lastArrive; the other passes no extra at all.
		assertNotNull(clickRow(a, list, 0).getStringExtra("lastArrive"));
		assertNull(clickRow(a, list, 1).getStringExtra("lastArrive"));
		// Once the work ends the pool shrinks to no threads.
		waitFor(() -> pool.getPoolSize() == 0);
	}
}
