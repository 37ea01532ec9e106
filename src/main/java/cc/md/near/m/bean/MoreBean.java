package cc.md.near.m.bean;

/**
 * more 接口的一条 {details}
 */
public class MoreBean {
	private String details;
}
