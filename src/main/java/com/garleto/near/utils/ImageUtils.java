/*
 * Copies the bytes at a URL into a temp-directory file and returns its absolute path, or null on
 * any failure.
 */
package com.garleto.near.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载图片到本地缓存
 */
public class ImageUtils {

	/** 本地文件路径, 失败为 null */
	public static String getImageURI(String url) {
		// The name comes from the URL's hash code, so downloading the same URL again overwrites
		// the earlier file.
		File file = new File(System.getProperty("java.io.tmpdir"), "img_"
				+ Integer.toHexString(url.hashCode()) + ".png");
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
