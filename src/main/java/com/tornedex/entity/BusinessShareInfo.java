/*
 * Stores one shared post: its id, the businessCode it belongs to, text, links to a picture, video
 * and audio, the poster's uid and the creation time. Every accessor reads or writes its field
 * directly, with no checks.
 */
package com.tornedex.entity;

import java.sql.Timestamp;

public class BusinessShareInfo {
	
	private int shareId;//分享ID
	private int businessCode;//俱乐部ID
	private String shareContent;//分享正文
	private String sharePicUrl;//分享图片URL
	/**
	 * The doubled share in the video and audio names carries into their accessors, so callers must
	 * use getShareshareVideoUrl and getShareshareAudioUrl as written.
	 */
	private String shareshareVideoUrl;//分享视频URL
	private String shareshareAudioUrl;//分享音频URL
	private int shareUid;//发帖人UID
	/**
	 * Stored and returned by reference, so changing a returned Timestamp changes this object.
	 */
	private Timestamp createTime;//发帖时间
	
	public int getShareId() {
		return shareId;
	}
	public void setShareId(int shareId) {
		this.shareId = shareId;
	}
	public int getBusinessCode() {
		return businessCode;
	}
	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}
	public String getShareContent() {
		return shareContent;
	}
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
	public String getSharePicUrl() {
		return sharePicUrl;
	}
	public void setSharePicUrl(String sharePicUrl) {
		this.sharePicUrl = sharePicUrl;
	}
	public String getShareshareVideoUrl() {
		return shareshareVideoUrl;
	}
	public void setShareshareVideoUrl(String shareshareVideoUrl) {
		this.shareshareVideoUrl = shareshareVideoUrl;
	}
	public String getShareshareAudioUrl() {
		return shareshareAudioUrl;
	}
	public void setShareshareAudioUrl(String shareshareAudioUrl) {
		this.shareshareAudioUrl = shareshareAudioUrl;
	}
	public int getShareUid() {
		return shareUid;
	}
	public void setShareUid(int shareUid) {
		this.shareUid = shareUid;
	}
	public Timestamp getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	

}
