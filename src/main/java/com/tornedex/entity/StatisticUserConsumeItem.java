package com.tornedex.entity;

import java.sql.Timestamp;

/**
 * Consume count of one member in the consume statistics.
 */
public class StatisticUserConsumeItem {
	private String name;
	private String mobile;
	/**
	 * 0 shows as female (女), anything else as male (男).
	 */
	private int sex;
	/**
	 * Number of consumes. lastConsumeTime reads null until set.
	 */
	private int consumeNum;
	private Timestamp lastConsumeTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Read differently from UserBasicInfo: here every non-zero value shows as male.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getConsumeNum() {
		return consumeNum;
	}

	public void setConsumeNum(int consumeNum) {
		this.consumeNum = consumeNum;
	}

	public Timestamp getLastConsumeTime() {
		return lastConsumeTime;
	}

	public void setLastConsumeTime(Timestamp lastConsumeTime) {
		this.lastConsumeTime = lastConsumeTime;
	}
}
