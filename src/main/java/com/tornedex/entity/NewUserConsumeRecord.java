/*
 * Two-field bean for a consume record: the card type name and the time of the operation, each read
 * and written through its getter and setter.
 */
package com.tornedex.entity;

import java.sql.Timestamp;

/**
 * One consume record of a member card.
 */
public class NewUserConsumeRecord {
	private String cardTypeName;
	private Timestamp operateTime;

	public String getCardTypeName() {
		return cardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public Timestamp getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(Timestamp operateTime) {
		this.operateTime = operateTime;
	}
}
