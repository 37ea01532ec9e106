/*
 * A function module as received, with URL-encoded text fields that decode() turns into plain text
 * once, plus a local check flag. Equality and hash use only the i field, so two beans with the
 * same i are equal whatever their other fields hold.
 */
package cc.md.near.m.bean;

import java.net.URLDecoder;

/**
 * 功能模块: 服务器字段(Gson)加本地的 id 和选中状态(FinalDb)
 */
public class TypeBean {
	private int id;
	private int i;
	private String name;
	private String details;
	private String image;
	private String icon;
	private int layer;
	private String opentype;
	private String openurl;
	private String opentypetxt;
	private String mypack;
	private String isshow;
	private boolean itemCheck;
	/**
	 * Set by decode() so a second call cannot decode again. For example, '%2525' becomes '%25'
	 * once, and a second pass would wrongly make it '%'.
	 */
	private boolean decoded;

	/** 文字已按 URL 编码传来, 只解一次 */
	public void decode() {
		if (decoded)
			return;
		name = decode(name);
		details = decode(details);
		image = decode(image);
		icon = decode(icon);
		openurl = decode(openurl);
		opentypetxt = decode(opentypetxt);
		decoded = true;
	}

	/**
	 * URLDecoder turns '+' into a space and %XX sequences into UTF-8 bytes. Null stays null, and a
	 * malformed escape leaves the string unchanged.
	 */
	private static String decode(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TypeBean && ((TypeBean) o).i == i;
	}

	@Override
	public int hashCode() {
		return i;
	}

	public int getI() {
		return i;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIcon() {
		return icon;
	}

	public int getLayer() {
		return layer;
	}

	public String getOpentype() {
		return opentype;
	}

	public void setOpentype(String opentype) {
		this.opentype = opentype;
	}

	public String getOpenurl() {
		return openurl;
	}

	public String getOpentypetxt() {
		return opentypetxt;
	}

	public boolean isItemCheck() {
		return itemCheck;
	}

	public void setItemCheck(boolean itemCheck) {
		this.itemCheck = itemCheck;
	}
}
