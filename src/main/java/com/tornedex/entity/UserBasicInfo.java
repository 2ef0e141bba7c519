package com.tornedex.entity;

import java.io.Serializable;

/**
 * Basic data of one member. Serializable, since the screens pass it on in intent extras.
 */
public class UserBasicInfo implements Serializable {
	/**
	 * The same member id as uid in UserScanQRCodeRequest. An unset uid reads 0.
	 */
	private int uid;
	private String name;
	private String mobile;
	/**
	 * 0 shows as female (女) and 1 as male (男).
	 */
	private int sex;
	/**
	 * Kept as text, so leading zeros are not lost.
	 */
	private String identityNumber;
	private String address;
	/**
	 * Address of the head picture; may be null or empty.
	 */
	private String headPicUrl;
	/**
	 * Birth month and day; the misspelling "bith" is the bean property name.
	 */
	private int bithMonth;
	/**
	 * Both parts are ints, so an unset birthday reads month 0 and day 0.
	 */
	private int bithDay;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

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
	 * Only 0 and 1 have a display text here. StatisticUserConsumeItem maps every non-zero value to
	 * male.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getIdentityNumber() {
		return identityNumber;
	}

	public void setIdentityNumber(String identityNumber) {
		this.identityNumber = identityNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHeadPicUrl() {
		return headPicUrl;
	}

	public void setHeadPicUrl(String headPicUrl) {
		this.headPicUrl = headPicUrl;
	}

	public int getBithMonth() {
		return bithMonth;
	}

	public void setBithMonth(int bithMonth) {
		this.bithMonth = bithMonth;
	}

	public int getBithDay() {
		return bithDay;
	}

	public void setBithDay(int bithDay) {
		this.bithDay = bithDay;
	}
}
