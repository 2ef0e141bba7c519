/*
 * Robolectric tests for the paged share list and the screen that creates a share, run against the
 * stub backend from login(). The list is read once its first page is in, counting its footer as
 * one more item, and later pages are asked for by a touch scroll with the footer in sight. On the
 * create screen the grid's last cell adds a picture from the gallery or the camera; sending
 * uploads the pictures, stores the share and finishes, and the tests pass RESULT_OK to the list so
 * it reloads.
 */
package com.tornedex.mysetting;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.king.photo.activity.MySetCreatShareActivity;
import com.tornedex.entity.BusinessShareInfo;
import com.tornedex.stub.Backend;
import com.tornedex.util.UrlSmall;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SharesTest {

	private static String rowText(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** The share list after its first page arrived: rows shown (the footer is one more). */
	private static MySet_Share_Activity openList(int rows) {
		MySet_Share_Activity list = Robolectric.buildActivity(MySet_Share_Activity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_share);
		waitFor(() -> lv.getCount() == rows + 1 && lv.getChildCount() > 1);
		return list;
	}

	/** A touch scroll with the list's end in sight (the footer can't be selected: the last row is), as the user pulls for more. */
	private static void scrollToEnd(ListView lv) {
		// Selecting the last real row brings the footer into view; the list's own scroll listener
		// is then handed a touch scroll, the state the list answers by loading the next page.
		lv.setSelection(lv.getCount() - 2);
		waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	/** Taps the grid's last cell ("add") and picks from the gallery (which 1) or camera (which 0). */
	private static IntentForResult choose(MySetCreatShareActivity a, int which) {
		GridView grid = a.findViewById(R.id.noScrollgridview);
		// The add cell is the grid's last cell; waiting until every cell is laid out makes
		// getChildAt(add) return it.
		int add = grid.getCount() - 1;
		waitFor(() -> grid.getChildCount() == grid.getCount());
		grid.performItemClick(grid.getChildAt(add), add, add);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static MySetCreatShareActivity openCreate(MySet_Share_Activity list) {
		click(list, R.id.imageAdd);
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MySetCreatShareActivity.class, started).setup().get();
	}

	private static File png() throws Exception {
		File f = File.createTempFile("share", ".png");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void listsSharesNewestFirstPageByPage() {
		Backend b = login();
		List<BusinessShareInfo> shares = b.list("shares", BusinessShareInfo.class);
		// 31 extra shares on top of the two stored ones make 33; here the first page shows 32 of
		// them, so one more page holds the last.
		for (int i = 0; i < 31; i++) {
			BusinessShareInfo s = new BusinessShareInfo();
			s.setShareId(100 + i);
			s.setBusinessCode(10001);
			s.setShareContent("旧分享" + i);
			// Each is one minute older than the one before, and all sort after the two stored
			// shares, which therefore head the list.
			s.setCreateTime(new Timestamp(1700000000000L - i * 60000L));
			shares.add(s);
		}
		MySet_Share_Activity list = openList(32);
		ListView lv = list.findViewById(R.id.lv_share);
		assertEquals("活力健身俱乐部", rowText(lv, 0, R.id.tv_title));
		assertEquals("本周六上午九点动感单车体验课，欢迎会员带朋友参加！", rowText(lv, 0, R.id.tv_content));
		assertEquals("新到一批瑜伽垫，会员可到前台免费领取。", rowText(lv, 1, R.id.tv_content));
		scrollToEnd(lv);
		// 34 items are the 33 shares plus the footer; a second pull then finds nothing more and
		// only raises a toast, leaving the count as it was.
		waitFor(() -> lv.getCount() == 34);
		scrollToEnd(lv);
		waitForToast("已经滑到最后一条分享了");
		assertEquals(34, lv.getCount());
	}

	@Test
	public void createsAShareWithPicturesAndTheListShowsItFirst() throws Exception {
		Backend b = login();
		MySet_Share_Activity list = openList(2);
		MySetCreatShareActivity a = openCreate(list);
		type(a, R.id.title, "新课上线");
		type(a, R.id.edit_content, "普拉提小班课开始报名");
		// The gallery is dialog item 1 and the camera item 0; the camera returns its picture as a
		// Bitmap in the "data" extra.
		IntentForResult pick = choose(a, 1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
		IntentForResult camera = choose(a, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// Two pictures plus the add cell make three grid cells.
		assertEquals(3, ((GridView) a.findViewById(R.id.noScrollgridview)).getCount());
		click(a, R.id.send_button);
		waitFor(a::isFinishing);
		BusinessShareInfo s = b.list("shares", BusinessShareInfo.class).get(2);
		// Title and content are stored joined by a newline, and the picture URLs as one
		// comma-separated string.
		assertEquals("新课上线\n普拉提小班课开始报名", s.getShareContent());
		String[] urls = s.getSharePicUrl().split(",");
		assertEquals(2, urls.length);
		assertTrue(urls[1].startsWith(b.url() + "/pic/"));

		// Unlike the group list, this list reloads on RESULT_OK, and the new share then shows
		// first with its two pictures.
		shadowOf(list).receiveResult(new Intent(list, MySetCreatShareActivity.class), Activity.RESULT_OK, null);
		ListView lv = list.findViewById(R.id.lv_share);
		waitFor(() -> lv.getCount() == 4 && lv.getChildCount() > 1
				&& ((GridView) lv.getChildAt(0).findViewById(R.id.gridview)).getChildCount() == 2);
		assertEquals("新课上线\n普拉提小班课开始报名", rowText(lv, 0, R.id.tv_content));
		View picture = ((GridView) lv.getChildAt(0).findViewById(R.id.gridview)).getChildAt(1);
		// Each grid picture is tagged with the thumbnail URL of its stored URL.
		assertEquals(UrlSmall.thumbnail(urls[1]), picture.findViewById(R.id.iv_image).getTag());
	}

	@Test
	public void refusesAnEmptyShareAndAFailedUpload() throws Exception {
		Backend b = login();
		MySetCreatShareActivity a = openCreate(openList(2));
		click(a, R.id.send_button);
		// With no text and no picture the send is refused.
		waitForToast("请输入分享内容或选择图片");
		IntentForResult pick = choose(a, 1);
		File gone = png();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
		// The test relies on the picked picture being kept in the cache directory; deleting those
		// files makes the upload fail, so nothing is stored and the screen stays open.
		for (File f : a.getCacheDir().listFiles()) {
			f.delete();
		}
		click(a, R.id.send_button);
		waitForToast("上传图片失败");
		assertFalse(a.isFinishing());
		assertEquals(2, b.list("shares", BusinessShareInfo.class).size());
	}
}
