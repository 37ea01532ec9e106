/*
 * Submit result with a code and a message, both read-only here.
 */
package cc.md.near.m.bean;

/**
 * 提交结果 {code, msg}
 */
public class PostBean {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
