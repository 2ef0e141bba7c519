/*
 * Response holding one member card for a business and user. cardInfo carries the card's own
 * figures and cardTypeInfo the rules of its card type, next to the business code, uid and card
 * number that identify it.
 */
package com.tornedex.entity;

public class GetBusinessCardDetailResponse extends ResponseMessage {
	private int businessCode;
	private int uid;
	private String cardNo;
	/**
	 * Both nested objects stay null until their setters are called, and the int keys above start
	 * at 0; nothing here checks that the keys agree with the nested records.
	 */
	private MemberCardDetail cardInfo;
	private BusinessCardTypeInfo cardTypeInfo;
	
	public int getBusinessCode() {
		return businessCode;
	}
	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public MemberCardDetail getCardInfo() {
		return cardInfo;
	}
	public void setCardInfo(MemberCardDetail cardInfo) {
		this.cardInfo = cardInfo;
	}
	public BusinessCardTypeInfo getCardTypeInfo() {
		return cardTypeInfo;
	}
	public void setCardTypeInfo(BusinessCardTypeInfo cardTypeInfo) {
		this.cardTypeInfo = cardTypeInfo;
	}
	
}
