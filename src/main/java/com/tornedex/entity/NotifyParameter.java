/*
 * Response carrying three int interval settings named for card expiry, birthday and absence; each
 * defaults to 0, and this class fixes no unit for them.
 */
package com.tornedex.entity;

public class NotifyParameter extends ResponseMessage{

	/**
	 * Each value is stored as given, so a negative number or 0 is not rejected here.
	 */
	private int cardExpiringTimeInternal;
	private int birthTimeInternal;
	private int unAppearTimeInternal;
	
	public int getCardExpiringTimeInternal() {
		return cardExpiringTimeInternal;
	}
	public void setCardExpiringTimeInternal(int cardExpiringTimeInternal) {
		this.cardExpiringTimeInternal = cardExpiringTimeInternal;
	}
	public int getBirthTimeInternal() {
		return birthTimeInternal;
	}
	public void setBirthTimeInternal(int birthTimeInternal) {
		this.birthTimeInternal = birthTimeInternal;
	}
	public int getUnAppearTimeInternal() {
		return unAppearTimeInternal;
	}
	public void setUnAppearTimeInternal(int unAppearTimeInternal) {
		this.unAppearTimeInternal = unAppearTimeInternal;
	}
}
