package com.tornedex.stub;

import java.sql.Timestamp;

/** One trade booked on a card: a verified visit, a charge, a points deduction. */
public class Trade {
	public String tradeNo;
	public int uid;
	public String cardNo;
	public String cardTypeCode;
	/** One of UserConsumeType's values. */
	public int consumeType;
	public int times;
	public double value;
	public int points;
	public Timestamp operateTime;
	public String operator;
}
