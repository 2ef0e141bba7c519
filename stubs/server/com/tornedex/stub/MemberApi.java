package com.tornedex.stub;

import com.tornedex.constant.CardStatus;
import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.BusinessGetMemberCompleteInfoAck;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.GetBusinessCardDetailResponse;
import com.tornedex.entity.GetBusinessCardTypeInfoAck;
import com.tornedex.entity.GetUserBusinessCardInfoOfTypeAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.UserBasicInfo;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The back-end replacement's member endpoints (see Backend): a member by mobile, one card, a new
 * member with a card, the remark and basic data changed, members whose birthday is near, cards that
 * end soon, a member's cards of one type and one card type.
 */
class MemberApi {

	/** Birthdays from today to this many days ahead are "near". */
	static final int BIRTHDAY_DAYS = 7;
	/** Usable cards that end within this many days are "soon expiring". */
	static final int EXPIRING_DAYS = 30;

	static void register(Backend b) {
		// A member by mobile, with the cards; an unknown number answers no member.
		b.on("BusinessGetMemberCompleteInfo", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new BusinessGetMemberCompleteInfoAck());
			}
			BusinessGetMemberCompleteInfoAck ack = Backend.status(new BusinessGetMemberCompleteInfoAck(), 1, null);
			ack.setBusinessCode(b.businessCode());
			BusinessQueryMemberInfo m = b.memberByMobile(r.param("mobile"));
			ack.setMemberInfo(m == null ? null : b.withCards(m));
			return ack;
		});
		// One card with its type.
		b.on("GetBusinessCardDetail", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new GetBusinessCardDetailResponse());
			}
			MemberCardDetail card = b.card(r.param("CardNo"));
			if (card == null || card.getUid() != r.intParam("uid", card.getUid())) {
				return Backend.status(new GetBusinessCardDetailResponse(), 0, "会员卡不存在");
			}
			GetBusinessCardDetailResponse ack = Backend.status(new GetBusinessCardDetailResponse(), 1, null);
			ack.setBusinessCode(b.businessCode());
			ack.setUid(card.getUid());
			ack.setCardNo(card.getCardNo());
			ack.setCardInfo(card);
			ack.setCardTypeInfo(b.cardType(card.getCardTypeCode()));
			return ack;
		});
		// A member with a card of the chosen type; a known mobile only gets the card. The card runs
		// from today for the type's valid days, with the type's times and cash value.
		b.on("BusinessCreateMemberV2", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new ResponseMessage());
			}
			BusinessCardTypeInfo type = b.cardType(String.valueOf(r.param("CardTypeCode")));
			if (type == null) {
				return Backend.message(0, "卡类型不存在");
			}
			String mobile = String.valueOf(r.param("mobile"));
			BusinessQueryMemberInfo m = b.memberByMobile(mobile);
			if (m == null) {
				String refused = checkBasic(b, r, -1);
				if (refused != null) {
					return Backend.message(0, refused);
				}
				List<BusinessQueryMemberInfo> members = b.list("members", BusinessQueryMemberInfo.class);
				int uid = 1;
				for (BusinessQueryMemberInfo o : members) {
					uid = Math.max(uid, o.getUid() + 1);
				}
				UserBasicInfo u = new UserBasicInfo();
				u.setUid(uid);
				m = new BusinessQueryMemberInfo();
				m.setUid(uid);
				m.setUserInfo(u);
				setBasic(u, m, r);
				members.add(m);
			}
			long now = System.currentTimeMillis();
			int days = type.getValidDayNum() > 0 ? type.getValidDayNum() : 365;
			MemberCardDetail card = new MemberCardDetail();
			card.setCardNo(nextCardNo(b));
			card.setBusinessCode(b.businessCode());
			card.setCardTypeCode(type.getCardTypeCode());
			card.setCardTypeName(type.getCardTypeName());
			card.setUid(m.getUid());
			card.setCurrentTimes(type.getTimes());
			card.setCurrentBalance(type.getCashValue());
			card.setValidStartTime(new Timestamp(now));
			card.setValidEndtTime(type.getValidDeadline() != null ? type.getValidDeadline()
					: new Timestamp(now + days * 86400000L));
			card.setBuyPrice(type.getSalePrice());
			card.setBuyTime(new Timestamp(now));
			card.setStatus(CardStatus.CRAD_STATUS_AVAILABLE);
			b.list("cards", MemberCardDetail.class).add(card);
			return Backend.message(1, "办卡成功，卡号" + card.getCardNo());
		});
		b.on("BusinessUpdateMemberRemark", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new ResponseMessage());
			}
			BusinessQueryMemberInfo m = b.member(r.intParam("uid", -1));
			if (m == null) {
				return Backend.message(0, "会员不存在");
			}
			m.setRemark(r.param("remark") == null ? "" : r.param("remark"));
			return Backend.message(1, "备注已保存");
		});
		// The member's basic data and head picture; the mobile must stay unique.
		b.on("BusinessUpdateMemberInfoV2", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new ResponseMessage());
			}
			BusinessQueryMemberInfo m = b.member(r.intParam("uid", -1));
			if (m == null) {
				return Backend.message(0, "会员不存在");
			}
			String refused = checkBasic(b, r, m.getUid());
			if (refused != null) {
				return Backend.message(0, refused);
			}
			setBasic(m.getUserInfo(), m, r);
			return Backend.message(1, "会员资料修改成功");
		});
		// Members whose birthday falls from today to BIRTHDAY_DAYS ahead, nearest first.
		b.on("QueryBusinessBirthdayUserInfo", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new BusinessQueryMemberInfoAck());
			}
			LocalDate today = LocalDate.now();
			Map<Long, List<BusinessQueryMemberInfo>> byDays = new TreeMap<>();
			for (BusinessQueryMemberInfo m : b.list("members", BusinessQueryMemberInfo.class)) {
				UserBasicInfo u = m.getUserInfo();
				MonthDay md;
				try {
					md = MonthDay.of(u.getBithMonth(), u.getBithDay());
				} catch (Exception e) {
					continue; // no birthday stored
				}
				LocalDate next = md.atYear(today.getYear());
				if (next.isBefore(today)) {
					next = md.atYear(today.getYear() + 1);
				}
				long days = ChronoUnit.DAYS.between(today, next);
				if (days <= BIRTHDAY_DAYS) {
					byDays.computeIfAbsent(days, k -> new ArrayList<>()).add(b.withCards(m));
				}
			}
			List<BusinessQueryMemberInfo> found = new ArrayList<>();
			byDays.values().forEach(found::addAll);
			return page(found, r);
		});
		// Usable cards ending from now to EXPIRING_DAYS ahead, soonest first: one row per card,
		// its member with just that card.
		b.on("GetBusinessSoonExpiringCard", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new BusinessQueryMemberInfoAck());
			}
			long now = System.currentTimeMillis(), until = now + EXPIRING_DAYS * 86400000L;
			List<MemberCardDetail> cards = new ArrayList<>();
			for (MemberCardDetail c : b.list("cards", MemberCardDetail.class)) {
				long end = c.getValidEndtTime() == null ? 0 : c.getValidEndtTime().getTime();
				if (c.getStatus() == CardStatus.CRAD_STATUS_AVAILABLE && end >= now && end <= until) {
					cards.add(c);
				}
			}
			cards.sort(Comparator.comparing(MemberCardDetail::getValidEndtTime));
			List<BusinessQueryMemberInfo> found = new ArrayList<>();
			for (MemberCardDetail c : cards) {
				BusinessQueryMemberInfo m = b.member(c.getUid());
				if (m != null) {
					BusinessQueryMemberInfo row = new BusinessQueryMemberInfo();
					row.setUid(m.getUid());
					row.setUserInfo(m.getUserInfo());
					row.setRemark(m.getRemark());
					row.setLastArriveTime(m.getLastArriveTime());
					row.setCardInfo(new ArrayList<>(List.of(c)));
					found.add(row);
				}
			}
			return page(found, r);
		});
		// The member's cards of one type; none answers no list.
		b.on("GetUserBusinessCardInfoOfType", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new GetUserBusinessCardInfoOfTypeAck());
			}
			List<MemberCardDetail> cards = new ArrayList<>();
			for (MemberCardDetail c : b.cardsOf(r.intParam("uid", -1))) {
				if (c.getCardTypeCode().equals(r.param("CardTypeCode"))) {
					cards.add(c);
				}
			}
			GetUserBusinessCardInfoOfTypeAck ack = Backend.status(new GetUserBusinessCardInfoOfTypeAck(), 1, null);
			ack.setCardInfo(cards.isEmpty() ? null : cards);
			return ack;
		});
		// One card type in full.
		b.on("GetBusinessCardTypeInfo", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new GetBusinessCardTypeInfoAck());
			}
			BusinessCardTypeInfo type = b.cardType(String.valueOf(r.param("CardTypeCode")));
			if (type == null) {
				return Backend.status(new GetBusinessCardTypeInfoAck(), 0, "卡类型不存在");
			}
			GetBusinessCardTypeInfoAck ack = Backend.status(new GetBusinessCardTypeInfoAck(), 1, null);
			ack.setBusinessCode(b.businessCode());
			ack.setCardTypeCode(type.getCardTypeCode());
			ack.setTypeInfo(type);
			return ack;
		});
	}

	/** Why the request's basic data can't be kept for member uid (-1: a new one), or null. */
	private static String checkBasic(Backend b, Backend.Request r, int uid) {
		String mobile = String.valueOf(r.param("mobile"));
		if (!mobile.matches("1[0-9]{10}")) {
			return "手机号码格式错误";
		}
		BusinessQueryMemberInfo other = b.memberByMobile(mobile);
		if (other != null && other.getUid() != uid) {
			return "该手机号已被其他会员使用";
		}
		if (r.param("name") == null || r.param("name").trim().isEmpty()) {
			return "姓名不能为空";
		}
		int month = r.intParam("month", 0), day = r.intParam("day", 0);
		if (month < 1 || month > 12 || day < 1 || day > 31) {
			return "生日格式错误";
		}
		String id = r.param("IdentityNumber");
		if (id != null && !id.isEmpty() && !id.matches("\\d{14}[0-9a-zA-Z]|\\d{17}[0-9a-zA-Z]")) {
			return "身份证号码格式错误";
		}
		return null;
	}

	private static void setBasic(UserBasicInfo u, BusinessQueryMemberInfo m, Backend.Request r) {
		u.setMobile(r.param("mobile"));
		u.setName(r.param("name").trim());
		u.setSex(r.intParam("sex", u.getSex()));
		u.setBithMonth(r.intParam("month", 0));
		u.setBithDay(r.intParam("day", 0));
		u.setIdentityNumber(r.param("IdentityNumber") == null ? "" : r.param("IdentityNumber"));
		u.setAddress(r.param("address") == null ? "" : r.param("address"));
		u.setHeadPicUrl(r.param("HeadPicURL") == null ? "" : r.param("HeadPicURL"));
		m.setRemark(r.param("remark") == null ? "" : r.param("remark"));
	}

	/** A card number after the highest stored one, e.g. 100010005. */
	private static String nextCardNo(Backend b) {
		long no = b.businessCode() * 10000L;
		for (MemberCardDetail c : b.list("cards", MemberCardDetail.class)) {
			try {
				no = Math.max(no, Long.parseLong(c.getCardNo()));
			} catch (NumberFormatException e) {
				// not a number of this business's form
			}
		}
		return String.valueOf(no + 1);
	}

	/** Page PageNo (from 0) of ItemNum rows; a page past the end is empty. */
	private static BusinessQueryMemberInfoAck page(List<BusinessQueryMemberInfo> found, Backend.Request r) {
		int n = Math.max(1, r.intParam("ItemNum", 16)), page = Math.max(0, r.intParam("PageNo", 0));
		BusinessQueryMemberInfoAck ack = Backend.status(new BusinessQueryMemberInfoAck(), 1, null);
		ack.setItemNum(n);
		ack.setPageNo(page);
		ack.setMemberInfoList(new ArrayList<>(found.subList(Math.min(found.size(), n * page),
				Math.min(found.size(), n * page + n))));
		return ack;
	}
}
