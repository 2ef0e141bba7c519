package com.tornedex.stub;

import com.tornedex.entity.UserJoinBusinessActivityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored activity of the business (seed.json's "activities"): the app's activity with the
 * uids of the members who joined it and, once cancelled, the reason given.
 */
public class ActivityRecord extends UserJoinBusinessActivityInfo {
	/** status: open, or cancelled by the business. */
	public static final int OPEN = 1, CANCELLED = 2;

	public List<Integer> joiners = new ArrayList<>();
	public String cancelReason;
}
