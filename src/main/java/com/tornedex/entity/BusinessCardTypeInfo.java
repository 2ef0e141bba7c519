/*
 * Holds the settings of one card type as plain data: a name and code, values and rule texts for
 * charging, points and discounts, pricing and stock counts, validity and sale times, and transfer
 * permissions. Every field is private, with a getter and setter that store and return the value
 * unchanged. There are no checks and no links between fields. The Can, Enable and Allow values are
 * ints, so nothing limits them to two states, and the time values are java.sql.Timestamp objects
 * held by reference.
 */
package com.tornedex.entity;

import java.sql.Timestamp;

public class BusinessCardTypeInfo {
	
	private int businessCode;
	
	/**
	 * These fields start with a capital letter while the setter parameters do not, so each
	 * setter's plain assignment writes the field. Renaming a parameter to match its field would
	 * make the setter assign the parameter to itself.
	 */
	private String CardTypeCode; 
	
	private String CardTypeName;
	
	private int CanCharge;
	
	private int CanAccumulatePoints;
	
	private int CanDiscount;
	
	private int TimeCard;
	
	private int CountCard; 
	
	private int EnableChargeRule; 
	
	private int EnablePointsRule;
	
	private int EnableDiscountRule;
	
	private int EnableValidPeroid;
	
	/**
	 * The rule texts are free strings; nothing here parses them or ties them to the matching
	 * Enable...Rule value.
	 */
	private String ChargeRule;
	
	private String AccumulatePointsRule;
	
	private String DiscountRule;
	
	/**
	 * Declared in lower case unlike its neighbours, so its setter needs this. to tell the field
	 * from the parameter.
	 */
	private String cardTypeDescription;
	
	private int EnableMarketPrice;
	
	private int EnableSalePrice;
	
	private int EnableCashValue;
	
	private int EnableTimes;
	
	private int EnableDiscount;
	
	/**
	 * The two prices are floats while CashValue, Times and Discount are ints, so only the prices
	 * can hold fractional values.
	 */
	private float MarketPrice;
	
	private float SalePrice;
	
	private int Times;
	
	private int CashValue;
	
	private int Discount;
	
	private int Status;
	
	private String Unit;
	
	/**
	 * StockNum, LimitBuyNum, SellNum and FakeNum are independent ints; nothing here caps sales at
	 * stock or keeps any count non-negative.
	 */
	private int StockNum;
	
	private int LimitBuyNum; 
	
	private int ValidType;
	
	private int ValidDayNum;
	
	/**
	 * Timestamps are stored and returned by reference, so a caller that changes a returned
	 * Timestamp changes this object too.
	 */
	private Timestamp ValidDeadline; 
	
	private Timestamp PublishTime;
	
	private int SellNum;
	
	private int FakeNum; 
	
	private String CardPic;
	
	private String Introduction;
	
	private String PurchaseNotes; 
	
	/**
	 * Nothing here keeps SellBeginTime before SellEndTime, or keeps ValidDeadline consistent with
	 * ValidType and ValidDayNum.
	 */
	private Timestamp SellBeginTime;
	
	private Timestamp SellEndTime;
	
	private int AllowTransfer;
	
	private int AllowGive;
	
	private int AllowBorrow; 
	
	private int EnablePoints; 

	public int getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}

	public String getCardTypeCode() {
		return CardTypeCode;
	}

	public void setCardTypeCode(String cardTypeCode) {
		CardTypeCode = cardTypeCode;
	}

	public String getCardTypeName() {
		return CardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		CardTypeName = cardTypeName;
	}

	public int getCanCharge() {
		return CanCharge;
	}

	public void setCanCharge(int canCharge) {
		CanCharge = canCharge;
	}

	public int getCanAccumulatePoints() {
		return CanAccumulatePoints;
	}

	public void setCanAccumulatePoints(int canAccumulatePoints) {
		CanAccumulatePoints = canAccumulatePoints;
	}

	public int getCanDiscount() {
		return CanDiscount;
	}

	public void setCanDiscount(int canDiscount) {
		CanDiscount = canDiscount;
	}

	public int getTimeCard() {
		return TimeCard;
	}

	public void setTimeCard(int timeCard) {
		TimeCard = timeCard;
	}

	public int getCountCard() {
		return CountCard;
	}

	public void setCountCard(int countCard) {
		CountCard = countCard;
	}

	public int getEnableChargeRule() {
		return EnableChargeRule;
	}

	public void setEnableChargeRule(int enableChargeRule) {
		EnableChargeRule = enableChargeRule;
	}

	public int getEnablePointsRule() {
		return EnablePointsRule;
	}

	public void setEnablePointsRule(int enablePointsRule) {
		EnablePointsRule = enablePointsRule;
	}

	public int getEnableDiscountRule() {
		return EnableDiscountRule;
	}

	public void setEnableDiscountRule(int enableDiscountRule) {
		EnableDiscountRule = enableDiscountRule;
	}

	public int getEnableValidPeroid() {
		return EnableValidPeroid;
	}

	public void setEnableValidPeroid(int enableValidPeroid) {
		EnableValidPeroid = enableValidPeroid;
	}

	public String getChargeRule() {
		return ChargeRule;
	}

	public void setChargeRule(String chargeRule) {
		ChargeRule = chargeRule;
	}

	public String getAccumulatePointsRule() {
		return AccumulatePointsRule;
	}

	public void setAccumulatePointsRule(String accumulatePointsRule) {
		AccumulatePointsRule = accumulatePointsRule;
	}

	public String getDiscountRule() {
		return DiscountRule;
	}

	public void setDiscountRule(String discountRule) {
		DiscountRule = discountRule;
	}

	public int getEnableMarketPrice() {
		return EnableMarketPrice;
	}

	public void setEnableMarketPrice(int enableMarketPrice) {
		EnableMarketPrice = enableMarketPrice;
	}

	public int getEnableSalePrice() {
		return EnableSalePrice;
	}

	public void setEnableSalePrice(int enableSalePrice) {
		EnableSalePrice = enableSalePrice;
	}

	public int getEnableCashValue() {
		return EnableCashValue;
	}

	public void setEnableCashValue(int enableCashValue) {
		EnableCashValue = enableCashValue;
	}

	public int getEnableTimes() {
		return EnableTimes;
	}

	public void setEnableTimes(int enableTimes) {
		EnableTimes = enableTimes;
	}

	public int getEnableDiscount() {
		return EnableDiscount;
	}

	public void setEnableDiscount(int enableDiscount) {
		EnableDiscount = enableDiscount;
	}

	public float getMarketPrice() {
		return MarketPrice;
	}

	public void setMarketPrice(float marketPrice) {
		MarketPrice = marketPrice;
	}

	public float getSalePrice() {
		return SalePrice;
	}

	public void setSalePrice(float salePrice) {
		SalePrice = salePrice;
	}

	public int getTimes() {
		return Times;
	}

	public void setTimes(int times) {
		Times = times;
	}

	public int getCashValue() {
		return CashValue;
	}

	public void setCashValue(int cashValue) {
		CashValue = cashValue;
	}

	public int getDiscount() {
		return Discount;
	}

	public void setDiscount(int discount) {
		Discount = discount;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public int getStockNum() {
		return StockNum;
	}

	public void setStockNum(int stockNum) {
		StockNum = stockNum;
	}

	public int getLimitBuyNum() {
		return LimitBuyNum;
	}

	public void setLimitBuyNum(int limitBuyNum) {
		LimitBuyNum = limitBuyNum;
	}

	public int getValidType() {
		return ValidType;
	}

	public void setValidType(int validType) {
		ValidType = validType;
	}

	public int getValidDayNum() {
		return ValidDayNum;
	}

	public void setValidDayNum(int validDayNum) {
		ValidDayNum = validDayNum;
	}

	

	public Timestamp getValidDeadline() {
		return ValidDeadline;
	}

	public void setValidDeadline(Timestamp validDeadline) {
		ValidDeadline = validDeadline;
	}

	public Timestamp getPublishTime() {
		return PublishTime;
	}

	public void setPublishTime(Timestamp publishTime) {
		PublishTime = publishTime;
	}

	public int getSellNum() {
		return SellNum;
	}

	public void setSellNum(int sellNum) {
		SellNum = sellNum;
	}

	public int getFakeNum() {
		return FakeNum;
	}

	public void setFakeNum(int fakeNum) {
		FakeNum = fakeNum;
	}

	public String getCardPic() {
		return CardPic;
	}

	public void setCardPic(String cardPic) {
		CardPic = cardPic;
	}

	public String getIntroduction() {
		return Introduction;
	}

	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}

	public String getPurchaseNotes() {
		return PurchaseNotes;
	}

	public void setPurchaseNotes(String purchaseNotes) {
		PurchaseNotes = purchaseNotes;
	}

	
	public Timestamp getSellBeginTime() {
		return SellBeginTime;
	}

	public void setSellBeginTime(Timestamp sellBeginTime) {
		SellBeginTime = sellBeginTime;
	}

	public Timestamp getSellEndTime() {
		return SellEndTime;
	}

	public void setSellEndTime(Timestamp sellEndTime) {
		SellEndTime = sellEndTime;
	}

	public int getAllowTransfer() {
		return AllowTransfer;
	}

	public void setAllowTransfer(int allowTransfer) {
		AllowTransfer = allowTransfer;
	}

	public int getAllowGive() {
		return AllowGive;
	}

	public void setAllowGive(int allowGive) {
		AllowGive = allowGive;
	}

	public int getAllowBorrow() {
		return AllowBorrow;
	}

	public void setAllowBorrow(int allowBorrow) {
		AllowBorrow = allowBorrow;
	}

	public int getEnablePoints() {
		return EnablePoints;
	}

	public void setEnablePoints(int enablePoints) {
		EnablePoints = enablePoints;
	}

	public String getCardTypeDescription() {
		return cardTypeDescription;
	}

	public void setCardTypeDescription(String cardTypeDescription) {
		this.cardTypeDescription = cardTypeDescription;
	}
}
