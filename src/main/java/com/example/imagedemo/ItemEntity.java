/*
 * Holds one share row, set once through the constructor since there are no setters;
 * ListItemAdapter reads the title, time, content and image addresses through the getters to fill a
 * list row.
 */
package com.example.imagedemo;

import java.util.ArrayList;

/**
 * 分享列表的一项：时间、标题、内容、图片地址（没有图片时为 null）。
 */
public class ItemEntity {
	private String time;
	private String title;
	private String content;
	private ArrayList<String> imageUrls;
	private int shareId;
	private int businessId;
	private int uid;

	public ItemEntity(String time, String title, String content, ArrayList<String> imageUrls,
			int shareId, int businessId, int uid) {
		this.time = time;
		this.title = title;
		this.content = content;
		// May be null or empty; ListItemAdapter hides the image grid in both cases.
		this.imageUrls = imageUrls;
		this.shareId = shareId;
		this.businessId = businessId;
		this.uid = uid;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}
}
