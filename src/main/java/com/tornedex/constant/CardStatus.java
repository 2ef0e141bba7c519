package com.tornedex.constant;

/**
 * 此类定义电子卡当前的状态
 *
 */
public class CardStatus {
	
	/**
	 * 未激活和未解冻
	 */
	public final static int CRAD_STATUS_NOTACTIVE = 0;
	
	/**
	 * 有效
	 */
	public final static int CRAD_STATUS_AVAILABLE = 1;
	
	/**
	 * 冻结
	 */
	public final static int CRAD_STATUS_FROZEN    = 2;
	
	/**
	 * 过期
	 */
	public final static int CRAD_STATUS_EXPIRE    = 3;
	
	/**
	 * 无效
	 */
	public final static int CRAD_STATUS_INVALID   = 4;
	
	/**
	 * 会籍价值结束
	 */
	public final static int CRAD_STATUS_LEAVE     = 6;
	
	/**
	 * 转让中
	 */
	public final static int CRAD_STATUS_TRANSFERING     = 8;
	
	/**
	 * 赠送中
	 */
	public final static int CRAD_STATUS_GIVINGING     = 9;
}
