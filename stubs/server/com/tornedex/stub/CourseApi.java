package com.tornedex.stub;

import com.tornedex.entity.BusinessAddCourceRequest;
import com.tornedex.entity.BusinessDayCourseItem;
import com.tornedex.entity.BusinessStaff;
import com.tornedex.entity.DayCourseItem;
import com.tornedex.entity.GetBusinessClassRoomAck;
import com.tornedex.entity.GetBusinessStaffInfoAck;
import com.tornedex.entity.GetBusinessWeekCourseInfoAck;
import com.tornedex.util.JsonOperate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Course places (classrooms), their weekly timetables and the teachers. Stored kinds: "classrooms"
 * (names), "teachers" BusinessStaff (the coaches a course can name), "courses" Course.
 */
class CourseApi {

	static void register(Backend b) {
		b.on("GetBusinessClassRoom", r -> {
			if (r.intParam("businessCode", -1) != b.businessCode()) {
				return Backend.status(new GetBusinessClassRoomAck(), 0, "商家不存在");
			}
			GetBusinessClassRoomAck ack = Backend.status(new GetBusinessClassRoomAck(), 1, null);
			ack.setBusinessCode(b.businessCode());
			List<String> rooms = b.list("classrooms", String.class);
			ack.setClassRoomInfo(rooms.isEmpty() ? null : rooms);
			return ack;
		});
		b.on("BusinessAddClassRoom", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(Backend.message(0, null));
			}
			String room = r.param("classRoom") == null ? "" : r.param("classRoom").trim();
			List<String> rooms = b.list("classrooms", String.class);
			if (room.isEmpty() || rooms.contains(room)) {
				return Backend.message(0, room.isEmpty() ? "请输入课程地点" : "该课程地点已存在");
			}
			rooms.add(room);
			return Backend.message(1, "添加成功");
		});
		// Deleting a place deletes its courses too.
		b.on("BusinessDelClassRoom", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(Backend.message(0, null));
			}
			String room = r.param("classRoom");
			if (!b.list("classrooms", String.class).remove(room)) {
				return Backend.message(0, "课程地点不存在");
			}
			b.list("courses", Course.class).removeIf(c -> c.classRoom.equals(room));
			return Backend.message(1, "删除成功");
		});
		// The week of one place, a DayCourseItem for each day that has courses, by start time; no list when it has none.
		b.on("GetBusinessCourseInfo", r -> {
			String room = r.param("classRoom");
			if (r.intParam("businessCode", -1) != b.businessCode()
					|| !b.list("classrooms", String.class).contains(room)) {
				return Backend.status(new GetBusinessWeekCourseInfoAck(), 0, "课程地点不存在");
			}
			List<Course> courses = new ArrayList<>(b.list("courses", Course.class));
			courses.sort(Comparator.comparing(c -> c.timeInterval));
			List<DayCourseItem> days = new ArrayList<>();
			for (int week = 1; week <= 7; week++) {
				List<BusinessDayCourseItem> items = new ArrayList<>();
				for (Course c : courses) {
					if (c.classRoom.equals(room) && c.week == week) {
						BusinessDayCourseItem item = new BusinessDayCourseItem();
						item.setCourseName(c.courseName);
						item.setTimeInterval(c.timeInterval);
						item.setTeacherName(c.teacherName);
						items.add(item);
					}
				}
				if (!items.isEmpty()) {
					DayCourseItem day = new DayCourseItem();
					day.setWeek(week);
					day.setWeekCourseInfo(items);
					days.add(day);
				}
			}
			GetBusinessWeekCourseInfoAck ack = Backend.status(new GetBusinessWeekCourseInfoAck(), 1, null);
			ack.setBusinessCode(b.businessCode());
			ack.setClassRoom(room);
			ack.setCourseInfo(days.isEmpty() ? null : days);
			return ack;
		});
		b.on("GetBusinessTeacherInfo", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new GetBusinessStaffInfoAck());
			}
			List<BusinessStaff> teachers = b.list("teachers", BusinessStaff.class);
			GetBusinessStaffInfoAck ack = Backend.status(new GetBusinessStaffInfoAck(), 1, null);
			ack.setStaffInfo(teachers.isEmpty() ? null : teachers);
			ack.setBusinessName(b.business().get("businessName").asText());
			return ack;
		});
		// Stores the request's courses in their slots (a course at the same time of that day and place is replaced).
		b.on("BusinessAddCourse", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(Backend.message(0, null));
			}
			BusinessAddCourceRequest req = JsonOperate.readValue(r.param("content"), BusinessAddCourceRequest.class);
			String wrong = check(b, req);
			if (wrong != null) {
				return Backend.message(0, wrong);
			}
			List<Course> courses = b.list("courses", Course.class);
			for (BusinessDayCourseItem item : req.getCourseInfo()) {
				if (item.getCourseName() == null || item.getCourseName().trim().isEmpty()) {
					return Backend.message(0, "请输入课程名称");
				}
				if (!teacher(b, item.getTeacherName())) {
					return Backend.message(0, "教练不存在");
				}
				String[] t = item.getTimeInterval() == null ? new String[0] : item.getTimeInterval().split("-");
				if (t.length != 2 || !t[0].matches("\\d\\d:\\d\\d") || !t[1].matches("\\d\\d:\\d\\d")
						|| t[0].compareTo(t[1]) > 0) {
					return Backend.message(0, "开始时间不能在结束时间之后");
				}
			}
			for (BusinessDayCourseItem item : req.getCourseInfo()) {
				courses.removeIf(c -> same(c, req, item));
				Course c = new Course();
				c.classRoom = req.getClassRoom();
				c.week = req.getWeek();
				c.courseName = item.getCourseName().trim();
				c.timeInterval = item.getTimeInterval();
				c.teacherName = item.getTeacherName();
				courses.add(c);
			}
			return Backend.message(1, "添加成功");
		});
		// Deletes the request's courses, each named by its time of that day and place.
		b.on("BusinessDelCourse", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(Backend.message(0, null));
			}
			BusinessAddCourceRequest req = JsonOperate.readValue(r.param("content"), BusinessAddCourceRequest.class);
			String wrong = check(b, req);
			if (wrong != null) {
				return Backend.message(0, wrong);
			}
			List<Course> courses = b.list("courses", Course.class);
			for (BusinessDayCourseItem item : req.getCourseInfo()) {
				if (!courses.removeIf(c -> same(c, req, item))) {
					return Backend.message(0, "课程不存在");
				}
			}
			return Backend.message(1, "删除成功");
		});
	}

	/** What is wrong with a course request's business, place, day or list; null when nothing. */
	private static String check(Backend b, BusinessAddCourceRequest req) {
		if (req == null || req.getCourseInfo() == null || req.getCourseInfo().isEmpty()) {
			return "课程信息为空";
		}
		if (req.getBusinessCode() != b.businessCode()) {
			return "商家不存在";
		}
		if (!b.list("classrooms", String.class).contains(req.getClassRoom())) {
			return "课程地点不存在";
		}
		if (req.getWeek() < 1 || req.getWeek() > 7) {
			return "星期错误";
		}
		return null;
	}

	private static boolean same(Course c, BusinessAddCourceRequest req, BusinessDayCourseItem item) {
		return c.classRoom.equals(req.getClassRoom()) && c.week == req.getWeek()
				&& c.timeInterval.equals(item.getTimeInterval());
	}

	private static boolean teacher(Backend b, String name) {
		for (BusinessStaff t : b.list("teachers", BusinessStaff.class)) {
			if (t.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
