/*
 * Plain Serializable record of one member card: its current and previous number, owning business
 * and card type, holder uid, current balance, points and counts, validity window, and purchase,
 * transfer and gift details. It has no logic; every field is read and written only through its
 * matching getter and setter. The card detail, card-list and print-card verification responses
 * nest it, singly or in a list.
 */
package com.tornedex.entity;

import java.io.Serializable;
import java.sql.Timestamp;

public class MemberCardDetail implements Serializable{
	private String cardNo;
	/**
	 * Keeps a card's previous number beside the current cardNo; TransferOldCardRequest carries a
	 * field of the same name.
	 */
	private String oldCardNo;
	private int businessCode;
	private String cardTypeCode;
	/**
	 * The field name starts with a capital letter, unlike its neighbours, while the getter and
	 * setter still use the cardTypeName form.
	 */
	private String CardTypeName;
	private int uid;
	/**
	 * Held as a float, the same type as buyPrice and transferPrice, so a value such as 0.1 is
	 * stored only approximately.
	 */
	private float currentBalance;
	private int currentPoint; 
	private int currentTimes; 
	private Timestamp validStartTime;
	/**
	 * Validity window as two java.sql.Timestamp values; either may be null, and nothing here
	 * checks that the start comes before the end.
	 */
	private Timestamp validEndtTime;
	
	private float buyPrice;
	/**
	 * buyChannel and status are bare ints whose values are not defined by this class; both are 0
	 * until set.
	 */
	private int buyChannel;
	private Timestamp buyTime;
	private float transferPrice;
	private Timestamp transferTime;
	private Timestamp giveTime;
	private int status;
	private String remark;
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getOldCardNo() {
		return oldCardNo;
	}
	public void setOldCardNo(String oldCardNo) {
		this.oldCardNo = oldCardNo;
	}
	public int getBusinessCode() {
		return businessCode;
	}
	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}
	public String getCardTypeCode() {
		return cardTypeCode;
	}
	public void setCardTypeCode(String cardTypeCode) {
		this.cardTypeCode = cardTypeCode;
	}
	public String getCardTypeName() {
		return CardTypeName;
	}
	public void setCardTypeName(String cardTypeName) {
		// Assigns without this. because the capitalised field name differs from the parameter
		// name, so the parameter does not shadow it.
		CardTypeName = cardTypeName;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public float getCurrentBalance() {
		return currentBalance;
	}
	public void setCurrentBalance(float currentBalance) {
		this.currentBalance = currentBalance;
	}
	public int getCurrentPoint() {
		return currentPoint;
	}
	public void setCurrentPoint(int currentPoint) {
		this.currentPoint = currentPoint;
	}
	public int getCurrentTimes() {
		return currentTimes;
	}
	public void setCurrentTimes(int currentTimes) {
		this.currentTimes = currentTimes;
	}
	public Timestamp getValidStartTime() {
		return validStartTime;
	}
	public void setValidStartTime(Timestamp validStartTime) {
		this.validStartTime = validStartTime;
	}
	public Timestamp getValidEndtTime() {
		return validEndtTime;
	}
	public void setValidEndtTime(Timestamp validEndtTime) {
		this.validEndtTime = validEndtTime;
	}
	public float getBuyPrice() {
		return buyPrice;
	}
	public void setBuyPrice(float buyPrice) {
		this.buyPrice = buyPrice;
	}
	public int getBuyChannel() {
		return buyChannel;
	}
	public void setBuyChannel(int buyChannel) {
		this.buyChannel = buyChannel;
	}
	public Timestamp getBuyTime() {
		return buyTime;
	}
	public void setBuyTime(Timestamp buyTime) {
		this.buyTime = buyTime;
	}
	public float getTransferPrice() {
		return transferPrice;
	}
	public void setTransferPrice(float transferPrice) {
		this.transferPrice = transferPrice;
	}
	public Timestamp getTransferTime() {
		return transferTime;
	}
	public void setTransferTime(Timestamp transferTime) {
		this.transferTime = transferTime;
	}
	public Timestamp getGiveTime() {
		return giveTime;
	}
	public void setGiveTime(Timestamp giveTime) {
		this.giveTime = giveTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
