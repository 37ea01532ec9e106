/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label, accepting slashes as date
 * separators; input that fails to parse, including null, is returned unchanged.
 */
package com.garleto.near.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 相对时间: 刚刚, N分钟前, N小时前, N天前, 再早的显示日期
 */
public class TimeStrUtil {

	public static String timeLogic(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time.replace('/', '-'));
		} catch (Exception e) {
			return time;
		}
		// Whole minutes with integer division: 90 minutes gives 1小时前, 3180 minutes gives 2天前, 30
		// days or more shows the date, and a future time gives 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		if (minutes < 30 * 24 * 60)
			return minutes / (24 * 60) + "天前";
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
