package com.tornedex.entity;

import java.util.List;

/**
 * Reply of the card statistics: one item per card type.
 */
public class StatisticCardInfo extends ResponseMessage {
	/**
	 * Null until set; status and message come from ResponseMessage.
	 */
	private List<StatisticCardItem> info;

	public List<StatisticCardItem> getInfo() {
		return info;
	}

	public void setInfo(List<StatisticCardItem> info) {
		this.info = info;
	}
}
