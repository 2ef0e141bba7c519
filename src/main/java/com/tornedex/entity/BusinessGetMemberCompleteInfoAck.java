/*
 * Carries one member's full record together with a businessCode, adding both to the fields
 * inherited from ResponseMessage; it holds a single BusinessQueryMemberInfo, not a list.
 */
package com.tornedex.entity;

public class BusinessGetMemberCompleteInfoAck extends ResponseMessage{
	
	/*
	 * 行为码
	 */
	private int businessCode;
	
	/*
	 * 会员信息
	 */
	private BusinessQueryMemberInfo memberInfo;

	public int getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}

	public BusinessQueryMemberInfo getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(BusinessQueryMemberInfo memberInfo) {
		this.memberInfo = memberInfo;
	}

}
