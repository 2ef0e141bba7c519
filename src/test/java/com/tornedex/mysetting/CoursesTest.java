/*
 * Robolectric tests for the place list, a place's weekly timetable and the screens that add or
 * change a course, each run against the stub backend that login() returns. Each test drives views,
 * dialogs and time pickers as a user would, waits for the asynchronous loads and toasts, then
 * checks both what the screen shows and what the backend stored. A finished add or change screen
 * hands back result code 2, which the tests pass to the timetable with receiveResult so that it
 * reloads.
 */
package com.tornedex.mysetting;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessStaff;
import com.tornedex.stub.Backend;
import com.tornedex.stub.Course;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

	/**
	 * The backend's stored place names; the tests read this list and also clear it in place to
	 * change what the screen will load.
	 */
	private static List<String> rooms(Backend b) {
		return b.list("classrooms", String.class);
	}

	/** The stored courses of 瑜伽室 as "week name time teacher". */
	private static List<String> yoga(Backend b) {
		List<String> out = new ArrayList<>();
		for (Course c : b.list("courses", Course.class)) {
			if (c.classRoom.equals("瑜伽室")) {
				// The week is stored as a day number, so a course added from the second day's row
				// (周二) comes back as "2 力量瑜伽 10:00-11:30 孙强".
				out.add(c.week + " " + c.courseName + " " + c.timeInterval + " " + c.teacherName);
			}
		}
		return out;
	}

	private static CourseInfoActivity timetable() {
		// The "addr" extra picks which place's courses load and is shown as the title; the tests
		// use 瑜伽室, which starts with two courses.
		Intent i = new Intent().putExtra("addr", "瑜伽室");
		return Robolectric.buildActivity(CourseInfoActivity.class, i).setup().get();
	}

	/** The texts of the timetable's rows as laid out (day, then "time name teacher" per course). */
	private static List<String> rows(Activity a) {
		// Measuring and laying out at a fixed 480 by 4000 pixels makes the list create a child
		// view per row; without a layout getChildCount stays 0, and the tall height keeps all
		// seven day rows and their courses on screen.
		ExpandableListView lv = a.findViewById(R.id.exlv_course);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			TextView week = v.findViewById(R.id.text_week), time = v.findViewById(R.id.text_course_time);
			// Day rows carry text_week and course rows carry text_course_time; a row with neither,
			// such as a day's add row, is skipped, so the result holds only days and courses.
			if (week != null) {
				out.add(week.getText().toString());
			} else if (time != null) {
				out.add(time.getText() + " " + ((TextView) v.findViewById(R.id.text_course_name)).getText() + " "
						+ ((TextView) v.findViewById(R.id.text_course_coach)).getText());
			}
		}
		return out;
	}

	/** Clicks a day's row (its last row adds a course) once the week and the teachers are in; the screen it starts. */
	private static Intent clickRow(CourseInfoActivity a, int day, int row) {
		ExpandableListView lv = a.findViewById(R.id.exlv_course);
		// The week and the teachers come by two requests, in either order; the sign-in's home
		// screen is still listed as started, so only a screen started by the click may end the wait.
		waitFor(() -> rows(a).contains("08:00-09:00 晨间瑜伽 赵敏"));
		shadowOf(a).clearNextStartedActivities();
		// The click is repeated on every poll until a start is recorded; the packed (day, row)
		// position maps to a flat list position, so (1, 0) is the first row under 周二, which for
		// 瑜伽室 is its add row.
		waitFor(() -> {
			lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(day, row)), 0);
			return shadowOf(a).peekNextStartedActivityForResult() != null;
		});
		// Taking the start off the queue returns its intent, which the caller builds into
		// CourseAddActivity or CourseChangeActivity.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/**
	 * Opens the time picker behind a button and confirms a set time; pickTime(a, R.id.btnS, 10, 0)
	 * enters a start of 10:00.
	 */
	private static void pickTime(Activity a, int button, int hour, int minute) {
		click(a, button);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listsPlacesAndAddsOne() {
		Backend b = login();
		CourseAddrActivity a = Robolectric.buildActivity(CourseAddrActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_course_addr);
		// Waiting for the two stored places first means the count of 3 below shows exactly one was
		// added.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		click(a, R.id.imageAdd);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edit_course_addr)).setText(" 拳击馆 ");
		// The name was typed with spaces around it and is stored trimmed, as the third place;
		// tapping that new row then opens its timetable with "拳击馆" as "addr".
		click(d.findViewById(R.id.btnSure));
		waitForToast("添加成功");
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals(List.of("瑜伽室", "动感单车房", "拳击馆"), rooms(b));
		assertFalse(d.isShowing());
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CourseInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("拳击馆", next.getStringExtra("addr"));
	}

	@Test
	public void refusesAnEmptyPlaceName() {
		Backend b = login();
		CourseAddrActivity a = Robolectric.buildActivity(CourseAddrActivity.class).setup().get();
		click(a, R.id.imageAdd);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edit_course_addr)).setText("  ");
		// A name of only spaces counts as empty: the dialog stays open and the two stored places
		// are unchanged.
		click(d.findViewById(R.id.btnSure));
		waitForToast("请输入课程地点");
		assertTrue(d.isShowing());
		assertEquals(2, rooms(b).size());
	}

	@Test
	public void deletesAPlaceWithItsCoursesAfterConfirming() {
		Backend b = login();
		CourseAddrActivity a = Robolectric.buildActivity(CourseAddrActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_course_addr);
		waitFor(() -> lv.getChildCount() == 2);
		assertEquals("瑜伽室", ((TextView) lv.getChildAt(0).findViewById(R.id.text_course_addr)).getText().toString());
		// A long press on 瑜伽室 asks for confirmation; confirming removes the place and every stored
		// course held there, as yoga() then finds none.
		lv.getChildAt(0).performLongClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		click(d.findViewById(R.id.btnSure));
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(List.of("动感单车房"), rooms(b));
		assertEquals(List.of(), yoga(b));
	}

	@Test
	public void tellsWhenNoPlaceIsStored() {
		Backend b = login();
		// Emptying the stored place list before the screen starts makes its load return nothing,
		// which the screen reports with a toast.
		rooms(b).clear();
		Robolectric.buildActivity(CourseAddrActivity.class).setup();
		waitForToast("场馆暂未添加课程地点");
	}

	@Test
	public void showsTheWeekAndDeletesACourseAfterConfirming() {
		Backend b = login();
		CourseInfoActivity a = timetable();
		assertEquals("瑜伽室", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		waitFor(() -> rows(a).contains("08:00-09:00 晨间瑜伽 赵敏"));
		// Every day of the week gets a row even without courses, each course sits under its day,
		// and the week ends with 周末.
		assertEquals(List.of("周一", "08:00-09:00 晨间瑜伽 赵敏", "周二", "周三", "19:00-20:00 普拉提 赵敏", "周四", "周五",
				"周六", "周末"), rows(a));
		ExpandableListView lv = a.findViewById(R.id.exlv_course);
		assertNotNull(lv.getChildAt(0).findViewById(R.id.image_week_icon).getBackground());
		// Child 1 is Monday's course, since child 0 is the 周一 row; a long press on it asks to
		// delete that course, leaving only 普拉提 stored.
		lv.getChildAt(1).performLongClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		click(d.findViewById(R.id.btnSure));
		waitForToast("删除成功");
		waitFor(() -> !rows(a).contains("08:00-09:00 晨间瑜伽 赵敏"));
		assertEquals(List.of("3 普拉提 19:00-20:00 赵敏"), yoga(b));
	}

	@Test
	public void addsACourseToADay() {
		Backend b = login();
		CourseInfoActivity info = timetable();
		// Row 0 under 周二 is that day's add row, as 瑜伽室 has no Tuesday course.
		Intent started = clickRow(info, 1, 0);
		CourseAddActivity a = Robolectric.buildActivity(CourseAddActivity.class, started).setup().get();
		assertEquals("周二课程", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		type(a, R.id.edit_course_name, "力量瑜伽");
		((Spinner) a.findViewById(R.id.btn_coach)).setSelection(1);
		// Selecting spinner entry 1 copies that teacher, 孙强, into the coach field once the
		// selection is handled.
		waitFor(() -> "孙强".equals(((TextView) a.findViewById(R.id.edit_coach)).getText().toString()));
		pickTime(a, R.id.btnS, 10, 0);
		pickTime(a, R.id.btnE, 11, 30);
		click(a, R.id.btn_sure);
		waitFor(a::isFinishing);
		// Result code 2 is what a saved course hands back; passing the same code to the timetable
		// makes it reload.
		assertEquals(2, shadowOf(a).getResultCode());
		assertTrue(yoga(b).contains("2 力量瑜伽 10:00-11:30 孙强"));
		shadowOf(info).receiveResult(started, 2, null);
		waitFor(() -> rows(info).contains("10:00-11:30 力量瑜伽 孙强"));
		// Index 2 follows 周一 and its one course, so the new course shows under 周二.
		assertEquals("周二", rows(info).get(2));
	}

	@Test
	public void refusesAStartAfterTheEnd() {
		Backend b = login();
		Intent started = clickRow(timetable(), 1, 0);
		CourseAddActivity a = Robolectric.buildActivity(CourseAddActivity.class, started).setup().get();
		type(a, R.id.edit_course_name, "力量瑜伽");
		type(a, R.id.editdateS, "11:00");
		type(a, R.id.editdateE, "10:00");
		// Times that are each valid but in the wrong order are refused: the screen stays open and
		// the two stored courses are unchanged.
		click(a, R.id.btn_sure);
		waitForToast("开始时间不能在结束时间之后");
		assertFalse(a.isFinishing());
		assertEquals(2, yoga(b).size());
	}

	@Test
	public void changesACourse() {
		Backend b = login();
		// 孙强 comes first in the list of teachers; the course's own teacher, 赵敏, stays selected.
		Collections.reverse(b.list("teachers", BusinessStaff.class));
		CourseInfoActivity info = timetable();
		// Row 0 under 周一 is an existing course, so the click opens the change screen carrying that
		// course's data, such as its start time.
		Intent started = clickRow(info, 0, 0);
		assertEquals("08:00", started.getStringExtra("startTime"));
		CourseChangeActivity a = Robolectric.buildActivity(CourseChangeActivity.class, started).setup().get();
		assertEquals("晨间瑜伽", ((TextView) a.findViewById(R.id.edit_course_name)).getText().toString());
		type(a, R.id.edit_course_name, "流瑜伽");
		// settle lets pending work run, so the check below shows that the spinner's first entry,
		// now 孙强, did not replace the course's teacher on its own.
		settle();
		assertEquals("赵敏", ((TextView) a.findViewById(R.id.edit_coach)).getText().toString());
		((Spinner) a.findViewById(R.id.btn_coach)).setSelection(0);
		waitFor(() -> "孙强".equals(((TextView) a.findViewById(R.id.edit_coach)).getText().toString()));
		type(a, R.id.editdateE, "09:30");
		click(a, R.id.btn_sure);
		waitFor(a::isFinishing);
		assertEquals(2, shadowOf(a).getResultCode());
		// The changed course is stored after 普拉提 rather than in its old place, with the new name,
		// end time and teacher.
		assertEquals(List.of("3 普拉提 19:00-20:00 赵敏", "1 流瑜伽 08:00-09:30 孙强"), yoga(b));
		shadowOf(info).receiveResult(started, 2, null);
		waitFor(() -> rows(info).contains("08:00-09:30 流瑜伽 孙强"));
		assertFalse(rows(info).contains("08:00-09:00 晨间瑜伽 赵敏"));
	}

	@Test
	public void aLongPressOnAPlaceOnlyAsksToDeleteIt() {
		login();
		CourseAddrActivity a = Robolectric.buildActivity(CourseAddrActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_course_addr);
		waitFor(() -> lv.getChildCount() == 2);
		shadowOf(a).clearNextStartedActivities();
		// A real touch on the middle of the first row: down, then idling for twice the long-press
		// timeout so the long press fires, then up at the same point.
		float y = lv.getChildAt(0).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must open only the delete dialog; lifting the finger must not also count
		// as a tap that opens the place's timetable.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void addsACourseWithTypedTimesAndCoach() {
		Backend b = login();
		CourseAddActivity a = Robolectric.buildActivity(CourseAddActivity.class, clickRow(timetable(), 1, 0)).setup().get();
		type(a, R.id.edit_course_name, "力量瑜伽");
		// The coach field starts filled with the first listed teacher, 赵敏.
		waitFor(() -> "赵敏".equals(((TextView) a.findViewById(R.id.edit_coach)).getText().toString()));
		type(a, R.id.editdateS, "10点");
		type(a, R.id.editdateE, "11:30");
		click(a, R.id.btn_sure);
		// "10点" is not an hh:mm time, so the save is refused with the same toast as a missing
		// time.
		waitForToast("请选择开始或结束时间");
		type(a, R.id.editdateS, "10:00");
		// A teacher's name can also be typed straight into the coach field instead of picked from
		// the spinner.
		type(a, R.id.edit_coach, "孙强");
		click(a, R.id.btn_sure);
		waitFor(a::isFinishing);
		assertTrue(yoga(b).contains("2 力量瑜伽 10:00-11:30 孙强"));
	}

	@Test
	public void changesACourseKeepingItsTeacherWhenNoStaffIsListed() {
		Backend b = login();
		// An empty staff list in the intent leaves no teacher to pick, so the course keeps its own
		// teacher, 赵敏.
		Intent started = clickRow(timetable(), 0, 0).putExtra("liststaffInfo", new ArrayList<BusinessStaff>());
		CourseChangeActivity a = Robolectric.buildActivity(CourseChangeActivity.class, started).setup().get();
		type(a, R.id.edit_course_name, "流瑜伽");
		// Clearing the end time makes the save refuse with a toast before the valid 09:30 is
		// typed.
		type(a, R.id.editdateE, "");
		click(a, R.id.btn_sure);
		waitForToast("请选择开始或结束时间");
		type(a, R.id.editdateE, "09:30");
		click(a, R.id.btn_sure);
		waitFor(a::isFinishing);
		assertEquals(List.of("3 普拉提 19:00-20:00 赵敏", "1 流瑜伽 08:00-09:30 赵敏"), yoga(b));
	}

	@Test
	public void deletingThePlacesLastCourseEmptiesItsWeek() {
		Backend b = login();
		// Removing 普拉提 first leaves 晨间瑜伽 as the place's only course, so deleting it must leave
		// both the timetable and the store with none.
		b.list("courses", Course.class).removeIf(c -> c.courseName.equals("普拉提"));
		CourseInfoActivity a = timetable();
		waitFor(() -> rows(a).contains("08:00-09:00 晨间瑜伽 赵敏"));
		((ExpandableListView) a.findViewById(R.id.exlv_course)).getChildAt(1).performLongClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure));
		waitForToast("删除成功");
		waitFor(() -> !rows(a).contains("08:00-09:00 晨间瑜伽 赵敏"));
		assertEquals(List.of(), yoga(b));
	}
}
