/*
 * Robolectric tests for the group list, the screen that creates a group and the group detail, run
 * against the stub backend from login(). fill() opens the create screen from the list's add
 * button, types a name, a member limit of 20 and the owner's mobile, then answers the gallery pick
 * with a real 8 by 8 PNG file. The create screen looks up the owner by that mobile; releasing
 * uploads the picture, stores the group and hands back result code 2, which the tests pass to the
 * list so it reloads.
 */
package com.tornedex.mysetting;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessGroupInfo;
import com.tornedex.stub.Backend;
import com.tornedex.util.UrlSmall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static MySetGroupListActivity openList() {
		MySetGroupListActivity list = Robolectric.buildActivity(MySetGroupListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_group);
		// The two stored groups give a count of 3, one more than the groups; the child check makes
		// sure rows are laid out before tests read them.
		waitFor(() -> lv.getChildCount() > 2 && lv.getCount() == 3);
		return list;
	}

	/** Opens the create screen from the list and fills it as a user would, picture picked from the gallery. */
	private static MySet_Group_Activity fill(MySetGroupListActivity list, String name, String mobile) throws Exception {
		click(list, R.id.imageAdd);
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		MySet_Group_Activity a = Robolectric.buildActivity(MySet_Group_Activity.class, started.intent).setup().get();
		type(a, R.id.edit_group_name, name);
		type(a, R.id.edit_max_people, "20");
		type(a, R.id.edit_grouper_mobile, mobile);
		click(a, R.id.image_group_icon);
		// Item 1 of the picture dialog is the gallery choice, as the ACTION_PICK check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A real PNG file, so the screen has an image it can decode from the returned Uri.
		File png = File.createTempFile("group", ".png");
		png.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		return a;
	}

	@Test
	public void listsGroupsAndOpensTheDetail() {
		login();
		MySetGroupListActivity list = openList();
		ListView lv = list.findViewById(R.id.lv_group);
		assertEquals("晨跑小组", rowText(lv, 0, R.id.text_group_name));
		// The count column reads members over limit, here 12 of 50.
		assertEquals("12/50", rowText(lv, 1, R.id.text_group_count));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		MySetGroupDetailActivity detail = Robolectric.buildActivity(MySetGroupDetailActivity.class, next).setup().get();
		assertEquals("瑜伽之家", shown(detail, R.id.text_group_name));
		assertEquals("1002", shown(detail, R.id.text_group_id));
		assertEquals("李娜", shown(detail, R.id.text_grouper_name));
	}

	@Test
	public void createsAGroupAndTheListShowsIt() throws Exception {
		Backend b = login();
		MySetGroupListActivity list = openList();
		MySet_Group_Activity a = fill(list, "游泳俱乐部", "13800000003");
		// Owner name and sex fill in once the lookup by mobile arrives.
		waitFor(() -> "陈刚".equals(shown(a, R.id.text_grouper_name)));
		assertEquals("男", shown(a, R.id.text_grouper_sex));
		click(a, R.id.btn_release);
		waitFor(a::isFinishing);
		assertEquals(2, shadowOf(a).getResultCode());
		List<BusinessGroupInfo> groups = b.list("groups", BusinessGroupInfo.class);
		BusinessGroupInfo g = groups.get(2);
		assertEquals("游泳俱乐部", g.getName());
		assertEquals(3, g.getOwnerInfo().getUid());
		// The picked picture is uploaded to the backend's /pic/ path and its URL stored with the
		// group.
		assertTrue(g.getPicUrl().startsWith(b.url() + "/pic/"));

		shadowOf(list).receiveResult(new Intent(list, MySet_Group_Activity.class), 2, null);
		ListView lv = list.findViewById(R.id.lv_group);
		// The new group is appended as row 2 of the reloaded list; its owner is its one member, so
		// it reads 1/20.
		waitFor(() -> lv.getCount() == 4 && lv.getChildCount() > 3);
		assertEquals("游泳俱乐部", rowText(lv, 2, R.id.text_group_name));
		assertEquals("1/20", rowText(lv, 2, R.id.text_group_count));
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		MySetGroupDetailActivity detail = Robolectric
				.buildActivity(MySetGroupDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("陈刚", shown(detail, R.id.text_grouper_name));
		// The detail screen tags its icon with the thumbnail URL derived from the stored picture
		// URL.
		assertEquals(UrlSmall.thumbnail(g.getPicUrl()), detail.findViewById(R.id.image_group_icon).getTag());
	}

	@Test
	public void refusesAnOwnerWhoIsNoMember() throws Exception {
		Backend b = login();
		MySet_Group_Activity a = fill(openList(), "游泳俱乐部", "13899999999");
		// A mobile matching no member is reported as soon as it is looked up; resetting the
		// recorded toasts then lets the check below see only the toast raised by the release
		// click.
		waitForToast(text(R.string.member_nil_toast));
		ShadowToast.reset();
		click(a, R.id.btn_release);
		assertEquals(text(R.string.member_nil_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(2, b.list("groups", BusinessGroupInfo.class).size());
	}

	@Test
	public void theServerRefusesATakenName() throws Exception {
		Backend b = login();
		MySet_Group_Activity a = fill(openList(), "晨跑小组", "13800000001");
		waitFor(() -> "张伟".equals(shown(a, R.id.text_grouper_name)));
		click(a, R.id.btn_release);
		// The name check is made by the server: the owner is found, but a name already in use,
		// 晨跑小组, is refused and nothing is stored.
		waitForToast("群名称已存在");
		assertFalse(a.isFinishing());
		assertEquals(2, b.list("groups", BusinessGroupInfo.class).size());
	}

	@Test
	public void aRecycledRowShowsAGroupWithNoPictureOrLimit() {
		Backend b = login();
		List<BusinessGroupInfo> groups = b.list("groups", BusinessGroupInfo.class);
		groups.get(0).setPicUrl(b.url() + "/pic/none.png");
		groups.get(1).setPicUrl(null);
		groups.get(1).setMaxUserNum(-1);
		ListView lv = openList().findViewById(R.id.lv_group);
		// Row 0's view, built for a group with a picture URL, is passed back as the convertView
		// for row 1, so the reused view must not keep row 0's tag or count text.
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals("瑜伽之家", ((TextView) row.findViewById(R.id.text_group_name)).getText().toString());
		// A limit of -1 leaves the count text empty rather than showing a fraction.
		assertEquals("", ((TextView) row.findViewById(R.id.text_group_count)).getText().toString());
		assertNull(row.findViewById(R.id.image_group_icon).getTag());
	}
}
