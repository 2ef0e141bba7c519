package com.tornedex.stub;

import com.tornedex.entity.BusinessGroupInfo;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.GetBusinessGroupInfoAck;

import java.util.List;

/**
 * The business's member groups ("groups": BusinessGroupInfo; the stored owner is a member, named
 * by its uid, and answered with the member's current basic data).
 */
class GroupApi {

	static void register(Backend b) {
		b.on("GetBusinessGroupInfo", r -> {
			if (r.intParam("businessCode", -1) != b.businessCode()) {
				return Backend.status(new GetBusinessGroupInfoAck(), 0, "商家码错误");
			}
			List<BusinessGroupInfo> groups = b.list("groups", BusinessGroupInfo.class);
			for (BusinessGroupInfo g : groups) {
				BusinessQueryMemberInfo owner = b.member(g.getOwnerInfo().getUid());
				if (owner != null) {
					g.setOwnerInfo(owner.getUserInfo());
				}
			}
			GetBusinessGroupInfoAck ack = Backend.status(new GetBusinessGroupInfoAck(), 1, null);
			ack.setGroupInfo(groups);
			return ack;
		});
		// A new group: its name, the owner (a member, found by mobile), the member limit and the
		// uploaded picture; the owner is its first member.
		b.on("BusinessCreateGroup", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(Backend.message(0, null));
			}
			String name = r.param("name") == null ? "" : r.param("name").trim();
			BusinessQueryMemberInfo owner = r.param("mobile") == null ? null : b.memberByMobile(r.param("mobile"));
			int max = r.intParam("maxUserNum", 0);
			List<BusinessGroupInfo> groups = b.list("groups", BusinessGroupInfo.class);
			int lastId = 1000;
			for (BusinessGroupInfo g : groups) {
				if (g.getName().equals(name)) {
					return Backend.message(0, "群名称已存在");
				}
				lastId = Math.max(lastId, Integer.parseInt(g.getGroupId()));
			}
			if (name.isEmpty()) {
				return Backend.message(0, "群名称不能为空");
			}
			if (owner == null) {
				return Backend.message(0, "群主不是本店会员");
			}
			if (max < 1) {
				return Backend.message(0, "人数上限有误");
			}
			BusinessGroupInfo g = new BusinessGroupInfo();
			g.setGroupId(String.valueOf(lastId + 1));
			g.setName(name);
			g.setPicUrl(r.param("picUrl"));
			g.setOwnerInfo(owner.getUserInfo());
			g.setUserNum(1);
			g.setMaxUserNum(max);
			groups.add(g);
			return Backend.message(1, "创建群组成功");
		});
	}
}
