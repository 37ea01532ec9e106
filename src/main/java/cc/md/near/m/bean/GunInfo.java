/*
 * Banner item: logourl is the picture GunAdapter loads, and up_url is the page it opens on tap.
 */
package cc.md.near.m.bean;

/**
 * 轮播图: 图片地址和点击打开的地址
 */
public class GunInfo {
	private String logourl;
	private String up_url;

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public String getUp_url() {
		return up_url;
	}

	public void setUp_url(String up_url) {
		this.up_url = up_url;
	}
}
