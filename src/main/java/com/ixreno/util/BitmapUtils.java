package com.ixreno.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixreno.http.HttpClient;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载
 */
public class BitmapUtils {
	private static final String TAG = "BitmapUtils";

	/** 下载url的图片,失败返回null */
	public static Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				if (conn.getResponseCode() != 200) {
					return null;
				}
				byte[] data = HttpClient.readAll(conn.getInputStream());
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.w(TAG, "image " + url + " failed: " + e);
			return null;
		}
	}
}
