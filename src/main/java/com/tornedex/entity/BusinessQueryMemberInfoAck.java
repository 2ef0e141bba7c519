/*
 * Holds one page of a member query answer on top of ResponseMessage: the page size, the page
 * number and the member list. Verify_ECard_Activity reads the status through the inherited
 * getStatus and the members through getMemberInfoList.
 */
package com.tornedex.entity;

import java.util.List;

public class BusinessQueryMemberInfoAck  extends ResponseMessage{
	/*
	 * 一屏显示总数量
	 */
	private int itemNum;
	
	/*
	 * 页号
	 */
	private int pageNo;
	
	/*
	 * 会员基本信息列表
	 */
	private List<BusinessQueryMemberInfo> memberInfoList;

	public int getItemNum() {
		return itemNum;
	}

	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public List<BusinessQueryMemberInfo> getMemberInfoList() {
		return memberInfoList;
	}

	public void setMemberInfoList(List<BusinessQueryMemberInfo> memberInfoList) {
		this.memberInfoList = memberInfoList;
	}
}
