package com.tornedex.stub;

import com.tornedex.entity.BranchInfo;
import com.tornedex.entity.BusinessStaff;
import com.tornedex.entity.GetBusinessStaffInfoAck;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.util.MD5;

import java.util.ArrayList;
import java.util.List;

/**
 * The operators of the business: the list (paged, PageNo from 0), adding, deleting, resetting a
 * password and changing one's own. One operator may change another only when the other's type is
 * greater than its own (as QueryManager_Activity checks), and never itself.
 */
class StaffApi {

	/**
	 * What a reset password becomes. The app says nothing of it; the replacement uses the seed's
	 * plain rule, "123456", and names it in its answer.
	 */
	static final String RESET_PASSWORD = "123456";

	static void register(Backend b) {
		b.on("GetBusinessStaffInfo", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new GetBusinessStaffInfoAck());
			}
			List<Operator> all = b.list("operators", Operator.class);
			int size = Math.max(1, r.intParam("ItemNum", 10));
			int from = Math.max(0, r.intParam("PageNo", 0)) * size;
			List<BusinessStaff> page = new ArrayList<>();
			for (int i = from; i < all.size() && i < from + size; i++) {
				Operator op = all.get(i);
				BusinessStaff s = new BusinessStaff();
				s.setUserName(op.getUserName());
				s.setName(op.getName());
				s.setMobile(op.getMobile());
				s.setType(op.getType());
				s.setBranchName(op.getBranchName());
				page.add(s);
			}
			GetBusinessStaffInfoAck ack = Backend.status(new GetBusinessStaffInfoAck(), 1,
					page.isEmpty() ? "暂无数据" : null);
			// An empty page has no list: that is how the screens tell the end.
			ack.setStaffInfo(page.isEmpty() ? null : page);
			ack.setBusinessName(b.business().get("businessName").asText());
			return ack;
		});
		b.on("BusinessDelStaff", r -> {
			ResponseMessage refused = refuse(b, r, "删除");
			if (refused != null) {
				return refused;
			}
			b.list("operators", Operator.class).remove(b.operator(r.param("Operator")));
			b.sessions.remove(r.param("BusinessCode") + "/" + r.param("Operator"));
			return Backend.message(1, "删除成功");
		});
		b.on("BusinessResetStaffPass", r -> {
			ResponseMessage refused = refuse(b, r, "重置");
			if (refused != null) {
				return refused;
			}
			b.operator(r.param("Operator")).password = MD5.GetMD5Code(RESET_PASSWORD);
			return Backend.message(1, "密码已重置为" + RESET_PASSWORD);
		});
		b.on("BusinessAddStaff", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(Backend.message(0, null));
			}
			Operator me = b.operator(r.param("UserName"));
			String login = trim(r.param("Operator"));
			String password = trim(r.param("Password"));
			String name = trim(r.param("name"));
			int type = r.intParam("type", -1);
			int sex = r.intParam("sex", -1);
			if (login.isEmpty() || name.isEmpty() || !password.matches("[0-9a-fA-F]{32}")
					|| !trim(r.param("mobile")).matches("1[0-9]{10}") || (sex != 0 && sex != 1)) {
				return Backend.message(0, "操作员信息不完整");
			}
			if (type <= me.getType()) {
				return Backend.message(0, "没有权限创建该职位的操作员");
			}
			if (b.operator(login) != null) {
				return Backend.message(0, "用户名已存在");
			}
			// A single venue sends no branch code: the new operator joins the creator's branch.
			String code = trim(r.param("BranchCode")).isEmpty() ? me.branchCode : trim(r.param("BranchCode"));
			BranchInfo branch = null;
			for (BranchInfo i : b.list("branches", BranchInfo.class)) {
				if (i.getBranchCode().equals(code)) {
					branch = i;
				}
			}
			if (branch == null) {
				return Backend.message(0, "场馆不存在");
			}
			Operator op = new Operator();
			op.setUserName(login);
			op.setName(name);
			op.setMobile(trim(r.param("mobile")));
			op.setType(type);
			op.setBranchName(branch.getName());
			op.branchCode = code;
			op.sex = sex;
			op.password = password.toLowerCase();
			b.list("operators", Operator.class).add(op);
			return Backend.message(1, "创建成功");
		});
		b.on("BusinessStaffChangePassword", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(Backend.message(0, null));
			}
			Operator me = b.operator(r.param("UserName"));
			String old = trim(r.param("OldPassword"));
			String now = trim(r.param("NewPassword"));
			if (!me.password.equalsIgnoreCase(old)) {
				return Backend.message(0, "原密码错误");
			}
			if (!now.matches("[0-9a-fA-F]{32}")) {
				return Backend.message(0, "新密码无效");
			}
			if (now.equalsIgnoreCase(old)) {
				return Backend.message(0, "新密码不能与原密码相同");
			}
			me.password = now.toLowerCase();
			// The screen sends the operator back to sign in with the new password.
			b.sessions.remove(r.param("BusinessCode") + "/" + r.param("UserName"));
			return Backend.message(1, "密码修改成功，请重新登录");
		});
	}

	/** Why the signed-in operator may not delete or reset the operator named; null if it may. */
	private static ResponseMessage refuse(Backend b, Backend.Request r, String what) {
		if (!b.signedIn(r)) {
			return Backend.relogin(Backend.message(0, null));
		}
		Operator me = b.operator(r.param("UserName"));
		Operator other = b.operator(r.param("Operator"));
		if (other == null) {
			return Backend.message(0, "操作员不存在");
		}
		if (other == me) {
			return Backend.message(0, "不能" + what + "自己");
		}
		if (other.getType() <= me.getType()) {
			return Backend.message(0, "没有权限" + what + "该操作员");
		}
		return null;
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
