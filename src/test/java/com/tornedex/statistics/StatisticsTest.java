/*
 * Exercises the statistics screens: the period picker on the tab, the per-card-type totals it
 * opens and the consumption details of one card type. Tests seed cards and trades into the
 * Backend's lists, build each screen from an Intent carrying the extras timeNow, timeEnd and
 * cardTypeCode, and check the views and the next started intent. Because FROM and TO bound a month
 * without seed records, every count comes from the records the test itself adds.
 */
package com.tornedex.statistics;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.stub.Backend;
import com.tornedex.stub.Trade;
import com.tornedex.tab.Statistics_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	/** March 2026, as the statistics tab sends it; the seed has no card or trade in it. */
	private static final String FROM = "2026-03-01 00:00:00.0", TO = "2026-03-31 23:59:59";

	private static String shown(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Forgets the screens started so far (the login's home screen). */
	private static void drain(android.app.Activity a) {
		// The loop body is empty because each call in the condition pops one recorded intent; it
		// stops once none is left.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	/** Picks a date in the dialog that the button opens, as the user would. */
	private static void pick(Statistics_Activity a, int button, int year, int month, int day, int field) {
		click(a, button);
		// The button opens a DatePickerDialog, read back as the latest dialog shown.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// month is zero-based as in DatePicker, so 2 is March.
		d.updateDate(year, month, day);
		// The positive button fires the date-set listener, which fills field; the wait ends once
		// field is not empty.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !shown(a, field).isEmpty());
	}

	@Test
	public void picksAPeriodAndOpensTheTotals() {
		login();
		Statistics_Activity a = Robolectric.buildActivity(Statistics_Activity.class).setup().get();
		assertEquals("总店", shown(a, R.id.textBranch));
		// Days 1 and 31 of month 2 pick the whole of March.
		pick(a, R.id.btnS, 2026, 2, 1, R.id.editdateS);
		pick(a, R.id.btnE, 2026, 2, 31, R.id.editdateE);
		// The field shows the date as yyyy-MM-dd, while the intent carries it with a time part.
		assertEquals("2026-03-01", shown(a, R.id.editdateS));
		click(a, R.id.btn_sure);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Statistics_AllNumber_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(FROM, next.getStringExtra("timeNow"));
		assertEquals(TO, next.getStringExtra("timeEnd"));
	}

	@Test
	public void refusesAStartAfterTheEnd() {
		login();
		Statistics_Activity a = Robolectric.buildActivity(Statistics_Activity.class).setup().get();
		// Dates typed straight into the fields, the start one day after the end.
		type(a, R.id.editdateS, "2026-03-02");
		type(a, R.id.editdateE, "2026-03-01");
		// Pops what setup started so the assertNull below covers only the click.
		drain(a);
		click(a, R.id.btn_sure);
		// The refusal is immediate, so the toast is read without waiting.
		assertEquals(text(R.string.EndTime_beforeToday_toast), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Adds a card of the given type, owned by uid 3, bought at the given time; Timestamp.valueOf
	 * needs the yyyy-mm-dd hh:mm:ss form.
	 */
	private static void card(Backend b, String no, String type, String bought) {
		MemberCardDetail c = new MemberCardDetail();
		c.setCardNo(no);
		c.setCardTypeCode(type);
		c.setUid(3);
		c.setBuyTime(Timestamp.valueOf(bought));
		b.list("cards", MemberCardDetail.class).add(c);
	}

	@Test
	public void countsTheCardsOfThePeriodPerCardType() {
		Backend b = login();
		// Two T01 cards at the first and last moments of the period, one V01 inside it, and one
		// Y01 one second after TO, which must not count.
		card(b, "900001", "T01", "2026-03-01 00:00:00");
		card(b, "900002", "T01", "2026-03-31 23:00:00");
		card(b, "900003", "V01", "2026-03-10 12:00:00");
		card(b, "900004", "Y01", "2026-04-01 00:00:00");
		Intent intent = new Intent().putExtra("timeNow", FROM).putExtra("timeEnd", TO);
		Statistics_AllNumber_Activity a = Robolectric.buildActivity(Statistics_AllNumber_Activity.class, intent)
				.setup().get();
		waitFor(() -> !shown(a, R.id.textAllnumberType).isEmpty());
		// Both totals show 3, the cards inside the period.
		assertEquals("3", shown(a, R.id.textAllnumberType));
		assertEquals("3", shown(a, R.id.textAllnumberTimes));
		GridView grid = a.findViewById(R.id.gridView1);
		// Maps each grid label to its count, so the check does not depend on the grid's order.
		HashMap<String, Object> counts = new HashMap<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) grid.getAdapter().getItem(i);
			counts.put((String) item.get("itemText"), item.get("gridviewText"));
		}
		// The counts follow the seeded cards: 2 for T01, 1 for V01 and 0 for the year card.
		assertEquals("[2, 1, 0]", java.util.Arrays.asList(counts.get("次卡"), counts.get("储值卡"), counts.get("年卡")).toString());
		// Pops earlier starts so each click below is checked alone.
		drain(a);
		grid.performItemClick(null, 2, 2); // 年卡: nothing in the period, nothing opens
		assertNull(shadowOf(a).getNextStartedActivity());
		// Position 0 opens the details of T01 with the same period end.
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Statistics_Details_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("T01", next.getStringExtra("cardTypeCode"));
		assertEquals(TO, next.getStringExtra("timeEnd"));
	}

	/**
	 * Each trade has consumeType 2 and times 1; its number is built from the time, so two trades
	 * at the same time share a number.
	 */
	private static void trade(Backend b, int uid, String type, String time) {
		Trade t = new Trade();
		t.tradeNo = "t" + time;
		t.uid = uid;
		t.cardTypeCode = type;
		t.consumeType = 2;
		t.times = 1;
		t.operateTime = Timestamp.valueOf(time);
		b.list("trades", Trade.class).add(t);
	}

	@Test
	public void listsThePeriodsConsumptionOfOneCardType() {
		Backend b = login();
		// Three T01 trades in March from uids 1 and 2, one V01 in March and one T01 in April; only
		// the March T01 trades count.
		trade(b, 1, "T01", "2026-03-05 09:00:00");
		trade(b, 2, "T01", "2026-03-10 10:00:00");
		trade(b, 1, "T01", "2026-03-20 18:30:00");
		trade(b, 3, "V01", "2026-03-15 10:00:00");
		trade(b, 3, "T01", "2026-04-01 10:00:00");
		Intent intent = new Intent().putExtra("timeNow", FROM).putExtra("timeEnd", TO).putExtra("cardTypeCode", "T01");
		Statistics_Details_Activity a = Robolectric.buildActivity(Statistics_Details_Activity.class, intent)
				.setup().get();
		ListView list = a.findViewById(R.id.list_expense_calendar);
		// The footer goes once loading ends; the adapter then holds one row per member, 2 here.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(2, list.getAdapter().getCount());
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			android.view.View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.textDate, R.id.textHours, R.id.textName, R.id.textSex, R.id.textMobile,
					R.id.textStatisticsTimes }) {
				rows.append(((TextView) row.findViewById(id)).getText()).append(' ');
			}
		}
		// Rows come newest first: uid 1 with its latest trade and a count of 2, then uid 2 with 1;
		// the date uses dots and the time drops seconds.
		assertEquals("2026.03.20 18:30 张伟 男 13800000001 2 2026.03.10 10:00 李娜 女 13800000002 1 ",
				rows.toString());
	}
}
