/*
 * Request data for moving an old card into the system. It holds the business and old card number,
 * the target card type, a set of Enable flags, the remaining balance, points, times and discount,
 * a validity window, and the holder's personal details. Unlike the responses, it does not extend
 * ResponseMessage. Each field has only a plain getter and setter, and no code links a flag to the
 * value it might govern, so each one is set on its own.
 */
package com.tornedex.entity;

import java.sql.Timestamp;

public class TransferOldCardRequest {
	private int businessCode;
	
	private String oldCardNo;
	private String cardTypeCode;
	/**
	 * The Enable fields are capitalised ints with no checked range, so any int passes through
	 * unchanged.
	 */
	private int EnableBalance;
	private int EnablePoint;
	private int EnableTimes;
	private int EnableDiscount;
	private int EnableValidPeriod;  
	
	/**
	 * surplusBalance is a float, while points, times and discount are ints; this class gives
	 * discount no scale.
	 */
	private float surplusBalance;
	private int surplusPoint;
	private int surplusTimes;
	private int discount;
	
	/**
	 * Either timestamp may be null, and the start is not checked against the end; status defaults
	 * to 0.
	 */
	private Timestamp validStartTime;
	private Timestamp validEndtTime;
	private int status;
	
	/**
	 * The holder details start here. name and userName are separate fields, and none is validated,
	 * so an empty mobile or identity number is kept as is.
	 */
	private String mobile;
	private String name;
	private int sex;
	private String identifyNumber;
	private String address;
	private String headPicURL;
	/**
	 * Month and day are separate ints with no range check, so 0 or 13 is accepted as readily as 1
	 * to 12.
	 */
	private int birthMonth;
	private int birthDay;
	private String userName;
	
	public int getBusinessCode() {
		return businessCode;
	}
	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}
	public String getOldCardNo() {
		return oldCardNo;
	}
	public void setOldCardNo(String oldCardNo) {
		this.oldCardNo = oldCardNo;
	}
	public String getCardTypeCode() {
		return cardTypeCode;
	}
	public void setCardTypeCode(String cardTypeCode) {
		this.cardTypeCode = cardTypeCode;
	}
	public int getEnableBalance() {
		return EnableBalance;
	}
	public void setEnableBalance(int enableBalance) {
		// Assigns the capitalised field without this. because the lower-case parameter does not
		// shadow it; the other Enable setters do the same.
		EnableBalance = enableBalance;
	}
	public int getEnablePoint() {
		return EnablePoint;
	}
	public void setEnablePoint(int enablePoint) {
		EnablePoint = enablePoint;
	}
	public int getEnableTimes() {
		return EnableTimes;
	}
	public void setEnableTimes(int enableTimes) {
		EnableTimes = enableTimes;
	}
	public int getEnableDiscount() {
		return EnableDiscount;
	}
	public void setEnableDiscount(int enableDiscount) {
		EnableDiscount = enableDiscount;
	}
	public float getSurplusBalance() {
		return surplusBalance;
	}
	public void setSurplusBalance(float surplusBalance) {
		this.surplusBalance = surplusBalance;
	}
	public int getSurplusPoint() {
		return surplusPoint;
	}
	public void setSurplusPoint(int surplusPoint) {
		this.surplusPoint = surplusPoint;
	}
	public int getSurplusTimes() {
		return surplusTimes;
	}
	public void setSurplusTimes(int surplusTimes) {
		this.surplusTimes = surplusTimes;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getIdentifyNumber() {
		return identifyNumber;
	}
	public void setIdentifyNumber(String identifyNumber) {
		this.identifyNumber = identifyNumber;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getHeadPicURL() {
		return headPicURL;
	}
	public void setHeadPicURL(String headPicURL) {
		this.headPicURL = headPicURL;
	}
	public int getBirthMonth() {
		return birthMonth;
	}
	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
	}
	public int getBirthDay() {
		return birthDay;
	}
	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
	}
	/**
	 * These accessors come after the personal fields but read and write the EnableValidPeriod flag
	 * declared with the other Enable fields.
	 */
	public int getEnableValidPeriod() {
		return EnableValidPeriod;
	}
	public void setEnableValidPeriod(int enableValidPeriod) {
		EnableValidPeriod = enableValidPeriod;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
