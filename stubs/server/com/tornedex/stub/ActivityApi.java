package com.tornedex.stub;

import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.GetActivityJoinUserInfoAck;
import com.tornedex.entity.GetBusinessActivityInfoAck;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.entity.UserJoinBusinessActivityInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** The business's activities: list, publish, change, cancel, their joiners and notices to them. */
class ActivityApi {

	static void register(Backend b) {
		b.on("GetBusinessActivityInfo", r -> {
			if (r.intParam("businessCode", -1) != b.businessCode()) {
				return Backend.status(new GetBusinessActivityInfoAck(), 0, "商家码错误");
			}
			int uid = r.intParam("uid", -1);
			List<UserJoinBusinessActivityInfo> shown = new ArrayList<>();
			for (ActivityRecord a : b.list("activities", ActivityRecord.class)) {
				if (a.getStatus() != ActivityRecord.CANCELLED) {
					UserJoinBusinessActivityInfo info = Backend.MAPPER.convertValue(a, UserJoinBusinessActivityInfo.class);
					info.setJoinUserNum(a.joiners.size());
					info.setIsJoinActivity(a.joiners.contains(uid) ? 1 : 0);
					shown.add(0, info);
				}
			}
			GetBusinessActivityInfoAck ack = Backend.status(new GetBusinessActivityInfoAck(), 1, null);
			ack.setActivityInfo(shown);
			return ack;
		});
		b.on("BusinessPublishActivity", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new ResponseMessage());
			}
			ActivityRecord a = new ActivityRecord();
			String wrong = fill(a, r);
			if (wrong != null) {
				return Backend.message(0, wrong);
			}
			List<ActivityRecord> all = b.list("activities", ActivityRecord.class);
			int id = 0;
			for (ActivityRecord o : all) {
				id = Math.max(id, o.getActivityId());
			}
			a.setActivityId(id + 1);
			a.setType(1);
			a.setStatus(ActivityRecord.OPEN);
			all.add(a);
			return Backend.message(1, "活动发布成功");
		});
		b.on("BusinessUpdateActivity", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new ResponseMessage());
			}
			ActivityRecord a = open(b, r);
			if (a == null) {
				return Backend.message(0, "该活动不存在或已取消");
			}
			ActivityRecord changed = new ActivityRecord();
			String wrong = fill(changed, r);
			if (wrong == null && changed.getJoinUserNumLimit() > 0 && changed.getJoinUserNumLimit() < a.joiners.size()) {
				wrong = "人数上限不能少于已参加人数";
			}
			if (wrong != null) {
				return Backend.message(0, wrong);
			}
			a.setActivityName(changed.getActivityName());
			a.setActivityAddress(changed.getActivityAddress());
			a.setActivityContent(changed.getActivityContent());
			a.setActivityPicUrl(changed.getActivityPicUrl());
			a.setJoinUserNumLimit(changed.getJoinUserNumLimit());
			a.setStartTime(changed.getStartTime());
			a.setEndTime(changed.getEndTime());
			return Backend.message(1, "活动修改成功");
		});
		b.on("BusinessCancelActivity", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new ResponseMessage());
			}
			ActivityRecord a = open(b, r);
			if (a == null) {
				return Backend.message(0, "该活动不存在或已取消");
			}
			a.setStatus(ActivityRecord.CANCELLED);
			a.cancelReason = r.param("reason");
			return Backend.message(1, "活动已取消");
		});
		b.on("BusinessNotifyUserOfJoinActivity", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new ResponseMessage());
			}
			ActivityRecord a = open(b, r);
			if (a == null) {
				return Backend.message(0, "该活动不存在或已取消");
			}
			String content = r.param("content");
			if (content == null || content.trim().isEmpty()) {
				return Backend.message(0, "请输入通知内容");
			}
			List<ActivityNotice> notices = b.list("activityNotices", ActivityNotice.class);
			for (int uid : a.joiners) {
				ActivityNotice n = new ActivityNotice();
				n.activityId = a.getActivityId();
				n.uid = uid;
				n.content = content;
				n.operator = r.param("userName");
				n.sendTime = new Timestamp(System.currentTimeMillis());
				notices.add(n);
			}
			return Backend.message(1, "通知已发送给" + a.joiners.size() + "位参加会员");
		});
		b.on("GetBusinessActivityJoinUserInfo", r -> {
			ActivityRecord a = find(b, r.intParam("activityId", -1));
			if (a == null) {
				return Backend.status(new GetActivityJoinUserInfoAck(), 0, "该活动不存在");
			}
			int itemNum = Math.max(1, r.intParam("itemNum", 16));
			int from = Math.max(0, r.intParam("pageNo", 0)) * itemNum;
			List<UserBasicInfo> users = new ArrayList<>();
			for (int i = from; i < a.joiners.size() && i < from + itemNum; i++) {
				BusinessQueryMemberInfo m = b.member(a.joiners.get(i));
				if (m != null) {
					users.add(m.getUserInfo());
				}
			}
			GetActivityJoinUserInfoAck ack = Backend.status(new GetActivityJoinUserInfoAck(), 1, null);
			ack.setUserInfo(users);
			return ack;
		});
	}

	private static ActivityRecord find(Backend b, int activityId) {
		for (ActivityRecord a : b.list("activities", ActivityRecord.class)) {
			if (a.getActivityId() == activityId) {
				return a;
			}
		}
		return null;
	}

	/** The request's activity, when it exists and has not been cancelled. */
	private static ActivityRecord open(Backend b, Backend.Request r) {
		ActivityRecord a = find(b, r.intParam("activityId", -1));
		return a == null || a.getStatus() == ActivityRecord.CANCELLED ? null : a;
	}

	/** Copies the publish/change form's fields into a; answers what is wrong with them, or null. */
	private static String fill(ActivityRecord a, Backend.Request r) {
		a.setActivityName(r.param("activityName"));
		a.setActivityAddress(r.param("activityAddress"));
		a.setActivityContent(r.param("activityContent"));
		a.setActivityPicUrl(r.param("activityPicUrl"));
		a.setJoinUserNumLimit(r.intParam("joinUserNumLimit", 0));
		a.setStartTime(time(r.param("startTime")));
		a.setEndTime(time(r.param("endTime")));
		if (empty(a.getActivityName())) {
			return "请输入活动名称";
		}
		if (empty(a.getActivityAddress())) {
			return "请输入活动地点";
		}
		if (a.getStartTime() == null || a.getEndTime() == null) {
			return "请选择活动开始和结束日期";
		}
		if (a.getStartTime().after(a.getEndTime())) {
			return "结束日期不能早于开始日期";
		}
		if (empty(a.getActivityContent())) {
			return "请输入活动介绍";
		}
		if (empty(a.getActivityPicUrl())) {
			return "请选择活动封面";
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** A time as the app sends it (Timestamp's text, e.g. "2026-03-05 00:00:00.0") or in milliseconds. */
	private static Timestamp time(String s) {
		try {
			return Timestamp.valueOf(s.trim());
		} catch (Exception e) {
			try {
				return new Timestamp(Long.parseLong(s.trim()));
			} catch (Exception e2) {
				return null;
			}
		}
	}
}
