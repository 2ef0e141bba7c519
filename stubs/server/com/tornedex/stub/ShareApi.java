package com.tornedex.stub;

import com.tornedex.entity.BusinessShareInfo;
import com.tornedex.entity.GetBusinessShareAck;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The business's shares ("shares": BusinessShareInfo; pictures as one comma-separated string of
 * URLs). Shares the business posts itself carry shareUid -1.
 */
class ShareApi {

	static void register(Backend b) {
		// One page of shares, newest first; past the last one shareInfo stays null, which the app
		// reads as the end of the list.
		b.on("GetBusinessShare", r -> {
			if (r.intParam("businessCode", -1) != b.businessCode()) {
				return Backend.status(new GetBusinessShareAck(), 0, "商家码错误");
			}
			List<BusinessShareInfo> all = new ArrayList<>(b.list("shares", BusinessShareInfo.class));
			all.sort(Comparator.comparing(BusinessShareInfo::getCreateTime).reversed());
			int itemNum = r.intParam("itemNum", 32);
			int from = r.intParam("pageNo", 0) * itemNum;
			GetBusinessShareAck ack = Backend.status(new GetBusinessShareAck(), 1, null);
			ack.setBusinessCode(b.businessCode());
			if (itemNum > 0 && from >= 0 && from < all.size()) {
				ack.setShareInfo(all.subList(from, Math.min(from + itemNum, all.size())));
			}
			return ack;
		});
		b.on("BusinessCreateShare", r -> {
			if (!b.signedIn(r)) {
				return Backend.relogin(Backend.message(0, null));
			}
			String content = r.param("shareContent") == null ? "" : r.param("shareContent").trim();
			String pics = r.param("sharePicUrl") == null ? "" : r.param("sharePicUrl").trim();
			if (content.isEmpty() && pics.isEmpty()) {
				return Backend.message(0, "分享内容不能为空");
			}
			List<BusinessShareInfo> shares = b.list("shares", BusinessShareInfo.class);
			int lastId = 0;
			for (BusinessShareInfo s : shares) {
				lastId = Math.max(lastId, s.getShareId());
			}
			BusinessShareInfo s = new BusinessShareInfo();
			s.setShareId(lastId + 1);
			s.setBusinessCode(b.businessCode());
			s.setShareContent(content);
			s.setSharePicUrl(pics.isEmpty() ? null : pics);
			s.setShareUid(-1);
			s.setCreateTime(new Timestamp(System.currentTimeMillis()));
			shares.add(s);
			return Backend.message(1, "发布成功");
		});
	}
}
