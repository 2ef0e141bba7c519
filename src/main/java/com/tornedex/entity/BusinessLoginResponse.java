package com.tornedex.entity;

/**
 * Reply to the operator login; Landing_Activity keeps these values in the userinfo preferences.
 */
public class BusinessLoginResponse extends ResponseMessage {
	/**
	 * Operator role; the screens read it back as the int preference "type".
	 */
	private int type;
	/**
	 * Whether the business is a chain with branches.
	 */
	private int isChain;
	/**
	 * Code of the operator's branch, kept as a string.
	 */
	private String branchCode;
	/**
	 * Landing_Activity stores this field, branchCode, businessName and signKey under preferences
	 * of the same names.
	 */
	private String branchName;
	private String businessName;
	/**
	 * Key the QR code signatures of this business are checked with.
	 */
	private String signKey;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Stored as the int preference "isChain", not as a boolean.
	 */
	public int getIsChain() {
		return isChain;
	}

	public void setIsChain(int isChain) {
		this.isChain = isChain;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}
}
