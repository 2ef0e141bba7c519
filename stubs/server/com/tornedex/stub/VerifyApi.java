package com.tornedex.stub;

import com.tornedex.constant.CardStatus;
import com.tornedex.constant.UserConsumeType;
import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserScanQRCodeRequest;
import com.tornedex.entity.VerifyCardByQRCodeAck;
import com.tornedex.entity.VerifyPrintCardAck;
import com.tornedex.util.MD5;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Card verification: a member's e-card QR code (VerifyCardByQRCodeV2), a printed card's QR code
 * (BusinessScanPrintQRCard, signed with the business's sign key), a visit booked by the operator
 * (VerifyCardByQRCode), and the member query the verification screens look members up with.
 * Each verification books a Trade and takes the visit off the card by its type.
 */
class VerifyApi {

	static void register(Backend b) {
		// Members by mobile, name, card type or all, a page at a time, with their cards.
		b.on("QueryMemberInfo", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new BusinessQueryMemberInfoAck());
			}
			String type = String.valueOf(r.param("QueryType"));
			List<BusinessQueryMemberInfo> found = new ArrayList<>();
			for (BusinessQueryMemberInfo m : b.list("members", BusinessQueryMemberInfo.class)) {
				boolean ok = type.equals("mobile") ? m.getUserInfo().getMobile().equals(r.param("Mobile"))
						: type.equals("name") ? m.getUserInfo().getName().contains(String.valueOf(r.param("Name")))
						: type.equals("cardtype") ? b.cardsOf(m.getUid()).stream()
								.anyMatch(c -> c.getCardTypeCode().equals(r.param("CardTypeCode")))
						: true;
				if (ok) {
					found.add(b.withCards(m));
				}
			}
			int n = r.intParam("ItemNum", 32), page = r.intParam("PageNo", 0);
			BusinessQueryMemberInfoAck ack = Backend.status(new BusinessQueryMemberInfoAck(), 1, null);
			ack.setItemNum(n);
			ack.setPageNo(page);
			// Nothing found answers no list, which the screens take for "no such member".
			ack.setMemberInfoList(found.isEmpty() ? null
					: found.subList(Math.min(found.size(), n * page), Math.min(found.size(), n * page + n)));
			return ack;
		});

		// The member's e-card code: content is the code's fields as JSON. Another business's code
		// answers status 2, which the screen shows as "非本店电子卡".
		b.on("VerifyCardByQRCodeV2", r -> {
			// businessCode is the code's business, so it is checked before the operator's session
			UserScanQRCodeRequest code = Backend.MAPPER.readValue(r.param("content"), UserScanQRCodeRequest.class);
			if (code.getBusinessCode() != b.businessCode() || r.intParam("businessCode", -1) != b.businessCode()) {
				return Backend.status(new VerifyCardByQRCodeAck(), 2, "非本店电子卡");
			}
			if (!b.signedIn(r)) {
				return Backend.status(new VerifyCardByQRCodeAck(), 0, "登录已失效，请重新登录");
			}
			if (r.param("signInfo") == null || r.param("signInfo").isEmpty()) {
				return Backend.status(new VerifyCardByQRCodeAck(), 0, "二维码无效");
			}
			return verify(b, code.getUid(), code.getCardNo(), code.getCardTypeCode(), code.getTradeNo(),
					code.getConsumeTimes(), code.getConsumeValue(), code.getConsumePoint(), r.param("userName"));
		});

		// A printed card's code {##,business,uid,cardNo}: signInfo = MD5(tradeNo + uid + signKey).
		b.on("BusinessScanPrintQRCard", r -> {
			if (r.intParam("businessCode", -1) != b.businessCode()) {
				return Backend.status(new VerifyPrintCardAck(), 0, "非本店会员卡，刷卡失败");
			}
			if (!b.signedIn(r)) {
				return Backend.status(new VerifyPrintCardAck(), 0, "登录已失效，请重新登录");
			}
			String tradeNo = String.valueOf(r.param("tradeNo")), uid = String.valueOf(r.param("uid"));
			String sign = MD5.GetMD5Code(tradeNo + uid + b.business().get("signKey").asText());
			if (!sign.equalsIgnoreCase(String.valueOf(r.param("signInfo")))) {
				return Backend.status(new VerifyPrintCardAck(), 0, "签名错误，刷卡失败");
			}
			VerifyCardByQRCodeAck done = verify(b, r.intParam("uid", -1), r.param("cardNo"), null, tradeNo, 1, 0, 0,
					r.param("userName"));
			VerifyPrintCardAck ack = Backend.status(new VerifyPrintCardAck(), done.getStatus(), done.getMessage());
			if (done.getStatus() == 1) {
				MemberCardDetail card = b.card(r.param("cardNo"));
				BusinessCardTypeInfo type = b.cardType(card.getCardTypeCode());
				ack.setBusinessCode(b.businessCode());
				ack.setUid(card.getUid());
				ack.setTradeNo(tradeNo);
				ack.setCardNo(card.getCardNo());
				ack.setUserInfo(done.getUserInfo());
				ack.setCardInfo(card);
				ack.setCanCharge(type.getCanCharge());
				ack.setCanAccumulatePoints(type.getCanAccumulatePoints());
				ack.setCanDiscount(type.getCanDiscount());
				ack.setEnableValidPeroid(type.getEnableValidPeroid());
				ack.setEnableTimes(type.getEnableTimes());
				ack.setEnableDiscount(type.getEnableDiscount());
			}
			return ack;
		});

		// A visit the operator books on a card found by the member's mobile.
		b.on("VerifyCardByQRCode", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new VerifyCardByQRCodeAck());
			}
			return verify(b, r.intParam("uid", -1), r.param("CardNo"), r.param("CardTypeCode"), r.param("TradeNo"),
					r.intParam("ConsumeTimes", 1), Double.parseDouble(r.param("ConsumeValue")),
					r.intParam("ConsumePoint", 0), r.param("UserName"));
		});
	}

	/**
	 * Checks the member and the card, takes what the card's type counts (times, value or points)
	 * off the card and books the trade; answers the member, or status 0 with the reason.
	 */
	static VerifyCardByQRCodeAck verify(Backend b, int uid, String cardNo, String cardTypeCode, String tradeNo,
			int times, double value, int points, String operator) {
		BusinessQueryMemberInfo member = b.member(uid);
		MemberCardDetail card = b.card(String.valueOf(cardNo));
		if (member == null) {
			return Backend.status(new VerifyCardByQRCodeAck(), 0, "会员不存在");
		}
		if (card == null || card.getUid() != uid || card.getBusinessCode() != b.businessCode()
				|| (cardTypeCode != null && !cardTypeCode.equals(card.getCardTypeCode()))) {
			return Backend.status(new VerifyCardByQRCodeAck(), 0, "会员卡不存在");
		}
		if ((card.getStatus() != CardStatus.CRAD_STATUS_AVAILABLE && card.getStatus() != CardStatus.CRAD_STATUS_LEAVE)
				|| card.getValidEndtTime() == null
				|| card.getValidEndtTime().getTime() < System.currentTimeMillis()) {
			return Backend.status(new VerifyCardByQRCodeAck(), 0, "此卡已冻结、过期或不可用，不能刷卡");
		}
		List<Trade> trades = b.list("trades", Trade.class);
		for (Trade t : trades) {
			if (tradeNo != null && tradeNo.equals(t.tradeNo)) {
				return Backend.status(new VerifyCardByQRCodeAck(), 0, "此二维码已使用，请重新生成");
			}
		}
		BusinessCardTypeInfo type = b.cardType(card.getCardTypeCode());
		Trade t = new Trade();
		String left;
		if (type.getEnableTimes() == 1) {
			t.consumeType = UserConsumeType.CONSUME_TYPE_TIMES;
			t.times = Math.max(times, 1);
			if (card.getCurrentTimes() < t.times) {
				return Backend.status(new VerifyCardByQRCodeAck(), 0, "剩余次数不足");
			}
			card.setCurrentTimes(card.getCurrentTimes() - t.times);
			left = "剩余次数：" + card.getCurrentTimes();
		} else if (type.getEnableCashValue() == 1) {
			t.consumeType = UserConsumeType.CONSUME_TYPE_VALUE;
			t.value = value;
			if (card.getCurrentBalance() < value) {
				return Backend.status(new VerifyCardByQRCodeAck(), 0, "余额不足");
			}
			card.setCurrentBalance((float) (card.getCurrentBalance() - value));
			left = "余额：" + card.getCurrentBalance();
		} else if (type.getEnablePoints() == 1) {
			t.consumeType = UserConsumeType.CONSUME_TYPE_POINT;
			t.points = points;
			if (card.getCurrentPoint() < points) {
				return Backend.status(new VerifyCardByQRCodeAck(), 0, "积分不足");
			}
			card.setCurrentPoint(card.getCurrentPoint() - points);
			left = "积分：" + card.getCurrentPoint();
		} else {
			t.consumeType = UserConsumeType.CONSUME_TYPE_NOLIMIT;
			left = "有效期内不限次数";
		}
		t.tradeNo = tradeNo;
		t.uid = uid;
		t.cardNo = card.getCardNo();
		t.cardTypeCode = card.getCardTypeCode();
		t.operateTime = new Timestamp(System.currentTimeMillis());
		t.operator = operator;
		trades.add(t);
		member.setLastArriveTime(t.operateTime);
		VerifyCardByQRCodeAck ack = Backend.status(new VerifyCardByQRCodeAck(), 1, "核销成功，" + left);
		ack.setUserInfo(member.getUserInfo());
		return ack;
	}
}
