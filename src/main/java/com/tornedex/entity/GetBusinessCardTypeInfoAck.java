/*
 * Response for a single card type, pairing the business code and card-type code with the full
 * BusinessCardTypeInfo record.
 */
package com.tornedex.entity;

public class GetBusinessCardTypeInfoAck extends ResponseMessage {
	private int businessCode;
	private String cardTypeCode;
	/**
	 * Null until setTypeInfo is called; the two codes above are stored separately, so nothing
	 * checks that they match this record.
	 */
	private BusinessCardTypeInfo typeInfo;
	
	public int getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}

	public String getCardTypeCode() {
		return cardTypeCode;
	}

	public void setCardTypeCode(String cardTypeCode) {
		this.cardTypeCode = cardTypeCode;
	}

	public BusinessCardTypeInfo getTypeInfo() {
		return typeInfo;
	}

	public void setTypeInfo(BusinessCardTypeInfo typeInfo) {
		this.typeInfo = typeInfo;
	}
	
}
