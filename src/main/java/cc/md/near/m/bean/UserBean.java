/*
 * Holds one user's record; of its four fields, only pc has a getter.
 */
package cc.md.near.m.bean;

/**
 * 本机用户(info&mac=), pc 是请求用的用户标识
 */
public class UserBean {
	private int id;
	private String pc;
	private String name;
	private String money;

	public String getPc() {
		return pc;
	}
}
