/*
 * A single static timestamp is shared by every caller, so a tap on any guarded button shortly
 * after an accepted tap on another is ignored too.
 */
package com.tornedex.util;

/**
 * 防止按钮被连续点击。
 */
public class ButtonBanContinuous {

	/** 两次点击的最短间隔（毫秒） */
	private static final long INTERVAL = 800;

	private static long lastClickTime = 0;

	/**
	 * 距上一次被接受的点击不到 INTERVAL 毫秒时返回 true（应忽略本次点击），否则记下本次时间并返回 false。
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
