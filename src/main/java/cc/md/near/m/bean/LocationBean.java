/*
 * Read-only place with a name and an address; nothing here sets them.
 */
package cc.md.near.m.bean;

/**
 * 地点: 名称和地址
 */
public class LocationBean {
	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
