package com.tornedex.constant;

/**
 * 此类定义消费方式，为以下类型
 */
public class UserConsumeType {
	
	/**
	 * 积分消费
	 */
	public final static int CONSUME_TYPE_POINT = 0;
	
	/**
	 * 金额消费
	 */                          
	public final static int CONSUME_TYPE_VALUE = 1;
	
	/**
	 * 次数消费
	 */
	public final static int CONSUME_TYPE_TIMES = 2;
	
	/**
	 * 不限
	 */
	public final static int CONSUME_TYPE_NOLIMIT = 4;
}
