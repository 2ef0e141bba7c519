/*
 * Response pairing a business code with a list of consume records for that business.
 */
package com.tornedex.entity;

import java.util.List;

public class GetTradeInfoAck extends ResponseMessage {
	private int businessCode;
	/**
	 * The same list reference goes in and out; null until setConsumeRecord is called.
	 */
	private List<NewUserConsumeRecord> consumeRecord;
	
	public int getBusinessCode() {
		return businessCode;
	}
	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}
	public List<NewUserConsumeRecord> getConsumeRecord() {
		return consumeRecord;
	}
	public void setConsumeRecord(List<NewUserConsumeRecord> consumeRecord) {
		this.consumeRecord = consumeRecord;
	}
	
}
