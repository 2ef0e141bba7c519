package com.tornedex.entity;

/**
 * One branch of a chain business.
 */
public class BranchInfo {
	/**
	 * Kept as a string, like the branchCode preference.
	 */
	private String branchCode;
	/**
	 * Pairs with branchCode. BusinessLoginResponse carries the same pair for the operator's own
	 * branch.
	 */
	private String name;

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
