/*
 * Bean holding each field read from a member's card QR code, with a getter and setter for every
 * one so it can be written out as JSON. It has no logic; the caller fills it, and the verification
 * request carries it along with the code's signature.
 */
package com.tornedex.entity;

/**
 * Content of a member's e-card QR code, sent as JSON with its signature for verification.
 */
public class UserScanQRCodeRequest {
	private String tradeNo;
	private int uid;
	/**
	 * An int here, as in BusinessAddCourceRequest, while the login keeps the business code as text
	 * in the ID preference.
	 */
	private int businessCode;
	private String cardTypeCode;
	private String cardNo;
	/**
	 * Points, value and times are three separate amounts side by side; nothing in this class ties
	 * one of them to consumeType.
	 */
	private int consumeType;
	private int consumePoint;
	/**
	 * Amount taken from the balance; a double here, unlike the card's float balance.
	 */
	private double consumeValue;
	private int consumeTimes;
	/**
	 * Time the code was made, as the text read from the code.
	 */
	private String submitTime;
	/**
	 * Course and teacher fields mirror BusinessDayCourseItem, naming the teacher both by id and by
	 * name.
	 */
	private String courseName;
	private int teacherId;
	private String teacherName;

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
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

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public int getConsumeType() {
		return consumeType;
	}

	public void setConsumeType(int consumeType) {
		this.consumeType = consumeType;
	}

	public int getConsumePoint() {
		return consumePoint;
	}

	public void setConsumePoint(int consumePoint) {
		this.consumePoint = consumePoint;
	}

	public double getConsumeValue() {
		return consumeValue;
	}

	public void setConsumeValue(double consumeValue) {
		this.consumeValue = consumeValue;
	}

	public int getConsumeTimes() {
		return consumeTimes;
	}

	public void setConsumeTimes(int consumeTimes) {
		this.consumeTimes = consumeTimes;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
}
