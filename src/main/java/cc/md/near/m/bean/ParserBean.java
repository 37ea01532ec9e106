/*
 * API result; only code has a getter, and msg is not exposed.
 */
package cc.md.near.m.bean;

/**
 * 接口结果 {code, msg}
 */
public class ParserBean {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}
}
