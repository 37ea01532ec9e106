/*
 * Holds network helpers that block the calling thread, plus two string fixes for server fields.
 * getUrlContent reads a whole GET response as UTF-8 through read, and getList parses that text
 * with Gson. Each one turns failure into a fallback value instead of throwing.
 */
package com.garleto.near.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.garleto.near.app.entity.PublishTypeEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 网络和字段的工具, 请求在工作线程里调用
 */
public class Utils {

	/**
	 * Shows a toast as a side effect when offline, so callers only need to check the result.
	 */
	public static boolean checkNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.isConnected())
			return true;
		Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		return false;
	}

	/** GET 的内容, 失败为 "" */
	public static String getUrlContent(String url) {
		try {
			return read(new URL(url).openStream());
		} catch (Exception e) {
			return "";
		}
	}

	/** 分类的发布类型, 失败为 null */
	public static ArrayList<PublishTypeEntity> getList(String url) {
		try {
			// A failed fetch yields "", which Gson parses to null, so both failure paths return
			// null.
			return new Gson().fromJson(getUrlContent(url),
					new TypeToken<ArrayList<PublishTypeEntity>>() {
					}.getType());
		} catch (Exception e) {
			return null;
		}
	}

	/** 服务器字段的 URL 解码 */
	public static String Encode(String s) {
		try {
			// Decodes percent escapes and plus signs, so "a%20b+c" becomes "a b c"; malformed
			// input is returned unchanged.
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** 去掉末尾的分隔符 , ; | */
	public static String DelLast(String s) {
		// Only one trailing separator is removed: "a,b," gives "a,b" and "a,," gives "a,".
		if (s != null && s.length() > 0 && ",;|".indexOf(s.charAt(s.length() - 1)) >= 0)
			return s.substring(0, s.length() - 1);
		return s;
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		// The whole body is buffered before it is decoded as UTF-8, so a multi-byte character
		// split across two reads stays intact.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
