/*
 * Describes one member in a query answer: uid, basic user info, a list of member cards, last
 * arrival time and a remark. The card list is stored and returned by reference.
 * Verify_ECard_Activity takes uid and the card list from the first member it receives and builds
 * its spinner from that list.
 */
package com.tornedex.entity;

import java.sql.Timestamp;
import java.util.List;

public class BusinessQueryMemberInfo {
	
	/*
	 * 用户ID
	 */
	private int uid;
	
	/* 用户基本信息
	 */
	private UserBasicInfo userInfo;
	
	/*
	 * 会员卡信息
	 */
	private List<MemberCardDetail> cardInfo;
	
	/*
	 * 上次来店时间
	 */
	private Timestamp lastArriveTime;
	
	/*
	 * 备注信息
	 */
	private String remark;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public UserBasicInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserBasicInfo userInfo) {
		this.userInfo = userInfo;
	}

	public List<MemberCardDetail> getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(List<MemberCardDetail> cardInfo) {
		this.cardInfo = cardInfo;
	}

	public Timestamp getLastArriveTime() {
		return lastArriveTime;
	}

	public void setLastArriveTime(Timestamp lastArriveTime) {
		this.lastArriveTime = lastArriveTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
