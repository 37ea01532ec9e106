/*
 * Builds signed API URLs. The command, the pc value, the fixed yy value and the last known
 * coordinates go into the query, followed by md5, an upper-case MD5 of pc, sign and yy. sign
 * itself is not sent. con and con_str give the same URL on the command API.
 */
package cc.md.near.m.util;

import com.garleto.near.app.context.ApiConstant;
import com.garleto.near.utils.StringUtils;

import java.security.MessageDigest;

/**
 * 拼接带签名的接口地址: md5 = MD5(pc + sign + yy) 大写
 */
public class PingRequest {

	public static String con(String cmd, String sign) {
		return url(ApiConstant.CMD_API, cmd, sign);
	}

	public static String con_str(String cmd, String sign) {
		return url(ApiConstant.CMD_API, cmd, sign);
	}

	/** 积分服务器 (领红包, 分享) */
	public static String con2(String cmd, String sign) {
		return url(ApiConstant.JIFEN_API, cmd, sign);
	}

	private static String url(String api, String cmd, String sign) {
		String pc = StringUtils.getParamPc2();
		String yy = ApiConstant.HTTPREQUESTPARAM_NAME_VALUE2;
		// The coordinates come from UserInfo and are 0.0 until a location has been set.
		return api + "?get=" + safe(cmd) + "&pc=" + pc + "&yy=" + yy
				+ "&lng=" + String.valueOf(UserInfo.getLongitude())
				+ "&lat=" + String.valueOf(UserInfo.getLatitude())
				+ "&md5=" + md5(pc + sign + yy);
	}

	/** 地址里不能出现的字符(中文, 空格等)按 UTF-8 转成 %XX, 其余照原样 */
	private static String safe(String s) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : s.getBytes("UTF-8")) {
				int c = b & 0xff;
				// Bytes at or below space, at or above 0x7f, or in the listed set become %XX. '&',
				// '=' and '?' are kept, so cmd can add parameters. For example, "a b" gives
				// "a%20b" and "é" gives "%C3%A9".
				if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}#".indexOf(c) >= 0)
					sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
							.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
				else
					sb.append((char) c);
			}
		} catch (Exception e) {
			return s;
		}
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return s;
		}
	}
}
