/*
 * Looks up a card type's code by its name in the shared businessCardTypeInfo list, returning the
 * empty string when nothing matches.
 */
package com.tornedex.constant;

import com.tornedex.entity.GetBusinessCardTypeInfo;
import com.tornedex.entity.SimpleBusinessCardTypeInfo;

import java.util.Iterator;
import java.util.List;

/**
 * 此类是业务员组哦功能所能办理的卡的类型
 * 功能：
 * 根据卡的名字(cardTypeName)获得卡的ID(cardTypeCode)
 */
public class BusinessCardType {
	
	/**
	 * Public and static, so it must be assigned before lookups can succeed; while it stays null
	 * every lookup returns the empty string.
	 */
	public static GetBusinessCardTypeInfo businessCardTypeInfo = null;
	
	/**
	 * 根据卡的类型名字获得卡的类型ID
	 * 如果没有结果返回空字符串，否则返回对应的业务ID
	 * @param cardTypeName
	 * @return
	 */
	public static String getCardTypeCodeOnName(String cardTypeName){
		
		//默认返回空字符串
		String result = "";
		if(cardTypeName == null || cardTypeName.length() <= 0) return result;
		
		if(businessCardTypeInfo != null){
			List<SimpleBusinessCardTypeInfo> cardTypeList = businessCardTypeInfo.getTypeInfo();
			if(cardTypeList != null){
				//遍历列表，获得对应的卡的ID
				for(SimpleBusinessCardTypeInfo o : cardTypeList){
					// Uses an exact, case-sensitive match, and the first matching entry wins, so a
					// duplicate name resolves to its earliest code.
					if(o.getCardTypeName() != null && o.getCardTypeName().equals(cardTypeName)){
						result = o.getCardTypeCode();
						return result;
					}
				}
			}
		}
		
		return result;
	}
}
