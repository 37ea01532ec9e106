package com.garleto.near.app.entity;

import java.io.Serializable;

/** A goods row of get=goods_list; userid is the seller. */
public class GoodsEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String title;
	public float price;
	public String pic;
	public String content;
	public String distance;
	public String time;
	public String hot;
	public String ptype;
	public String item;
	public String userid;
}
