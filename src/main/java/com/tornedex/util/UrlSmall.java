/*
 * Appends thumb=small to an address: a.jpg gives a.jpg?thumb=small, and a.jpg?x=1 gives
 * a.jpg?x=1&thumb=small.
 */
package com.tornedex.util;

/**
 * 图片缩略图地址。
 */
public class UrlSmall {

	/**
	 * 返回图片的缩略图地址：原地址加上缩略图参数；null 或空地址原样返回。
	 */
	public static String thumbnail(String url) {
		if (url == null || url.trim().length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "thumb=small";
	}
}
