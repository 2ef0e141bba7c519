package com.tornedex.stub;

import com.tornedex.entity.BranchInfo;
import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.BusinessLoginResponse;
import com.tornedex.entity.GetBusinessBranchInfoAck;
import com.tornedex.entity.GetBusinessCardTypeInfo;
import com.tornedex.entity.SimpleBusinessCardTypeInfo;

import java.util.ArrayList;
import java.util.List;

/** Signing in and out, the branches and the card-type list. */
class LoginApi {

	static void register(Backend b) {
		b.on("login", r -> {
			Operator op = b.operator(r.param("UserName"));
			if (r.intParam("BusinessCode", -1) != b.businessCode() || op == null
					|| !op.password.equalsIgnoreCase(r.param("Password"))) {
				return Backend.status(new BusinessLoginResponse(), 0, "商家码、用户名或密码错误");
			}
			b.sessions.add(r.param("BusinessCode") + "/" + op.getUserName());
			BusinessLoginResponse ack = Backend.status(new BusinessLoginResponse(), 1, "登录成功");
			ack.setType(op.getType());
			ack.setIsChain(b.list("branches", BranchInfo.class).size() > 1 ? 1 : 0);
			ack.setBranchCode(op.branchCode);
			ack.setBranchName(op.getBranchName());
			ack.setBusinessName(b.business().get("businessName").asText());
			ack.setSignKey(b.business().get("signKey").asText());
			return ack;
		});
		b.on("BusinessLogout", r -> {
			if (!b.sessions.remove(r.param("BusinessCode") + "/" + r.param("UserName"))) {
				return Backend.relogin(Backend.message(0, null));
			}
			return Backend.message(1, "已注销");
		});
		b.on("GetBusinessBranchInfo", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new GetBusinessBranchInfoAck());
			}
			GetBusinessBranchInfoAck ack = Backend.status(new GetBusinessBranchInfoAck(), 1, null);
			ack.setBranchInfo(b.list("branches", BranchInfo.class));
			return ack;
		});
		b.on("GetSimpleBusinessCardType", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(new GetBusinessCardTypeInfo());
			}
			List<SimpleBusinessCardTypeInfo> types = new ArrayList<>();
			for (BusinessCardTypeInfo t : b.list("cardTypes", BusinessCardTypeInfo.class)) {
				SimpleBusinessCardTypeInfo s = new SimpleBusinessCardTypeInfo();
				s.setCardTypeCode(t.getCardTypeCode());
				s.setCardTypeName(t.getCardTypeName());
				types.add(s);
			}
			GetBusinessCardTypeInfo ack = Backend.status(new GetBusinessCardTypeInfo(), 1, null);
			ack.setTypeInfo(types);
			return ack;
		});
	}
}
