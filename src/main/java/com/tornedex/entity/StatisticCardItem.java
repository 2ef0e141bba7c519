/*
 * Bean holding one card type's code, name and count; StatisticCardInfo lists one per card type,
 * each read through its getters.
 */
package com.tornedex.entity;

/**
 * Count of one card type in the card statistics.
 */
public class StatisticCardItem {
	private String cardTypeCode;
	private String cardTypeName;
	private int num;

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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
