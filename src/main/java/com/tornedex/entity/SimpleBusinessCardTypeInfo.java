package com.tornedex.entity;

/**
 * Card type reduced to its code and name, as the card type pickers list them.
 */
public class SimpleBusinessCardTypeInfo {
	/**
	 * The code is text, like cardTypeCode in StatisticCardItem and UserScanQRCodeRequest.
	 */
	private String cardTypeCode;
	private String cardTypeName;

	public String getCardTypeCode() {
		return cardTypeCode;
	}

	public void setCardTypeCode(String cardTypeCode) {
		this.cardTypeCode = cardTypeCode;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}
}
