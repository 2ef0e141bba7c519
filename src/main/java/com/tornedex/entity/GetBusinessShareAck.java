/*
 * Response pairing a business code with its list of share records.
 */
package com.tornedex.entity;

import java.util.List;

/**
 * This class is used as the output message of interface:业务-获取指定业务ID的分享列表
 * 
 */
public class GetBusinessShareAck extends ResponseMessage {
	private int businessCode;
	/**
	 * Null until set; the getter hands back the stored list itself rather than a copy.
	 */
	private List<BusinessShareInfo> shareInfo;
	
	public int getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}

	public List<BusinessShareInfo> getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(List<BusinessShareInfo> shareInfo) {
		this.shareInfo = shareInfo;
	}
}
