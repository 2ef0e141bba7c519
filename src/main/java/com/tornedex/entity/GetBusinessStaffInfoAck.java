/*
 * Response with a business's staff list and the business's name, each set separately by whoever
 * builds it.
 */
package com.tornedex.entity;

import java.util.List;

/**
 * This class is used as the output message of interface:业务-获取指定业务ID的教练列表
 * 
 */
@SuppressWarnings("serial")
public class GetBusinessStaffInfoAck extends ResponseMessage {

	private List<BusinessStaff> staffInfo;
	/**
	 * Independent of staffInfo, so a response may carry a name alongside a null or empty staff
	 * list.
	 */
	private String businessName;

	public List<BusinessStaff> getStaffInfo() {
		return staffInfo;
	}

	public void setStaffInfo(List<BusinessStaff> staffInfo) {
		this.staffInfo = staffInfo;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
}
