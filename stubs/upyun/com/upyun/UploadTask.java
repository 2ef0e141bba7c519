/*
 * Stand-in for the cloud photo-storage (UpYun) SDK's upload task that the app imports.
 * It POSTs the picture file's bytes to the back-end replacement (through HttpUtil.url, i.e. the
 * server.url setting), which stores them and answers the stored picture's URL as plain text.
 */
package com.upyun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;
import android.os.AsyncTask;

import com.tornedex.util.HttpUtil;

public class UploadTask extends AsyncTask<Void, Void, String> {

	private final Context context;
	private final String path;
	private final Method callback;

	/**
	 * @param context  the object the callback is invoked on (the calling activity)
	 * @param path     local path of the picture file
	 * @param callback public method of the context taking one String: the stored picture's URL,
	 *                 or "" when the upload failed
	 */
	public UploadTask(Context context, String path, Method callback) {
		this.context = context;
		this.path = path;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			File file = new File(path);
			byte[] bytes = readAll(new FileInputStream(file));
			String url = HttpUtil.url("http://upload.example/upload") + "?name="
					+ URLEncoder.encode(file.getName(), "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return new String(readAll(conn.getInputStream()), "UTF-8").trim();
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(String url) {
		try {
			callback.invoke(context, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
