/*
 * Shows network pictures in image views. A cache hit is shown at once. Otherwise the placeholder
 * is shown while one of three shared background threads downloads and decodes the picture, crops
 * it to a circle if asked, caches it and posts it to the main thread. The view's tag holds the
 * address the view currently wants, so a late result for a reused view is dropped. The cache and
 * the thread pool are static and shared by all instances; only the circle choice belongs to an
 * instance.
 */
package com.tornedex.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.example.tornedex.R;

/**
 * 网络图片加载：后台线程下载并解码，内存缓存，回到主线程显示。
 * "CIRCLE" 把图片裁成圆形，"NORMAL"（默认）原样显示。
 */
public class ImageLoader {

	/**
	 * Bounded by an eighth of the heap limit, counted in bytes because sizeOf reports each
	 * bitmap's byte size; the least recently used entries are evicted past that.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Row stride times height: a 100x100 ARGB_8888 bitmap has 400-byte rows and counts
			// 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final boolean circle;

	public ImageLoader() {
		this("NORMAL");
	}

	public ImageLoader(String type) {
		circle = "CIRCLE".equals(type);
	}

	/**
	 * 显示 url 的图片；地址为空或加载失败时显示默认头像。
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		// Set before any early return, so even an empty address replaces the tag, and a download
		// still pending for the previous address will find a mismatch.
		imageView.setTag(url);
		if (url == null || url.trim().length() == 0) {
			imageView.setImageResource(R.drawable.photo);
			return;
		}
		// The mode is part of the key, so a circle loader and a plain loader keep separate bitmaps
		// for the same address.
		final String key = (circle ? "CIRCLE:" : "NORMAL:") + url;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.photo);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap != null && circle) {
					bitmap = toCircle(bitmap);
				}
				if (bitmap != null) {
					// Failures aren't cached, so the next call for the address tries the download
					// again.
					cache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表行复用时视图可能已改为显示别的地址
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							imageView.setImageResource(R.drawable.photo);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpUtil.url(url)).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any status other than 200, redirects included, yields null and so the placeholder.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 取图片中央的正方形，裁成圆形 */
	private static Bitmap toCircle(Bitmap src) {
		// Keeps the largest centred square: a 200x120 source gives size 120, left 40 and top 0.
		// SRC_IN then draws the source only where the circle was painted.
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (src.getWidth() - size) / 2;
		int top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}
}
