/*
 * A serializable holder for one task with a getter for every field and a setter for every field
 * except id; it has no logic, so values are exactly what the parser or a caller put in.
 */
package com.garleto.near.app.model;

import java.io.Serializable;

/**
 * An earn-money task (get=miaozhuan_detail): type "1" write the slogan key, "2" install apkpackage
 * from apkaddress, "3" see a page. nameid is the ad's app name when the task comes from the ad server.
 */
public class MiaoZhuanEntity implements Serializable {
	/**
	 * A fixed version keeps serialized copies readable after compatible field changes; changing it
	 * makes earlier serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id has no setter, so only code that fills fields directly, such as reflection-based
	 * deserialization, can set it.
	 */
	private String id;
	private String item;
	private String content;
	private String pic;
	private String time;
	private String distance;
	private String user;
	/**
	 * Every field is a String, type and price included, so callers compare type with equals and
	 * must parse price themselves; unset fields stay null.
	 */
	private String type;
	private String key;
	private String jianjie;
	private String apkaddress;
	private String apkpackage;
	private String price;
	private String nameid;

	public String getId() {
		return id;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getJianjie() {
		return jianjie;
	}

	public void setJianjie(String jianjie) {
		this.jianjie = jianjie;
	}

	public String getApkaddress() {
		return apkaddress;
	}

	public void setApkaddress(String apkaddress) {
		this.apkaddress = apkaddress;
	}

	public String getApkpackage() {
		return apkpackage;
	}

	public void setApkpackage(String apkpackage) {
		this.apkpackage = apkpackage;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNameid() {
		return nameid;
	}

	public void setNameid(String nameid) {
		this.nameid = nameid;
	}
}
