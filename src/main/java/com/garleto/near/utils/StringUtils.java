/*
 * Mixes shared static state with stateless helpers. getParamPc2 reads the signed-in user's pc and
 * falls back to the newest UserBean in the local FinalDb store. The menu getters all go through
 * list(), which builds maps keyed "name" and optionally "icon" in array order.
 */
package com.garleto.near.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import android.content.Context;

import cc.md.near.m.bean.UserBean;

import com.elnelia.app11181.R;
import com.garleto.near.app.context.ApiConstant;
import com.garleto.near.app.entity.UserEntity;

/**
 * 公用的取值和列表
 */
public class StringUtils {
	// 只有商品的入口(第二个启动项)用的分类, 由 more&type=item 补全
	public static int mid = 0;
	/**
	 * These are plain mutable statics shared across the app; other screens read whatever was last
	 * written.
	 */
	public static String openurl = "";
	public static String opentxt = "";
	public static int mGoodType = 0;
	public static String mGoodItem = "";

	/** 用户的 pc: UserEntity 的, 还没有时用 info&mac= 存进 FinalDb 的 UserBean, 都没有为 "" */
	public static String getParamPc2() {
		String pc = UserEntity.get().pc;
		if (pc != null && pc.length() > 0)
			return pc;
		try {
			// Reaches the current Application through reflection on ActivityThread, so the method
			// needs no Context argument; a failure here or in the database read ends in the empty
			// result.
			Context app = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			List<UserBean> users = FinalDb.create(app).findAll(UserBean.class);
			// Walks from the last stored row backwards and returns the first non-empty pc, so rows
			// [a, "", b] give b.
			for (int i = users.size() - 1; i >= 0; i--) {
				if (users.get(i).getPc() != null && users.get(i).getPc().length() > 0)
					return users.get(i).getPc();
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getUserIcon(String pc) {
		// pc "u1" gives HOST + "/upload/u1.png".
		return ApiConstant.HOST + "/upload/" + pc + ".png";
	}

	/** 聊天面板: 照片, 拍照, 位置, 付款 */
	public static List<Map<String, Object>> getnMainList() {
		return list(new String[] { "照片", "拍照", "位置", "付款" }, new int[] { R.drawable.chat_photo,
				R.drawable.chat_camera, R.drawable.chat_location, R.drawable.chat_pay });
	}

	/** 分享到: 朋友圈, 微信好友, 新浪微博, QQ, QQ空间 */
	public static List<Map<String, Object>> getnMainList1() {
		return list(new String[] { "朋友圈", "微信好友", "新浪微博", "QQ", "QQ空间" }, new int[] {
				R.drawable.share_moments, R.drawable.share_wechat, R.drawable.share_weibo,
				R.drawable.share_qq, R.drawable.share_qzone });
	}

	/** 付款方式: 0 支付宝, 1 余额, 2 微信 ("selected" 由 PayTypeAdapter 设) */
	public static List<Map<String, Object>> getPayType() {
		return list(new String[] { "支付宝", "余额支付", "微信支付" }, null);
	}

	private static List<Map<String, Object>> list(String[] names, int[] icons) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// When icons is given it must be at least as long as names; a null icons array, as in
		// getPayType, leaves maps with only "name".
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("name", names[i]);
			if (icons != null)
				m.put("icon", icons[i]);
			list.add(m);
		}
		return list;
	}

	/** 录音文件路径 */
	public static String getVoiceFilePath() {
		// The timestamp gives each call a new file name, voice_<millis>.amr, in the temp
		// directory.
		return new File(System.getProperty("java.io.tmpdir"), "voice_" + System.currentTimeMillis()
				+ ".amr").getAbsolutePath();
	}

	public static String wrapHTML(String data) {
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<style>img{max-width:100%}</style></head><body>" + data + "</body></html>";
	}
}
