package com.tornedex.stub;

import com.tornedex.entity.BusinessGetMemberCompleteInfoAck;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.GetBusinessCardDetailResponse;
import com.tornedex.entity.MemberCardDetail;

/** The back-end replacement's endpoints of one area (see Backend). */
class MemberApi {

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
	}
}
