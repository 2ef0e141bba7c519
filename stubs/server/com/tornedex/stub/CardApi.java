package com.tornedex.stub;

import com.tornedex.constant.CardStatus;
import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.GetTradeInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.NewUserConsumeRecord;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.UserBasicInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The back-end replacement's card operations: postpone, freeze/unfreeze, leave, return, upgrade
 * (a new card of the new type replaces the old one), the transfer of an old card to an e-card,
 * and a member's trades in a period.
 */
class CardApi {

	static void register(Backend b) {
		// Moves the card's end date; a card that was expired is usable again.
		b.on("PostponeBusinessCardValidTime", r -> {
			Object refused = check(b, r, r.param("CardNo"), "此卡不能展期", CardStatus.CRAD_STATUS_NOTACTIVE,
					CardStatus.CRAD_STATUS_AVAILABLE, CardStatus.CRAD_STATUS_EXPIRE);
			if (refused != null) {
				return refused;
			}
			Timestamp end = time(r.param("ValidEndTime"));
			if (end == null || end.getTime() < System.currentTimeMillis()) {
				return Backend.message(0, "有效期不能早于今天");
			}
			MemberCardDetail card = b.card(r.param("CardNo"));
			card.setValidEndtTime(end);
			if (card.getStatus() == CardStatus.CRAD_STATUS_EXPIRE) {
				card.setStatus(CardStatus.CRAD_STATUS_AVAILABLE);
			}
			return Backend.message(1, "展期成功");
		});
		// type 0 freezes a usable card, type 1 unfreezes a frozen one.
		b.on("FrozenCardServlet", r -> {
			boolean freeze = r.intParam("type", -1) == 0;
			Object refused = check(b, r, r.param("CardNo"), freeze ? "此卡不能冻结" : "此卡未被冻结",
					freeze ? CardStatus.CRAD_STATUS_AVAILABLE : CardStatus.CRAD_STATUS_FROZEN);
			if (refused != null) {
				return refused;
			}
			b.card(r.param("CardNo")).setStatus(freeze ? CardStatus.CRAD_STATUS_FROZEN : CardStatus.CRAD_STATUS_AVAILABLE);
			return Backend.message(1, freeze ? "冻结成功" : "解冻成功");
		});
		// A usable card goes on leave.
		b.on("BusinessMemberAskForLeave", r -> {
			Object refused = check(b, r, r.param("cardNo"), "此卡不能请假", CardStatus.CRAD_STATUS_AVAILABLE);
			if (refused != null) {
				return refused;
			}
			b.card(r.param("cardNo")).setStatus(CardStatus.CRAD_STATUS_LEAVE);
			return Backend.message(1, "请假成功");
		});
		// The returned card becomes invalid.
		b.on("BusinessReturnCard", r -> {
			Object refused = check(b, r, r.param("CardNo"), "此卡不能退卡", CardStatus.CRAD_STATUS_NOTACTIVE,
					CardStatus.CRAD_STATUS_AVAILABLE, CardStatus.CRAD_STATUS_EXPIRE);
			if (refused != null) {
				return refused;
			}
			b.card(r.param("CardNo")).setStatus(CardStatus.CRAD_STATUS_INVALID);
			return Backend.message(1, "退卡成功");
		});
		// The member gets a new card of the new type; the old card becomes invalid.
		b.on("BusinessUpgradeUserCard", r -> {
			Object refused = check(b, r, r.param("CardNo"), "此卡不能升级", CardStatus.CRAD_STATUS_AVAILABLE,
					CardStatus.CRAD_STATUS_FROZEN, CardStatus.CRAD_STATUS_EXPIRE);
			if (refused != null) {
				return refused;
			}
			MemberCardDetail old = b.card(r.param("CardNo"));
			BusinessCardTypeInfo type = b.cardType(String.valueOf(r.param("NewCardTypeCode")));
			Timestamp start = time(r.param("ValidStartTime")), end = time(r.param("ValidEndTime"));
			if (!old.getCardTypeCode().equals(r.param("OldCardTypeCode")) || type == null) {
				return Backend.message(0, "卡类型错误");
			}
			if (start == null || end == null || end.getTime() < System.currentTimeMillis() || end.before(start)) {
				return Backend.message(0, "有效期不能早于今天");
			}
			MemberCardDetail card = newCard(b, old.getUid(), type, start, end);
			card.setCurrentTimes(Math.max(0, r.intParam("Times", 0)));
			card.setCurrentBalance(old.getCurrentBalance());
			card.setCurrentPoint(old.getCurrentPoint());
			card.setBuyPrice(parseFloat(r.param("Supplement")));
			old.setStatus(CardStatus.CRAD_STATUS_INVALID);
			old.setRemark("升级为" + card.getCardNo());
			return Backend.message(1, "升级成功，新卡号" + card.getCardNo());
		});
		// An old (paper) card becomes an e-card; an unknown mobile becomes a new member first.
		b.on("BusinessTransferOldCardV2", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new ResponseMessage());
			}
			String oldCardNo = r.param("oldCardNo") == null ? "" : r.param("oldCardNo").trim();
			boolean used = false;
			for (MemberCardDetail c : b.list("cards", MemberCardDetail.class)) {
				used |= oldCardNo.equals(c.getOldCardNo());
			}
			if (!oldCardNo.matches("[0-9A-Za-z]{1,20}") || used) {
				return Backend.message(0, "旧卡卡号错误或已转过卡");
			}
			BusinessCardTypeInfo type = b.cardType(String.valueOf(r.param("cardTypeCode")));
			if (type == null) {
				return Backend.message(0, "卡类型不存在");
			}
			Timestamp start = time(r.param("validStartTime")), end = time(r.param("validEndTime"));
			if (start == null || end == null || end.getTime() < System.currentTimeMillis()) {
				return Backend.message(0, "有效期不能早于今天");
			}
			String mobile = String.valueOf(r.param("mobile"));
			BusinessQueryMemberInfo m = b.memberByMobile(mobile);
			if (m == null) {
				if (!mobile.matches("1[0-9]{10}") || r.param("name") == null || r.param("name").isEmpty()) {
					return Backend.message(0, "会员信息不完整");
				}
				List<BusinessQueryMemberInfo> members = b.list("members", BusinessQueryMemberInfo.class);
				int uid = 1;
				for (BusinessQueryMemberInfo o : members) {
					uid = Math.max(uid, o.getUid() + 1);
				}
				UserBasicInfo u = new UserBasicInfo();
				u.setUid(uid);
				u.setMobile(mobile);
				u.setName(r.param("name"));
				u.setSex(r.intParam("sex", 0));
				u.setIdentityNumber(String.valueOf(r.param("identityNumber")));
				u.setAddress(String.valueOf(r.param("address")));
				u.setHeadPicUrl(String.valueOf(r.param("headPicURL")));
				u.setBithMonth(r.intParam("month", 0));
				u.setBithDay(r.intParam("day", 0));
				m = new BusinessQueryMemberInfo();
				m.setUid(uid);
				m.setUserInfo(u);
				m.setRemark(String.valueOf(r.param("remark")));
				members.add(m);
			}
			MemberCardDetail card = newCard(b, m.getUid(), type, start, end);
			card.setOldCardNo(oldCardNo);
			card.setCurrentTimes(Math.max(0, r.intParam("surplusTimes", 0)));
			card.setCurrentBalance(parseFloat(r.param("surplusBalance")));
			card.setCurrentPoint(r.intParam("surplusPoint", 0));
			card.setStatus(r.intParam("status", CardStatus.CRAD_STATUS_AVAILABLE));
			return Backend.message(1, "转卡成功，电子卡号" + card.getCardNo());
		});
		// The member's trades from Start to End, newest first, one page of ItemNum from PageNo 0;
		// a page past the end has no records.
		b.on("GetTradeInfoOfPeriod", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new GetTradeInfoAck());
			}
			Timestamp start = time(r.param("Start")), end = time(r.param("End"));
			int uid = r.intParam("uid", -1), size = Math.max(1, r.intParam("ItemNum", 16)), page = r.intParam("PageNo", 0);
			if (start == null || end == null || b.member(uid) == null) {
				return Backend.status(new GetTradeInfoAck(), 0, "查询条件错误");
			}
			List<Trade> trades = new ArrayList<>();
			for (Trade t : b.list("trades", Trade.class)) {
				if (t.uid == uid && t.operateTime != null && !t.operateTime.before(start) && !t.operateTime.after(end)) {
					trades.add(t);
				}
			}
			trades.sort(Comparator.comparing((Trade t) -> t.operateTime).reversed());
			List<NewUserConsumeRecord> records = new ArrayList<>();
			for (int i = page * size; i < trades.size() && i < (page + 1) * size; i++) {
				Trade t = trades.get(i);
				BusinessCardTypeInfo type = b.cardType(t.cardTypeCode);
				MemberCardDetail card = b.card(t.cardNo);
				NewUserConsumeRecord rec = new NewUserConsumeRecord();
				rec.setCardTypeName(type != null ? type.getCardTypeName() : card != null ? card.getCardTypeName() : "");
				rec.setOperateTime(t.operateTime);
				records.add(rec);
			}
			GetTradeInfoAck ack = Backend.status(new GetTradeInfoAck(), 1, null);
			ack.setBusinessCode(b.businessCode());
			ack.setConsumeRecord(records.isEmpty() ? null : records);
			return ack;
		});
	}

	/**
	 * The refusal of an operation on a card, or null when it may go ahead: the operator must be
	 * signed in, the card must be the member's (uid) and its status one of those allowed.
	 */
	private static Object check(Backend b, Backend.Request r, String cardNo, String notAllowed, Integer... allowed) {
		if (!b.signedIn(r)) {
			return Backend.relogin(new ResponseMessage());
		}
		MemberCardDetail card = cardNo == null ? null : b.card(cardNo.trim());
		if (card == null || card.getUid() != r.intParam("uid", -1)) {
			return Backend.message(0, "会员卡不存在");
		}
		if (!Arrays.asList(allowed).contains(card.getStatus())) {
			return Backend.message(0, notAllowed);
		}
		return null;
	}

	/** A new card of that type for the member, numbered after the highest card number stored. */
	private static MemberCardDetail newCard(Backend b, int uid, BusinessCardTypeInfo type, Timestamp start, Timestamp end) {
		List<MemberCardDetail> cards = b.list("cards", MemberCardDetail.class);
		long no = b.businessCode() * 10000L;
		for (MemberCardDetail c : cards) {
			try {
				no = Math.max(no, Long.parseLong(c.getCardNo()));
			} catch (NumberFormatException e) {
				// not a number of this business's form
			}
		}
		MemberCardDetail card = new MemberCardDetail();
		card.setCardNo(String.valueOf(no + 1));
		card.setBusinessCode(b.businessCode());
		card.setCardTypeCode(type.getCardTypeCode());
		card.setCardTypeName(type.getCardTypeName());
		card.setUid(uid);
		card.setValidStartTime(start);
		card.setValidEndtTime(end);
		card.setBuyTime(new Timestamp(System.currentTimeMillis()));
		card.setStatus(CardStatus.CRAD_STATUS_AVAILABLE);
		cards.add(card);
		return card;
	}

	/** "yyyy-MM-dd HH:mm:ss[.f]" or "yyyy-MM-dd"; null when neither. */
	static Timestamp time(String s) {
		if (s == null) {
			return null;
		}
		try {
			s = s.trim();
			return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static float parseFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
