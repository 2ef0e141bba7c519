/*
 * Response carrying a list of simple card-type records; the getter returns the same list reference
 * last set, or null before any set.
 */
package com.tornedex.entity;

import java.util.List;

public class GetBusinessCardTypeInfo extends ResponseMessage {
	private List<SimpleBusinessCardTypeInfo> typeInfo;

	public List<SimpleBusinessCardTypeInfo> getTypeInfo() {
		return typeInfo;
	}

	public void setTypeInfo(List<SimpleBusinessCardTypeInfo> typeInfo) {
		this.typeInfo = typeInfo;
	}
	

}
