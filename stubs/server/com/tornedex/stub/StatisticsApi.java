package com.tornedex.stub;

import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.StatisticCardInfo;
import com.tornedex.entity.StatisticCardItem;
import com.tornedex.entity.StatisticUserConsumeInfo;
import com.tornedex.entity.StatisticUserConsumeItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The statistics tab's endpoints: the period is StartTime..EndTime as the app sends them
 * ("yyyy-MM-dd HH:mm:ss[.f]", local time), both ends included.
 */
class StatisticsApi {

	static void register(Backend b) {
		/*
		 * Totals per card type. The screen counts "办卡/续卡" (cards taken out or renewed), so an
		 * item's num is the number of stored cards of that type bought in the period (a card
		 * renewed by an upgrade or switch is stored as a new card, so it counts too). Every card
		 * type is listed, a type with no card in the period with num 0.
		 */
		b.on("GetBusinessCardStatisticInfo", r -> {
			StatisticCardInfo ack = new StatisticCardInfo();
			ack.setInfo(new ArrayList<>());
			if (!b.signedIn(r)) {
				return Backend.relogin(ack);
			}
			Timestamp[] period = period(r);
			if (period == null) {
				return Backend.status(ack, 0, "统计时间有误");
			}
			for (BusinessCardTypeInfo t : b.list("cardTypes", BusinessCardTypeInfo.class)) {
				StatisticCardItem item = new StatisticCardItem();
				item.setCardTypeCode(t.getCardTypeCode());
				item.setCardTypeName(t.getCardTypeName());
				for (MemberCardDetail c : b.list("cards", MemberCardDetail.class)) {
					if (t.getCardTypeCode().equals(c.getCardTypeCode()) && within(c.getBuyTime(), period)) {
						item.setNum(item.getNum() + 1);
					}
				}
				ack.getInfo().add(item);
			}
			return Backend.status(ack, 1, "");
		});
		/*
		 * The period's consumption on cards of one type, one item per member: consumeNum is the
		 * number of trades (visits, charges, points deductions) the member made on such cards in
		 * the period, lastConsumeTime the latest of them; latest first. The app asks for no page,
		 * so the whole period comes in one reply.
		 */
		b.on("GetBusinessCardTypeStatisticInfo", r -> {
			StatisticUserConsumeInfo ack = new StatisticUserConsumeInfo();
			ack.setConsumeInfo(new ArrayList<>());
			if (!b.signedIn(r)) {
				return Backend.relogin(ack);
			}
			Timestamp[] period = period(r);
			if (period == null || b.cardType(String.valueOf(r.param("CardTypeCode"))) == null) {
				return Backend.status(ack, 0, "统计条件有误");
			}
			Map<Integer, StatisticUserConsumeItem> byMember = new LinkedHashMap<>();
			for (Trade t : b.list("trades", Trade.class)) {
				if (!r.param("CardTypeCode").equals(t.cardTypeCode) || !within(t.operateTime, period)) {
					continue;
				}
				StatisticUserConsumeItem item = byMember.get(t.uid);
				if (item == null) {
					item = new StatisticUserConsumeItem();
					BusinessQueryMemberInfo m = b.member(t.uid);
					if (m != null) {
						item.setName(m.getUserInfo().getName());
						item.setMobile(m.getUserInfo().getMobile());
						item.setSex(m.getUserInfo().getSex());
					}
					byMember.put(t.uid, item);
				}
				item.setConsumeNum(item.getConsumeNum() + 1);
				if (item.getLastConsumeTime() == null || t.operateTime.after(item.getLastConsumeTime())) {
					item.setLastConsumeTime(t.operateTime);
				}
			}
			ack.getConsumeInfo().addAll(byMember.values());
			ack.getConsumeInfo().sort(Comparator.comparing(StatisticUserConsumeItem::getLastConsumeTime).reversed());
			return Backend.status(ack, 1, "");
		});
	}

	/** StartTime and EndTime, or null when one is missing, unreadable or the start is after the end. */
	private static Timestamp[] period(Backend.Request r) {
		try {
			Timestamp start = Timestamp.valueOf(r.param("StartTime").trim());
			Timestamp end = Timestamp.valueOf(r.param("EndTime").trim());
			return start.after(end) ? null : new Timestamp[] { start, end };
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean within(Timestamp time, Timestamp[] period) {
		return time != null && !time.before(period[0]) && !time.after(period[1]);
	}
}
