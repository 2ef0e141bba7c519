package com.tornedex.entity;

import java.util.List;

/**
 * This class is used as the output message of interface:业务-获取商家的分店信息
 * 
 */
@SuppressWarnings("serial")
public class GetBusinessBranchInfoAck extends ResponseMessage {
	/**
	 * Reference to the caller's list is stored as is; null stays null until a setter supplies a
	 * list.
	 */
	private List<BranchInfo> branchInfo;

	public List<BranchInfo> getBranchInfo() {
		return branchInfo;
	}
	public void setBranchInfo(List<BranchInfo> branchInfo) {
		this.branchInfo = branchInfo;
	}
}
