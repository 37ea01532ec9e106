/*
 * Calls the app API and the upload endpoint on the calling thread. appData sends an act name with
 * the user's pc and unwraps the JSON envelope, returning data only when status is 1; getUserBean
 * and getChatingList build on it. upload POSTs a file's raw bytes and returns the server's trimmed
 * reply.
 */
package com.garleto.near.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

import com.garleto.near.app.context.ApiConstant;
import com.garleto.near.app.entity.MessageEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 消息和上传的请求, 在工作线程里调用
 */
public class uploadImgUtils {

	/** 最新未读消息的标题, 没有为 "" */
	public static String getUserBean() {
		String title = appData("user_message");
		return title == null ? "" : title;
	}

	/** 订单的聊天记录, 一页 */
	public static List<MessageEntity> getChatingList(long order, int page) {
		// A null data (a status other than 1, or a failed request) makes Gson return null, so
		// callers get null both for errors and for an empty page.
		String data = appData("order_messages&order=" + order + "&page=" + page);
		try {
			return new Gson().fromJson(data, new TypeToken<List<MessageEntity>>() {
			}.getType());
		} catch (Exception e) {
			return null;
		}
	}

	public static String UploadPic(String path) {
		return upload(path, "pic");
	}

	public static String UploadVoice(String path) {
		return upload(path, "voice");
	}

	/** app 接口 status 为 1 时的 data, 否则 null */
	private static String appData(String act) {
		try {
			JSONObject o = new JSONObject(Utils.getUrlContent(ApiConstant.APP_API + "?act=" + act
					+ "&pc=" + StringUtils.getParamPc2()));
			Object data = o.opt("data");
			// An absent or JSON-null data counts as no data; non-string data such as an array is
			// returned as its JSON text.
			return o.optInt("status") != 1 || data == null || data == JSONObject.NULL ? null : data
					.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** 上传文件, 返回存放的地址, 失败为 "" */
	private static String upload(String path, String type) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ApiConstant.HOST
					+ "/upload?type=" + type).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The body is the file alone, and the type in the query tells the server whether it is
			// a pic or a voice.
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			// A status other than 200 gives "", the same as an exception, so callers cannot tell
			// the two apart.
			return conn.getResponseCode() == 200 ? Utils.read(conn.getInputStream()).trim() : "";
		} catch (Exception e) {
			return "";
		}
	}
}
