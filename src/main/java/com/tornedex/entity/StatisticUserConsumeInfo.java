package com.tornedex.entity;

import java.util.List;

/**
 * Reply of the consume statistics of one card type: one item per member.
 */
public class StatisticUserConsumeInfo extends ResponseMessage {
	/**
	 * Null until set. Each item counts one member's consumes of the requested card type.
	 */
	private List<StatisticUserConsumeItem> consumeInfo;

	public List<StatisticUserConsumeItem> getConsumeInfo() {
		return consumeInfo;
	}

	public void setConsumeInfo(List<StatisticUserConsumeItem> consumeInfo) {
		this.consumeInfo = consumeInfo;
	}
}
