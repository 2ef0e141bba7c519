/*
 * Tests the business-activity screens of the settings section: the list, publishing, the detail
 * screen, and the amend, cancel, notify and joiner-list screens reached from it. All of them work
 * on the stub Backend's activities records. extra builds the intent the list would hand to the
 * detail screens, so each screen can be opened on its own. Result dialogs are read through
 * resultText and confirmed through clickDialogSure. Picture picks are answered by pickPicture,
 * which writes a small PNG to the output URI the screen asked for. Records 1 and 2 are the
 * activities the backend starts with, and publishing creates record 3.
 */
package com.tornedex.mysetting;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessActivityInfo;
import com.tornedex.entity.UserJoinBusinessActivityInfo;
import com.tornedex.stub.ActivityNotice;
import com.tornedex.stub.ActivityRecord;
import com.tornedex.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	/**
	 * Linear search by activity id; returns null when no record has that id.
	 */
	private static ActivityRecord record(Backend b, int id) {
		for (ActivityRecord a : b.list("activities", ActivityRecord.class)) {
			if (a.getActivityId() == id) {
				return a;
			}
		}
		return null;
	}

	/** The activity as the list hands it to the detail screen. */
	private static Intent extra(Backend b, int id) {
		ActivityRecord a = record(b, id);
		// The joiner count is filled from the record's joiners list; for activity 1 this gives 2,
		// which the detail screen shows as its people number.
		UserJoinBusinessActivityInfo info = Backend.MAPPER.convertValue(a, UserJoinBusinessActivityInfo.class);
		info.setJoinUserNum(a.joiners.size());
		return new Intent().putExtra("activityInfo", info);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String rowText(ListView lv, int position, int id) {
		// Asks the adapter for a fresh row (convertView null), so the text comes from the
		// adapter's data for that position and not from a row already on screen.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The text of the result dialog (dialog_result_sure) showing last, or null. */
	private static String resultText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives null when no dialog exists, when the latest one is not showing or when it lacks
		// dialogText, so waitFor keeps polling until the result dialog is up.
		TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialogText);
		return t == null ? null : t.getText().toString();
	}

	private static void clickDialogSure() {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
	}

	/** Answers the picture pick the screen started by writing a picture where it asked for it. */
	private static void pickPicture(Activity a) throws Exception {
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The file goes at the path of the EXTRA_OUTPUT URI the screen put in its pick intent, so
		// the screen finds a real 8x8 PNG there when it handles the result.
		File file = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result data is an empty intent, so the screen can only use the output path it chose
		// itself.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void listsTheActivitiesOpensOneAndReloadsOnReturn() {
		Backend b = login();
		MySet_Activity_Activity a = open(MySet_Activity_Activity.class, new Intent());
		ListView lv = a.findViewById(R.id.LvActivity);
		// The count is one more than the number of activities, so 3 means both activities are
		// loaded.
		waitFor(() -> lv.getAdapter().getCount() == 2 + 1);
		// Activity 2 comes before activity 1. Activity 1's amount column shows its 2 joiners, and
		// its start date is shown as month-day.
		assertEquals("周末骑行", rowText(lv, 0, R.id.textLvName));
		assertEquals("新春瑜伽体验日", rowText(lv, 1, R.id.textLvName));
		assertEquals("2", rowText(lv, 1, R.id.textLvAmount));
		assertEquals("01-10", rowText(lv, 1, R.id.textTimeS));

		// Position 1 is activity 1, so the detail intent must carry id 1.
		lv.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MysSet_ActivityINfo_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((BusinessActivityInfo) detail.getSerializableExtra("activityInfo")).getActivityId());

		// Activity 2 is cancelled in the backend while the detail screen is away. Even a
		// RESULT_CANCELED return makes the list reload and drop it, leaving one activity plus the
		// extra entry.
		record(b, 2).setStatus(ActivityRecord.CANCELLED);
		shadowOf(a).receiveResult(detail, Activity.RESULT_CANCELED, null);
		waitFor(() -> lv.getAdapter().getCount() == 1 + 1);
		assertEquals("新春瑜伽体验日", rowText(lv, 0, R.id.textLvName));
	}

	@Test
	public void publishesAnActivityWithItsCover() throws Exception {
		Backend b = login();
		MySet_Activity_Activity list = open(MySet_Activity_Activity.class, new Intent());
		ListView lv = list.findViewById(R.id.LvActivity);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		click(list, R.id.imageAdd);
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		MySet_Release_Activity a = open(MySet_Release_Activity.class, started);
		type(a, R.id.edit_activity_name, "会员羽毛球赛");
		type(a, R.id.edit_activity_addr, "总店球馆");
		type(a, R.id.text_startDate, "2027-03-01");
		type(a, R.id.text_endDate, "2027-03-02");
		type(a, R.id.edit_max_people, "16");
		type(a, R.id.edit_activity_details, "单打淘汰赛");
		click(a, R.id.image_activity_cover);
		// peek leaves the pick intent queued, so pickPicture can still take it.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a).peekNextStartedActivityForResult().intent.getData());
		pickPicture(a);
		click(a, R.id.btn_release);
		waitFor(() -> "活动发布成功".equals(resultText()));

		ActivityRecord made = record(b, 3);
		assertEquals("会员羽毛球赛", made.getActivityName());
		assertEquals("总店球馆", made.getActivityAddress());
		assertEquals(16, made.getJoinUserNumLimit());
		assertEquals(ActivityRecord.OPEN, made.getStatus());
		// The cover is uploaded under the backend's /pic/ path, and the typed start date is stored
		// as midnight of that day.
		assertTrue(made.getActivityPicUrl().startsWith(b.url() + "/pic/"));
		assertEquals("2027-03-01 00:00:00.0", made.getStartTime().toString());
		clickDialogSure();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Delivering RESULT_OK for the intent the list started makes it reload, with the new
		// activity on top and four entries in all.
		shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("会员羽毛球赛", rowText(lv, 0, R.id.textLvName));
	}

	@Test
	public void publishRefusesEmptyFields() {
		Backend b = login();
		MySet_Release_Activity a = open(MySet_Release_Activity.class, new Intent());
		// Each step presses release, expects the toast for the first empty field and then fills
		// that field. Max people is never typed, yet the cover toast is still reached.
		Object[][] steps = { { R.id.edit_activity_name, "羽毛球赛", R.string.activity_name_null },
				{ R.id.text_startDate, "2027-03-01", R.string.activity_time_null },
				{ R.id.text_endDate, "2027-03-02", R.string.activity_time_null },
				{ R.id.edit_activity_addr, "球馆", R.string.activity_addr_null },
				{ R.id.edit_activity_details, "单打", R.string.activity_details_null },
				{ null, null, R.string.activity_cover_null } };
		for (Object[] step : steps) {
			// activity_time_null comes twice: each step waits for its own click's toast.
			ShadowToast.reset();
			click(a, R.id.btn_release);
			waitForToast(text((Integer) step[2]));
			if (step[0] != null) {
				type(a, (Integer) step[0], (String) step[1]);
			}
		}
		// Nothing was published: the backend still holds its 2 activities and the screen stays
		// open.
		assertEquals(2, b.list("activities", ActivityRecord.class).size());
		assertFalse(a.isFinishing());
	}

	@Test
	public void detailShowsJoinersAndOpensItsFourActions() {
		Backend b = login();
		MysSet_ActivityINfo_Activity a = open(MysSet_ActivityINfo_Activity.class, extra(b, 1));
		TextView join1 = a.findViewById(R.id.text_activityInfo_join1);
		waitFor(() -> "张伟".equals(join1.getText().toString()));
		assertEquals("李娜", ((TextView) a.findViewById(R.id.text_activityInfo_join2)).getText().toString());
		// Activity 1 has two joiners, so the third joiner slot is made INVISIBLE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.text_activityInfo_join3).getVisibility());
		assertEquals("2", ((TextView) a.findViewById(R.id.text_ActivityPeopleNum)).getText().toString());
		assertEquals("新春瑜伽体验日", ((TextView) a.findViewById(R.id.text_activityName)).getText().toString());

		int[] views = { R.id.imageAmend, R.id.linearUserInfo, R.id.btn_delete_activity, R.id.btn_send_notification };
		Class<?>[] screens = { MySet_Amend_Activity_Activity.class, Query_Joiner_Activity_Activity.class,
				MySet_Delete_Activiy_Activity.class, MySet_Send_Notification_Activity.class };
		// Each of the four views starts its own screen, matched by index in screens, and each
		// carries activityInfo for id 1.
		for (int i = 0; i < 4; i++) {
			click(a, views[i]);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(1, ((BusinessActivityInfo) next.getSerializableExtra("activityInfo")).getActivityId());
		}
		// A RESULT_OK coming back from the amend screen closes the detail screen as well.
		shadowOf(a).receiveResult(new Intent(a, MySet_Amend_Activity_Activity.class), Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void changesAnActivityWithANewCover() throws Exception {
		Backend b = login();
		MySet_Amend_Activity_Activity a = open(MySet_Amend_Activity_Activity.class, extra(b, 1));
		assertEquals("2027-01-10", ((TextView) a.findViewById(R.id.text_startDate)).getText().toString());
		type(a, R.id.edit_activity_name, "新春瑜伽周");
		type(a, R.id.text_endDate, "2027-01-16");
		click(a, R.id.image_activity_cover);
		// The cover click offers a choice dialog; item 1 starts the gallery pick that is checked
		// next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a).peekNextStartedActivityForResult().intent.getData());
		pickPicture(a);
		click(a, R.id.btn_sure);
		waitFor(() -> "活动修改成功".equals(resultText()));

		ActivityRecord changed = record(b, 1);
		assertEquals("新春瑜伽周", changed.getActivityName());
		assertEquals("2027-01-16 00:00:00.0", changed.getEndTime().toString());
		assertTrue(changed.getActivityPicUrl().startsWith(b.url() + "/pic/"));
		clickDialogSure();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void cancelsAnActivityAfterConfirmation() {
		Backend b = login();
		MySet_Delete_Activiy_Activity a = open(MySet_Delete_Activiy_Activity.class, extra(b, 2));
		type(a, R.id.edit_reason, "天气原因");
		click(a, R.id.btn_sure);
		// Dismissing the confirmation with btnCancel must leave the activity OPEN; only the
		// confirmed second attempt cancels it.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));
		assertEquals(ActivityRecord.OPEN, record(b, 2).getStatus());
		click(a, R.id.btn_sure);
		// The first clickDialogSure confirms the cancel; the later one closes the result dialog,
		// after which the screen's result is RESULT_OK.
		clickDialogSure();
		waitFor(() -> "活动已取消".equals(resultText()));
		assertEquals(ActivityRecord.CANCELLED, record(b, 2).getStatus());
		assertEquals("天气原因", record(b, 2).cancelReason);
		clickDialogSure();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void notifiesEveryJoiner() {
		Backend b = login();
		MySet_Send_Notification_Activity a = open(MySet_Send_Notification_Activity.class, extra(b, 1));
		type(a, R.id.edit_notification, "活动改到三楼");
		click(a, R.id.btn_sure);
		clickDialogSure();
		// Activity 1 has 2 joiners, so two notices are stored, one per joiner; the second is for
		// uid 2 and holds the typed text.
		waitFor(() -> "通知已发送给2位参加会员".equals(resultText()));
		List<ActivityNotice> notices = b.list("activityNotices", ActivityNotice.class);
		assertEquals(2, notices.size());
		assertEquals(2, notices.get(1).uid);
		assertEquals("活动改到三楼", notices.get(1).content);
	}

	@Test
	public void listsTheJoiners() {
		Backend b = login();
		Query_Joiner_Activity_Activity a = open(Query_Joiner_Activity_Activity.class, extra(b, 1));
		ListView lv = a.findViewById(R.id.lvListview);
		waitFor(() -> lv.getAdapter().getCount() == 2 + 1);
		assertEquals("张伟", rowText(lv, 0, R.id.allMemberListName));
		assertEquals("13800000002", rowText(lv, 1, R.id.allMemberListPhoneNum));
		assertEquals("女", rowText(lv, 1, R.id.allMemberListSex));
	}

	@Test
	public void aRecycledJoinerRowShowsNoOtherJoinersPicture() throws Exception {
		Backend b = login();
		// Member 1 gets a picture and member 2 gets none. A head width of 8 shows that member 1's
		// picture has loaded.
		b.member(1).getUserInfo().setHeadPicUrl(com.tornedex.usermanage.MembersTest.picture(b));
		b.member(2).getUserInfo().setHeadPicUrl(null);
		Query_Joiner_Activity_Activity a = open(Query_Joiner_Activity_Activity.class, extra(b, 1));
		ListView lv = a.findViewById(R.id.lvListview);
		waitFor(() -> lv.getAdapter().getCount() == 2 + 1);
		View zhang = lv.getAdapter().getView(0, null, lv);
		waitFor(() -> com.tornedex.usermanage.MembersTest.headWidth(zhang, R.id.allMemberListHead) == 8);
		// Member 1's row is reused as convertView for member 2, who has no picture, and it must
		// not keep the 8-wide picture.
		View li = lv.getAdapter().getView(1, zhang, lv);
		assertNotEquals(8, com.tornedex.usermanage.MembersTest.headWidth(li, R.id.allMemberListHead));
	}

	@Test
	public void theListShowsTheServersRefusal() {
		login();
		// With the stored ID changed to 10002, the backend refuses the list request. The refusal
		// text shows both as a toast and in the list's head tips view.
		prefs().edit().putString("ID", "10002").commit();
		MySet_Activity_Activity a = open(MySet_Activity_Activity.class, new Intent());
		ListView lv = a.findViewById(R.id.LvActivity);
		waitForToast("商家码错误");
		assertEquals("商家码错误", ((TextView) lv.findViewById(R.id.head_tipsTextView)).getText().toString());
	}

	@Test
	public void changesAnActivityToNoLimitOfPeople() {
		Backend b = login();
		// Activity 1 gets a cover URL first, so the amend can be saved with no picture pick.
		// Emptying max people is then saved as a limit of 0.
		record(b, 1).setActivityPicUrl(b.url() + "/pic/cover.png");
		MySet_Amend_Activity_Activity a = open(MySet_Amend_Activity_Activity.class, extra(b, 1));
		type(a, R.id.edit_max_people, "");
		click(a, R.id.btn_sure);
		waitFor(() -> "活动修改成功".equals(resultText()));
		assertEquals(0, record(b, 1).getJoinUserNumLimit());
	}
}
