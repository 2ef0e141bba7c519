/*
 * Response to a card verification. It names the business, user, trade number and card, attaches
 * the user's basic record and full card detail, and adds int fields saying which card operations
 * are allowed.
 */
package com.tornedex.entity;

public class VerifyPrintCardAck extends ResponseMessage {
	private int businessCode;
	private int uid;
	/**
	 * tradeNo and cardNo are Strings, while businessCode and uid are ints. All of them are set
	 * separately from the nested userInfo and cardInfo, which stay null until set.
	 */
	private String tradeNo;
	private String cardNo;
	private UserBasicInfo userInfo;
	private MemberCardDetail cardInfo;
	//能否充值、使用能否积分、能否使用打折、能否扣减次数（剩余次数前为0）、 能否使用时间（剩余期限）
	private int canCharge;
	/**
	 * Each permission field is a separate int that is 0 until set. canDiscount and enableDiscount
	 * are distinct fields, and nothing here keeps them in step.
	 */
	private int canAccumulatePoints;
	private int canDiscount;
	/**
	 * The name is spelled enableValidPeroid and the accessors keep that spelling, so callers must
	 * use getEnableValidPeroid and setEnableValidPeroid.
	 */
	private int enableValidPeroid;
	private int enableTimes;	
	private int enableDiscount;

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

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public UserBasicInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserBasicInfo userInfo) {
		this.userInfo = userInfo;
	}

	public MemberCardDetail getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(MemberCardDetail cardInfo) {
		this.cardInfo = cardInfo;
	}

	public int getCanCharge() {
		return canCharge;
	}

	public void setCanCharge(int canCharge) {
		this.canCharge = canCharge;
	}

	public int getCanAccumulatePoints() {
		return canAccumulatePoints;
	}

	public void setCanAccumulatePoints(int canAccumulatePoints) {
		this.canAccumulatePoints = canAccumulatePoints;
	}

	public int getCanDiscount() {
		return canDiscount;
	}

	public void setCanDiscount(int canDiscount) {
		this.canDiscount = canDiscount;
	}

	public int getEnableValidPeroid() {
		return enableValidPeroid;
	}

	public void setEnableValidPeroid(int enableValidPeroid) {
		this.enableValidPeroid = enableValidPeroid;
	}

	public int getEnableTimes() {
		return enableTimes;
	}

	public void setEnableTimes(int enableTimes) {
		this.enableTimes = enableTimes;
	}

	public int getEnableDiscount() {
		return enableDiscount;
	}

	public void setEnableDiscount(int enableDiscount) {
		this.enableDiscount = enableDiscount;
	}

}
