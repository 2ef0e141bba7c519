/*
 * Response holding a list of member card details; the getter returns the stored list itself, or
 * null before it is set.
 */
package com.tornedex.entity;

import java.util.List;

public class GetUserBusinessCardInfoOfTypeAck extends ResponseMessage {
	private List<MemberCardDetail> cardInfo;

	public List<MemberCardDetail> getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(List<MemberCardDetail> cardInfo) {
		this.cardInfo = cardInfo;
	}
}
