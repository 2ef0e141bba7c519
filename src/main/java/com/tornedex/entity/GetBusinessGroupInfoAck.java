package com.tornedex.entity;

import java.util.List;

/**
 * This class is used as the output message of interface:业务-获取指定业务ID的分组列表
 * 
 */
public class GetBusinessGroupInfoAck extends ResponseMessage {
	/**
	 * The list passed to the setter is kept by reference, so changes to it after setting are
	 * visible here.
	 */
	private List<BusinessGroupInfo> groupInfo;
	
	public List<BusinessGroupInfo> getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(List<BusinessGroupInfo> groupInfo) {
		this.groupInfo = groupInfo;
	}

}
