package com.garleto.near.app.model;

import android.os.Handler;
import android.os.Looper;

import com.garleto.near.app.context.ApiConstant;
import com.garleto.near.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mlj.framework.data.parser.IParser;
import com.mlj.framework.net.ITaskContext;
import com.mlj.framework.net.http.Callback;
import com.mlj.framework.net.http.Entity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the app's JSON API (app.ashx?act=..&pc=..) on a worker thread and answers on the main
 * thread: onFinish with the parsed answer, onError with status -1 (no answer) or -2 (the screen
 * that asked is finishing).
 */
public abstract class ApiModel {
	private final ITaskContext mTaskContext;

	protected ApiModel(ITaskContext taskContext) {
		mTaskContext = taskContext;
	}

	/** params: name, value, name, value ... (values URL-encoded here). */
	protected <T> void request(String act, final Type type, final Callback<T> callback, Object... params) {
		final StringBuilder url = new StringBuilder(ApiConstant.APP_API).append("?act=").append(act)
				.append("&pc=").append(encode(StringUtils.getParamPc2()));
		for (int i = 0; i + 1 < params.length; i += 2)
			url.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Parser<T> parser = null;
				try {
					parser = new Parser<T>(httpGet(url.toString()), type);
				} catch (Exception e) {
				}
				final Parser<T> p = parser;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mTaskContext != null && mTaskContext.isFinishing())
							callback.onError(new Entity<T>(p, Entity.STATUS_CANCELLED));
						else if (p == null)
							callback.onError(new Entity<T>(null, Entity.STATUS_ERROR));
						else
							callback.onFinish(new Entity<T>(p, Entity.STATUS_OK));
					}
				});
			}
		}).start();
	}

	/** URL-encoded (UTF-8) text of a value, "" for null. */
	public static String encode(Object value) {
		try {
			return value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** GET of a URL as UTF-8 text; throws when there is no answer. */
	public static String httpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != 200)
				throw new Exception("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** {"status":1|0, "msg":.., "data":..}; a refused String answer carries msg as its data. */
	static class Parser<T> implements IParser<T> {
		private final boolean ok;
		private final String msg;
		private T data;

		@SuppressWarnings("unchecked")
		Parser(String json, Type type) {
			JsonObject obj = new Gson().fromJson(json, JsonObject.class);
			JsonElement status = obj.get("status");
			JsonElement m = obj.get("msg");
			JsonElement d = obj.get("data");
			ok = status != null && status.getAsInt() == 1;
			msg = m == null || m.isJsonNull() ? "" : m.getAsString();
			if (d != null && !d.isJsonNull())
				data = new Gson().fromJson(d, type);
			else if (!ok && type == String.class)
				data = (T) msg;
		}

		@Override
		public boolean getIsOk() {
			return ok;
		}

		@Override
		public String getMessage() {
			return msg;
		}

		@Override
		public T getData() {
			return data;
		}
	}
}
