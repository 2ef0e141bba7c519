package com.tornedex.stub;

import java.sql.Timestamp;

/** A notice about an activity, kept once for each member who joined it (seed.json's "activityNotices"). */
public class ActivityNotice {
	public int activityId;
	public int uid;
	public String content;
	public String operator;
	public Timestamp sendTime;
}
